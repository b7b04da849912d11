/*
 * The typed handles of the rule providers screen layout: the header, the update-all button and the
 * container the provider rows go into. The self variable is the screen's design; its surface pads
 * the screen for the system bars.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.github.kr328.clash.design.Design;
import com.google.android.material.button.MaterialButton;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignRuleSnippetBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnUpdateAllRuleSets;

  @NonNull
  public final IncludeScreenHeaderBinding header;

  @NonNull
  public final LinearLayout providerItemsContainer;

  @Bindable
  public Design mSelf;

  public DesignRuleSnippetBinding(DataBindingComponent _bindingComponent, View _root,
      MaterialButton btnUpdateAllRuleSets,
      IncludeScreenHeaderBinding header,
      LinearLayout providerItemsContainer) {
    super(_bindingComponent, _root, 2);
    this.btnUpdateAllRuleSets = btnUpdateAllRuleSets;
    this.header = header;
    this.providerItemsContainer = providerItemsContainer;
  }

  /** Sets the layout variable {@code self} and schedules a rebind. */
  public abstract void setSelf(@Nullable Design self);

  @Nullable
  public Design getSelf() {
    return mSelf;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignRuleSnippetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignRuleSnippetBinding>inflateInternal(inflater, R.layout.design_rule_snippet, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignRuleSnippetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignRuleSnippetBinding bind(@NonNull View view) {
    return (DesignRuleSnippetBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_rule_snippet);
  }
}
