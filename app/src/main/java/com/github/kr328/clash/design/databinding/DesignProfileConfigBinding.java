/*
 * The typed handles of the profile configuration screen layout: the title, the scroll view with
 * the configuration text and the view shown when there is no configuration. The variables are the
 * screen's design (its surface pads the screen, its requests carry the copy and export taps) and
 * whether the configuration is empty.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.github.kr328.clash.design.ProfileConfigDesign;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignProfileConfigBinding extends ViewDataBinding {
  @NonNull
  public final ScrollView configScroll;

  @NonNull
  public final TextView configText;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView screenTitle;

  @Bindable
  public boolean mEmpty;

  @Bindable
  public ProfileConfigDesign mSelf;

  public DesignProfileConfigBinding(DataBindingComponent _bindingComponent, View _root,
      ScrollView configScroll,
      TextView configText,
      TextView emptyView,
      TextView screenTitle) {
    super(_bindingComponent, _root, 1);
    this.configScroll = configScroll;
    this.configText = configText;
    this.emptyView = emptyView;
    this.screenTitle = screenTitle;
  }

  /** Sets the layout variable {@code empty}: shows the empty view instead of the text. */
  public abstract void setEmpty(boolean empty);

  public boolean getEmpty() {
    return mEmpty;
  }

  /** Sets the layout variable {@code self} and schedules a rebind. */
  public abstract void setSelf(@Nullable ProfileConfigDesign self);

  @Nullable
  public ProfileConfigDesign getSelf() {
    return mSelf;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignProfileConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignProfileConfigBinding>inflateInternal(inflater, R.layout.design_profile_config, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignProfileConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
