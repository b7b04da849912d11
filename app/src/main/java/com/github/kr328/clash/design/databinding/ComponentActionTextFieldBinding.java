/*
 * The typed handles of an action text field: an icon, a frame and two texts; no view has an id.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.nemu.clashfest.clash.alpha.R;

public abstract class ComponentActionTextFieldBinding extends ViewDataBinding {
  public ComponentActionTextFieldBinding(DataBindingComponent _bindingComponent, View _root) {
    super(_bindingComponent, _root, 0);
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static ComponentActionTextFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ComponentActionTextFieldBinding>inflateInternal(inflater, R.layout.component_action_text_field, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static ComponentActionTextFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
