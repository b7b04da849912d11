/*
 * Binds a settings layout to the design in mSelf. A tap on clearView sends ResetOverride to the
 * design's requests, and the design's surface insets set padding on four views and a top margin on
 * the scroll root. Dirty bits come from invalidateAll and from onFieldChange on the header or the
 * surface. executeBindings takes and clears them under the lock, then applies the insets and, on a
 * full rebind, the listener. The included header is rebound at the end of every pass.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.MetaFeatureSettingsDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.util.DiffKt;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignSettingsMetaFeatureBindingImpl extends DesignSettingsMetaFeatureBinding implements OnClickListener.Listener {
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 marks a header change, 2 a whole-Surface change, 8 a Surface field 14 change and 16 a
     * full rebind. executeBindings reads them through mask 30.
     */
    public long mDirtyFlags = -1L;
    public final CoordinatorLayout mboundView0;
    public final LinearLayout mboundView2;
    public final OnClickListener mCallback32;

    static {
        ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes = includes;
        // The view at index 2 includes include_screen_header, stored at binding index 5. The
        // content frame is found by id at index 6.
        includes.setIncludes(2, new String[]{"include_screen_header"}, new int[]{5}, new int[]{R.layout.include_screen_header});
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.content, 6);
    }

    public DesignSettingsMetaFeatureBindingImpl(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 7, sIncludes, sViewsWithIds));
    }

    /**
     * Index 3 is the action layout and 4 the clear button. Both get their tags cleared here, as do
     * the root, the LinearLayout at 2 and the scroll root.
     */
    private DesignSettingsMetaFeatureBindingImpl(View view, Object[] bindings) {
        super(null, view, (FrameLayout) bindings[3], (ImageView) bindings[4], (FrameLayout) bindings[6],
                (IncludeScreenHeaderBindingImpl) bindings[5], (ObservableScrollView) bindings[1]);
        this.actionLayout.setTag(null);
        this.clearView.setTag(null);
        ViewDataBinding header = this.header;
        if (header != null) {
            setContainedBinding(header);
        }
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.scrollRoot.setTag(null);
        setRootTag(view);
        // The single listener uses source id 1, though the callback ignores the id.
        this.mCallback32 = new OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * A tap on clearView hands ResetOverride to design.requests through trySend_JP2dKIU, which
     * doesn't wait, and its result is not checked. Nothing is sent while mSelf is null.
     */
    @Override // com.github.kr328.clash.design.generated.callback.OnClickListener.Listener
    public final void _internalCallbackOnClick(int sourceId) {
        Design design = this.mSelf;
        if (design != null) {
            design.requests.offer(MetaFeatureSettingsDesign.Request.ResetOverride);
        }
    }

    /**
     * Example: after invalidateAll the bits are 16. 16 & 30 is nonzero, so the insets are applied,
     * and 16 & 16 attaches the listener. A Surface field 14 change gives 8, which redoes the
     * insets only. A header change gives 1, which skips both.
     */
    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        Design design = this.mSelf;
        long insetsDirty = dirtyFlags & 30;
        int end = 0;
        int bottom = 0;
        int start = 0;
        int top = 0;
        // With no design, surface or insets, all four values stay 0.
        if (insetsDirty != 0) {
            Surface surface = null;
            if (design != null) {
                surface = design.surface;
            }
            // Keeps the surface registered as local field 1, and drops it when the design has
            // none.
            updateRegistration(1, surface);
            Insets insets = null;
            if (surface != null) {
                insets = surface.getInsets();
            }
            if (insets != null) {
                end = insets.end;
                bottom = insets.bottom;
                start = insets.start;
                top = insets.top;
            }
        }
        if (insetsDirty != 0) {
            // Top is used twice, as padding on the action layout and as a margin on the scroll
            // root. Bottom pads the LinearLayout rather than the scroll root.
            ViewBindingAdapter.setPaddingTop(this.actionLayout, top);
            ViewBindingAdapter.setPaddingStart(this.mboundView0, start);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, end);
            ViewBindingAdapter.setPaddingBottom(this.mboundView2, bottom);
            DiffKt.bindMarginTopPx(this.scrollRoot, top);
        }
        // The click listener is bound only on a full rebind
        if ((16 & dirtyFlags) != 0) {
            this.clearView.setOnClickListener(this.mCallback32);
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
     * Bit 16 covers both the inset branch and the listener branch.
     */
    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 16L;
        }
        this.header.invalidateAll();
        requestRebind();
    }

    /**
     * For the surface, field id 0 sets bit 2 and field id 14 sets bit 8. Other ids return false.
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
                this.mDirtyFlags |= 8;
            }
            return true;
        }
    }

    /**
     * Only field id 0 marks bit 1, and mask 30 ignores that bit.
     */
    public final boolean onChangeHeader(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    /** Stores the screen's design, whose requests the views send and whose surface pads the screen. */
    @Override
    public final void setSelf(MetaFeatureSettingsDesign self) {
        this.mSelf = self;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 28) {
            setSelf((MetaFeatureSettingsDesign) variable);
            return true;
        }
        return false;
    }
}
