/*
 * Binds the dialog_search layout: mapBindings finds its 1 slot by tag; the views with
 * ids become the typed fields, the others are held here. No view of the layout has an expression,
 * so a pass only takes and clears the dirty flags under the lock; setting a variable marks its bit.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public final class DialogSearchBindingImpl extends DialogSearchBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;

    // full rebind 0x1
    public long mDirtyFlags = -1;

    public final LinearLayout mboundView0;

    public DialogSearchBindingImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 1, sIncludes, sViewsWithIds));
    }

    private DialogSearchBindingImpl(View root, Object[] bindings) {
        super(null, root);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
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
