/*
 * Binds the crash screen for a generic design object: it pads the toolbar, the root container and
 * the scrolling log area from the design's surface insets. Surface changes arrive through
 * onFieldChange as dirty bits. executeBindings snapshots those bits, re-reads and re-registers the
 * surface, looks up the toolbar height from resources and applies five paddings. The scroll area's
 * top padding adds the toolbar height to the top inset, so the log text starts below the toolbar.
 */
package com.github.kr328.clash.design.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignAppCrashedBindingImpl extends DesignAppCrashedBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the log text view is found by id, in slot 3. Slots 0 to 2 are the tagged root, the
        // toolbar layout and the scroll view.
        sViewsWithIds.put(R.id.logs_view, 3);
    }

    public final CoordinatorLayout mboundView0;

    // 0x1: self.surface, 0x4: self.surface.getInsets(), 0x8: initial bind
    public long mDirtyFlags = -1;

    public DesignAppCrashedBindingImpl(View root) {
        // Four slots, indices 0 to 3.
        this(root, ViewDataBinding.mapBindings(null, root, 4, null, sViewsWithIds));
    }

    private DesignAppCrashedBindingImpl(View root, Object[] bindings) {
        super(null, root
            , (ActivityBarLayout) bindings[2]
            , (TextView) bindings[3]
            , (ObservableScrollView) bindings[1]
            );
        this.activityBarLayout.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.scrollRoot.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x8 falls inside the 0xf mask, so the first pass applies every padding even
                // before any inset is known.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the surface registered in executeBindings, is observed.
        if (localFieldId != 0) {
            return false;
        }
        // Field id 0 means the surface object as a whole changed, which sets 0x1. Field id 14 maps
        // to the insets bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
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
        // Every value defaults to 0 or null, so a missing design, surface or insets yields zero
        // padding rather than a failure.
        int selfSurfaceInsetsBottom = 0;
        int androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsEnd = 0;
        int androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsStart = 0;
        Surface selfSurface = null;
        int androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsTop = 0;
        Design self = mSelf;
        Insets selfSurfaceInsets = null;
        int TopPlusGetContextResourcesGetDimensionPixelSizeR_dimenToolbarHeight = 0;

        if ((dirtyFlags & 0xfL) != 0) {
                // The toolbar height is read again on every pass from the root view's context
                // rather than cached.
                Resources getContextResources = getRoot().getContext().getResources();

                if (self != null) {
                    // read Self.surface
                    selfSurface = self.surface;
                }
                // Registering again moves the listener to the current surface. With a null surface
                // nothing is observed until a surface is bound.
                updateRegistration(0, selfSurface);

                int getContextResourcesGetDimensionPixelSizeR_dimenToolbarHeight = 0;
                if (getContextResources != null) {
                    // Taken as whole pixels so it can be added directly to the pixel insets.
                    getContextResourcesGetDimensionPixelSizeR_dimenToolbarHeight = getContextResources.getDimensionPixelSize(R.dimen.toolbar_height);
                }

                if (selfSurface != null) {
                    // read Self.surface.getInsets()
                    selfSurfaceInsets = selfSurface.getInsets();
                }
                if (selfSurfaceInsets != null) {
                    androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsEnd = selfSurfaceInsets.end;
                    selfSurfaceInsetsBottom = selfSurfaceInsets.bottom;
                    androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsStart = selfSurfaceInsets.start;
                    androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsTop = selfSurfaceInsets.top;
                }
                // content starts below the toolbar and the top inset
                TopPlusGetContextResourcesGetDimensionPixelSizeR_dimenToolbarHeight = getContextResourcesGetDimensionPixelSizeR_dimenToolbarHeight + androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsTop;
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // The toolbar layout takes only the top inset and the root only start and end, so the
            // top inset is not applied twice.
            ViewBindingAdapter.setPaddingTop(this.activityBarLayout, androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsTop);
            ViewBindingAdapter.setPaddingStart(this.mboundView0, androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsStart);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, androidXDatabindingViewBindingSafeUnboxSelfSurfaceInsetsEnd);
            // The scroll area is padded at the top by toolbar height plus inset and at the bottom
            // by the bottom inset, so its content clears both.
            ViewBindingAdapter.setPaddingTop(this.scrollRoot, TopPlusGetContextResourcesGetDimensionPixelSizeR_dimenToolbarHeight);
            ViewBindingAdapter.setPaddingBottom(this.scrollRoot, selfSurfaceInsetsBottom);
        }
    }

    /**
     * Stores the design whose surface the layout pads with, and rereads its insets (bit 0x2L).
     */
    @Override
    public final void setSelf(com.github.kr328.clash.design.Design self) {
        this.mSelf = self;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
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
