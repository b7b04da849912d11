/*
 * Binds the language settings layout and keeps the insets from self.surface applied to it. The
 * root gets start and end padding. The NestedScrollView gets a top margin and bottom padding.
 * Views are located by slot; only the header and the radio group are passed to the parent binding.
 * Header and Surface changes set bits in mDirtyFlags. executeBindings consumes those bits,
 * re-reads the insets when any bit in 0x1e is set, and then rebinds the header. invalidateAll in
 * the constructor starts the first pass.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import com.github.kr328.clash.design.LanguageSettingsDesign;
import androidx.databinding.adapters.ViewBindingAdapter;

public final class DesignLanguageSettingsBindingImpl extends DesignLanguageSettingsBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are nine slots. Slot 2 is the LinearLayout that holds the include, and the
        // header's binding lands in slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(2, 
            new String[] {"include_screen_header"},
            new int[] {3},
            new int[] {com.nemu.clashfest.clash.alpha.R.layout.include_screen_header});
        // Slot 4 is the radio group. Slots 5 to 8 are its language buttons, which mapBindings
        // locates but the constructor does not pass on.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.language_group, 4);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.language_system, 5);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.language_en, 6);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.language_ru, 7);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.language_zh, 8);
    }
    // views
    @androidx.annotation.NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @androidx.annotation.NonNull
    public final androidx.core.widget.NestedScrollView mboundView1;

    public DesignLanguageSettingsBindingImpl(@androidx.annotation.NonNull View root) {
        this(root, mapBindings(null, root, 9, sIncludes, sViewsWithIds));
    }
    private DesignLanguageSettingsBindingImpl(View root, Object[] bindings) {
        // Only slots 3 and 4 go to the parent. Their casts must match the layout's types.
        super(null, root
            , (com.github.kr328.clash.design.databinding.IncludeScreenHeaderBindingImpl) bindings[3]
            , (android.widget.RadioGroup) bindings[4]
            );
        // Registers this binding as the header's container, so the header is rebound in this
        // binding's pass.
        setContainedBinding(this.header);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.core.widget.NestedScrollView) bindings[1];
        this.mboundView1.setTag(null);
        ((android.widget.LinearLayout) bindings[2]).setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x10, which is inside 0x1e, so the first pass
        // applies the insets.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Setting 0x10 forces a full inset re-read on the next pass.
                mDirtyFlags = 0x10L;
        }
        // The header has separate flags, so it is invalidated as well.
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
        // The header's pending work counts here, because this binding drives it.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 1 is the slot registered for self.surface in executeBindings, and slot 0 is the
        // header. Anything else returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeHeader((com.github.kr328.clash.design.databinding.IncludeScreenHeaderBindingImpl) object, fieldId);
            case 1 :
                return onChangeSelfSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHeader(com.github.kr328.clash.design.databinding.IncludeScreenHeaderBindingImpl Header, int fieldId) {
        // fieldId 0 means the whole object changed. Bit 0x1 lies outside 0x1e, so it only leads to
        // rebinding the header.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSelfSurface(com.github.kr328.clash.design.ui.Surface SelfSurface, int fieldId) {
        // A whole-Surface change sets 0x2, and property 14 sets 0x8. For example, 0x8 & 0x1e =
        // 0x8, so the insets are re-read. Other fieldIds are ignored.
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
        // The flags are snapshotted and cleared atomically, so changes during the pass schedule a
        // new one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.github.kr328.clash.design.Design self = mSelf;
        // These zero defaults apply when self, the surface or the insets are null, which removes
        // the spacing.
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
            // Follows the current self.surface, even when it is null, so a replaced Surface stops
            // notifying this binding.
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
            // horizontal insets on the root, top as margin and bottom as padding on the scroll view
            ViewBindingAdapter.setPaddingStart(this.mboundView0, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsStart);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsEnd);
            // Example: insets of top 48 and bottom 24 give the scroll view a 48 top margin and 24
            // bottom padding.
            com.github.kr328.clash.design.util.DiffKt.bindMarginTopPx(this.mboundView1, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsTop);
            ViewBindingAdapter.setPaddingBottom(this.mboundView1, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsBottom);
        }
        // The header is rebound on every pass, after the insets.
        executeBindingsOn(header);
    }
// dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    /** Stores the screen's design, whose requests the views send and whose surface pads the screen. */
    @Override
    public final void setSelf(LanguageSettingsDesign self) {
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
            setSelf((LanguageSettingsDesign) variable);
            return true;
        }
        return false;
    }
}
