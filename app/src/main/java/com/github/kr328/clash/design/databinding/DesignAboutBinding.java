/*
 * Declares the typed view handles and bound strings for the About screen's layout, and leaves the
 * binding logic to DesignAboutBindingImpl. The constructor receives views that have already been
 * located and keeps them in final fields, so callers reach each widget directly instead of looking
 * it up by id. The two String variables are what the implementation copies into text views
 * whenever a rebind runs.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.nemu.clashfest.clash.alpha.R;
import androidx.databinding.DataBindingUtil;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.divider.MaterialDivider;

public abstract class DesignAboutBinding extends ViewDataBinding {
  public final ImageView aboutAppIcon;

  public final MaterialDivider aboutBrandDivider;

  public final ChipGroup aboutBrandLinks;

  public final TextView aboutBrandName;

  public final TextView aboutBrandPoweredBy;

  public final MaterialButton aboutBrandRenewButton;

  public final TextView aboutBrandTagline;

  public final TextView aboutBrandUserDisplayName;

  public final MaterialButton aboutCheckUpdatesButton;

  public final TextView aboutDefaultSubtitle;

  public final ImageButton aboutGithubIcon;

  public final MaterialButton aboutSupportButton;

  public final ImageButton aboutTelegramIcon;

  public final TextView aboutUpdateStatus;

  /**
   * Read by the implementation during executeBindings. Assign it through setCoreVersion so that
   * the change is flagged and a rebind is scheduled.
   */
  public String mCoreVersion;

  /**
   * Writing this field directly marks nothing dirty. The implementation writes it to screen only
   * on a pass whose flags include 0x1 or the full-rebind bit 0x4.
   */
  public String mVersionName;

  public DesignAboutBinding(DataBindingComponent bindingComponent, View root,
      ImageView aboutAppIcon, MaterialDivider aboutBrandDivider, ChipGroup aboutBrandLinks,
      TextView aboutBrandName, TextView aboutBrandPoweredBy,
      MaterialButton aboutBrandRenewButton, TextView aboutBrandTagline,
      TextView aboutBrandUserDisplayName, MaterialButton aboutCheckUpdatesButton,
      TextView aboutDefaultSubtitle, ImageButton aboutGithubIcon,
      MaterialButton aboutSupportButton, ImageButton aboutTelegramIcon,
      TextView aboutUpdateStatus) {
    // The trailing 0 tells ViewDataBinding there are no observable fields to track, which is why
    // the implementation's onFieldChange never has work to do.
    super(bindingComponent, root, 0);
    this.aboutAppIcon = aboutAppIcon;
    this.aboutBrandDivider = aboutBrandDivider;
    this.aboutBrandLinks = aboutBrandLinks;
    this.aboutBrandName = aboutBrandName;
    this.aboutBrandPoweredBy = aboutBrandPoweredBy;
    this.aboutBrandRenewButton = aboutBrandRenewButton;
    this.aboutBrandTagline = aboutBrandTagline;
    this.aboutBrandUserDisplayName = aboutBrandUserDisplayName;
    this.aboutCheckUpdatesButton = aboutCheckUpdatesButton;
    this.aboutDefaultSubtitle = aboutDefaultSubtitle;
    this.aboutGithubIcon = aboutGithubIcon;
    this.aboutSupportButton = aboutSupportButton;
    this.aboutTelegramIcon = aboutTelegramIcon;
    this.aboutUpdateStatus = aboutUpdateStatus;
  }

  /**
   * Implementations must both store the value and schedule a rebind; storing alone would leave the
   * old text on screen.
   */
  public abstract void setCoreVersion(String coreVersion);

  /** Like {@link #setCoreVersion}, for the app's version name. */
  public abstract void setVersionName(String versionName);

  public String getVersionName() {
    return mVersionName;
  }

  public String getCoreVersion() {
    return mCoreVersion;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignAboutBinding>inflateInternal(inflater, R.layout.design_about, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignAboutBinding bind(@NonNull View view) {
    return (DesignAboutBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_about);
  }
}
