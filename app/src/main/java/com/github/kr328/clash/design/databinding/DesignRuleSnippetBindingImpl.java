/*
 * Binds the rule-snippet screen, which has an update-all button, a LinearLayout container for
 * provider items, a NestedScrollView and an included screen header, and writes the insets of the
 * Design's Surface onto the root and the scroll view. The header binding is tied to this one: it
 * is invalidated together with it, asked about pending work and rebound at the end of every pass.
 * onFieldChange turns header changes (local field 0) and Surface changes (local field 1) into bits
 * in mDirtyFlags. executeBindings takes and clears those bits under the lock on this, then
 * recomputes padding only when a Surface or full-invalidate bit is present.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.util.DiffKt;
import com.google.android.material.button.MaterialButton;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignRuleSnippetBindingImpl extends DesignRuleSnippetBinding {
    /**
     * Holds the include record: the view in slot 2 includes include_screen_header, whose binding
     * occupies slot 3.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    /**
     * Value 1 marks a header change, values 2 and 8 mark Surface changes, and value 16 marks a
     * full invalidate.
     */
    public long mDirtyFlags;
    public final CoordinatorLayout mboundView0;
    public final NestedScrollView mboundView1;

    static {
        ViewDataBinding.IncludedLayouts obj = new ViewDataBinding.IncludedLayouts(6);
        sIncludes = obj;
        obj.setIncludes(2, new String[]{"include_screen_header"}, new int[]{3}, new int[]{R.layout.include_screen_header});
        SparseIntArray obj2 = new SparseIntArray();
        sViewsWithIds = obj2;
        obj2.put(R.id.btn_update_all_rule_sets, 4);
        obj2.put(R.id.provider_items_container, 5);
    }

    public DesignRuleSnippetBindingImpl(View v) {
        // Six slots: 0 is the root, 1 the NestedScrollView, 2 the LinearLayout holding the
        // include, 3 the header binding, 4 the button and 5 the provider container.
        this(v, ViewDataBinding.mapBindings(null, v, 6, sIncludes, sViewsWithIds));
    }

    private DesignRuleSnippetBindingImpl(View v, Object[] bindings) {
        // Slots 4, 3 and 5 go to the superclass in that order. The casts hold only while
        // sViewsWithIds and the include record keep these numbers.
        super(null, v, (MaterialButton) bindings[4], (IncludeScreenHeaderBindingImpl) bindings[3], (LinearLayout) bindings[5]);
        this.mDirtyFlags = -1;
        IncludeScreenHeaderBinding includeScreenHeaderBindingImpl = this.header;
        if (includeScreenHeaderBindingImpl != null) {
            // Makes the header forward its rebind requests to this binding, so one executeBindings
            // pass covers both.
            setContainedBinding(includeScreenHeaderBindingImpl);
        }
        CoordinatorLayout obj = (CoordinatorLayout) bindings[0];
        this.mboundView0 = obj;
        obj.setTag((Object) null);
        NestedScrollView obj2 = (NestedScrollView) bindings[1];
        this.mboundView1 = obj2;
        obj2.setTag((Object) null);
        ((LinearLayout) bindings[2]).setTag((Object) null);
        setRootTag(v);
        // Sets value 16, invalidates the header and schedules the first pass, so the initial
        // insets are applied without waiting for a change.
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Returns true if only the included header has unbound changes, even when this binding's
        // own flags are zero.
        if (this.header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces any earlier bits, since value 16 on its own already passes the mask 30 in
            // executeBindings.
            this.mDirtyFlags = 16;
        }
        this.header.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        Object obj = object;
        int i = localFieldId;
        if (i != 0) {
            if (i != 1) {
                return false;
            }
            return onChangeSelfSurface((Surface) obj, fieldId);
        }
        return onChangeHeader$7(fieldId);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Design design = this.mSelf;
        // Mask 30 leaves out value 1. A header-only change therefore skips the inset block and
        // reaches only the header call at the end.
        long dirtyFlags2 = dirtyFlags & 30;
        int surfaceInsetsEnd = 0;
        int surfaceInsetsStart = 0;
        int surfaceInsetsBottom = 0;
        int surfaceInsetsTop = 0;
        if (dirtyFlags2 != 0) {
            Surface surface = null;
            if (design != null) {
                surface = design.surface;
            }
            // Moves the observer to the current Surface as local field 1. If the Surface is null,
            // the insets stay zero and all four values written below are zero.
            updateRegistration(1, surface);
            Insets insets = null;
            if (surface != null) {
                insets = surface.getInsets();
            }
            if (insets != null) {
                surfaceInsetsEnd = insets.end;
                surfaceInsetsBottom = insets.bottom;
                surfaceInsetsStart = insets.start;
                surfaceInsetsTop = insets.top;
            }
            // Rotates the values into the slots read by the padding calls below.
            int i = surfaceInsetsEnd;
            // After this rotation, surfaceInsetsEnd holds start, surfaceInsetsStart holds top and
            // surfaceInsetsTop holds end. For example, start 4, top 20, end 6 and bottom 32 give
            // paddingStart 4, paddingEnd 6, a top margin of 20 and paddingBottom 32.
            surfaceInsetsEnd = surfaceInsetsStart;
            surfaceInsetsStart = surfaceInsetsTop;
            surfaceInsetsTop = i;
        }
        if (dirtyFlags2 != 0) {
            ViewBindingAdapter.setPaddingStart(this.mboundView0, surfaceInsetsEnd);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, surfaceInsetsTop);
            // The NestedScrollView takes the top inset as a margin and the bottom inset as
            // padding. The root takes the horizontal insets as padding.
            DiffKt.bindMarginTopPx(this.mboundView1, surfaceInsetsStart);
            ViewBindingAdapter.setPaddingBottom(this.mboundView1, surfaceInsetsBottom);
        }
        // The header is rebound after this binding's own views on every pass, whatever this
        // binding's own bits were.
        executeBindingsOn(this.header);
    }

    public final boolean onChangeHeader$7(int fieldId) {
        // Header field ids other than 0 are not tracked and return false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSelfSurface(Surface surface, int fieldId) {
        // Field id 0 sets value 2 and field id 14 sets value 8. Any other Surface field id leaves
        // the flags unchanged and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId != 14) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        }
    }

    /**
     * Stores the design whose surface the layout pads with, and rereads its insets (bit 4).
     */
    @Override
    public final void setSelf(com.github.kr328.clash.design.Design self) {
        this.mSelf = self;
        synchronized (this) {
            mDirtyFlags |= 4;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 28) {
            setSelf((com.github.kr328.clash.design.Design) variable);
            return true;
        }
        return false;
    }
}
