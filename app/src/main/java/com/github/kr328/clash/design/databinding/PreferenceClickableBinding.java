/*
 * The typed handles of a clickable preference row: the icon frame and image, the title and the
 * summary.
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
import com.nemu.clashfest.clash.alpha.R;

public abstract class PreferenceClickableBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final FrameLayout iconView;

  @NonNull
  public final TextView summaryView;

  @NonNull
  public final TextView titleView;

  public PreferenceClickableBinding(DataBindingComponent _bindingComponent, View _root,
      ImageView iconImage,
      FrameLayout iconView,
      TextView summaryView,
      TextView titleView) {
    super(_bindingComponent, _root, 0);
    this.iconImage = iconImage;
    this.iconView = iconView;
    this.summaryView = summaryView;
    this.titleView = titleView;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static PreferenceClickableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<PreferenceClickableBinding>inflateInternal(inflater, R.layout.preference_clickable, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static PreferenceClickableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static PreferenceClickableBinding bind(@NonNull View view) {
    return (PreferenceClickableBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.preference_clickable);
  }
}
