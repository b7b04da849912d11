/*
 * The typed handles of a switch preference row: the icon frame and image, the title, the summary
 * and the switch.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.nemu.clashfest.clash.alpha.R;

public abstract class PreferenceSwitchBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final FrameLayout iconView;

  @NonNull
  public final TextView summaryView;

  @NonNull
  public final SwitchMaterial switchView;

  @NonNull
  public final TextView titleView;

  public PreferenceSwitchBinding(DataBindingComponent _bindingComponent, View _root,
      ImageView iconImage,
      FrameLayout iconView,
      TextView summaryView,
      SwitchMaterial switchView,
      TextView titleView) {
    super(_bindingComponent, _root, 0);
    this.iconImage = iconImage;
    this.iconView = iconView;
    this.summaryView = summaryView;
    this.switchView = switchView;
    this.titleView = titleView;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static PreferenceSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<PreferenceSwitchBinding>inflateInternal(inflater, R.layout.preference_switch, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static PreferenceSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static PreferenceSwitchBinding bind(@NonNull View view) {
    return (PreferenceSwitchBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.preference_switch);
  }
}
