/*
 * Wires the subscription identity layout to its design object. The constructor maps the inflated
 * views into fixed slots. executeBindings applies the surface insets as padding and margin and
 * attaches four click listeners, and clicks come back through _internalCallbackOnClick as requests
 * on the design's channel. Observable changes reach onFieldChange, which only sets bits in
 * mDirtyFlags; the next executeBindings takes and clears those bits under the object lock,
 * reapplies just the affected parts, then runs the header's bindings.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.SubscriptionIdentityDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.generated.callback.OnClickListener.Listener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.util.DiffKt;
import com.github.kr328.clash.design.view.ActionLabel;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignSubscriptionIdentityBindingImpl extends DesignSubscriptionIdentityBinding implements OnClickListener.Listener {
    /**
     * Marks the view at slot 2 as the host of include_screen_header, whose binding lands in slot 7
     * of the mapped array.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bits: 1 header changed, 2 surface object replaced, 8 surface field 14 changed, 16 full
     * invalidation; the constructor's invalidateAll replaces the initial all-ones value with 16.
     */
    public long mDirtyFlags = -1L;
    public final CoordinatorLayout mboundView0;
    public final NestedScrollView mboundView1;
    public final ActionLabel mboundView6;
    /**
     * Each listener carries the id that _internalCallbackOnClick switches on: 1 copies the HWID, 2
     * the schemes, 3 the diagnostics, and 4 opens the URL.
     */
    public final OnClickListener mCallback14;
    public final OnClickListener mCallback12;
    public final OnClickListener mCallback13;
    public final OnClickListener mCallback11;

    static {
        ViewDataBinding.IncludedLayouts sVG = new ViewDataBinding.IncludedLayouts(12);
        sIncludes = sVG;
        sVG.setIncludes(2, new String[]{"include_screen_header"}, new int[]{7}, new int[]{R.layout.include_screen_header});
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.text_hwid, 8);
        sparseIntArray.put(R.id.text_scheme_list, 9);
        sparseIntArray.put(R.id.text_hwid_diagnostics, 10);
        sparseIntArray.put(R.id.docs_container, 11);
    }

    public DesignSubscriptionIdentityBindingImpl(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 12, sIncludes, sViewsWithIds));
    }

    private DesignSubscriptionIdentityBindingImpl(View view, Object[] objArr) {
        // Slot order in the mapped array: 3 copyHwid, 4 copySchemes, 5 copyHwidDiagnostics, 7
        // header, 8 textHwid, 9 textSchemeList, 10 textHwidDiagnostics, 11 docsContainer.
        super(null, view, (ActionLabel) objArr[3], (ActionLabel) objArr[5], (ActionLabel) objArr[4], (LinearLayout) objArr[11], (IncludeScreenHeaderBindingImpl) objArr[7], (TextView) objArr[8], (TextView) objArr[10], (TextView) objArr[9]);
        this.copyHwid.setTag((Object) null);
        this.copyHwidDiagnostics.setTag((Object) null);
        this.copySchemes.setTag((Object) null);
        ViewDataBinding includeScreenHeaderBinding = this.header;
        if (includeScreenHeaderBinding != null) {
            // Links the header to this binding so that its rebinds are driven through this
            // binding.
            setContainedBinding(includeScreenHeaderBinding);
        }
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) objArr[0];
        this.mboundView0 = coordinatorLayout;
        coordinatorLayout.setTag((Object) null);
        NestedScrollView nestedScrollView = (NestedScrollView) objArr[1];
        this.mboundView1 = nestedScrollView;
        nestedScrollView.setTag((Object) null);
        ((LinearLayout) objArr[2]).setTag((Object) null);
        ActionLabel actionLabel = (ActionLabel) objArr[6];
        this.mboundView6 = actionLabel;
        actionLabel.setTag((Object) null);
        setRootTag(view);
        this.mCallback14 = new OnClickListener(this, 4);
        this.mCallback12 = new OnClickListener(this, 2);
        this.mCallback13 = new OnClickListener(this, 3);
        this.mCallback11 = new OnClickListener(this, 1);
        // Sets bit 16, so the first pass both attaches the listeners and applies the insets.
        invalidateAll();
    }

    /**
     * Each click re-reads mSelf, so a design set after inflation still receives clicks; the result
     * of trySend is not checked.
     */
    public final void _internalCallbackOnClick(int callbackId) {
        if (callbackId != 1) {
            if (callbackId != 2) {
                if (callbackId != 3) {
                    if (callbackId == 4) {
                        Design design = this.mSelf;
                        if (design != null) {
                            // The URL is looked up from resources at click time and carried inside
                            // the request.
                            design.requests.offer(new SubscriptionIdentityDesign.Request.OpenUrl(design.context.getString(R.string.operator_api_spec_url)));
                        }
                    }
                } else {
                    Design design2 = this.mSelf;
                    if (design2 != null) {
                        design2.requests.offer(SubscriptionIdentityDesign.Request.CopyHwidDiagnostics.INSTANCE);
                    }
                }
            } else {
                Design design3 = this.mSelf;
                if (design3 != null) {
                    design3.requests.offer(SubscriptionIdentityDesign.Request.CopySchemes.INSTANCE);
                }
            }
        } else {
            Design design4 = this.mSelf;
            if (design4 != null) {
                design4.requests.offer(SubscriptionIdentityDesign.Request.CopyHwid.INSTANCE);
            }
        }
    }

    public final void executeBindings() {
        long dirtyFlags;
        int bottom;
        int top;
        int end;
        // Taking and clearing the flags together means a change that arrives during this pass sets
        // fresh bits for the next pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Design design = this.mSelf;
        // Mask 30 covers bits 2, 4, 8 and 16. A header-only change (bit 1) gives 0 here and skips
        // the insets, while a replaced surface (bit 2) gives 2 and reapplies them.
        long insetsDirty = 30 & dirtyFlags;
        int start = 0;
        if (insetsDirty != 0) {
            Surface surface = null;
            if (design != null) {
                surface = design.surface;
            }
            // Moves the observation in slot 1 to the current surface, so its later changes arrive
            // in onFieldChange with localFieldId 1.
            updateRegistration(1, surface);
            Insets insets = surface != null ? surface.getInsets() : null;
            if (insets != null) {
                start = insets.start;
                end = insets.end;
                top = insets.top;
                bottom = insets.bottom;
            } else {
                bottom = 0;
                end = 0;
                top = 0;
            }
        } else {
            end = 0;
            top = 0;
            bottom = 0;
        }
        // Click listeners are only attached on a full invalidation
        if ((16 & dirtyFlags) != 0) {
            this.copyHwid.setOnClickListener(this.mCallback11);
            this.copyHwidDiagnostics.setOnClickListener(this.mCallback13);
            this.copySchemes.setOnClickListener(this.mCallback12);
            this.mboundView6.setOnClickListener(this.mCallback14);
        }
        if (insetsDirty != 0) {
            // The sides go to the root's padding, the top to the scroll view's margin and the
            // bottom to the scroll view's padding.
            ViewBindingAdapter.setPaddingStart(this.mboundView0, start);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, end);
            DiffKt.bindMarginTopPx(this.mboundView1, top);
            ViewBindingAdapter.setPaddingBottom(this.mboundView1, bottom);
        }
        // Runs the included header's pending bindings after this layout's own.
        executeBindingsOn(this.header);
    }

    /**
     * Reports pending work if this binding or the included header has dirty flags.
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
            this.mDirtyFlags = 16;
        }
        this.header.invalidateAll();
        requestRebind();
    }

    /**
     * Bit 1 is not tested in executeBindings, so it only makes hasPendingBindings report work.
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
        // Field 0 means the whole surface changed and sets bit 2, and field 14 sets bit 8. Any
        // other field returns false, so no rebind is requested.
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

    /** Stores the screen's design, whose requests the views send and whose surface pads the screen. */
    @Override
    public final void setSelf(SubscriptionIdentityDesign self) {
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
            setSelf((SubscriptionIdentityDesign) variable);
            return true;
        }
        return false;
    }
}
