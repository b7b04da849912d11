/*
 * Binds a preference screen's tips card; the card has no expressions, so a pass only clears the
 * dirty flags.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.nemu.clashfest.clash.alpha.R;

public final class PreferenceTipsBindingImpl extends PreferenceTipsBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the tips text has an id; slot 0 goes to the root card through its tag.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tips, 1);
    }

    // 0x1: full rebind
    public long mDirtyFlags = -1;

    public PreferenceTipsBindingImpl(@NonNull View root) {
        // Two slots: the card root at 0 and the tips text at 1.
        this(root, ViewDataBinding.mapBindings(null, root, 2, sIncludes, sViewsWithIds));
    }

    private PreferenceTipsBindingImpl(View root, Object[] bindings) {
        // The card in slot 0 has no typed field, so it is reached only here to clear its tag; tips
        // gets slot 1.
        super(null, root, (android.widget.TextView) bindings[1]);
        ((com.google.android.material.card.MaterialCardView) bindings[0]).setTag(null);
        // Puts this binding in the root's tag so lookups from the root view find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag; any nonzero value makes hasPendingBindings true.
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
        // No observable fields are registered, so this never triggers a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
