/*
 * Binds a profile configuration screen to its Design object. It pads views by the surface insets
 * and the toolbar height, shows either a scroll view or an empty view depending on the empty flag,
 * and turns clicks on two images into Copy and Export requests. Setters and Surface callbacks
 * only set bits in mDirtyFlags and ask for a rebind. executeBindings later takes and clears those
 * bits under the lock and updates only the views whose bits are set. The Surface read from self is
 * watched through registration slot 0, so its changes come back through onFieldChange.
 */
package com.github.kr328.clash.design.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ProfileConfigDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.nemu.clashfest.clash.alpha.R;


import kotlinx.coroutines.channels.SendChannel;

/**
 * Serves as the target of both image click callbacks, which reach _internalCallbackOnClick and are
 * told apart only by the source id each callback was built with.
 */
public final class DesignProfileConfigBindingImpl extends DesignProfileConfigBinding implements OnClickListener.Listener {

    /**
     * Maps R.id.config_text to binding slot 7 so that mapBindings can place that view by its id;
     * the lower slots are filled without this table.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.config_text, 7);
    }
    /**
     * Bits of pending work: 0x1 means the whole Surface changed, 0x2 means empty changed, 0x8
     * means Surface field 14 changed, and 0x10 means a full rebind. It starts at -1, with every
     * bit set, and is only touched under this object's lock.
     */
    public long mDirtyFlags = -1L;
    // views
    public final CoordinatorLayout mboundView0;
    public final FrameLayout mboundView4;
    public final ImageView mboundView5;
    public final ImageView mboundView6;
    public final OnClickListener mCallback43;
    public final OnClickListener mCallback42;

    public DesignProfileConfigBindingImpl(View root) {
        // Eight slots, indices 0 to 7, cover every view that the private constructor casts from
        // bindings.
        this(root, ViewDataBinding.mapBindings(null, root, 8, null, sViewsWithIds));
    }
    private DesignProfileConfigBindingImpl(View root, Object[] bindings) {
        super(null, root
            , (ScrollView) bindings[2]
            , (TextView) bindings[7]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            );
        // Each view's tag is cleared once the view is held in a field.
        this.configScroll.setTag(null);
        this.emptyView.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (FrameLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.screenTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback43 = new OnClickListener(this, 2);
        // mCallback43 carries source id 2 and mCallback42 carries id 1; _internalCallbackOnClick
        // sends Export for 2 and Copy for 1.
        mCallback42 = new OnClickListener(this, 1);
        // Schedules the first full bind, so padding, visibility and click listeners are applied
        // even before any variable is set.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because 0x10 falls inside every mask that executeBindings
            // tests (0x1d, 0x12, 0x10), so this one bit redoes everything.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, that is, while some change has not yet reached the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setEmpty(boolean empty) {
        // The field is written before the bit is set, so the pass that clears 0x2 already sees the
        // new value.
        this.mEmpty = empty;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers under property id 10 before the rebind is scheduled.
        notifyPropertyChanged(10);
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the Surface registered in executeBindings; changes from any other slot
            // report no change.
            case 0 :
                return onChangeSurfaceInsets((Surface) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSurfaceInsets(Surface surface, int fieldId) {
        // Field id 0, the whole-object notification of BaseObservable, marks 0x1 and field id 14
        // marks 0x8; any other field returns false, so no rebind is asked for.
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
        // Snapshot and clear in one locked step: a change that lands while the views are being
        // updated sets its bit again and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean empty = mEmpty;
        final Design self = mSelf;
        int surfaceInsetsStart = 0;
        int surfaceInsetsTop = 0;
        int resourcesDimensionPixelSizeToolbarHeight = 0;
        int surfaceInsetsEnd = 0;
        int viewVISIBLEViewGONE = 0;
        int surfaceInsetsBottom = 0;
        int viewVISIBLEViewGONE1 = 0;

        // 0x1d covers bits 0x1, 0x4, 0x8 and 0x10. When self or its surface is null, all insets
        // stay 0 and the top padding falls back to the bare toolbar height.
        if ((dirtyFlags & 0x1dL) != 0) {
                // read resources
                Resources resources = getRoot().getContext().getResources();
                Surface surface = null;
                // read self.surface
                if ((self) != null) {
                    surface = (self).surface;
                }
            // Registering on every pass keeps slot 0 watching whichever Surface self holds at this
            // moment.
            updateRegistration(0, surface);

                        // read resources.getDimensionPixelSize(R.dimen.toolbar_height)
                        int toolbarHeight = resources != null ? resources.getDimensionPixelSize(R.dimen.toolbar_height) : 0;
                        // read surface.getInsets()
                        Insets surfaceInsets = surface != null ? surface.getInsets() : null;

                        if (surfaceInsets != null) {
                            surfaceInsetsStart = surfaceInsets.start;
                            surfaceInsetsTop = surfaceInsets.top;
                            surfaceInsetsEnd = surfaceInsets.end;
                            surfaceInsetsBottom = surfaceInsets.bottom;
                        }
                        // read resources.getDimensionPixelSize(R.dimen.toolbar_height) + surface.getInsets().top
                        resourcesDimensionPixelSizeToolbarHeight = toolbarHeight + surfaceInsetsTop;
        }
        if ((dirtyFlags & 0x12L) != 0) {
                dirtyFlags |= empty ? 0x140L : 0xa0L;
                // read Empty ? GONE : VISIBLE
                viewVISIBLEViewGONE1 = (empty) ? View.GONE : View.VISIBLE;
                // read Empty ? VISIBLE : GONE
                viewVISIBLEViewGONE = (empty) ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 0x1dL) != 0) {
            // configScroll gets the toolbar-plus-inset top value and the bottom inset, the root
            // gets the start and end insets, and mboundView4 and screenTitle get only the top
            // inset.
            ViewBindingAdapter.setPaddingTop(this.configScroll, resourcesDimensionPixelSizeToolbarHeight);
            ViewBindingAdapter.setPaddingBottom(this.configScroll, surfaceInsetsBottom);
            ViewBindingAdapter.setPaddingStart(this.mboundView0, surfaceInsetsStart);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, surfaceInsetsEnd);
            float insetsTop = surfaceInsetsTop;
            ViewBindingAdapter.setPaddingTop(this.mboundView4, insetsTop);
            ViewBindingAdapter.setPaddingTop(this.screenTitle, insetsTop);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.configScroll.setVisibility(viewVISIBLEViewGONE1);
            this.emptyView.setVisibility(viewVISIBLEViewGONE);
        }
        // Listeners are attached only on a full rebind, because the callback objects are final and
        // never change.
        if ((dirtyFlags & 0x10L) != 0) {
            this.mboundView5.setOnClickListener(mCallback42);
            this.mboundView6.setOnClickListener(mCallback43);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId) {
        // Each branch reads mSelf once into a local; when self or its requests channel is null,
        // the click is dropped without sending anything.
        if (sourceId == 1) {
            // localize variables for thread safety
            final Design self = mSelf;
            if (self != null) {
                SendChannel requests = self.requests;
                if (requests != null) {
                    requests.offer(ProfileConfigDesign.Request.Copy);
                }
            }
        } else if (sourceId == 2) {
            // localize variables for thread safety
            final Design self = mSelf;
            if (self != null) {
                SendChannel requests = self.requests;
                if (requests != null) {
                    requests.offer(ProfileConfigDesign.Request.Export);
                }
            }
        }
    }

    /** Stores the screen's design, whose requests the buttons send and whose surface pads the screen (0x4). */
    @Override
    public final void setSelf(ProfileConfigDesign self) {
        this.mSelf = self;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(28);
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 10) {
            setEmpty((Boolean) variable);
            return true;
        }
        if (variableId == 28) {
            setSelf((ProfileConfigDesign) variable);
            return true;
        }
        return false;
    }
}
