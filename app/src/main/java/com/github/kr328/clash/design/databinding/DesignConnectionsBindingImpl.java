/*
 * Binds the connections screen layout and keeps the window insets from self.surface applied as
 * padding on it. The views are looked up by slot number and handed to the parent binding. The
 * included screen header is bound through its own binding. When the header or the observed Surface
 * reports a change, onFieldChange sets bits in mDirtyFlags under the object lock, and
 * requestRebind schedules a pass. executeBindings takes and clears those bits, re-reads the insets
 * when any bit in 0x1e is set, and then rebinds the header. invalidateAll must run at construction
 * so that the first pass applies the insets.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

public final class DesignConnectionsBindingImpl extends DesignConnectionsBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are sixteen slots, one per bound view. Slot 2 is the LinearLayout that hosts the
        // include, and the header's binding lands in slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(2, 
            new String[] {"include_screen_header"},
            new int[] {3},
            new int[] {com.nemu.clashfest.clash.alpha.R.layout.include_screen_header});
        // Maps view ids to slots 4 to 15. The private constructor casts each slot to a fixed
        // widget type, so a slot number here must match the cast there.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.btn_connections_open_log, 4);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.btn_connections_open_requests, 5);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.btn_connections_close_all, 6);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.connections_active_value, 7);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.connections_upload_value, 8);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.connections_download_value, 9);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.connections_memory_value, 10);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.connections_search, 11);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.connections_filter_layout, 12);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.connections_filter_dropdown, 13);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.connections_list, 14);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.connections_empty_hint, 15);
    }
    // views
    @androidx.annotation.NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout mboundView1;

    public DesignConnectionsBindingImpl(@androidx.annotation.NonNull View root) {
        // mapBindings walks the inflated tree and fills a 16-entry array using the two static
        // tables above.
        this(root, mapBindings(null, root, 16, sIncludes, sViewsWithIds));
    }
    private DesignConnectionsBindingImpl(View root, Object[] bindings) {
        // The casts follow the parent constructor's parameter order, not slot order: the close-all
        // button in slot 6 comes first and the header in slot 3 comes last.
        super(null, root
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[15]
            , (com.google.android.material.textfield.MaterialAutoCompleteTextView) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (com.google.android.material.textfield.TextInputEditText) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (com.github.kr328.clash.design.databinding.IncludeScreenHeaderBindingImpl) bindings[3]
            );
        // Makes this binding the header's container, so the header's bindings run as part of this
        // binding's pass.
        setContainedBinding(this.header);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // The binding markers left on these views are cleared once mapBindings has read them.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        ((android.widget.LinearLayout) bindings[2]).setTag(null);
        setRootTag(root);
        // This replaces the all-ones field initializer with 0x10, so the first executeBindings
        // applies the insets and rebinds the header.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 alone is enough, because it falls inside the 0x1e mask and makes the
                // next pass re-read every inset.
                mDirtyFlags = 0x10L;
        }
        // The header keeps its own dirty flags, so it must be invalidated separately.
        header.invalidateAll();
        // requestRebind schedules executeBindings rather than running it now.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the header counts as pending here, because this binding drives the
        // header's pass.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 1 is the one executeBindings registers for self.surface. Slot 0 is treated as the
        // header.
        switch (localFieldId) {
            case 0 :
                return onChangeHeader((com.github.kr328.clash.design.databinding.IncludeScreenHeaderBindingImpl) object, fieldId);
            case 1 :
                return onChangeSelfSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        // Any other slot is ignored, and returning false means no rebind is scheduled.
        return false;
    }
    private boolean onChangeHeader(com.github.kr328.clash.design.databinding.IncludeScreenHeaderBindingImpl Header, int fieldId) {
        // fieldId 0 means the whole object changed. Bit 0x1 lies outside the 0x1e mask, so a
        // header change alone skips the inset step and only reaches executeBindingsOn(header).
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSelfSurface(com.github.kr328.clash.design.ui.Surface SelfSurface, int fieldId) {
        // A whole-Surface change sets 0x2, and property 14 sets 0x8. For example, fieldId 14 gives
        // 0x8 & 0x1e = 0x8, so the insets are re-read. Any other fieldId returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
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
        // The flags are copied and cleared under the lock. A change that arrives during the pass
        // then sets fresh bits and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.github.kr328.clash.design.Design self = mSelf;
        // These zero defaults are what gets applied when self, its surface or the insets are null,
        // so missing data resets the padding to 0 instead of keeping old values.
        int androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsEnd = 0;
        int androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsBottom = 0;
        int androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsStart = 0;
        int androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsTop = 0;
        com.github.kr328.clash.design.ui.Surface selfSurface = null;
        com.github.kr328.clash.design.ui.Insets selfSurfaceInsets = null;

        if ((dirtyFlags & 0x1eL) != 0) {


            if (self != null) {
                // read self.surface
                selfSurface = self.surface;
            }
            // This runs even when selfSurface is null. Slot 1 always observes the current
            // self.surface, and a replaced Surface no longer triggers this binding.
            updateRegistration(1, selfSurface);


            if (selfSurface != null) {
                // read self.surface.getInsets()
                selfSurfaceInsets = selfSurface.getInsets();
            }


            if (selfSurfaceInsets != null) {
                // read self.surface.getInsets().end
                androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsEnd = selfSurfaceInsets.end;
                // read self.surface.getInsets().bottom
                androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsBottom = selfSurfaceInsets.bottom;
                // read self.surface.getInsets().start
                androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsStart = selfSurfaceInsets.start;
                // read self.surface.getInsets().top
                androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsTop = selfSurfaceInsets.top;
            }
        }
        if ((dirtyFlags & 0x1eL) != 0) {
            // horizontal insets on the root, vertical insets on the content
            ViewBindingAdapter.setPaddingStart(this.mboundView0, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsStart);
            // Example: insets of start 16, end 16, top 48 and bottom 24 give the root 16 on each
            // side, and the linear layout 48 on top and 24 at the bottom.
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsEnd);
            ViewBindingAdapter.setPaddingTop(this.mboundView1, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsTop);
            ViewBindingAdapter.setPaddingBottom(this.mboundView1, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsBottom);
        }
        // The header is rebound on every pass after the insets, whether or not an inset bit was
        // set.
        executeBindingsOn(header);
    }
// dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Stores the design whose surface the layout pads with, and rereads its insets (bit 0x4L).
     */
    @Override
    public final void setSelf(com.github.kr328.clash.design.Design self) {
        this.mSelf = self;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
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
