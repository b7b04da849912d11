/*
 * The typed handles of one row of the sideload provider list: the app's icon, label and package
 * name and the radio button that shows the chosen provider.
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
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.nemu.clashfest.clash.alpha.R;

public abstract class AdapterSideloadProviderBinding extends ViewDataBinding {
  @NonNull
  public final View iconView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final TextView packageNameView;

  @NonNull
  public final MaterialRadioButton selectedView;

  public AdapterSideloadProviderBinding(DataBindingComponent _bindingComponent, View _root,
      View iconView,
      TextView labelView,
      TextView packageNameView,
      MaterialRadioButton selectedView) {
    super(_bindingComponent, _root, 0);
    this.iconView = iconView;
    this.labelView = labelView;
    this.packageNameView = packageNameView;
    this.selectedView = selectedView;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static AdapterSideloadProviderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<AdapterSideloadProviderBinding>inflateInternal(inflater, R.layout.adapter_sideload_provider, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static AdapterSideloadProviderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
