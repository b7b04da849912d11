/*
 * Binds the settings screen to the SettingsDesign in mSelf: eight cards each turn a tap into one
 * request on that design, and the design's surface insets become padding and a top margin. Changes
 * arrive as bits on mDirtyFlags. invalidateAll sets them, and so does onFieldChange when the
 * included header or the registered Surface reports a change. executeBindings later takes and
 * clears those bits and applies only the parts they mark. The header binding is invalidated,
 * checked and rebound together with this one.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.SettingsDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.util.DiffKt;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.google.android.material.card.MaterialCardView;
import com.nemu.clashfest.clash.alpha.R;


public final class DesignSettingsBindingImpl extends DesignSettingsBinding implements OnClickListener.Listener {
    /**
     * Tells mapBindings that the view at index 2 includes include_screen_header, whose binding
     * goes to index 11 of the 14-slot array.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views found by id rather than by tag: the companion icon lands at index 12 and its summary
     * at index 13.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 marks a header change, 2 a whole-Surface change, 8 a change to Surface field 14 and 16
     * a full rebind. executeBindings reads them through mask 30. The constructor's invalidateAll
     * replaces the initial -1 with 16.
     */
    public long mDirtyFlags = -1L;
    public final CoordinatorLayout mboundView0;
    public final MaterialCardView mboundView3;
    public final MaterialCardView mboundView4;
    public final MaterialCardView mboundView5;
    public final MaterialCardView mboundView6;
    public final MaterialCardView mboundView7;
    /**
     * Each listener carries the source id that _internalCallbackOnClick switches on. Callbacks 45
     * to 49 carry ids 1 to 5 and go on mboundView3 to mboundView7. Callbacks 50, 51 and 52 carry
     * ids 6, 7 and 8 and go on the DNS hosts, tunnels and override cards.
     */
    public final OnClickListener mCallback49;
    public final OnClickListener mCallback47;
    public final OnClickListener mCallback45;
    public final OnClickListener mCallback52;
    public final OnClickListener mCallback50;
    public final OnClickListener mCallback48;
    public final OnClickListener mCallback46;
    public final OnClickListener mCallback51;

    static {
        ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes = includes;
        includes.setIncludes(2, new String[]{"include_screen_header"}, new int[]{11}, new int[]{R.layout.include_screen_header});
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.companion_icon, 12);
        sparseIntArray.put(R.id.companion_summary, 13);
    }

    /**
     * Resolves all 14 bound views from the inflated root in one pass and hands the array to the
     * private constructor.
     */
    public DesignSettingsBindingImpl(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 14, sIncludes, sViewsWithIds));
    }

    private DesignSettingsBindingImpl(View view, Object[] bindings) {
        super(null, view, (MaterialCardView) bindings[8], (MaterialCardView) bindings[10], (MaterialCardView) bindings[9],
                (ImageView) bindings[12], (TextView) bindings[13], (IncludeScreenHeaderBindingImpl) bindings[11],
                (ObservableScrollView) bindings[1]);
        // Tags are cleared once mapBindings has used them to locate each view.
        this.cardDnsHosts.setTag(null);
        this.cardOverride.setTag(null);
        this.cardTunnels.setTag(null);
        ViewDataBinding header = this.header;
        // The header points back to this binding, so its rebinds are driven from here rather than
        // on their own.
        if (header != null) {
            setContainedBinding(header);
        }
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        ((LinearLayout) bindings[2]).setTag(null);
        this.mboundView3 = (MaterialCardView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (MaterialCardView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (MaterialCardView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (MaterialCardView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (MaterialCardView) bindings[7];
        this.mboundView7.setTag(null);
        this.scrollRoot.setTag(null);
        setRootTag(view);
        this.mCallback49 = new OnClickListener(this, 5);
        this.mCallback47 = new OnClickListener(this, 3);
        this.mCallback45 = new OnClickListener(this, 1);
        this.mCallback52 = new OnClickListener(this, 8);
        this.mCallback50 = new OnClickListener(this, 6);
        this.mCallback48 = new OnClickListener(this, 4);
        this.mCallback46 = new OnClickListener(this, 2);
        this.mCallback51 = new OnClickListener(this, 7);
        // Starts from a full rebind, so the first pass applies both the listeners and the insets.
        invalidateAll();
    }

    /**
     * Maps a listener's source id to one request. For example, a tap on mboundView3 arrives as id
     * 1 and sends StartApp. With no design set, or an unknown id, the tap is dropped.
     */
    @Override // com.github.kr328.clash.design.generated.callback.OnClickListener.Listener
    public final void _internalCallbackOnClick(int sourceId) {
        SettingsDesign settingsDesign;
        switch (sourceId) {
            case 1:
                settingsDesign = this.mSelf;
                if (settingsDesign != null) {
                    settingsDesign.request(SettingsDesign.Request.StartApp);
                    return;
                }
                return;
            case 2:
                settingsDesign = this.mSelf;
                if (settingsDesign != null) {
                    settingsDesign.request(SettingsDesign.Request.StartCompanion);
                    return;
                }
                return;
            case 3:
                settingsDesign = this.mSelf;
                if (settingsDesign != null) {
                    settingsDesign.request(SettingsDesign.Request.StartGeo);
                    return;
                }
                return;
            case 4:
                settingsDesign = this.mSelf;
                if (settingsDesign != null) {
                    settingsDesign.request(SettingsDesign.Request.StartNetwork);
                    return;
                }
                return;
            case 5:
                settingsDesign = this.mSelf;
                if (settingsDesign != null) {
                    settingsDesign.request(SettingsDesign.Request.StartMetaFeatures);
                    return;
                }
                return;
            case 6:
                settingsDesign = this.mSelf;
                if (settingsDesign != null) {
                    settingsDesign.request(SettingsDesign.Request.StartDnsHosts);
                    return;
                }
                return;
            case 7:
                settingsDesign = this.mSelf;
                if (settingsDesign != null) {
                    settingsDesign.request(SettingsDesign.Request.StartTunnels);
                    return;
                }
                return;
            case 8:
                settingsDesign = this.mSelf;
                if (settingsDesign != null) {
                    settingsDesign.request(SettingsDesign.Request.StartOverride);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Copies and clears the bits under the lock, so a change reported mid-pass sets fresh bits for
     * the next pass. Example: after invalidateAll the bits are 16, and 16 & 30 is nonzero, so the
     * insets are read and the listeners attached. A Surface field 14 change gives 8, which
     * reapplies the insets, but 8 & 16 is 0, so the listeners stay. A header-only change gives 1,
     * which skips both.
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
        int start = 0;
        int top = 0;
        int end = 0;
        int bottom = 0;
        // A missing design, surface or insets leaves all four values at 0, so the padding and
        // margin are reset.
        if (insetsDirty != 0) {
            Surface surface;
            if (design != null) {
                surface = design.surface;
            } else {
                surface = null;
            }
            // Registers the current surface as local field 1 so its change notifications reach
            // onFieldChange. Passing null drops the earlier registration.
            updateRegistration(1, surface);
            Insets insets = null;
            if (surface != null) {
                insets = surface.getInsets();
            }
            if (insets != null) {
                start = insets.start;
                top = insets.top;
                end = insets.end;
                bottom = insets.bottom;
            }
        }
        // Click listeners are bound only on a full rebind
        if ((16 & dirtyFlags) != 0) {
            this.cardDnsHosts.setOnClickListener(this.mCallback50);
            this.cardOverride.setOnClickListener(this.mCallback52);
            this.cardTunnels.setOnClickListener(this.mCallback51);
            this.mboundView3.setOnClickListener(this.mCallback45);
            this.mboundView4.setOnClickListener(this.mCallback46);
            this.mboundView5.setOnClickListener(this.mCallback47);
            this.mboundView6.setOnClickListener(this.mCallback48);
            this.mboundView7.setOnClickListener(this.mCallback49);
        }
        if (insetsDirty != 0) {
            // Start and end pad the root layout, while top becomes a margin on the scroll root and
            // bottom its padding.
            ViewBindingAdapter.setPaddingStart(this.mboundView0, start);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, end);
            DiffKt.bindMarginTopPx(this.scrollRoot, top);
            ViewBindingAdapter.setPaddingBottom(this.scrollRoot, bottom);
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
     * Sets only bit 16, so the next pass redoes the insets and the listeners. The header is
     * invalidated as well before the rebind is requested.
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
     * Local field 0 is the header and 1 the surface. For the surface, field id 0 sets bit 2 and
     * field id 14 sets bit 8. Any other id returns false and schedules nothing.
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
     * Only field id 0 from the header sets bit 1. Bit 1 lies outside mask 30, so it only leads to
     * the header's own pass.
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

    /** Stores the design whose requests the cards send and whose surface pads the screen (bit 4). */
    @Override
    public final void setSelf(SettingsDesign self) {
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
            setSelf((SettingsDesign) variable);
            return true;
        }
        return false;
    }
}
