/*
 * Binds the access-control screen: it pads the toolbar and root container from the design's
 * surface insets, hands the same insets to the embedded recycler list binding, and turns clicks on
 * the three mode buttons into mode-change requests. Changes flow in through onFieldChange, which
 * raises bits in mDirtyFlags for the surface or its insets. executeBindings then snapshots those
 * bits, re-reads mSelf.surface, registers it again as observable slot 0 and reapplies the
 * paddings. Clicks flow out through _internalCallbackOnClick, which records the chosen mode on the
 * design and then sends a ChangeMode request.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.AccessControlDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignAccessControlBindingImpl extends DesignAccessControlBinding implements OnClickListener.Listener {

    /**
     * Describes includes for mapBindings: the layout in slot 0 includes common_recycler_list,
     * whose binding lands in slot 5.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0
            , new String[] {"common_recycler_list"}
            , new int[] {5}
            , new int[] {R.layout.common_recycler_list});
        // Slots 6 to 13 are views found by id. Slots 0 to 4 are the tagged root, the toolbar
        // layout and the three mode buttons.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.empty_view, 6);
        sViewsWithIds.put(R.id.screen_title, 7);
        sViewsWithIds.put(R.id.menu_view, 8);
        sViewsWithIds.put(R.id.mode_group, 9);
        sViewsWithIds.put(R.id.search_input, 10);
        sViewsWithIds.put(R.id.namespace_filter_layout, 11);
        sViewsWithIds.put(R.id.namespace_filter_dropdown, 12);
        sViewsWithIds.put(R.id.counter_view, 13);
    }

    public final CoordinatorLayout mboundView0;

    /**
     * Each callback carries a source id (1, 2 or 3) that _internalCallbackOnClick uses to tell
     * which mode button was clicked.
     */
    public final OnClickListener mCallback38;

    public final OnClickListener mCallback39;

    public final OnClickListener mCallback37;

    // 0x1: self.surface, 0x2: mainList, 0x8: self.surface.getInsets(), 0x10: initial bind
    public long mDirtyFlags = -1;

    public DesignAccessControlBindingImpl(View root) {
        // 14 slots, indices 0 to 13.
        this(root, ViewDataBinding.mapBindings(null, root, 14, sIncludes, sViewsWithIds));
    }

    private DesignAccessControlBindingImpl(View root, Object[] bindings) {
        super(null, root
            , (ActivityBarLayout) bindings[1]
            , (TextView) bindings[13]
            , (TextView) bindings[6]
            , (CommonRecyclerListBindingImpl) bindings[5]
            , (ImageView) bindings[8]
            , (MaterialButton) bindings[2]
            , (MaterialButton) bindings[3]
            , (MaterialButton) bindings[4]
            , (MaterialButtonToggleGroup) bindings[9]
            , (MaterialAutoCompleteTextView) bindings[12]
            , (TextView) bindings[7]
            , (TextInputEditText) bindings[10]
            );
        this.activityBarLayout.setTag(null);
        // Making this the containing binding lets rebind requests from the list go through this
        // binding, so both run in one pass.
        if (this.mainList != null) {
            setContainedBinding(this.mainList);
        }
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.modeAllButton.setTag(null);
        this.modeAllowButton.setTag(null);
        this.modeDenyButton.setTag(null);
        setRootTag(root);

        // Created before invalidateAll so that the initial pass has listeners to attach.
        this.mCallback38 = new OnClickListener(this, 2);
        this.mCallback39 = new OnClickListener(this, 3);
        this.mCallback37 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        // The nested list is invalidated too, because its bindings run inside this binding's
        // executeBindings.
        mainList.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included list counts as pending for this screen.
        if (mainList.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the surface registered in executeBindings and slot 1 is the list binding. In
        // both, field id 0 marks a change of the whole object.
        switch (localFieldId) {
            case 0 :
                return onChangeSelfSurface(fieldId);
            case 1 :
                if (fieldId == 0) {
                    synchronized(this) {
                            mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }
    /**
     * Field id 0 means the surface object as a whole changed, which sets bit 0x1. Field id 14 is
     * the one specific property handled, and it maps to the insets bit 0x8.
     */
    public final boolean onChangeSelfSurface(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Insets selfSurfaceInsets = null;
        int androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsTop = 0;
        int androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsStart = 0;
        int androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsEnd = 0;
        AccessControlDesign self = mSelf;
        Surface selfSurface = null;

        // 0x1d covers the surface, insets and initial-bind bits, so any of them causes the surface
        // and its insets to be read again.
        if ((dirtyFlags & 0x1dL) != 0) {

                if (self != null) {
                    // read Self.surface
                    selfSurface = self.surface;
                }
                // Registering on every pass moves the listener from a replaced surface to the
                // current one. A null surface leaves slot 0 unobserved.
                updateRegistration(0, selfSurface);

                if (selfSurface != null) {
                    // read Self.surface.getInsets()
                    selfSurfaceInsets = selfSurface.getInsets();
                }
                // With no insets, all three paddings keep their default of 0 and the list receives
                // null.
                if (selfSurfaceInsets != null) {
                    androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsEnd = selfSurfaceInsets.end;
                    androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsStart = selfSurfaceInsets.start;
                    androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsTop = selfSurfaceInsets.top;
                }
        }
        if ((dirtyFlags & 0x1dL) != 0) {
            // Only the toolbar layout takes the top inset and the root takes start and end, so the
            // top is not padded twice.
            ViewBindingAdapter.setPaddingTop(this.activityBarLayout, androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsTop);
            this.mainList.setInsets(selfSurfaceInsets);
            ViewBindingAdapter.setPaddingStart(this.mboundView0, androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsStart);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsEnd);
        }
        // Listeners are attached once, on the initial pass. They read mSelf at click time, so a
        // later change of design needs no re-attach.
        if ((dirtyFlags & 0x10L) != 0) {
            this.modeAllButton.setOnClickListener(mCallback37);
            this.modeAllowButton.setOnClickListener(mCallback38);
            this.modeDenyButton.setOnClickListener(mCallback39);
        }
        // Runs the list's bindings last so that they see the insets just passed in.
        executeBindingsOn(this.mainList);
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId) {
        // All three buttons send this same request; only the pendingMode written first tells them
        // apart.
        AccessControlDesign.Request request = AccessControlDesign.Request.ChangeMode;

        switch(sourceId) {
            case 1: {
                AccessControlDesign self = mSelf;
                if (self != null) {
                    // pendingMode is set before sending so that whoever handles the request reads
                    // the new mode. The value returned by the send is discarded.
                    self.pendingMode = AccessControlMode.AcceptAll;
                    self.requests.offer(request);
                }
                break;
            }
            case 2: {
                AccessControlDesign self = mSelf;
                if (self != null) {
                    self.pendingMode = AccessControlMode.AcceptSelected;
                    self.requests.offer(request);
                }
                break;
            }
            case 3: {
                AccessControlDesign self = mSelf;
                if (self != null) {
                    self.pendingMode = AccessControlMode.DenySelected;
                    self.requests.offer(request);
                }
                break;
            }
        }
    }

    /** Stores the screen's design, whose requests the views send and whose surface pads the screen. */
    @Override
    public final void setSelf(AccessControlDesign self) {
        this.mSelf = self;
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 28) {
            setSelf((AccessControlDesign) variable);
            return true;
        }
        return false;
    }
}
