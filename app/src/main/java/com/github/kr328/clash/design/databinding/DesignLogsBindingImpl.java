/*
 * Binds the logs screen layout to a Design. It pads the root, the header row and the list by the
 * surface insets, indents the header text, and turns clicks on two views into requests offered to
 * the design's request channel. Work is tracked as dirty bits: invalidateAll or a Surface change
 * sets a bit and schedules a rebind. executeBindings then takes and clears the bits under the
 * instance lock before it touches any view. The Surface is observed through local field 0, so
 * onFieldChange sends its notifications to onChangeSurface, and each rebind re-registers whichever
 * surface the design currently holds.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.LogsDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.nemu.clashfest.clash.alpha.R;


import kotlinx.coroutines.channels.SendChannel;

public final class DesignLogsBindingImpl extends DesignLogsBinding  implements OnClickListener.Listener {

    /**
     * Layout ids whose views mapBindings collects by id rather than by binding tag. screen_title
     * lands in slot 6 of the seven-slot array, which this class does not read into any field.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.screen_title, 6);
    }
    // views
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @NonNull
    public final android.widget.LinearLayout mboundView1;
    @NonNull
    public final com.github.kr328.clash.design.view.ActionLabel mboundView3;
    @NonNull
    public final android.widget.TextView mboundView4;
    // callbacks
    public final com.github.kr328.clash.design.generated.callback.OnClickListener mCallback41;
    public final com.github.kr328.clash.design.generated.callback.OnClickListener mCallback40;
    // dirty flag
    public long mDirtyFlags = -1L;

    public DesignLogsBindingImpl(@NonNull View root) {
        // Maps the inflated tree into seven slots. Slots 2 and 5 go to the base class as
        // deleteView and recyclerList; slots 0, 1, 3 and 4 go into the fields here.
        this(root, mapBindings(null, root, 7, null, sViewsWithIds));
    }
    private DesignLogsBindingImpl(View root, Object[] bindings) {
        super(null, root
            , (android.widget.ImageView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            );
        // Clears the tags that mapBindings used to locate each bound view.
        this.deleteView.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (com.github.kr328.clash.design.view.ActionLabel) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.recyclerList.setTag(null);
        setRootTag(root);
        // listeners
        mCallback41 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 2);
        mCallback40 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        // Schedules the first bind, so listeners and padding are applied even if no surface ever
        // changes.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Only 0x8 is set here, yet the insets branch also runs on this pass because its
                // mask 0xf includes 0x8.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the 0x8 setup bit left by invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered, so any other localFieldId is ignored and causes no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeSurface((Surface) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true only for the whole-object id 0 and for field 14, marking 0x1 or 0x4
     * respectively. Any other field id leaves the flags unchanged and returns false.
     */
    private boolean onChangeSurface(Surface Surface, int fieldId) {
        // field id 0 stands for a change of the whole object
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
            // Snapshot and clear under the lock, so a change that arrives mid-bind sets fresh bits
            // and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Design self = mSelf;
        Surface selfSurface = null;
        Insets selfSurfaceInsets = null;
        int surfaceinsetsend = 0;
        int surfaceinsetsbottom = 0;
        int surfaceinsetsstart = 0;
        int surfaceinsetstop = 0;

        if ((dirtyFlags & 0xfL) != 0) {
                if (self != null) {
                    // read self.surface
                    selfSurface = self.surface;
                }
                // Called even when selfSurface is null, so the slot-0 observation always follows
                // the surface the design holds now and drops the previous one.
                updateRegistration(0, selfSurface);
                if (selfSurface != null) {
                    // read self.surface.getInsets()
                    selfSurfaceInsets = selfSurface.getInsets();
                }
                // With no design, no surface or no insets, all four paddings stay 0 and any
                // earlier inset padding is reset.
                if (selfSurfaceInsets != null) {
                    surfaceinsetsend = selfSurfaceInsets.end;
                    surfaceinsetsbottom = selfSurfaceInsets.bottom;
                    surfaceinsetsstart = selfSurfaceInsets.start;
                    surfaceinsetstop = selfSurfaceInsets.top;
                }
        }
        // 0x8 is the bit invalidateAll sets. The listeners and the fixed header indent depend on
        // no variable, so they are applied only on a full rebind.
        if ((dirtyFlags & 0x8L) != 0) {
                this.deleteView.setOnClickListener(mCallback40);
                this.mboundView3.setOnClickListener(mCallback41);
                // leave room for the header component and its margins on both sides
                float headerComponentSize = this.mboundView4.getResources().getDimension(R.dimen.item_header_component_size);
                // Example: a 16px margin and a 40px component give 16 * 2 + 40 = 72px of start
                // padding, clearing a component with a margin on each side.
                ViewBindingAdapter.setPaddingStart(this.mboundView4,
                        this.mboundView4.getResources().getDimension(R.dimen.item_header_margin) * 2.0F + headerComponentSize);
        }
        if ((dirtyFlags & 0xfL) != 0) {
                // Start and end insets pad the root, the top inset pads the header row, and the
                // bottom inset pads the list.
                ViewBindingAdapter.setPaddingStart(this.mboundView0, surfaceinsetsstart);
                ViewBindingAdapter.setPaddingEnd(this.mboundView0, surfaceinsetsend);
                ViewBindingAdapter.setPaddingTop(this.mboundView1, surfaceinsetstop);
                ViewBindingAdapter.setPaddingBottom(this.recyclerList, surfaceinsetsbottom);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId) {
        // localize variables for thread safety
        // self
        Design self = mSelf;
        // self != null
        boolean self_JavaLangObjectNull = false;

        // sourceId 1 comes from deleteView and sends DeleteAll; sourceId 2 comes from
        // mboundView3 and sends StartLogcat.
        switch(sourceId) {
            case 1: {
                // when method is invoked, behaviour should be executed only if controller is not null.
                self_JavaLangObjectNull = (self) != (null);
                if (self_JavaLangObjectNull) {
                    SendChannel requests = self.requests;
                    if (requests != null) {
                        // offer does not suspend and its result is ignored, so a request the
                        // channel cannot take at once is not retried. A null self or a null
                        // channel turns the click into a no-op.
                        requests.offer(LogsDesign.Request.DeleteAll.INSTANCE);
                    }
                }
                break;
            }
            case 2: {
                // when method is invoked, behaviour should be executed only if controller is not null.
                self_JavaLangObjectNull = (self) != (null);
                if (self_JavaLangObjectNull) {
                    SendChannel requests = self.requests;
                    if (requests != null) {
                        requests.offer(LogsDesign.Request.StartLogcat.INSTANCE);
                    }
                }
                break;
            }
        }
    }

    /** Stores the screen's design, whose requests the header actions send and whose surface pads the screen (0x2). */
    @Override
    public final void setSelf(LogsDesign self) {
        this.mSelf = self;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 28) {
            setSelf((LogsDesign) variable);
            return true;
        }
        return false;
    }
}
