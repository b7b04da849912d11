/*
 * The typed handle of the screen header layout that settings and list screens include: its root is
 * the title text view.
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

public abstract class IncludeScreenHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView screenTitle;

  public IncludeScreenHeaderBinding(DataBindingComponent _bindingComponent, View _root,
      TextView screenTitle) {
    super(_bindingComponent, _root, 0);
    this.screenTitle = screenTitle;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static IncludeScreenHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<IncludeScreenHeaderBinding>inflateInternal(inflater, R.layout.include_screen_header, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static IncludeScreenHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static IncludeScreenHeaderBinding bind(@NonNull View view) {
    return (IncludeScreenHeaderBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.include_screen_header);
  }
}
