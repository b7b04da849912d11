/*
 * The typed handles of the routing hub layout: the header, the scroll root and the rules, proxy
 * chain and per-app cards. The self variable is the screen's design; its surface pads the screen
 * for the system bars.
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
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.google.android.material.card.MaterialCardView;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignRoutingHubBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardPerApp;

  @NonNull
  public final MaterialCardView cardProxyChain;

  @NonNull
  public final MaterialCardView cardRules;

  @NonNull
  public final IncludeScreenHeaderBinding header;

  @NonNull
  public final ObservableScrollView scrollRoot;

  @Bindable
  public Design mSelf;

  public DesignRoutingHubBinding(DataBindingComponent _bindingComponent, View _root,
      MaterialCardView cardPerApp,
      MaterialCardView cardProxyChain,
      MaterialCardView cardRules,
      IncludeScreenHeaderBinding header,
      ObservableScrollView scrollRoot) {
    super(_bindingComponent, _root, 2);
    this.cardPerApp = cardPerApp;
    this.cardProxyChain = cardProxyChain;
    this.cardRules = cardRules;
    this.header = header;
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
  public static DesignRoutingHubBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignRoutingHubBinding>inflateInternal(inflater, R.layout.design_routing_hub, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignRoutingHubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignRoutingHubBinding bind(@NonNull View view) {
    return (DesignRoutingHubBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_routing_hub);
  }
}
