/*
 * The typed handle of a preference screen's tips card: the tips text.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.nemu.clashfest.clash.alpha.R;

public abstract class PreferenceTipsBinding extends ViewDataBinding {
  @NonNull
  public final TextView tips;

  public PreferenceTipsBinding(DataBindingComponent _bindingComponent, View _root,
      TextView tips) {
    super(_bindingComponent, _root, 0);
    this.tips = tips;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static PreferenceTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<PreferenceTipsBinding>inflateInternal(inflater, R.layout.preference_tips, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static PreferenceTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static PreferenceTipsBinding bind(@NonNull View view) {
    return (PreferenceTipsBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.preference_tips);
  }
}
