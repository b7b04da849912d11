/*
 * Holds typed references to the views of the design_companion_remote layout and one bindable
 * variable, a Surface, for code that drives that screen. The static inflate and bind methods go
 * through ViewDataBinding with DataBindingUtil's default component and return a concrete subclass,
 * because this class is abstract. setSurface is left abstract, so the subclass decides how the
 * surface's insets reach the views. Callers inflate or bind first, then call setSurface; the
 * rebind it schedules applies the insets.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.nemu.clashfest.clash.alpha.R;
import androidx.databinding.DataBindingUtil;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.divider.MaterialDivider;

public abstract class DesignCompanionRemoteBinding extends ViewDataBinding {

    /**
     * Each final field is one view from the layout, filled once by the constructor and never
     * reassigned, so a reference taken here stays valid for the life of this binding.
     */
    @NonNull
    public final LinearLayout remoteContent;

    @NonNull
    public final LinearLayout remoteError;

    @NonNull
    public final TextView remoteLink;

    @NonNull
    public final View remoteLinkDot;

    @NonNull
    public final ImageButton remoteMenu;

    @NonNull
    public final MaterialButton remoteModeDirect;

    @NonNull
    public final MaterialDivider remoteModeDivider;

    @NonNull
    public final MaterialButton remoteModeGlobal;

    @NonNull
    public final LinearLayout remoteModeRow;

    @NonNull
    public final MaterialButton remoteModeRule;

    @NonNull
    public final MaterialButtonToggleGroup remoteModeSegment;

    @NonNull
    public final ImageView remoteNodeChevron;

    @NonNull
    public final ImageView remoteNodeFlag;

    @NonNull
    public final TextView remoteNodeFlagEmoji;

    @NonNull
    public final LinearLayout remoteNodeRow;

    @NonNull
    public final TextView remoteNodeValue;

    @NonNull
    public final MaterialButton remotePower;

    @NonNull
    public final View remotePowerHalo;

    @NonNull
    public final View remotePowerSheen;

    @NonNull
    public final ImageView remoteProfileChevron;

    @NonNull
    public final TextView remoteProfileMeta;

    @NonNull
    public final LinearLayout remoteProfileRow;

    @NonNull
    public final ImageButton remoteProfileUpdate;

    @NonNull
    public final TextView remoteProfileValue;

    @NonNull
    public final MaterialButton remoteRetry;

    @NonNull
    public final ObservableScrollView remoteScroll;

    @NonNull
    public final MaterialButton remoteSectionAction;

    @NonNull
    public final LinearLayout remoteSectionBar;

    @NonNull
    public final MaterialCardView remoteSectionCard;

    @NonNull
    public final TextView remoteSectionEmpty;

    @NonNull
    public final LinearLayout remoteSectionList;

    @NonNull
    public final TextView remoteSectionTitle;

    @NonNull
    public final ChipGroup remoteSections;

    @NonNull
    public final HorizontalScrollView remoteSectionsScroll;

    @NonNull
    public final TextView remoteSpeed;

    @NonNull
    public final TextView remoteStatusLabel;

    @NonNull
    public final TextView remoteTitle;

    /**
     * The current bindable variable; it is null until setSurface runs, and the subclass writes it
     * there before scheduling a rebind.
     */
    public Surface mSurface;

    /**
     * The parameters follow field order and are copied one to one. A subclass that fills them from
     * a positional array must keep that order exactly, because many of them share a type (about
     * ten TextView or LinearLayout slots), so a swap still compiles.
     */
    public DesignCompanionRemoteBinding(DataBindingComponent _bindingComponent, View _root,
            LinearLayout remoteContent, LinearLayout remoteError, TextView remoteLink, View remoteLinkDot,
            ImageButton remoteMenu, MaterialButton remoteModeDirect, MaterialDivider remoteModeDivider,
            MaterialButton remoteModeGlobal, LinearLayout remoteModeRow, MaterialButton remoteModeRule,
            MaterialButtonToggleGroup remoteModeSegment, ImageView remoteNodeChevron, ImageView remoteNodeFlag,
            TextView remoteNodeFlagEmoji, LinearLayout remoteNodeRow, TextView remoteNodeValue,
            MaterialButton remotePower, View remotePowerHalo, View remotePowerSheen,
            ImageView remoteProfileChevron, TextView remoteProfileMeta, LinearLayout remoteProfileRow,
            ImageButton remoteProfileUpdate, TextView remoteProfileValue, MaterialButton remoteRetry,
            ObservableScrollView remoteScroll, MaterialButton remoteSectionAction,
            LinearLayout remoteSectionBar, MaterialCardView remoteSectionCard, TextView remoteSectionEmpty,
            LinearLayout remoteSectionList, TextView remoteSectionTitle, ChipGroup remoteSections,
            HorizontalScrollView remoteSectionsScroll, TextView remoteSpeed, TextView remoteStatusLabel,
            TextView remoteTitle) {
        // The final argument is ViewDataBinding's count of observable local fields; 1 matches the
        // single Surface that the subclass registers as local field 0, and a larger registration
        // index would fall outside that range.
        super(_bindingComponent, _root, 1);
        this.remoteContent = remoteContent;
        this.remoteError = remoteError;
        this.remoteLink = remoteLink;
        this.remoteLinkDot = remoteLinkDot;
        this.remoteMenu = remoteMenu;
        this.remoteModeDirect = remoteModeDirect;
        this.remoteModeDivider = remoteModeDivider;
        this.remoteModeGlobal = remoteModeGlobal;
        this.remoteModeRow = remoteModeRow;
        this.remoteModeRule = remoteModeRule;
        this.remoteModeSegment = remoteModeSegment;
        this.remoteNodeChevron = remoteNodeChevron;
        this.remoteNodeFlag = remoteNodeFlag;
        this.remoteNodeFlagEmoji = remoteNodeFlagEmoji;
        this.remoteNodeRow = remoteNodeRow;
        this.remoteNodeValue = remoteNodeValue;
        this.remotePower = remotePower;
        this.remotePowerHalo = remotePowerHalo;
        this.remotePowerSheen = remotePowerSheen;
        this.remoteProfileChevron = remoteProfileChevron;
        this.remoteProfileMeta = remoteProfileMeta;
        this.remoteProfileRow = remoteProfileRow;
        this.remoteProfileUpdate = remoteProfileUpdate;
        this.remoteProfileValue = remoteProfileValue;
        this.remoteRetry = remoteRetry;
        this.remoteScroll = remoteScroll;
        this.remoteSectionAction = remoteSectionAction;
        this.remoteSectionBar = remoteSectionBar;
        this.remoteSectionCard = remoteSectionCard;
        this.remoteSectionEmpty = remoteSectionEmpty;
        this.remoteSectionList = remoteSectionList;
        this.remoteSectionTitle = remoteSectionTitle;
        this.remoteSections = remoteSections;
        this.remoteSectionsScroll = remoteSectionsScroll;
        this.remoteSpeed = remoteSpeed;
        this.remoteStatusLabel = remoteStatusLabel;
        this.remoteTitle = remoteTitle;
    }

    /** Sets the surface whose insets pad the screen, and schedules a rebind. */
    public abstract void setSurface(@Nullable Surface surface);

    /**
     * Returns the last surface passed to setSurface, or null before the first call or after null
     * is set.
     */
    @Nullable
    public Surface getSurface() {
        return mSurface;
    }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignCompanionRemoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates R.layout.design_companion_remote through ViewDataBinding.inflateInternal with the
    // default component and returns the binding for the new root. When attachToRoot is true the
    // view is added to root; otherwise it is returned unattached.
    return ViewDataBinding.<DesignCompanionRemoteBinding>inflateInternal(inflater, R.layout.design_companion_remote, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignCompanionRemoteBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null root with attachToRoot false yields a detached view tree that the caller must
    // add to a parent itself.
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignCompanionRemoteBinding bind(@NonNull View view) {
    // The cast holds only when the given view was inflated from design_companion_remote, since the
    // lookup is keyed by that layout id.
    return (DesignCompanionRemoteBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_companion_remote);
  }
}
