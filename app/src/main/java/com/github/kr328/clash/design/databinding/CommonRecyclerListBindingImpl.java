/*
 * Binds the shared list layout: the root is the list (slot 0), and the insets variable becomes
 * its bottom padding, so the last row can scroll above the navigation bar. Setting the insets
 * marks bit 0x1 and asks for a rebind; executeBindings takes and clears the bits under the lock.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.view.AppRecyclerView;

public final class CommonRecyclerListBindingImpl extends CommonRecyclerListBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;

    // 0x1: insets, 0x2: full rebind
    public long mDirtyFlags = -1;

    public CommonRecyclerListBindingImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 1, sIncludes, sViewsWithIds));
    }

    private CommonRecyclerListBindingImpl(View root, Object[] bindings) {
        super(null, root, (AppRecyclerView) bindings[0]);
        this.recyclerList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
    public final void setInsets(@Nullable Insets insets) {
        this.mInsets = insets;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 14) {
            setInsets((Insets) variable);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Insets insets = mInsets;
        if ((dirtyFlags & 0x3L) != 0) {
            // No insets leave no bottom padding.
            ViewBindingAdapter.setPaddingBottom(this.recyclerList, insets != null ? insets.bottom : 0);
        }
    }
}
