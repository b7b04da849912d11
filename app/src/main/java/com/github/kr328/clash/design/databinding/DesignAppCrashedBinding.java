/*
 * The typed handles of the crash report screen layout: the top bar, the log text and the scroll
 * root. The self variable is the screen's design; its surface pads the screen for the system bars.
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
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignAppCrashedBinding extends ViewDataBinding {
  @NonNull
  public final ActivityBarLayout activityBarLayout;

  @NonNull
  public final TextView logsView;

  @NonNull
  public final ObservableScrollView scrollRoot;

  @Bindable
  public Design mSelf;

  public DesignAppCrashedBinding(DataBindingComponent _bindingComponent, View _root,
      ActivityBarLayout activityBarLayout,
      TextView logsView,
      ObservableScrollView scrollRoot) {
    super(_bindingComponent, _root, 1);
    this.activityBarLayout = activityBarLayout;
    this.logsView = logsView;
    this.scrollRoot = scrollRoot;
  }

  /** Sets the layout variable {@code self} and schedules a rebind. */
  public abstract void setSelf(@Nullable Design self);

  @Nullable
  public Design getSelf() {
    return mSelf;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignAppCrashedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignAppCrashedBinding>inflateInternal(inflater, R.layout.design_app_crashed, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignAppCrashedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignAppCrashedBinding bind(@NonNull View view) {
    return (DesignAppCrashedBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_app_crashed);
  }
}
