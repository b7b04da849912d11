/*
 * Binds the main screen's view hierarchy to a MainDesign, keeping the screen in step with a few
 * state values and routing taps back to it. Construction maps every view in the inflated tree into
 * one array, hands typed views to the superclass and builds numbered click listeners. Setters
 * store a value, set a bit in mDirtyFlags and ask for a rebind. executeBindings later takes and
 * clears those bits under the instance lock, and updates only the views whose masks match. The
 * Surface reached through mSelf is observed, so its changes arrive through onFieldChange and
 * re-run the inset and padding work.
 */
package com.github.kr328.clash.design.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.kr328.clash.design.MainDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.AppRecyclerView;
import com.github.kr328.clash.design.view.FocusInsetNestedScrollView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.nemu.clashfest.clash.alpha.R;


/**
 * Acts as the single OnClickListener.Listener for all click callbacks, and tells them apart by the
 * integer source id each callback was created with.
 */
public final class DesignMainBindingImpl extends DesignMainBinding implements OnClickListener.Listener {

    /**
     * Maps view ids to slots in the bindings array built by mapBindings. Slots 32 to 88 hold views
     * found by id only; the lower slots belong to views handed over by the mapping without an
     * entry here.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_pager, 32);
        sViewsWithIds.put(R.id.btn_theme_toggle, 33);
        sViewsWithIds.put(R.id.main_top_bar, 34);
        sViewsWithIds.put(R.id.main_header_logo, 35);
        sViewsWithIds.put(R.id.main_header_title, 36);
        sViewsWithIds.put(R.id.main_header_update_badge, 37);
        sViewsWithIds.put(R.id.main_header_tagline, 38);
        sViewsWithIds.put(R.id.main_header_summary, 39);
        sViewsWithIds.put(R.id.power_status_group, 40);
        sViewsWithIds.put(R.id.main_power_shell, 41);
        sViewsWithIds.put(R.id.power_halo, 42);
        sViewsWithIds.put(R.id.power_ring_outer, 43);
        sViewsWithIds.put(R.id.power_ring_inner, 44);
        sViewsWithIds.put(R.id.main_power_card, 45);
        sViewsWithIds.put(R.id.power_dome, 46);
        sViewsWithIds.put(R.id.power_sheen, 47);
        sViewsWithIds.put(R.id.power_sweep, 48);
        sViewsWithIds.put(R.id.main_speed, 49);
        sViewsWithIds.put(R.id.main_mode_row, 50);
        sViewsWithIds.put(R.id.main_mode_segment, 51);
        sViewsWithIds.put(R.id.main_mode_rule, 52);
        sViewsWithIds.put(R.id.main_mode_global, 53);
        sViewsWithIds.put(R.id.main_active_profile_meta, 54);
        sViewsWithIds.put(R.id.main_active_profile_actions, 55);
        sViewsWithIds.put(R.id.main_active_profile_update, 56);
        sViewsWithIds.put(R.id.main_active_profile_support, 57);
        sViewsWithIds.put(R.id.main_active_node_row, 58);
        sViewsWithIds.put(R.id.main_active_node_flag_card, 59);
        sViewsWithIds.put(R.id.main_active_node_flag, 60);
        sViewsWithIds.put(R.id.main_active_node_flag_emoji, 61);
        sViewsWithIds.put(R.id.main_active_node_title, 62);
        sViewsWithIds.put(R.id.main_active_node_value, 63);
        sViewsWithIds.put(R.id.main_announcement_card, 64);
        sViewsWithIds.put(R.id.main_announcement_new_dot, 65);
        sViewsWithIds.put(R.id.main_announcement_preview, 66);
        sViewsWithIds.put(R.id.profiles_tab_title, 67);
        sViewsWithIds.put(R.id.profiles_tab_sort, 68);
        sViewsWithIds.put(R.id.profiles_tab_update, 69);
        sViewsWithIds.put(R.id.profiles_tab_list, 70);
        sViewsWithIds.put(R.id.profiles_tab_empty, 71);
        sViewsWithIds.put(R.id.operator_logo, 72);
        sViewsWithIds.put(R.id.operator_name, 73);
        sViewsWithIds.put(R.id.operator_tagline, 74);
        sViewsWithIds.put(R.id.operator_greeting, 75);
        sViewsWithIds.put(R.id.operator_renew_button, 76);
        sViewsWithIds.put(R.id.operator_cabinet_button, 77);
        sViewsWithIds.put(R.id.operator_links, 78);
        sViewsWithIds.put(R.id.main_settings_identity_summary, 79);
        sViewsWithIds.put(R.id.main_settings_tv_tools_card, 80);
        sViewsWithIds.put(R.id.main_settings_tv_tools_switch, 81);
        sViewsWithIds.put(R.id.main_nav_home, 82);
        sViewsWithIds.put(R.id.main_nav_profiles, 83);
        sViewsWithIds.put(R.id.main_nav_routing, 84);
        sViewsWithIds.put(R.id.main_nav_operator, 85);
        sViewsWithIds.put(R.id.main_nav_operator_icon, 86);
        sViewsWithIds.put(R.id.main_nav_operator_label, 87);
        sViewsWithIds.put(R.id.main_nav_settings, 88);
    }

    /**
     * Each callback passes its fixed source id to _internalCallbackOnClick. For example,
     * mCallback15 carries 1 and mCallback31 carries 17. The field number and the id differ by a
     * constant 14.
     */
    public final OnClickListener mCallback15;
    public final OnClickListener mCallback16;
    public final OnClickListener mCallback17;
    public final OnClickListener mCallback18;
    public final OnClickListener mCallback19;
    public final OnClickListener mCallback20;
    public final OnClickListener mCallback21;
    public final OnClickListener mCallback22;
    public final OnClickListener mCallback23;
    public final OnClickListener mCallback24;
    public final OnClickListener mCallback25;
    public final OnClickListener mCallback26;
    public final OnClickListener mCallback27;
    public final OnClickListener mCallback28;
    public final OnClickListener mCallback29;
    public final OnClickListener mCallback30;
    public final OnClickListener mCallback31;
    /**
     * Bit set of bindings waiting to be applied. It is guarded by synchronized(this) wherever it
     * is read or written. Bit 512 stands for a full rebind and is part of every mask in
     * executeBindings.
     */
    public long mDirtyFlags;
    /**
     * Views with a slot in the bindings array but no typed field in the superclass, kept here so
     * that executeBindings can attach listeners and padding to them.
     */
    public final CoordinatorLayout mboundView0;
    public final MaterialCardView mboundView19;
    public final MaterialCardView mboundView20;
    public final MaterialCardView mboundView21;
    public final MaterialCardView mboundView24;
    public final MaterialCardView mboundView25;
    public final MaterialCardView mboundView27;
    public final MaterialCardView mboundView28;
    public final MaterialCardView mboundView29;
    public final MaterialCardView mboundView30;

    /**
     * Scans the inflated tree into an 89-slot array. Its size must cover the highest slot, 88, in
     * sViewsWithIds, or the lookups by index would fail.
     */
    public DesignMainBindingImpl(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 89, null, sViewsWithIds));
    }

    /**
     * The order of the casts must match the superclass constructor's parameters one for one. A
     * wrong slot or type here shows up as a ClassCastException or as a binding to the wrong view.
     */
    private DesignMainBindingImpl(View view, Object[] bindings) {
        super(null, view, (TextView) bindings[33], (ImageView) bindings[60], (TextView) bindings[61], (LinearLayout) bindings[58],
                (TextView) bindings[62], (TextView) bindings[63], (LinearLayout) bindings[55], (TextView) bindings[54],
                (LinearLayout) bindings[14], (ImageButton) bindings[57], (ImageButton) bindings[56], (TextView) bindings[15],
                (MaterialCardView) bindings[64], (View) bindings[65], (TextView) bindings[66], (MaterialCardView) bindings[31],
                (MaterialButton) bindings[7], (LinearLayout) bindings[12], (MaterialButton) bindings[6],
                (ShapeableImageView) bindings[35], (TextView) bindings[39], (TextView) bindings[38], (TextView) bindings[36],
                (ImageButton) bindings[37], (LinearLayout) bindings[8], (LinearLayout) bindings[5], (NestedScrollView) bindings[1],
                (MaterialButton) bindings[53], (MaterialButton) bindings[52], (MaterialButtonToggleGroup) bindings[51],
                (TextView) bindings[13], (LinearLayout) bindings[82], (LinearLayout) bindings[85], (LinearLayout) bindings[83],
                (LinearLayout) bindings[84], (LinearLayout) bindings[88], (FocusInsetNestedScrollView) bindings[22],
                (ViewPager2) bindings[32], (MaterialButton) bindings[45], (TextView) bindings[10],
                (LinearLayout) bindings[16], (FocusInsetNestedScrollView) bindings[18], (LinearLayout) bindings[11],
                (MaterialCardView) bindings[26], (TextView) bindings[79], (FocusInsetNestedScrollView) bindings[23],
                (MaterialCardView) bindings[80], (MaterialSwitch) bindings[81], (TextView) bindings[49],
                (TextView) bindings[9], (MaterialButton) bindings[77], (TextView) bindings[75], (LinearLayout) bindings[78],
                (ShapeableImageView) bindings[72], (TextView) bindings[73], (MaterialButton) bindings[76],
                (TextView) bindings[74], (View) bindings[46], (View) bindings[42], (View) bindings[44], (View) bindings[43],
                (View) bindings[47], (LinearLayout) bindings[40], (View) bindings[48], (RecyclerView) bindings[4],
                (FrameLayout) bindings[3], (MaterialButton) bindings[17], (LinearLayout) bindings[71],
                (AppRecyclerView) bindings[70], (ImageButton) bindings[68], (MaterialButton) bindings[69],
                (ImageButton) bindings[2]);
        this.mDirtyFlags = -1L;
        // Clears the tags that mapBindings uses to find bound views, so that views with a binding
        // carry no leftover tag.
        this.mainActiveProfileRow.setTag(null);
        this.mainActiveProfileValue.setTag(null);
        this.mainBottomNavCard.setTag(null);
        this.mainCompanionEmptyButton.setTag(null);
        this.mainCompanionRow.setTag(null);
        this.mainEmptyAddButton.setTag(null);
        this.mainHomeActiveContent.setTag(null);
        this.mainHomeEmptyState.setTag(null);
        this.mainHomePage.setTag(null);
        this.mainModeValue.setTag(null);
        this.mainOperatorPage.setTag(null);
        this.mainPowerHint.setTag(null);
        this.mainProfilesPage.setTag(null);
        this.mainRoutingPage.setTag(null);
        this.mainRoutingRow.setTag(null);
        this.mainSettingsAppRoutingCard.setTag(null);
        this.mainSettingsPage.setTag(null);
        this.mainStatusLabel.setTag(null);
        // Slot 0 is the root CoordinatorLayout. executeBindings later applies the start and end
        // insets to it as padding.
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView19 = (MaterialCardView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView20 = (MaterialCardView) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (MaterialCardView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView24 = (MaterialCardView) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (MaterialCardView) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView27 = (MaterialCardView) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView28 = (MaterialCardView) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView29 = (MaterialCardView) bindings[29];
        this.mboundView29.setTag(null);
        this.mboundView30 = (MaterialCardView) bindings[30];
        this.mboundView30.setTag(null);
        this.profileList.setTag(null);
        this.profileSection.setTag(null);
        this.profilesTabAdd.setTag(null);
        this.topAddButton.setTag(null);
        // Links the root view back to this binding object.
        setRootTag(view);
        // Listeners are built after every view field is set and before invalidateAll. The first
        // pass under bit 512 attaches them, so it must find them in place.
        this.mCallback27 = new OnClickListener(this, 13);
        this.mCallback15 = new OnClickListener(this, 1);
        this.mCallback30 = new OnClickListener(this, 16);
        this.mCallback16 = new OnClickListener(this, 2);
        this.mCallback28 = new OnClickListener(this, 14);
        this.mCallback31 = new OnClickListener(this, 17);
        this.mCallback25 = new OnClickListener(this, 11);
        this.mCallback26 = new OnClickListener(this, 12);
        this.mCallback23 = new OnClickListener(this, 9);
        this.mCallback19 = new OnClickListener(this, 5);
        this.mCallback24 = new OnClickListener(this, 10);
        this.mCallback17 = new OnClickListener(this, 3);
        this.mCallback21 = new OnClickListener(this, 7);
        this.mCallback29 = new OnClickListener(this, 15);
        this.mCallback20 = new OnClickListener(this, 6);
        this.mCallback22 = new OnClickListener(this, 8);
        this.mCallback18 = new OnClickListener(this, 4);
        // Sets only bit 512 and asks for a rebind. Every mask tested in executeBindings includes
        // 512, so the first pass updates all views.
        invalidateAll();
    }

    /**
     * Turns a source id into a MainDesign request. When mSelf is still null the tap is dropped
     * without error. Several ids share one request: ids 1, 2 and 7 all open a new profile, 3 and 5
     * the companion, 4 and 8 routing, and 10 and 13 per-app routing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId) {
        // The requests used by more than one case are read once into locals before the switch.
        MainDesign.Request companionRequest = MainDesign.Request.OpenCompanion;
        MainDesign.Request routingRequest = MainDesign.Request.OpenRouting;
        MainDesign.Request perAppRoutingRequest = MainDesign.Request.OpenPerAppRouting;
        MainDesign.Request newProfileRequest = MainDesign.Request.OpenNewProfile;
        // An id with no case, meaning any value outside 1 to 17, falls through the switch and does
        // nothing.
        switch (sourceId) {
            case 1: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(newProfileRequest);
                }
                break;
            }
            case 2: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(newProfileRequest);
                }
                break;
            }
            case 3: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(companionRequest);
                }
                break;
            }
            case 4: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(routingRequest);
                }
                break;
            }
            case 5: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(companionRequest);
                }
                break;
            }
            case 6: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    // Id 6 comes from mCallback20, which is attached to mainActiveProfileRow.
                    design.request(MainDesign.Request.OpenProfiles);
                }
                break;
            }
            case 7: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(newProfileRequest);
                }
                break;
            }
            case 8: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(routingRequest);
                }
                break;
            }
            case 9: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(MainDesign.Request.OpenProxyChain);
                }
                break;
            }
            case 10: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(perAppRoutingRequest);
                }
                break;
            }
            case 11: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(MainDesign.Request.OpenSettings);
                }
                break;
            }
            case 12: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(MainDesign.Request.OpenThemeSettings);
                }
                break;
            }
            case 13: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(perAppRoutingRequest);
                }
                break;
            }
            case 14: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(MainDesign.Request.OpenAppSettings);
                }
                break;
            }
            case 15: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(MainDesign.Request.OpenConnections);
                }
                break;
            }
            case 16: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(MainDesign.Request.OpenLogs);
                }
                break;
            }
            case 17: {
                MainDesign design = this.mSelf;
                if (design != null) {
                    design.request(MainDesign.Request.OpenAbout);
                }
                break;
            }
        }
    }

    /**
     * Applies pending state to the views. Each block runs only when its mask overlaps the flags
     * taken at the start, so a single changed value touches only the views that depend on it.
     */
    @Override
    public final void executeBindings() {
        String powerHint;
        String statusText;
        int emptyVisibility;
        int paddingBottom;
        int bottom;
        int paddingEnd;
        int paddingTop;
        int paddingStart;
        long dirtyFlags;
        // Takes and clears the flags in one locked step. A setter called after this point sets its
        // bit again and triggers another pass, so no update is lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // The state fields are read after the lock is released. A value written in the meantime
        // shows up either in this pass or in the next one that its dirty bit causes.
        boolean hasProfiles = this.mHasProfiles;
        boolean clashRunning = this.mClashRunning;
        MainDesign self = this.mSelf;
        boolean tunnelStarting = this.mTunnelStarting;
        String profileName = this.mProfileName;
        String mode = this.mMode;
        // 514 is 512 or 2, the hasProfiles bit. For example, setHasProfiles(true) gives dirtyFlags
        // 2, so this is nonzero and the visibilities are worked out.
        long hasProfilesDirty = dirtyFlags & 514;
        int contentVisibility = 8;
        if (hasProfilesDirty != 0L) {
            if (hasProfilesDirty != 0) {
                // These extra bits are added only to the local copy and are not tested anywhere
                // later in this method.
                dirtyFlags |= hasProfiles
                        ? 655360L
                        : 327680L;
            }
            // 8 is View.GONE and 0 is View.VISIBLE. With hasProfiles true the empty views are
            // hidden and the content views are shown, and with false it is the other way round.
            emptyVisibility = hasProfiles ? 8 : 0;
            if (hasProfiles) {
                contentVisibility = 0;
            }
        } else {
            // These defaults are never applied, because the visibility block below uses the same
            // 514 mask as this branch.
            contentVisibility = 0;
            emptyVisibility = 0;
        }
        String statusLabel = null;
        // 532 is 512, 16 and 4, covering a full rebind, the tunnelStarting bit and bit 4, which
        // gates the clash-running text.
        if ((dirtyFlags & 532) != 0) {
            long clashRunningDirty = dirtyFlags & 516;
            if (clashRunningDirty != 0) {
                dirtyFlags |= clashRunning
                        ? 2048L
                        : 1024L;
            }
            // Whenever this branch is taken, it marks 32768 if running and 16384 if not. Only
            // 16384 is tested later, so the connecting or stopped lookup happens only while clash
            // is not running.
            if ((dirtyFlags & 532) != 0) {
                if (clashRunning) {
                    dirtyFlags |= 32768L;
                } else {
                    dirtyFlags |= 16384L;
                }
            }
            // The power hint depends only on clashRunning (mask 516), so a tunnelStarting change
            // alone leaves powerHint null. The hint's setText is also gated by 516, so that null
            // is never written.
            if (clashRunningDirty != 0) {
                powerHint = mainPowerHint.getResources().getString(clashRunning ? R.string.main_power_hint_stop : R.string.main_power_hint_start);
            } else {
                powerHint = null;
            }
        } else {
            powerHint = null;
        }
        // 777 is 512, 256, 8 and 1. Bits 1 and 256 come from Surface changes through
        // onFieldChange, and bit 8 gates this same inset work.
        if ((dirtyFlags & 777) != 0) {
            Resources resources = getRoot().getContext().getResources();
            // Falls back to 0 reserved space when the resources are null, so the bottom padding
            // then equals the bottom inset alone.
            int reservedSpace = resources != null ? resources.getDimensionPixelSize(R.dimen.main_bottom_nav_reserved_space) : 0;
            Surface surface = self != null ? self.surface : null;
            // Registers the current Surface as observed local field 0, which replaces any earlier
            // registration. Its later changes call onFieldChange with localFieldId 0. A null
            // surface ends the observation.
            updateRegistration(0, surface);
            // With no surface or no insets, every inset falls back to 0. The pages then get zero
            // top padding and only the reserved space at the bottom.
            Insets insets = surface != null ? surface.getInsets() : null;
            if (insets != null) {
                bottom = insets.bottom;
                paddingEnd = insets.end;
                paddingStart = insets.start;
                paddingTop = insets.top;
            } else {
                paddingStart = 0;
                paddingTop = 0;
                bottom = 0;
                paddingEnd = 0;
            }
            // For example, a reserved space of 80 px and a bottom inset of 48 px give a bottom
            // padding of 128 px. The raw inset is kept in bottom for the nav-card margin.
            paddingBottom = reservedSpace + bottom;
        } else {
            paddingStart = 0;
            paddingTop = 0;
            paddingBottom = 0;
            bottom = 0;
            paddingEnd = 0;
        }
        long tunnelStartingDirty = dirtyFlags & 16384;
        if (tunnelStartingDirty != 0) {
            if (tunnelStartingDirty != 0) {
                dirtyFlags |= tunnelStarting
                        ? 8192L
                        : 4096L;
            }
            statusText = mainStatusLabel.getResources().getString(tunnelStarting ? R.string.main_status_connecting : R.string.main_status_stopped);
        } else {
            statusText = null;
        }
        // When clash is running, the connected string replaces the value computed above. Otherwise
        // the connecting or stopped text, or null, is passed through unchanged.
        boolean statusDirty = (dirtyFlags & 532) != 0L;
        if (statusDirty) {
            if (clashRunning) {
                statusText = mainStatusLabel.getResources().getString(R.string.main_status_connected);
            }
            statusLabel = statusText;
        }
        // Listeners are attached only on a full rebind, because they never change once built. The
        // pairs are: view to callback, callback to source id, and source id to request in
        // _internalCallbackOnClick.
        if ((dirtyFlags & 512) != 0) {
            this.mainActiveProfileRow.setOnClickListener(this.mCallback20);
            this.mainCompanionEmptyButton.setOnClickListener(this.mCallback17);
            this.mainCompanionRow.setOnClickListener(this.mCallback19);
            this.mainEmptyAddButton.setOnClickListener(this.mCallback16);
            this.mainRoutingRow.setOnClickListener(this.mCallback18);
            this.mainSettingsAppRoutingCard.setOnClickListener(this.mCallback27);
            this.mboundView19.setOnClickListener(this.mCallback22);
            this.mboundView20.setOnClickListener(this.mCallback23);
            this.mboundView21.setOnClickListener(this.mCallback24);
            this.mboundView24.setOnClickListener(this.mCallback25);
            this.mboundView25.setOnClickListener(this.mCallback26);
            this.mboundView27.setOnClickListener(this.mCallback28);
            this.mboundView28.setOnClickListener(this.mCallback29);
            this.mboundView29.setOnClickListener(this.mCallback30);
            this.mboundView30.setOnClickListener(this.mCallback31);
            this.profilesTabAdd.setOnClickListener(this.mCallback21);
            this.topAddButton.setOnClickListener(this.mCallback15);
        }
        // 544 is 512 plus bit 32, which gates the profile name.
        if ((dirtyFlags & 544) != 0) {
            TextViewBindingAdapter.setText(this.mainActiveProfileValue, profileName);
        }
        // Same 777 mask as the inset calculation above, so the values used here were just computed
        // from the current Surface.
        if ((dirtyFlags & 777) != 0) {
            View view = this.mainBottomNavCard;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The margin is adjusted only when the nav card's layout params support margins.
            // Otherwise the card keeps its layout margin.
            ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
            if (marginLayoutParams != null) {
                int dimensionPixelSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.main_bottom_nav_bottom_margin);
                // A negative inset is clamped to 0 for the margin only. paddingBottom above uses
                // the unclamped value.
                if (bottom < 0) {
                    bottom = 0;
                }
                int bottomMargin = dimensionPixelSize + bottom;
                // For example, a 16 px base margin and a 48 px inset give 64 px. setLayoutParams
                // is called only when that value changes, which avoids a needless layout request
                // on every inset update.
                if (marginLayoutParams.bottomMargin != bottomMargin) {
                    marginLayoutParams.bottomMargin = bottomMargin;
                    view.setLayoutParams(marginLayoutParams);
                }
            }
            // All five pages get the same top inset and the same nav-aware bottom padding, so
            // their content can clear both the status area and the floating nav card.
            ViewBindingAdapter.setPaddingTop(this.mainHomePage, paddingTop);
            ViewBindingAdapter.setPaddingBottom(this.mainHomePage, paddingBottom);
            ViewBindingAdapter.setPaddingTop(this.mainOperatorPage, paddingTop);
            ViewBindingAdapter.setPaddingBottom(this.mainOperatorPage, paddingBottom);
            ViewBindingAdapter.setPaddingTop(this.mainProfilesPage, paddingTop);
            ViewBindingAdapter.setPaddingBottom(this.mainProfilesPage, paddingBottom);
            ViewBindingAdapter.setPaddingTop(this.mainRoutingPage, paddingTop);
            ViewBindingAdapter.setPaddingBottom(this.mainRoutingPage, paddingBottom);
            ViewBindingAdapter.setPaddingTop(this.mainSettingsPage, paddingTop);
            ViewBindingAdapter.setPaddingBottom(this.mainSettingsPage, paddingBottom);
            // The horizontal insets go on the root instead of on each page, so every child shares
            // them.
            ViewBindingAdapter.setPaddingStart(this.mboundView0, paddingStart);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, paddingEnd);
        }
        // Home and profile list views switch together: the active content and profileList share
        // one visibility, and the empty state and profileSection share the opposite one.
        if ((dirtyFlags & 514) != 0) {
            this.mainHomeActiveContent.setVisibility(contentVisibility);
            this.mainHomeEmptyState.setVisibility(emptyVisibility);
            this.profileList.setVisibility(contentVisibility);
            this.profileSection.setVisibility(emptyVisibility);
        }
        // 576 is 512 plus bit 64, which gates the mode text.
        if ((dirtyFlags & 576) != 0) {
            TextViewBindingAdapter.setText(this.mainModeValue, mode);
        }
        // 516 is 512 plus bit 4. A null powerHint cannot reach this call, because the hint is
        // computed under the same bit.
        if ((dirtyFlags & 516) != 0) {
            TextViewBindingAdapter.setText(this.mainPowerHint, powerHint);
        }
        // This reuses the mask test saved earlier, because dirtyFlags has gained extra local bits
        // since then.
        if (statusDirty) {
            TextViewBindingAdapter.setText(this.mainStatusLabel, statusLabel);
        }
    }

    /**
     * This is true whenever any bit is set, including the bits raised by onFieldChange that have
     * not yet been consumed by executeBindings.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags == 0L) {
                return false;
            }
            return true;
        }
    }

    /**
     * This replaces any pending bits with 512 alone instead of adding to them. That is enough
     * because every block's mask includes 512.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 512L;
        }
        requestRebind();
    }

    /**
     * Only local field 0, the Surface registered in executeBindings, is observed here. A true
     * result means the change was taken into account and a rebind should follow.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Field id 0 marks a change to the whole observable and sets bit 1. Field id 14
                // sets bit 256. Both bits are in the 777 inset mask.
                if (fieldId == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 1L;
                    }
                    return true;
                } else if (fieldId != 14) {
                    return false;
                } else {
                    synchronized (this) {
                        this.mDirtyFlags |= 256L;
                    }
                    return true;
                }
            default:
                return false;
        }
    }

    /**
     * The value is stored before the dirty bit is set, so the pass that sees bit 2 reads the new
     * value.
     */
    @Override
    public final void setHasProfiles(boolean hasProfiles) {
        this.mHasProfiles = hasProfiles;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        // Notifies observers of this binding's property before scheduling the rebind that applies
        // the change to the views.
        notifyPropertyChanged(13);
        requestRebind();
    }

    /**
     * Bit 16 only enters the 532 mask. A change here therefore affects just the status label, and
     * only while clash is not running.
     */
    @Override
    public final void setTunnelStarting(boolean tunnelStarting) {
        this.mTunnelStarting = tunnelStarting;
        synchronized (this) {
            this.mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(30);
        requestRebind();
    }

    /** Bit 4 gates the running text and the power visuals. */
    @Override
    public final void setClashRunning(boolean clashRunning) {
        this.mClashRunning = clashRunning;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    /** Bit 8 reregisters the design's surface and redoes the insets. */
    @Override
    public final void setSelf(MainDesign self) {
        this.mSelf = self;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(28);
        requestRebind();
    }

    /** Bit 32 rewrites the profile name. */
    @Override
    public final void setProfileName(String profileName) {
        this.mProfileName = profileName;
        synchronized (this) {
            this.mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(23);
        requestRebind();
    }

    /** Bit 64 rewrites the mode text. */
    @Override
    public final void setMode(String mode) {
        this.mMode = mode;
        synchronized (this) {
            this.mDirtyFlags |= 64L;
        }
        notifyPropertyChanged(16);
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 3) {
            setClashRunning((Boolean) variable);
        } else if (variableId == 28) {
            setSelf((MainDesign) variable);
        } else if (variableId == 23) {
            setProfileName((String) variable);
        } else if (variableId == 16) {
            setMode((String) variable);
        } else if (variableId == 13) {
            setHasProfiles((Boolean) variable);
        } else if (variableId == 30) {
            setTunnelStarting((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }
}
