/*
 * Binds the profile properties editor to its Design object. executeBindings turns the surface
 * insets and three dimension resources into padding for the action bar, the root and the form
 * container. It shows either a progress bar or an image depending on the processing flag, and it
 * sends one of three requests when an action label or that image is clicked. Setters and
 * Surface callbacks only set bits in mDirtyFlags and request a rebind; executeBindings consumes
 * those bits under the lock and updates only the affected views. The constructor runs
 * invalidateAll last, so the first pass sets every padding, visibility and listener.
 */
package com.github.kr328.clash.design.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.PropertiesDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActionLabel;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.github.kr328.clash.service.model.Profile;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nemu.clashfest.clash.alpha.R;


/**
 * Serves as the target of its own three click callbacks, which are told apart only by the source
 * id each one was built with.
 */
public final class DesignPropertiesBindingImpl extends DesignPropertiesBinding implements OnClickListener.Listener {

    /**
     * Maps seventeen view ids to slots 8 to 24 for mapBindings; slots 0 to 7 are filled without
     * this table.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.scroll_root, 8);
        sViewsWithIds.put(R.id.layout_url, 9);
        sViewsWithIds.put(R.id.edit_url, 10);
        sViewsWithIds.put(R.id.layout_name, 11);
        sViewsWithIds.put(R.id.edit_name, 12);
        sViewsWithIds.put(R.id.layout_interval, 13);
        sViewsWithIds.put(R.id.edit_interval, 14);
        sViewsWithIds.put(R.id.layout_user_agent_preset, 15);
        sViewsWithIds.put(R.id.edit_user_agent_preset, 16);
        sViewsWithIds.put(R.id.layout_user_agent_custom, 17);
        sViewsWithIds.put(R.id.edit_user_agent_custom, 18);
        sViewsWithIds.put(R.id.layout_age_secret_key, 19);
        sViewsWithIds.put(R.id.edit_age_secret_key, 20);
        sViewsWithIds.put(R.id.switch_user_agent_strict, 21);
        sViewsWithIds.put(R.id.switch_update_via_proxy, 22);
        sViewsWithIds.put(R.id.card_configuration, 23);
        sViewsWithIds.put(R.id.action_layout, 24);
    }
    /**
     * Bits of pending work: 0x1 means the whole Surface changed, 0x8 means processing changed,
     * 0x10 means Surface field 14 changed, and 0x20 means a full rebind. It starts at -1 and is
     * guarded by this object's lock.
     */
    public long mDirtyFlags = -1L;
    // views
    public final CoordinatorLayout mboundView0;
    public final LinearLayout mboundView1;
    public final ActionLabel mboundView2;
    public final ActionLabel mboundView3;
    public final ProgressBar mboundView6;
    public final ImageView mboundView7;
    public final OnClickListener mCallback35;
    public final OnClickListener mCallback33;
    public final OnClickListener mCallback34;

    public DesignPropertiesBindingImpl(View root) {
        // Twenty-five slots cover indices 0 to 24, the highest being action_layout at 24.
        this(root, ViewDataBinding.mapBindings(null, root, 25, null, sViewsWithIds));
    }
    private DesignPropertiesBindingImpl(View root, Object[] bindings) {
        super(null, root
            , (ActivityBarLayout) bindings[4]
            , (MaterialCardView) bindings[23]
            , (TextInputEditText) bindings[20]
            , (TextInputEditText) bindings[14]
            , (TextInputEditText) bindings[12]
            , (TextInputEditText) bindings[10]
            , (TextInputEditText) bindings[18]
            , (MaterialAutoCompleteTextView) bindings[16]
            , (TextInputLayout) bindings[19]
            , (TextInputLayout) bindings[13]
            , (TextInputLayout) bindings[9]
            , (TextInputLayout) bindings[17]
            , (ObservableScrollView) bindings[8]
            , (MaterialSwitch) bindings[22]
            , (MaterialSwitch) bindings[21]
            );
        this.activityBarLayout.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ActionLabel) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (ActionLabel) bindings[3];
        this.mboundView3.setTag(null);
        ((RelativeLayout) bindings[5]).setTag(null);
        this.mboundView6 = (ProgressBar) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (ImageView) bindings[7];
        this.mboundView7.setTag(null);
        setRootTag(root);
        // listeners
        mCallback35 = new OnClickListener(this, 3);
        mCallback33 = new OnClickListener(this, 1);
        // Source ids: mCallback33 is 1, mCallback34 is 2 and mCallback35 is 3, matching the
        // branches in _internalCallbackOnClick.
        mCallback34 = new OnClickListener(this, 2);
        // Runs last, after the views and callbacks exist, so the first bind finds everything it
        // touches.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 0x20 lies in every mask that executeBindings tests (0x35, 0x28, 0x20), so this
            // single assigned bit redoes all views; dropping the other bits loses nothing.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, meaning some change has not yet reached the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setProcessing(boolean processing) {
        // Stored before the dirty bit is set, so the pass that clears 0x8 reads the new value;
        // property id 21 is then notified.
        this.mProcessing = processing;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(21);
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Only slot 0, the Surface, is watched; any other slot reports no change.
            case 0 :
                return onChangeSurfaceInsets((Surface) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSurfaceInsets(Surface surface, int fieldId) {
        // Field 0, the whole-object change, sets 0x1 and field 14 sets 0x10, and both return true
        // to ask for a rebind; any other field returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Taken and cleared in one locked step, so a change that arrives during this pass marks
        // its bit again for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final Design self = mSelf;
        boolean processing = mProcessing;
        int viewVISIBLEViewGONE = 0;
        int surfaceInsetsStart = 0;
        int surfaceInsetsTop = 0;
        int viewVISIBLEViewGONE1 = 0;
        int surfaceInsetsEnd = 0;
        int paddingTop = 0;
        int paddingBottom = 0;

        // Mask 0x35 covers bits 0x1, 0x4, 0x10 and 0x20; any of them recomputes all padding from
        // fresh resources and insets.
        if ((dirtyFlags & 0x35L) != 0) {
                // read resources
                Resources resources1 = getRoot().getContext().getResources();
                int dimenPropertiesEditorPaddingExtraBottom = 0;
                int dimenPropertiesEditorPaddingExtraTop = 0;
                int resourcesDimensionPixelSizeToolbarHeight = 0;

                // A null Resources leaves all three dimensions at 0, so the padding then comes
                // from the insets alone.
                if (resources1 != null) {
                            // read resources.getDimensionPixelSize(R.dimen.properties_editor_padding_extra_bottom)
                            dimenPropertiesEditorPaddingExtraBottom = resources1.getDimensionPixelSize(R.dimen.properties_editor_padding_extra_bottom);
                            // read resources.getDimensionPixelSize(R.dimen.properties_editor_padding_extra_top)
                            dimenPropertiesEditorPaddingExtraTop = resources1.getDimensionPixelSize(R.dimen.properties_editor_padding_extra_top);
                        // read resources.getDimensionPixelSize(R.dimen.toolbar_height)
                        resourcesDimensionPixelSizeToolbarHeight = resources1.getDimensionPixelSize(R.dimen.toolbar_height);
                }
                Surface surface = null;
                // read self.surface
                if ((self) != null) {
                    surface = (self).surface;
                }
            // Registering on every pass keeps slot 0 following the Surface that self holds now;
            // when self is null, surface stays null and every inset reads as 0.
            updateRegistration(0, surface);

                        // read surface.getInsets()
                        Insets surfaceInsets = surface != null ? surface.getInsets() : null;
                        int surfaceInsetsBottom = 0;

                        if (surfaceInsets != null) {
                            surfaceInsetsStart = surfaceInsets.start;
                            surfaceInsetsTop = surfaceInsets.top;
                            surfaceInsetsEnd = surfaceInsets.end;
                            surfaceInsetsBottom = surfaceInsets.bottom;
                        }

                    // read dimen.properties_editor_padding_extra_bottom + surface.getInsets().bottom
                    paddingBottom = surfaceInsetsBottom + dimenPropertiesEditorPaddingExtraBottom;
                    // read resources.getDimensionPixelSize(R.dimen.toolbar_height) + surface.getInsets().top + dimen.properties_editor_padding_extra_top
                    paddingTop = resourcesDimensionPixelSizeToolbarHeight + surfaceInsetsTop + dimenPropertiesEditorPaddingExtraTop;
        }
        if ((dirtyFlags & 0x28L) != 0) {
                dirtyFlags |= processing ? 0x280L : 0x140L;
                // read processing ? VISIBLE : GONE
                viewVISIBLEViewGONE1 = processing ? View.VISIBLE : View.GONE;
                // read processing ? GONE : VISIBLE
                viewVISIBLEViewGONE = processing ? View.GONE : View.VISIBLE;
        }

        if ((dirtyFlags & 0x35L) != 0) {
            // The action bar gets only the top inset, the root gets the start and end insets, and
            // mboundView1 gets the combined top and bottom values computed above.
            ViewBindingAdapter.setPaddingTop(this.activityBarLayout, surfaceInsetsTop);
            ViewBindingAdapter.setPaddingStart(this.mboundView0, surfaceInsetsStart);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, surfaceInsetsEnd);
            ViewBindingAdapter.setPaddingTop(this.mboundView1, paddingTop);
            ViewBindingAdapter.setPaddingBottom(this.mboundView1, paddingBottom);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Listeners are set only on a full rebind, because the callbacks are final.
            this.mboundView2.setOnClickListener(mCallback33);
            this.mboundView3.setOnClickListener(mCallback34);
            this.mboundView7.setOnClickListener(mCallback35);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.mboundView6.setVisibility(viewVISIBLEViewGONE1);
            this.mboundView7.setVisibility(viewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId) {
        // Each branch reads mSelf once into a local and sends nothing when it is null. Label
        // mboundView2 sends BrowseFiles, label mboundView3 sends AgeKeyHelper and image mboundView7
        // sends Commit, each offered to self.requests.
        if (sourceId == 1) {
            // localize variables for thread safety
            final Design self = mSelf;
            if (self != null) {
                PropertiesDesign.Request request = PropertiesDesign.Request.BrowseFiles.INSTANCE;
                self.requests.offer(request);
            }
        } else if (sourceId == 2) {
            // localize variables for thread safety
            final Design self = mSelf;
            if (self != null) {
                PropertiesDesign.Request request = PropertiesDesign.Request.AgeKeyHelper.INSTANCE;
                self.requests.offer(request);
            }
        } else if (sourceId == 3) {
            // localize variables for thread safety
            final Design self = mSelf;
            if (self != null) {
                PropertiesDesign.Request request = PropertiesDesign.Request.Commit.INSTANCE;
                self.requests.offer(request);
            }
        }
    }

    /** Stores the screen's design, whose requests the views send and whose surface pads the screen. */
    @Override
    public final void setSelf(PropertiesDesign self) {
        this.mSelf = self;
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    /** Stores the profile being edited; no view of the layout reads it (0x2). */
    @Override
    public final void setProfile(Profile profile) {
        this.mProfile = profile;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 21) {
            setProcessing((Boolean) variable);
            return true;
        }
        if (variableId == 22) {
            setProfile((Profile) variable);
            return true;
        }
        if (variableId == 28) {
            setSelf((PropertiesDesign) variable);
            return true;
        }
        return false;
    }
}
