/*
 * Declares the data-binding base for one profile list item. It holds a reference to each view in
 * the item layout plus two bindable variables: the Profile shown and the click callback. This
 * class only stores what the constructor receives and hands the root view to ViewDataBinding. A
 * concrete subclass must implement setClicked.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.nemu.clashfest.clash.alpha.R;
import androidx.databinding.DataBindingUtil;
import androidx.annotation.Nullable;

import com.github.kr328.clash.service.model.Profile;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public abstract class AdapterProfileBinding extends ViewDataBinding {
    /**
     * View references are final, assigned once in the constructor, and never null-checked here.
     */
    public final MaterialButton activateButton;
    public final TextView activeStatusChip;
    public final FrameLayout chevronSlot;
    public final ImageView chevronView;
    public final TextView expiryChip;
    public final FrameLayout forceUpdateSlot;
    public final ImageView forceUpdateView;
    public final FrameLayout menuView;
    public final ImageView pingAllView;
    /**
     * pingProgress is a plain ProgressBar while usageProgress is a Material
     * LinearProgressIndicator, so they take different styling calls.
     */
    public final ProgressBar pingProgress;
    public final FrameLayout pingSlot;
    public final MaterialCardView profileCard;
    public final TextView profileFlag;
    public final FrameLayout profileFlagCard;
    public final ShapeableImageView profileFlagImage;
    public final ImageView profileIcon;
    public final TextView profileIconEmoji;
    public final TextView profileTitle;
    public final MaterialCardView proxyExpandPanel;
    public final LinearLayout proxyGroupsAccordion;
    /**
     * rootView is its own LinearLayout field, kept separately from the root View given to the
     * superclass.
     */
    public final LinearLayout rootView;
    public final MaterialButton serverButton;
    public final TextView serverSelectionSummary;
    public final FrameLayout supportSlot;
    public final ImageView supportView;
    public final TextView updatedSummary;
    public final LinearProgressIndicator usageProgress;
    public final TextView usageSummary;

    /**
     * mProfile and mClicked are public and non-final, and they start null until something assigns
     * them. This class never reads them.
     */
    public Profile mProfile;
    public View.OnClickListener mClicked;

    /**
     * All views are passed by position. Adding a view means adding a field, a parameter in the
     * matching slot and an assignment, and every caller must change with it.
     */
    public AdapterProfileBinding(DataBindingComponent bindingComponent, View root,
            MaterialButton activateButton, TextView activeStatusChip, FrameLayout chevronSlot,
            ImageView chevronView, TextView expiryChip, FrameLayout forceUpdateSlot,
            ImageView forceUpdateView, FrameLayout menuView, ImageView pingAllView,
            ProgressBar pingProgress, FrameLayout pingSlot, MaterialCardView profileCard,
            TextView profileFlag, FrameLayout profileFlagCard, ShapeableImageView profileFlagImage,
            ImageView profileIcon, TextView profileIconEmoji, TextView profileTitle,
            MaterialCardView proxyExpandPanel, LinearLayout proxyGroupsAccordion,
            LinearLayout rootView, MaterialButton serverButton, TextView serverSelectionSummary,
            FrameLayout supportSlot, ImageView supportView, TextView updatedSummary,
            LinearProgressIndicator usageProgress, TextView usageSummary) {
        // The third argument is ViewDataBinding's local field count. Passing 0 means no observable
        // fields are tracked for this binding.
        super(bindingComponent, root, 0);
        this.activateButton = activateButton;
        this.activeStatusChip = activeStatusChip;
        this.chevronSlot = chevronSlot;
        this.chevronView = chevronView;
        this.expiryChip = expiryChip;
        this.forceUpdateSlot = forceUpdateSlot;
        this.forceUpdateView = forceUpdateView;
        this.menuView = menuView;
        this.pingAllView = pingAllView;
        this.pingProgress = pingProgress;
        this.pingSlot = pingSlot;
        this.profileCard = profileCard;
        this.profileFlag = profileFlag;
        this.profileFlagCard = profileFlagCard;
        this.profileFlagImage = profileFlagImage;
        this.profileIcon = profileIcon;
        this.profileIconEmoji = profileIconEmoji;
        this.profileTitle = profileTitle;
        this.proxyExpandPanel = proxyExpandPanel;
        this.proxyGroupsAccordion = proxyGroupsAccordion;
        this.rootView = rootView;
        this.serverButton = serverButton;
        this.serverSelectionSummary = serverSelectionSummary;
        this.supportSlot = supportSlot;
        this.supportView = supportView;
        this.updatedSummary = updatedSummary;
        this.usageProgress = usageProgress;
        this.usageSummary = usageSummary;
    }

    /**
     * This is abstract, so the click callback can only be set through a subclass's implementation.
     */
    public abstract void setClicked(View.OnClickListener callback);

    /** Sets the profile the row shows, and schedules a rebind. */
    public abstract void setProfile(Profile profile);

    public Profile getProfile() {
        return mProfile;
    }

    public View.OnClickListener getClicked() {
        return mClicked;
    }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static AdapterProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<AdapterProfileBinding>inflateInternal(inflater, R.layout.adapter_profile, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static AdapterProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static AdapterProfileBinding bind(@NonNull View view) {
    return (AdapterProfileBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.adapter_profile);
  }
}
