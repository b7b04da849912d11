/*
 * The typed handles of the theme settings screen layout: the theme mode, text scale, font weight and
 * home background toggle groups, the colour switches, the palette grid and the reset button. The
 * surface variable pads the screen for the system bars.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignThemeSettingsBinding extends ViewDataBinding {
  @NonNull
  public final SwitchMaterial dynamicColorSwitch;

  @NonNull
  public final MaterialButtonToggleGroup fontWeightGroup;

  @NonNull
  public final IncludeScreenHeaderBinding header;

  @NonNull
  public final MaterialButtonToggleGroup homeBackgroundGroup;

  @NonNull
  public final MaterialButton resetThemeButton;

  @NonNull
  public final ObservableScrollView scrollRoot;

  @NonNull
  public final MaterialButtonToggleGroup textScaleGroup;

  @NonNull
  public final MaterialButtonToggleGroup themeModeGroup;

  @NonNull
  public final GridLayout themePaletteGrid;

  @NonNull
  public final SwitchMaterial trueBlackSwitch;

  @Bindable
  public Surface mSurface;

  public DesignThemeSettingsBinding(DataBindingComponent _bindingComponent, View _root,
      SwitchMaterial dynamicColorSwitch,
      MaterialButtonToggleGroup fontWeightGroup,
      IncludeScreenHeaderBinding header,
      MaterialButtonToggleGroup homeBackgroundGroup,
      MaterialButton resetThemeButton,
      ObservableScrollView scrollRoot,
      MaterialButtonToggleGroup textScaleGroup,
      MaterialButtonToggleGroup themeModeGroup,
      GridLayout themePaletteGrid,
      SwitchMaterial trueBlackSwitch) {
    super(_bindingComponent, _root, 2);
    this.dynamicColorSwitch = dynamicColorSwitch;
    this.fontWeightGroup = fontWeightGroup;
    this.header = header;
    this.homeBackgroundGroup = homeBackgroundGroup;
    this.resetThemeButton = resetThemeButton;
    this.scrollRoot = scrollRoot;
    this.textScaleGroup = textScaleGroup;
    this.themeModeGroup = themeModeGroup;
    this.themePaletteGrid = themePaletteGrid;
    this.trueBlackSwitch = trueBlackSwitch;
  }

  /** Sets the layout variable {@code surface} and schedules a rebind. */
  public abstract void setSurface(@Nullable Surface surface);

  @Nullable
  public Surface getSurface() {
    return mSurface;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignThemeSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignThemeSettingsBinding>inflateInternal(inflater, R.layout.design_theme_settings, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignThemeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignThemeSettingsBinding bind(@NonNull View view) {
    return (DesignThemeSettingsBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_theme_settings);
  }
}
