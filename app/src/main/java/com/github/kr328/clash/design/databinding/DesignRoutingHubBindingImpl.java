/*
 * Binds the routing hub screen, which has three cards, a scroll view and an included screen
 * header, and applies the insets of the Design's Surface to it. The header is a child binding.
 * This class links itself as the header's container, invalidates it along with itself, counts the
 * header's pending work in hasPendingBindings and rebinds it at the end of every executeBindings
 * pass. Changes from the header and from the Surface arrive in onFieldChange as local fields 0 and
 * 1. They set separate bits in mDirtyFlags, and those bits decide whether the inset work runs or
 * only the header is rebound.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.util.DiffKt;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.google.android.material.card.MaterialCardView;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignRoutingHubBindingImpl extends DesignRoutingHubBinding {
    /**
     * Records that the view in slot 2 includes the include_screen_header layout, whose binding
     * goes in slot 3. mapBindings uses this record to build that child binding.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bits: value 1 is a header change, values 2 and 8 are Surface changes, and value 16 is a full
     * invalidate.
     */
    public long mDirtyFlags;
    public final CoordinatorLayout mboundView0;

    static {
        ViewDataBinding.IncludedLayouts obj = new ViewDataBinding.IncludedLayouts(7);
        sIncludes = obj;
        obj.setIncludes(2, new String[]{"include_screen_header"}, new int[]{3}, new int[]{R.layout.include_screen_header});
        SparseIntArray obj2 = new SparseIntArray();
        sViewsWithIds = obj2;
        obj2.put(R.id.card_rules, 4);
        obj2.put(R.id.card_proxy_chain, 5);
        obj2.put(R.id.card_per_app, 6);
    }

    public DesignRoutingHubBindingImpl(View v) {
        // Seven slots: 0 is the root, 1 the scroll view, 2 the LinearLayout, 3 the header binding
        // and 4 to 6 the cards.
        this(v, ViewDataBinding.mapBindings(null, v, 7, sIncludes, sViewsWithIds));
    }

    private DesignRoutingHubBindingImpl(View v, Object[] bindings) {
        // The superclass receives bindings[6], [5] and [4] in that order, so the slots given to
        // card_per_app, card_proxy_chain and card_rules in sViewsWithIds must stay as they are.
        super(null, v, (MaterialCardView) bindings[6], (MaterialCardView) bindings[5], (MaterialCardView) bindings[4], (IncludeScreenHeaderBindingImpl) bindings[3], (ObservableScrollView) bindings[1]);
        this.mDirtyFlags = -1;
        IncludeScreenHeaderBinding includeScreenHeaderBindingImpl = this.header;
        if (includeScreenHeaderBindingImpl != null) {
            // Linking the header to this binding forwards the header's rebind requests here, so
            // both are rebound in one pass.
            setContainedBinding(includeScreenHeaderBindingImpl);
        }
        CoordinatorLayout obj = (CoordinatorLayout) bindings[0];
        this.mboundView0 = obj;
        obj.setTag((Object) null);
        ((LinearLayout) bindings[2]).setTag((Object) null);
        // The superclass set scrollRoot from bindings[1], so its tag is cleared through that
        // field.
        this.scrollRoot.setTag((Object) null);
        setRootTag(v);
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included header counts as pending for the whole screen, even when
        // this binding's own flags are zero.
        if (this.header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Value 16 alone forces the inset work, because executeBindings masks with 30. The
            // header keeps its own flags, so it is invalidated separately.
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
        return onChangeHeader$6(fieldId);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Design design = this.mSelf;
        // 30 is 2+4+8+16. Surface changes (2, 8) and a full invalidate (16) redo the insets. Value
        // 1, a header change, is left out, so a change to the header alone skips this block and
        // only the header is rebound below.
        long dirtyFlags2 = dirtyFlags & 30;
        int surfaceInsetsEnd = 0;
        int surfaceInsetsStart = 0;
        int surfaceInsetsBottom = 0;
        int surfaceInsetsTop = 0;
        if (dirtyFlags2 != 0) {
            Surface boundSurface = null;
            if (design != null) {
                boundSurface = design.surface;
            }
            // Registers the Surface as local field 1, which matches the branch in onFieldChange. A
            // null Surface leaves all four insets at zero.
            updateRegistration(1, boundSurface);
            Insets insets = null;
            if (boundSurface != null) {
                insets = boundSurface.getInsets();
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
            // surfaceInsetsTop holds end. For example, start 0, top 30, end 12 and bottom 40 give
            // paddingStart 0, paddingEnd 12, a top margin of 30 and paddingBottom 40.
            surfaceInsetsEnd = surfaceInsetsStart;
            surfaceInsetsStart = surfaceInsetsTop;
            surfaceInsetsTop = i;
        }
        if (dirtyFlags2 != 0) {
            ViewBindingAdapter.setPaddingStart(this.mboundView0, surfaceInsetsEnd);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, surfaceInsetsTop);
            // The top inset becomes a top margin in pixels on the scroll view instead of padding,
            // while the bottom inset is still applied as its padding.
            DiffKt.bindMarginTopPx(this.scrollRoot, surfaceInsetsStart);
            ViewBindingAdapter.setPaddingBottom(this.scrollRoot, surfaceInsetsBottom);
        }
        // Runs on every pass, even when none of this binding's own bits were set. The header then
        // decides from its own flags what to redo.
        executeBindingsOn(this.header);
    }

    public final boolean onChangeHeader$6(int fieldId) {
        // Any header field id other than 0 is ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSelfSurface(Surface surface, int fieldId) {
        // Field id 0 sets value 2 and field id 14 sets value 8. Both fall inside the mask 30 that
        // executeBindings uses.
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
