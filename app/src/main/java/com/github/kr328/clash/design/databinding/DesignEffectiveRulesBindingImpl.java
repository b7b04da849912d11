/*
 * Binds the effective-rules screen layout and applies the insets from self.surface to it. The root
 * gets horizontal padding, and the content gets a top margin plus bottom padding. Views are
 * located by slot and passed to the parent binding, and the included header is bound through its
 * own binding. Header and Surface changes set bits in mDirtyFlags. executeBindings consumes those
 * bits, re-reads the insets when any bit in 0x1e is set, and finishes by rebinding the header. The
 * constructor's invalidateAll call guarantees the first pass.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

public final class DesignEffectiveRulesBindingImpl extends DesignEffectiveRulesBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are nine slots. Slot 2 is the LinearLayout holding the include, and the header's
        // binding goes to slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(2, 
            new String[] {"include_screen_header"},
            new int[] {3},
            new int[] {com.nemu.clashfest.clash.alpha.R.layout.include_screen_header});
        // Slots 4 to 8 must agree with the casts in the private constructor, where, for example,
        // slot 5 is taken as a MaterialButton.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.effective_rules_summary, 4);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.btn_open_logcat, 5);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.rule_search_layout, 6);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.rule_search, 7);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.rule_list, 8);
    }
    // views
    @androidx.annotation.NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout mboundView1;

    public DesignEffectiveRulesBindingImpl(@androidx.annotation.NonNull View root) {
        this(root, mapBindings(null, root, 9, sIncludes, sViewsWithIds));
    }
    private DesignEffectiveRulesBindingImpl(View root, Object[] bindings) {
        // The arguments follow the parent constructor's parameter order: button (5), summary text
        // (4), header (3), list (8), search field (7). Slot 6 is located but not passed on.
        super(null, root
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (com.github.kr328.clash.design.databinding.IncludeScreenHeaderBindingImpl) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[7]
            );
        // Makes this binding the header's container, so the header is rebound from this binding's
        // pass.
        setContainedBinding(this.header);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        ((android.widget.LinearLayout) bindings[2]).setTag(null);
        setRootTag(root);
        // This overwrites the all-ones initial flags with 0x10, which falls inside the 0x1e mask,
        // so the first pass applies the insets.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        // The header's dirty flags are separate, so it is invalidated explicitly.
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the header also counts, because this binding runs the header's bindings.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 1 is registered in executeBindings for self.surface, and slot 0 stands for the
        // header. Other slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeHeader((com.github.kr328.clash.design.databinding.IncludeScreenHeaderBindingImpl) object, fieldId);
            case 1 :
                return onChangeSelfSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHeader(com.github.kr328.clash.design.databinding.IncludeScreenHeaderBindingImpl Header, int fieldId) {
        // fieldId 0 means the whole object changed. Bit 0x1 is outside 0x1e, so a header change
        // only leads to executeBindingsOn(header).
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSelfSurface(com.github.kr328.clash.design.ui.Surface SelfSurface, int fieldId) {
        // 0x2 (whole Surface) and 0x8 (property 14) both fall in 0x1e. For example, 0x8 & 0x1e =
        // 0x8 triggers an inset re-read. Other fieldIds are ignored.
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
        // Copying and clearing under the lock means a change arriving mid-pass sets new bits for a
        // later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.github.kr328.clash.design.Design self = mSelf;
        // These stay 0 when self, its surface or the insets are null, so the layout falls back to
        // zero spacing.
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
            // Registering the current self.surface, even when it is null, moves observation off
            // any previous Surface.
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
            // horizontal insets on the root, top as margin and bottom as padding on the content
            ViewBindingAdapter.setPaddingStart(this.mboundView0, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsStart);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsEnd);
            // Example: top 48 becomes a top margin of 48 on the linear layout, while bottom 24
            // becomes its bottom padding.
            com.github.kr328.clash.design.util.DiffKt.bindMarginTopPx(this.mboundView1, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsTop);
            ViewBindingAdapter.setPaddingBottom(this.mboundView1, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsBottom);
        }
        // The header is rebound last, on every pass.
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
