/*
 * Binds the adapter_sideload_provider layout: mapBindings finds its 5 slots by tag; the views with
 * ids become the typed fields, the others are held here. No view of the layout has an expression,
 * so a pass only takes and clears the dirty flags under the lock; setting a variable marks its bit.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.radiobutton.MaterialRadioButton;

public final class AdapterSideloadProviderBindingImpl extends AdapterSideloadProviderBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;

    // full rebind 0x1
    public long mDirtyFlags = -1;

    public final RelativeLayout mboundView0;

    public AdapterSideloadProviderBindingImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 5, sIncludes, sViewsWithIds));
    }

    private AdapterSideloadProviderBindingImpl(View root, Object[] bindings) {
        super(null, root, (View) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (MaterialRadioButton) bindings[4]);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.iconView.setTag(null);
        this.labelView.setTag(null);
        this.packageNameView.setTag(null);
        this.selectedView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
