/*
 * Holds typed view references and bound variables for the main screen layout, and leaves the
 * binding logic to a concrete subclass. The constructor receives every view already located and
 * stores it in a final field, so those references never change for the life of the binding. The
 * variable fields (the MainDesign, mode text, profile name and three flags) are plain mutable
 * fields read when bindings run. The base class is told it has one observable local field slot.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.nemu.clashfest.clash.alpha.R;
import androidx.databinding.DataBindingUtil;

import com.github.kr328.clash.design.MainDesign;

public abstract class DesignMainBinding extends ViewDataBinding {

    public static final int clinitFlag;
    /**
     * MainDesign instance the layout reads from. It is nullable, so any logic reading through it
     * must handle the null it holds before a setter assigns it.
     */
    @Nullable
    public MainDesign mSelf;
    /**
     * Nullable text variable. Null is a valid state that the binding logic must handle.
     */
    @Nullable
    public String mMode;
    /**
     * Primitive flags default to false. Before the first assignment, the layout therefore sees no
     * profiles, not starting and not running.
     */
    public boolean mHasProfiles;
    /**
     * Nullable like mMode; a missing profile name is represented as null rather than an empty
     * string.
     */
    @Nullable
    public String mProfileName;
    public boolean mTunnelStarting;
    public boolean mClashRunning;

    /**
     * View references are all final and annotated non-null. Each is assigned exactly once from the
     * same-named constructor parameter.
     */
    @NonNull
    public final android.widget.TextView btnThemeToggle;
    @NonNull
    public final android.widget.ImageView mainActiveNodeFlag;
    @NonNull
    public final android.widget.TextView mainActiveNodeFlagEmoji;
    @NonNull
    public final android.widget.LinearLayout mainActiveNodeRow;
    @NonNull
    public final android.widget.TextView mainActiveNodeTitle;
    @NonNull
    public final android.widget.TextView mainActiveNodeValue;
    @NonNull
    public final android.widget.LinearLayout mainActiveProfileActions;
    @NonNull
    public final android.widget.TextView mainActiveProfileMeta;
    @NonNull
    public final android.widget.LinearLayout mainActiveProfileRow;
    @NonNull
    public final android.widget.ImageButton mainActiveProfileSupport;
    @NonNull
    public final android.widget.ImageButton mainActiveProfileUpdate;
    @NonNull
    public final android.widget.TextView mainActiveProfileValue;
    @NonNull
    public final com.google.android.material.card.MaterialCardView mainAnnouncementCard;
    @NonNull
    public final android.view.View mainAnnouncementNewDot;
    @NonNull
    public final android.widget.TextView mainAnnouncementPreview;
    @NonNull
    public final com.google.android.material.card.MaterialCardView mainBottomNavCard;
    @NonNull
    public final com.google.android.material.button.MaterialButton mainCompanionEmptyButton;
    @NonNull
    public final android.widget.LinearLayout mainCompanionRow;
    @NonNull
    public final com.google.android.material.button.MaterialButton mainEmptyAddButton;
    @NonNull
    public final com.google.android.material.imageview.ShapeableImageView mainHeaderLogo;
    @NonNull
    public final android.widget.TextView mainHeaderSummary;
    @NonNull
    public final android.widget.TextView mainHeaderTagline;
    @NonNull
    public final android.widget.TextView mainHeaderTitle;
    @NonNull
    public final android.widget.ImageButton mainHeaderUpdateBadge;
    @NonNull
    public final android.widget.LinearLayout mainHomeActiveContent;
    /**
     * Two separate containers for the home page's active and empty content. Showing one does not
     * by itself hide the other.
     */
    @NonNull
    public final android.widget.LinearLayout mainHomeEmptyState;
    /**
     * The pages use different types: home is a NestedScrollView, profiles a LinearLayout, and
     * operator, routing and settings FocusInsetNestedScrollView. Code handling all pages uniformly
     * must use a common supertype such as View.
     */
    @NonNull
    public final androidx.core.widget.NestedScrollView mainHomePage;
    /**
     * The two mode buttons are separate fields from mainModeSegment, so each can be addressed
     * without searching the group.
     */
    @NonNull
    public final com.google.android.material.button.MaterialButton mainModeGlobal;
    @NonNull
    public final com.google.android.material.button.MaterialButton mainModeRule;
    @NonNull
    public final com.google.android.material.button.MaterialButtonToggleGroup mainModeSegment;
    @NonNull
    public final android.widget.TextView mainModeValue;
    /**
     * Five navigation items, all LinearLayout. They are independent fields, so any selection state
     * across them has to be kept in step by the code that uses them.
     */
    @NonNull
    public final android.widget.LinearLayout mainNavHome;
    @NonNull
    public final android.widget.LinearLayout mainNavOperator;
    @NonNull
    public final android.widget.LinearLayout mainNavProfiles;
    @NonNull
    public final android.widget.LinearLayout mainNavRouting;
    @NonNull
    public final android.widget.LinearLayout mainNavSettings;
    @NonNull
    public final com.github.kr328.clash.design.view.FocusInsetNestedScrollView mainOperatorPage;
    /**
     * ViewPager2 held alongside the page fields. Those pages are referenced directly here,
     * whatever the pager does with them.
     */
    @NonNull
    public final androidx.viewpager2.widget.ViewPager2 mainPager;
    @NonNull
    public final com.google.android.material.button.MaterialButton mainPowerCard;
    @NonNull
    public final android.widget.TextView mainPowerHint;
    @NonNull
    public final android.widget.LinearLayout mainProfilesPage;
    @NonNull
    public final com.github.kr328.clash.design.view.FocusInsetNestedScrollView mainRoutingPage;
    @NonNull
    public final android.widget.LinearLayout mainRoutingRow;
    @NonNull
    public final com.google.android.material.card.MaterialCardView mainSettingsAppRoutingCard;
    @NonNull
    public final android.widget.TextView mainSettingsIdentitySummary;
    @NonNull
    public final com.github.kr328.clash.design.view.FocusInsetNestedScrollView mainSettingsPage;
    @NonNull
    public final com.google.android.material.card.MaterialCardView mainSettingsTvToolsCard;
    @NonNull
    public final com.google.android.material.materialswitch.MaterialSwitch mainSettingsTvToolsSwitch;
    @NonNull
    public final android.widget.TextView mainSpeed;
    @NonNull
    public final android.widget.TextView mainStatusLabel;
    @NonNull
    public final com.google.android.material.button.MaterialButton operatorCabinetButton;
    @NonNull
    public final android.widget.TextView operatorGreeting;
    @NonNull
    public final android.widget.LinearLayout operatorLinks;
    @NonNull
    public final com.google.android.material.imageview.ShapeableImageView operatorLogo;
    @NonNull
    public final android.widget.TextView operatorName;
    @NonNull
    public final com.google.android.material.button.MaterialButton operatorRenewButton;
    @NonNull
    public final android.widget.TextView operatorTagline;
    /**
     * Plain View references with no widget-specific API. Any change to them goes through View
     * methods such as visibility, alpha or transforms.
     */
    @NonNull
    public final android.view.View powerDome;
    @NonNull
    public final android.view.View powerHalo;
    @NonNull
    public final android.view.View powerRingInner;
    @NonNull
    public final android.view.View powerRingOuter;
    @NonNull
    public final android.view.View powerSheen;
    @NonNull
    public final android.widget.LinearLayout powerStatusGroup;
    @NonNull
    public final android.view.View powerSweep;
    /**
     * profileList and profilesTabList are distinct views of different types (RecyclerView and
     * AppRecyclerView). Updating one never touches the other.
     */
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView profileList;
    @NonNull
    public final android.widget.FrameLayout profileSection;
    @NonNull
    public final com.google.android.material.button.MaterialButton profilesTabAdd;
    @NonNull
    public final android.widget.LinearLayout profilesTabEmpty;
    @NonNull
    public final com.github.kr328.clash.design.view.AppRecyclerView profilesTabList;
    @NonNull
    public final android.widget.ImageButton profilesTabSort;
    @NonNull
    public final com.google.android.material.button.MaterialButton profilesTabUpdate;
    @NonNull
    public final android.widget.ImageButton topAddButton;

    static {
        clinitFlag = 0;
    }

    /**
     * Parameters are positional and many share a type (TextView, LinearLayout, MaterialButton,
     * View). A subclass passing views in the wrong order still compiles but binds the wrong views,
     * so keep this list, the field order and the subclass's binding indices in step.
     */
    public DesignMainBinding(androidx.databinding.DataBindingComponent _bindingComponent, android.view.View _root
        , android.widget.TextView btnThemeToggle
        , android.widget.ImageView mainActiveNodeFlag
        , android.widget.TextView mainActiveNodeFlagEmoji
        , android.widget.LinearLayout mainActiveNodeRow
        , android.widget.TextView mainActiveNodeTitle
        , android.widget.TextView mainActiveNodeValue
        , android.widget.LinearLayout mainActiveProfileActions
        , android.widget.TextView mainActiveProfileMeta
        , android.widget.LinearLayout mainActiveProfileRow
        , android.widget.ImageButton mainActiveProfileSupport
        , android.widget.ImageButton mainActiveProfileUpdate
        , android.widget.TextView mainActiveProfileValue
        , com.google.android.material.card.MaterialCardView mainAnnouncementCard
        , android.view.View mainAnnouncementNewDot
        , android.widget.TextView mainAnnouncementPreview
        , com.google.android.material.card.MaterialCardView mainBottomNavCard
        , com.google.android.material.button.MaterialButton mainCompanionEmptyButton
        , android.widget.LinearLayout mainCompanionRow
        , com.google.android.material.button.MaterialButton mainEmptyAddButton
        , com.google.android.material.imageview.ShapeableImageView mainHeaderLogo
        , android.widget.TextView mainHeaderSummary
        , android.widget.TextView mainHeaderTagline
        , android.widget.TextView mainHeaderTitle
        , android.widget.ImageButton mainHeaderUpdateBadge
        , android.widget.LinearLayout mainHomeActiveContent
        , android.widget.LinearLayout mainHomeEmptyState
        , androidx.core.widget.NestedScrollView mainHomePage
        , com.google.android.material.button.MaterialButton mainModeGlobal
        , com.google.android.material.button.MaterialButton mainModeRule
        , com.google.android.material.button.MaterialButtonToggleGroup mainModeSegment
        , android.widget.TextView mainModeValue
        , android.widget.LinearLayout mainNavHome
        , android.widget.LinearLayout mainNavOperator
        , android.widget.LinearLayout mainNavProfiles
        , android.widget.LinearLayout mainNavRouting
        , android.widget.LinearLayout mainNavSettings
        , com.github.kr328.clash.design.view.FocusInsetNestedScrollView mainOperatorPage
        , androidx.viewpager2.widget.ViewPager2 mainPager
        , com.google.android.material.button.MaterialButton mainPowerCard
        , android.widget.TextView mainPowerHint
        , android.widget.LinearLayout mainProfilesPage
        , com.github.kr328.clash.design.view.FocusInsetNestedScrollView mainRoutingPage
        , android.widget.LinearLayout mainRoutingRow
        , com.google.android.material.card.MaterialCardView mainSettingsAppRoutingCard
        , android.widget.TextView mainSettingsIdentitySummary
        , com.github.kr328.clash.design.view.FocusInsetNestedScrollView mainSettingsPage
        , com.google.android.material.card.MaterialCardView mainSettingsTvToolsCard
        , com.google.android.material.materialswitch.MaterialSwitch mainSettingsTvToolsSwitch
        , android.widget.TextView mainSpeed
        , android.widget.TextView mainStatusLabel
        , com.google.android.material.button.MaterialButton operatorCabinetButton
        , android.widget.TextView operatorGreeting
        , android.widget.LinearLayout operatorLinks
        , com.google.android.material.imageview.ShapeableImageView operatorLogo
        , android.widget.TextView operatorName
        , com.google.android.material.button.MaterialButton operatorRenewButton
        , android.widget.TextView operatorTagline
        , android.view.View powerDome
        , android.view.View powerHalo
        , android.view.View powerRingInner
        , android.view.View powerRingOuter
        , android.view.View powerSheen
        , android.widget.LinearLayout powerStatusGroup
        , android.view.View powerSweep
        , androidx.recyclerview.widget.RecyclerView profileList
        , android.widget.FrameLayout profileSection
        , com.google.android.material.button.MaterialButton profilesTabAdd
        , android.widget.LinearLayout profilesTabEmpty
        , com.github.kr328.clash.design.view.AppRecyclerView profilesTabList
        , android.widget.ImageButton profilesTabSort
        , com.google.android.material.button.MaterialButton profilesTabUpdate
        , android.widget.ImageButton topAddButton
    ) {
        // The 1 is the number of observable local field slots the base class allocates, so a
        // subclass can register exactly one observable, at index 0.
        super(_bindingComponent, _root, 1);
        // Plain assignments with no null checks. The @NonNull contract rests on the caller having
        // found every view in the layout.
        this.btnThemeToggle = btnThemeToggle;
        this.mainActiveNodeFlag = mainActiveNodeFlag;
        this.mainActiveNodeFlagEmoji = mainActiveNodeFlagEmoji;
        this.mainActiveNodeRow = mainActiveNodeRow;
        this.mainActiveNodeTitle = mainActiveNodeTitle;
        this.mainActiveNodeValue = mainActiveNodeValue;
        this.mainActiveProfileActions = mainActiveProfileActions;
        this.mainActiveProfileMeta = mainActiveProfileMeta;
        this.mainActiveProfileRow = mainActiveProfileRow;
        this.mainActiveProfileSupport = mainActiveProfileSupport;
        this.mainActiveProfileUpdate = mainActiveProfileUpdate;
        this.mainActiveProfileValue = mainActiveProfileValue;
        this.mainAnnouncementCard = mainAnnouncementCard;
        this.mainAnnouncementNewDot = mainAnnouncementNewDot;
        this.mainAnnouncementPreview = mainAnnouncementPreview;
        this.mainBottomNavCard = mainBottomNavCard;
        this.mainCompanionEmptyButton = mainCompanionEmptyButton;
        this.mainCompanionRow = mainCompanionRow;
        this.mainEmptyAddButton = mainEmptyAddButton;
        this.mainHeaderLogo = mainHeaderLogo;
        this.mainHeaderSummary = mainHeaderSummary;
        this.mainHeaderTagline = mainHeaderTagline;
        this.mainHeaderTitle = mainHeaderTitle;
        this.mainHeaderUpdateBadge = mainHeaderUpdateBadge;
        this.mainHomeActiveContent = mainHomeActiveContent;
        this.mainHomeEmptyState = mainHomeEmptyState;
        this.mainHomePage = mainHomePage;
        this.mainModeGlobal = mainModeGlobal;
        this.mainModeRule = mainModeRule;
        this.mainModeSegment = mainModeSegment;
        this.mainModeValue = mainModeValue;
        this.mainNavHome = mainNavHome;
        this.mainNavOperator = mainNavOperator;
        this.mainNavProfiles = mainNavProfiles;
        this.mainNavRouting = mainNavRouting;
        this.mainNavSettings = mainNavSettings;
        this.mainOperatorPage = mainOperatorPage;
        this.mainPager = mainPager;
        this.mainPowerCard = mainPowerCard;
        this.mainPowerHint = mainPowerHint;
        this.mainProfilesPage = mainProfilesPage;
        this.mainRoutingPage = mainRoutingPage;
        this.mainRoutingRow = mainRoutingRow;
        this.mainSettingsAppRoutingCard = mainSettingsAppRoutingCard;
        this.mainSettingsIdentitySummary = mainSettingsIdentitySummary;
        this.mainSettingsPage = mainSettingsPage;
        this.mainSettingsTvToolsCard = mainSettingsTvToolsCard;
        this.mainSettingsTvToolsSwitch = mainSettingsTvToolsSwitch;
        this.mainSpeed = mainSpeed;
        this.mainStatusLabel = mainStatusLabel;
        this.operatorCabinetButton = operatorCabinetButton;
        this.operatorGreeting = operatorGreeting;
        this.operatorLinks = operatorLinks;
        this.operatorLogo = operatorLogo;
        this.operatorName = operatorName;
        this.operatorRenewButton = operatorRenewButton;
        this.operatorTagline = operatorTagline;
        this.powerDome = powerDome;
        this.powerHalo = powerHalo;
        this.powerRingInner = powerRingInner;
        this.powerRingOuter = powerRingOuter;
        this.powerSheen = powerSheen;
        this.powerStatusGroup = powerStatusGroup;
        this.powerSweep = powerSweep;
        this.profileList = profileList;
        this.profileSection = profileSection;
        this.profilesTabAdd = profilesTabAdd;
        this.profilesTabEmpty = profilesTabEmpty;
        this.profilesTabList = profilesTabList;
        this.profilesTabSort = profilesTabSort;
        this.profilesTabUpdate = profilesTabUpdate;
        this.topAddButton = topAddButton;
    }

    /**
     * Only these two setters are declared abstract here. Both take primitives, so these two
     * variables have no null state, unlike mMode and mProfileName.
     */
    public abstract void setTunnelStarting(boolean TunnelStarting);
    public abstract void setHasProfiles(boolean HasProfiles);
    public abstract void setClashRunning(boolean clashRunning);
    public abstract void setSelf(@Nullable MainDesign self);
    public abstract void setProfileName(@Nullable String profileName);
    public abstract void setMode(@Nullable String mode);

    public boolean getClashRunning() {
        return mClashRunning;
    }

    public boolean getHasProfiles() {
        return mHasProfiles;
    }

    public boolean getTunnelStarting() {
        return mTunnelStarting;
    }

    @Nullable
    public MainDesign getSelf() {
        return mSelf;
    }

    @Nullable
    public String getProfileName() {
        return mProfileName;
    }

    @Nullable
    public String getMode() {
        return mMode;
    }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignMainBinding>inflateInternal(inflater, R.layout.design_main, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignMainBinding bind(@NonNull View view) {
    return (DesignMainBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_main);
  }
}
