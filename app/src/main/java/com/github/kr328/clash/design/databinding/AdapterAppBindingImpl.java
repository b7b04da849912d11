/*
 * Binds one access-control row: the app's icon, label and package name, and the check box from
 * the selected flag. Setting the app marks bit 0x1, the selected flag 0x2; invalidateAll sets 0x4.
 * executeBindings takes and clears the bits under the lock and updates only what they mark.
 */
package com.github.kr328.clash.design.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.github.kr328.clash.design.model.AppInfo;

/**
 * Bound views are reached through the fields of AdapterAppBinding, and each setter only records
 * what changed; the views are written later, in executeBindings.
 */
public final class AdapterAppBindingImpl extends AdapterAppBinding {
    /**
     * Null means the layout includes no other binding layouts.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null means no views are looked up by id alone; every bound view is found through its binding
     * tag.
     */
    public static final SparseIntArray sViewsWithIds = null;

    // 0x1: app, 0x2: selected, 0x4: full rebind
    public long mDirtyFlags = -1;

    public final LinearLayout mboundView0;

    public AdapterAppBindingImpl(@NonNull View root) {
        // The 5 slots are the root (index 0) plus the four child views (indexes 1 to 4) that the
        // constructor below casts.
        this(root, ViewDataBinding.mapBindings(null, root, 5, sIncludes, sViewsWithIds));
    }

    private AdapterAppBindingImpl(View root, Object[] bindings) {
        super(null, root, (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3],
                (CheckBox) bindings[4]);
        this.mboundView0 = (LinearLayout) bindings[0];
        // mapBindings found the views by these tags, so clearing them leaves the views' tags free
        // once the binding is set up.
        this.mboundView0.setTag(null);
        this.iconView.setTag(null);
        this.labelView.setTag(null);
        this.packageNameView.setTag(null);
        this.selectedView.setTag(null);
        setRootTag(root);
        // Without this first full invalidation, the views would stay empty until a variable is
        // set.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, because 0x4 lies in both masks of executeBindings, so
            // it rebinds everything by itself.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void setApp(@Nullable AppInfo app) {
        this.mApp = app;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void setSelected(boolean selected) {
        this.mSelected = selected;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    /**
     * Ids 1 and 27 are the same property ids the two setters notify with.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 1) {
            setApp((AppInfo) variable);
            return true;
        }
        if (variableId == 27) {
            setSelected((Boolean) variable);
            return true;
        }
        // Returning false tells the caller this layout has no such variable.
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Neither variable is an observable field, so a field change never triggers a rebind here.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The bits are taken and cleared together under the lock, so a setter that runs during
            // binding sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AppInfo app = mApp;
        boolean selected = mSelected;
        Drawable appIcon = null;
        String appLabel = null;
        String appPackageName = null;
        // Here 0x5 is the app bit or the full rebind bit. For example, after only setSelected the
        // flags are 0x2, so 0x2 & 0x5 is 0 and this block is skipped, while 0x2 & 0x6 updates just
        // the check box.
        if ((dirtyFlags & 0x5L) != 0) {
            // read app.icon, app.label, app.packageName; a null app clears the row
            if (app != null) {
                appIcon = app.icon;
                appLabel = app.label;
                appPackageName = app.packageName;
            }
            ImageViewBindingAdapter.setImageDrawable(this.iconView, appIcon);
            TextViewBindingAdapter.setText(this.labelView, appLabel);
            TextViewBindingAdapter.setText(this.packageNameView, appPackageName);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.selectedView, selected);
        }
    }
}
