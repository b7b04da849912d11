/*
 * Binds a preference category header: its root is the title text view, which has no
 * expressions, so a pass only clears the dirty flags.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Holds no views of its own; the root text view found in slot 0 is handed to the parent as
 * textView.
 */
public final class PreferenceCategoryBindingImpl extends PreferenceCategoryBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;

    // 0x1: full rebind
    public long mDirtyFlags = -1;

    public PreferenceCategoryBindingImpl(@NonNull View root) {
        // With no id table, mapBindings fills its one slot from the root's layout tag, so slot 0
        // is the text view itself.
        this(root, ViewDataBinding.mapBindings(null, root, 1, sIncludes, sViewsWithIds));
    }

    private PreferenceCategoryBindingImpl(View root, Object[] bindings) {
        super(null, root, (android.widget.TextView) bindings[0]);
        // Clears the tag that mapBindings read; setRootTag then stores this binding on the root so
        // a later lookup from that view finds it.
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Setting 0x1 in place of the initial -1 keeps hasPendingBindings true until
            // executeBindings runs; requestRebind schedules that pass.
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
        // Always false: the parent registers 0 observable fields, so no field change can ask for a
        // rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
