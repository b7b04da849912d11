/*
 * The typed handles of an action label: its icon, title and subtitle.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.nemu.clashfest.clash.alpha.R;

/**
 * Abstract base that keeps final references to three views of the inflated component_action_label
 * layout. The generated Impl finds those views and passes them to the constructor, and the static
 * inflate methods are how callers get an instance.
 */
public abstract class ComponentActionLabelBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, so image-specific calls need a cast.
   */
  @NonNull
  public final View iconView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  /**
   * The arguments run icon, subtitle, title, while the Impl takes them from slots 1, 3 and 2, so
   * any reordering here must be matched there.
   */
  public ComponentActionLabelBinding(DataBindingComponent _bindingComponent, View _root,
      View iconView,
      TextView subtitleView,
      TextView titleView) {
    // The 0 tells the base class that this binding watches no observable fields.
    super(_bindingComponent, _root, 0);
    this.iconView = iconView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static ComponentActionLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ComponentActionLabelBinding>inflateInternal(inflater, R.layout.component_action_label, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static ComponentActionLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
