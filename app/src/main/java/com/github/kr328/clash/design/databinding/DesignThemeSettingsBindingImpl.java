/*
 * Binds the theme settings layout to a Surface's insets. The constructor maps 26 views into slots.
 * executeBindings pads the root's sides, sets the scroll view's top margin from the top inset, and
 * pads the inner column by the bottom inset plus a fixed extra dimension. Header and surface
 * changes only set bits in mDirtyFlags through onFieldChange; the next executeBindings consumes
 * them under the lock and then runs the included header's bindings. No click listeners are bound
 * here.
 */
package com.github.kr328.clash.design.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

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
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignThemeSettingsBindingImpl extends DesignThemeSettingsBinding {
    /**
     * The view at slot 2 hosts include_screen_header, whose binding is stored in slot 3.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bits: 1 header changed, 2 surface replaced, 4 surface field 14 changed, 8 full invalidation;
     * invalidateAll in the constructor replaces the initial all-ones value with 8.
     */
    public long mDirtyFlags = -1L;
    public final CoordinatorLayout mboundView0;
    public final LinearLayout mboundView2;

    static {
        ViewDataBinding.IncludedLayouts sVG = new ViewDataBinding.IncludedLayouts(26);
        sIncludes = sVG;
        sVG.setIncludes(2, new String[]{"include_screen_header"}, new int[]{3}, new int[]{R.layout.include_screen_header});
        SparseIntArray sparseIntArray = new SparseIntArray();
        // Slots 4 to 25 hold the theme controls; only those passed to the superclass constructor
        // are kept as fields.
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.theme_mode_group, 4);
        sparseIntArray.put(R.id.theme_mode_auto, 5);
        sparseIntArray.put(R.id.theme_mode_light, 6);
        sparseIntArray.put(R.id.theme_mode_dark, 7);
        sparseIntArray.put(R.id.dynamic_color_switch, 8);
        sparseIntArray.put(R.id.theme_palette_grid, 9);
        sparseIntArray.put(R.id.true_black_switch, 10);
        sparseIntArray.put(R.id.text_scale_group, 11);
        sparseIntArray.put(R.id.text_scale_small, 12);
        sparseIntArray.put(R.id.text_scale_default, 13);
        sparseIntArray.put(R.id.text_scale_large, 14);
        sparseIntArray.put(R.id.text_scale_extra, 15);
        sparseIntArray.put(R.id.font_weight_group, 16);
        sparseIntArray.put(R.id.font_weight_default, 17);
        sparseIntArray.put(R.id.font_weight_medium, 18);
        sparseIntArray.put(R.id.font_weight_semibold, 19);
        sparseIntArray.put(R.id.font_weight_bold, 20);
        sparseIntArray.put(R.id.home_background_group, 21);
        sparseIntArray.put(R.id.home_background_material, 22);
        sparseIntArray.put(R.id.home_background_preview, 23);
        sparseIntArray.put(R.id.home_background_sloth, 24);
        sparseIntArray.put(R.id.reset_theme_button, 25);
    }

    public DesignThemeSettingsBindingImpl(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 26, sIncludes, sViewsWithIds));
    }

    private DesignThemeSettingsBindingImpl(View view, Object[] objArr) {
        // Slot 1 is the scroll view used as scrollRoot, slot 3 is the header binding and slot 25
        // is the reset button.
        super(null, view, (SwitchMaterial) objArr[8], (MaterialButtonToggleGroup) objArr[16], (IncludeScreenHeaderBindingImpl) objArr[3], (MaterialButtonToggleGroup) objArr[21], (MaterialButton) objArr[25], (ObservableScrollView) objArr[1], (MaterialButtonToggleGroup) objArr[11], (MaterialButtonToggleGroup) objArr[4], (GridLayout) objArr[9], (SwitchMaterial) objArr[10]);
        ViewDataBinding includeScreenHeaderBinding = this.header;
        if (includeScreenHeaderBinding != null) {
            setContainedBinding(includeScreenHeaderBinding);
        }
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) objArr[0];
        this.mboundView0 = coordinatorLayout;
        coordinatorLayout.setTag((Object) null);
        // The inner column at slot 2 is kept because it receives the bottom padding.
        LinearLayout linearLayout = (LinearLayout) objArr[2];
        this.mboundView2 = linearLayout;
        linearLayout.setTag((Object) null);
        this.scrollRoot.setTag((Object) null);
        setRootTag(view);
        // Bit 8 makes the first pass apply the insets.
        invalidateAll();
    }

    public final void executeBindings() {
        long dirtyFlags;
        int paddingBottom;
        int start;
        int end;
        int top;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Surface surface = this.mSurface;
        Resources resources = null;
        // Mask 14 covers bits 2, 4 and 8, so a change to the header alone (bit 1) leaves the
        // padding untouched.
        long insetsDirty = 14 & dirtyFlags;
        if (insetsDirty != 0) {
            // Resources are fetched only when the padding must be recomputed.
            resources = getRoot().getContext().getResources();
            updateRegistration(1, surface);
            Insets insets = surface != null ? surface.getInsets() : null;
            // Extra space below the content on top of the bottom inset
            paddingBottom = resources != null ? resources.getDimensionPixelSize(R.dimen.theme_screen_bottom_extra) : 0;
            if (insets != null) {
                // For example, a bottom inset of 48 px and an extra dimension of 24 px give 72 px.
                // Without insets only the extra dimension is applied, and the other sides fall to
                // 0.
                paddingBottom = insets.bottom + paddingBottom;
                start = insets.start;
                top = insets.top;
                end = insets.end;
            } else {
                start = 0;
                end = 0;
                top = 0;
            }
        } else {
            // Unused when insetsDirty is 0, because the apply step below is skipped too.
            paddingBottom = 0;
            start = 0;
            end = 0;
            top = 0;
        }
        if (insetsDirty != 0) {
            // The sides pad the root, the bottom pads the inner column, and the top becomes the
            // scroll view's margin rather than padding.
            ViewBindingAdapter.setPaddingStart(this.mboundView0, start);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, end);
            ViewBindingAdapter.setPaddingBottom(this.mboundView2, paddingBottom);
            DiffKt.bindMarginTopPx(this.scrollRoot, top);
        }
        // The header's own dirty bindings run after the insets, on every pass.
        executeBindingsOn(this.header);
    }

    /**
     * True while this binding's flags or the header's flags are set.
     */
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8;
        }
        this.header.invalidateAll();
        requestRebind();
    }

    /**
     * Bit 1 lies outside mask 14, so a header change only marks the binding as pending.
     */
    public final boolean onChangeHeader(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    public final boolean onFieldChange(int localFieldId, Object baseObservable, int fieldId) {
        if (localFieldId == 0) {
            return onChangeHeader(fieldId);
        }
        if (localFieldId != 1) {
            return false;
        }
        Surface surface = (Surface) baseObservable;
        // Field 0 (the whole surface) sets bit 2 and field 14 sets bit 4; other fields return
        // false and request nothing.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId != 14) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
    }

    /**
     * Observes the new surface on local field 1 and rereads its insets (bit 2).
     */
    @Override
    public final void setSurface(Surface surface) {
        updateRegistration(1, surface);
        this.mSurface = surface;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(29);
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 29) {
            setSurface((Surface) variable);
            return true;
        }
        return false;
    }
}
