/*
 * Binds a settings screen whose only data is the Surface given through setSurface. Its insets
 * become padding on the root and on the scroll root, plus a top margin on the scroll root. Dirty
 * bits from setSurface, invalidateAll and onFieldChange are collected under the lock and consumed
 * by executeBindings. The included header is invalidated, checked and rebound alongside.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.util.DiffKt;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignSettingsCommonBindingImpl extends DesignSettingsCommonBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 marks a header change, 2 a new or wholly changed surface, 4 a change to Surface field
     * 14 and 8 a full rebind. executeBindings reads 2, 4 and 8 through mask 14.
     */
    public long mDirtyFlags = -1L;
    public final CoordinatorLayout mboundView0;

    static {
        ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes = includes;
        // The view at index 2 includes include_screen_header, bound at index 3. The content frame
        // is found by id at index 4.
        includes.setIncludes(2, new String[]{"include_screen_header"}, new int[]{3}, new int[]{R.layout.include_screen_header});
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.content, 4);
    }

    public DesignSettingsCommonBindingImpl(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 5, sIncludes, sViewsWithIds));
    }

    private DesignSettingsCommonBindingImpl(View view, Object[] bindings) {
        super(null, view, (FrameLayout) bindings[4], (IncludeScreenHeaderBindingImpl) bindings[3],
                (ObservableScrollView) bindings[1]);
        ViewDataBinding header = this.header;
        if (header != null) {
            setContainedBinding(header);
        }
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        ((LinearLayout) bindings[2]).setTag(null);
        this.scrollRoot.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * There are no listeners, so every bit in mask 14 has the same effect. Example: setSurface
     * gives 2, 2 & 14 = 2, and the insets are reapplied. A header change gives 1, which only leads
     * to the header's pass.
     */
    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        Surface surface = this.mSurface;
        long insetsDirty = dirtyFlags & 14;
        int start = 0;
        int bottom = 0;
        int top = 0;
        int end = 0;
        // A null surface or null insets leaves all four values at 0.
        if (insetsDirty != 0) {
            Insets insets;
            if (surface != null) {
                insets = surface.getInsets();
            } else {
                insets = null;
            }
            if (insets != null) {
                start = insets.start;
                bottom = insets.bottom;
                top = insets.top;
                end = insets.end;
            }
        }
        if (insetsDirty != 0) {
            ViewBindingAdapter.setPaddingStart(this.mboundView0, start);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, end);
            DiffKt.bindMarginTopPx(this.scrollRoot, top);
            ViewBindingAdapter.setPaddingBottom(this.scrollRoot, bottom);
        }
        executeBindingsOn(this.header);
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return this.header.hasPendingBindings();
    }

    /**
     * Bit 8 falls inside mask 14, so a full rebind rereads the insets even when no surface was
     * ever set.
     */
    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8L;
        }
        this.header.invalidateAll();
        requestRebind();
    }

    /**
     * For the surface, field id 0 sets bit 2 and field id 14 sets bit 4. Other ids return false.
     * Field 0 is the header.
     */
    @Override // androidx.databinding.ViewDataBinding
    public final boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        if (localFieldId == 0) {
            IncludeScreenHeaderBindingImpl headerBinding = (IncludeScreenHeaderBindingImpl) observable;
            return onChangeHeader(fieldId);
        }
        if (localFieldId != 1) {
            return false;
        }
        Surface surface = (Surface) observable;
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
     * Registration comes first, so later changes of this surface route to local field 1 and the
     * previous surface stops reporting. Bit 2 then forces the insets to be reread, and property 29
     * is announced to this binding's observers.
     */
    @Override // com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
    public final void setSurface(Surface surface) {
        updateRegistration(1, surface);
        this.mSurface = surface;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(29);
        requestRebind();
    }

    public final boolean onChangeHeader(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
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
