/*
 * Binds a switch preference row (a card with an icon, a title, a summary and a switch); the row
 * has no expressions, so a pass only clears the dirty flags.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.nemu.clashfest.clash.alpha.R;

public final class PreferenceSwitchBindingImpl extends PreferenceSwitchBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers for the five views with ids; slot 0 is the root card, found by its tag and not
     * by id.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.icon_image, 2);
        sViewsWithIds.put(R.id.title_view, 3);
        sViewsWithIds.put(R.id.summary_view, 4);
        sViewsWithIds.put(R.id.switch_view, 5);
    }

    // 0x1: full rebind
    public long mDirtyFlags = -1;

    public PreferenceSwitchBindingImpl(@NonNull View root) {
        // Six slots: the root and the five ids, one more than the highest slot, 5.
        this(root, ViewDataBinding.mapBindings(null, root, 6, sIncludes, sViewsWithIds));
    }

    private PreferenceSwitchBindingImpl(View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, which is by name, so the slots go 2, 1,
        // 4, 5, 3 for iconImage, iconView, summaryView, switchView, titleView.
        super(null, root, (android.widget.ImageView) bindings[2], (android.widget.FrameLayout) bindings[1], (android.widget.TextView) bindings[4], (com.google.android.material.switchmaterial.SwitchMaterial) bindings[5], (android.widget.TextView) bindings[3]);
        ((com.google.android.material.card.MaterialCardView) bindings[0]).setTag(null);
        setRootTag(root);
        // Leaves 0x1 pending in place of the initial -1 until the first executeBindings.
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
        // Always false: the parent registers 0 observable fields, so no field change can mark a
        // rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        // Cleared under the same lock that hasPendingBindings reads, so a check from another
        // thread sees either 1 or 0.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
