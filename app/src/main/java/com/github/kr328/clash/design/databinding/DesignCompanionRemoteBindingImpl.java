/*
 * Concrete binding that maps the inflated view tree onto the parent's fields, watches the Surface
 * and turns its insets into padding and margin. A bitmask in mDirtyFlags, read and written under
 * synchronized(this), records what changed: 0x1 when setSurface replaces the surface, 0x2 when the
 * surface reports an insets change, 0x4 for a full invalidate. setSurface registers the surface,
 * so its property changes come back through onFieldChange and onChangeSurface, which set bits and
 * request a rebind. executeBindings then takes and clears the mask and, if any of the three bits
 * was set, rewrites the root's start and end padding and the scroll view's bottom padding and top
 * margin.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.util.DiffKt;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.divider.MaterialDivider;


public final class DesignCompanionRemoteBindingImpl extends DesignCompanionRemoteBinding {

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x4 before any
     * binding runs.
     */
    public long mDirtyFlags = -1;

    @NonNull
    public final CoordinatorLayout mboundView0;

    /**
     * Maps layout view ids to slots in the array built by mapBindings. Slots 0 and 1 (the root and
     * remoteScroll) are not listed because they carry bound expressions and are found by tag.
     * Slots 2, 8, 16 and 28 are mapped but never handed to a field.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_header, 2);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_title, 3);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_link_dot, 4);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_link, 5);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_menu, 6);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_error, 7);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_error_text, 8);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_retry, 9);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_content, 10);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_status_label, 11);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_power_halo, 12);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_power, 13);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_power_sheen, 14);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_speed, 15);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_overview_card, 16);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_mode_row, 17);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_mode_segment, 18);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_mode_rule, 19);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_mode_global, 20);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_mode_direct, 21);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_mode_divider, 22);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_profile_row, 23);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_profile_value, 24);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_profile_meta, 25);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_profile_update, 26);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_profile_chevron, 27);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_node_divider, 28);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_node_row, 29);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_node_flag, 30);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_node_flag_emoji, 31);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_node_value, 32);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_node_chevron, 33);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_sections_scroll, 34);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_sections, 35);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_section_bar, 36);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_section_title, 37);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_section_action, 38);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_section_card, 39);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_section_list, 40);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.remote_section_empty, 41);
    }

    public DesignCompanionRemoteBindingImpl(@Nullable View root) {
        // 42 is the array size, covering slots 0 through 41, the highest index in sViewsWithIds.
        this(root, ViewDataBinding.mapBindings(null, root, 42, null, sViewsWithIds));
    }

    private DesignCompanionRemoteBindingImpl(@Nullable View root, @NonNull Object[] bindings) {
        // Arguments are picked by slot to match the parent constructor's order: remoteContent is
        // slot 10 (remote_content), and remoteScroll is slot 1, the tagged scroll view.
        super(null, root, (LinearLayout) bindings[10], (LinearLayout) bindings[7], (TextView) bindings[5],
                (View) bindings[4], (ImageButton) bindings[6], (MaterialButton) bindings[21],
                (MaterialDivider) bindings[22], (MaterialButton) bindings[20], (LinearLayout) bindings[17],
                (MaterialButton) bindings[19], (MaterialButtonToggleGroup) bindings[18],
                (ImageView) bindings[33], (ImageView) bindings[30], (TextView) bindings[31],
                (LinearLayout) bindings[29], (TextView) bindings[32], (MaterialButton) bindings[13],
                (View) bindings[12], (View) bindings[14], (ImageView) bindings[27], (TextView) bindings[25],
                (LinearLayout) bindings[23], (ImageButton) bindings[26], (TextView) bindings[24],
                (MaterialButton) bindings[9], (ObservableScrollView) bindings[1], (MaterialButton) bindings[38],
                (LinearLayout) bindings[36], (MaterialCardView) bindings[39], (TextView) bindings[41],
                (LinearLayout) bindings[40], (TextView) bindings[37], (ChipGroup) bindings[35],
                (HorizontalScrollView) bindings[34], (TextView) bindings[15], (TextView) bindings[11],
                (TextView) bindings[3]);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        // Once mapping is done the binding tags on the two tagged views are no longer needed;
        // clearing them leaves getTag returning null for other code.
        this.mboundView0.setTag(null);
        this.remoteScroll.setTag(null);
        // Ties this binding to the root view, so ViewDataBinding can later return this binding for
        // the root.
        setRootTag(root);
        // Forces a first pass, so a binding with no surface still runs executeBindings and sets
        // zero padding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than OR-ed: a full rebind covers every other bit, so earlier bits
            // need not be kept.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the surface registered in setSurface, exists. Any other id returns
        // false, which requests no rebind.
        switch (localFieldId) {
            case 0:
                return onChangeSurface((Surface) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSurface(Surface surface, int fieldId) {
        // 0 stands for a change of every property
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            // Returning true makes ViewDataBinding request a rebind for this change.
            return true;
        }
        // the insets property
        if (fieldId == 14) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Changes to other surface properties do not touch the views, so no rebind is asked for.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock, so a change arriving while bindings run
        // sets fresh bits and leads to another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The zero defaults mean that a null surface, or a surface whose insets are null, resets
        // all four sides to 0 rather than keeping old values.
        Insets insetsRect = null;
        Surface surface = mSurface;

        int insetsBottom = 0;
        int insetsEnd = 0;
        int insetsStart = 0;
        int insetsTop = 0;

        // 0x7 masks all three bits; for example, setSurface leaves 0x1, and 0x1 & 0x7 = 1, so the
        // insets are read again.
        if ((dirtyFlags & 0x7L) != 0) {
            if (surface != null) {
                insetsRect = surface.getInsets();
            }
            if (insetsRect != null) {
                insetsStart = insetsRect.start;
                insetsTop = insetsRect.top;
                insetsBottom = insetsRect.bottom;
                insetsEnd = insetsRect.end;
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Start and end go to the CoordinatorLayout root, bottom goes to the scroll view's
            // padding, and top goes through DiffKt.bindMarginTopPx on the scroll view.
            ViewBindingAdapter.setPaddingStart(this.mboundView0, insetsStart);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, insetsEnd);
            ViewBindingAdapter.setPaddingBottom(this.remoteScroll, insetsBottom);
            DiffKt.bindMarginTopPx(this.remoteScroll, insetsTop);
        }
    }

    /**
     * Observes the new surface on local field 0 and rereads its insets (bit 1).
     */
    @Override
    public void setSurface(Surface surface) {
        // Moves the field-0 listener from the previous surface to this one; a null surface only
        // drops the old listener.
        updateRegistration(0, surface);
        this.mSurface = surface;
        synchronized (this) {
            // Bit 0x1 alone is enough for executeBindings to reread every inset from the new
            // surface.
            mDirtyFlags |= 0x1L;
        }
        // 29 is this variable's id, the same one setVariable checks, so observers of this binding
        // learn that the surface was replaced.
        notifyPropertyChanged(29);
        // Schedules executeBindings instead of running it now, so several changes made before the
        // next pass are applied together.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any id other than 29 returns false, telling the caller the layout has no such variable.
        // A non-Surface value with id 29 fails at the cast with ClassCastException.
        if (variableId == 29) {
            setSurface((Surface) variable);
            return true;
        }
        return false;
    }
}
