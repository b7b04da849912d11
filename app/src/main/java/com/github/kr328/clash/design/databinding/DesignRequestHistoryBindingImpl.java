/*
 * Binds the request-history screen's views and keeps its outer padding in step with the insets of
 * the Design's Surface. The constructor sorts eighteen views into slots, passes sixteen of them to
 * the superclass and keeps the root CoordinatorLayout and a LinearLayout for itself. Surface
 * changes arrive through onFieldChange and set bits in mDirtyFlags. executeBindings later takes a
 * snapshot of those bits, clears them, reads the insets and writes them as padding. Every read and
 * write of the flags holds the lock on this, so a change that lands during a binding pass marks a
 * new pass instead of being lost.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignRequestHistoryBindingImpl extends DesignRequestHistoryBinding {
    /**
     * Maps view resource ids to slot indexes 2 to 17 in the array that mapBindings fills. Slots 0
     * and 1 hold the root and the LinearLayout, which have no entry here.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Pending work as bits: Surface changes set value 1 or 4, and invalidateAll sets value 8. Zero
     * means the views match the current state.
     */
    public long mDirtyFlags;
    public final CoordinatorLayout mboundView0;
    public final LinearLayout mboundView1;

    static {
        sViewsWithIds.put(R.id.request_history_count, 2);
        sViewsWithIds.put(R.id.btn_request_history_clear, 3);
        sViewsWithIds.put(R.id.btn_request_history_export, 4);
        sViewsWithIds.put(R.id.request_history_auto_scroll, 5);
        sViewsWithIds.put(R.id.request_history_search, 6);
        sViewsWithIds.put(R.id.request_history_filter_chips, 7);
        sViewsWithIds.put(R.id.request_filter_all, 8);
        sViewsWithIds.put(R.id.request_filter_active, 9);
        sViewsWithIds.put(R.id.request_filter_closed, 10);
        sViewsWithIds.put(R.id.request_filter_tcp, 11);
        sViewsWithIds.put(R.id.request_filter_udp, 12);
        sViewsWithIds.put(R.id.request_filter_direct, 13);
        sViewsWithIds.put(R.id.request_filter_proxy, 14);
        sViewsWithIds.put(R.id.request_filter_reject, 15);
        sViewsWithIds.put(R.id.request_history_list, 16);
        sViewsWithIds.put(R.id.request_history_empty_hint, 17);
    }

    public DesignRequestHistoryBindingImpl(View v) {
        // 18 is the slot count, one more than the highest index, 17, in sViewsWithIds. No include
        // table is passed because this layout includes nothing.
        this(v, ViewDataBinding.mapBindings(null, v, 18, null, sViewsWithIds));
    }

    private DesignRequestHistoryBindingImpl(View v, Object[] bindings) {
        // The casts depend on the slot numbers in sViewsWithIds. For example, bindings[3] must be
        // the clear button and bindings[16] the RecyclerView, so renumbering one side without the
        // other breaks these casts.
        super(null, v, (MaterialButton) bindings[3], (MaterialButton) bindings[4], (MaterialSwitch) bindings[5], (TextView) bindings[2], (TextView) bindings[17], (ChipGroup) bindings[7], (RecyclerView) bindings[16], (TextInputEditText) bindings[6]);
        this.mDirtyFlags = -1;
        CoordinatorLayout obj = (CoordinatorLayout) bindings[0];
        this.mboundView0 = obj;
        obj.setTag((Object) null);
        LinearLayout obj2 = (LinearLayout) bindings[1];
        this.mboundView1 = obj2;
        obj2.setTag((Object) null);
        setRootTag(v);
        // Schedules the first executeBindings, so the initial padding is applied before any
        // Surface change is reported.
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than ORing into them. Value 8 alone is enough, because
            // executeBindings masks with 15 and so redoes all the inset work when any of bits 0 to
            // 3 is set.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        Object obj = object;
        int i = localFieldId;
        if (i != 0) {
            return false;
        }
        Surface value = (Surface) obj;
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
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

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking the snapshot and clearing it under one lock keeps any bits set by
            // onFieldChange during this pass for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // mSelf may be null. The Surface and insets then stay null, and all four paddings are set
        // to zero.
        Design design = this.mSelf;
        // 15 covers values 1, 2, 4 and 8, so a full invalidate or either kind of Surface change
        // recomputes the padding.
        long dirtyFlags2 = dirtyFlags & 15;
        int surfaceInsetsEnd = 0;
        int surfaceInsetsStart = 0;
        int surfaceInsetsBottom = 0;
        int surfaceInsetsTop = 0;
        if (dirtyFlags2 != 0) {
            Surface boundSurface = null;
            if (design != null) {
                boundSurface = design.surface;
            }
            // Moves the listener to whatever Surface is current, null included, so that later
            // changes to it reach onFieldChange as local field 0.
            updateRegistration(0, boundSurface);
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
            // After this rotation the names no longer match the contents: surfaceInsetsEnd holds
            // start, surfaceInsetsStart holds top and surfaceInsetsTop holds end. For example,
            // start 8, top 24, end 16 and bottom 48 give paddingStart 8, paddingEnd 16, paddingTop
            // 24 and paddingBottom 48.
            surfaceInsetsEnd = surfaceInsetsStart;
            surfaceInsetsStart = surfaceInsetsTop;
            surfaceInsetsTop = i;
        }
        if (dirtyFlags2 != 0) {
            // The horizontal insets pad the root CoordinatorLayout, and the vertical ones pad the
            // inner LinearLayout.
            ViewBindingAdapter.setPaddingStart(this.mboundView0, surfaceInsetsEnd);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, surfaceInsetsTop);
            ViewBindingAdapter.setPaddingTop(this.mboundView1, surfaceInsetsStart);
            ViewBindingAdapter.setPaddingBottom(this.mboundView1, surfaceInsetsBottom);
        }
    }

    /**
     * Stores the design whose surface the layout pads with, and rereads its insets (bit 2).
     */
    @Override
    public final void setSelf(com.github.kr328.clash.design.Design self) {
        this.mSelf = self;
        synchronized (this) {
            mDirtyFlags |= 2;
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
