/*
 * The typed handles of the effective rules screen layout: the header, the summary, the open-logcat
 * button, the search field and the rule list. The self variable is the screen's design; its
 * surface pads the screen for the system bars.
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
import androidx.recyclerview.widget.RecyclerView;
import com.github.kr328.clash.design.Design;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignEffectiveRulesBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnOpenLogcat;

  @NonNull
  public final TextView effectiveRulesSummary;

  @NonNull
  public final IncludeScreenHeaderBinding header;

  @NonNull
  public final RecyclerView ruleList;

  @NonNull
  public final TextInputEditText ruleSearch;

  @Bindable
  public Design mSelf;

  public DesignEffectiveRulesBinding(DataBindingComponent _bindingComponent, View _root,
      MaterialButton btnOpenLogcat,
      TextView effectiveRulesSummary,
      IncludeScreenHeaderBinding header,
      RecyclerView ruleList,
      TextInputEditText ruleSearch) {
    super(_bindingComponent, _root, 2);
    this.btnOpenLogcat = btnOpenLogcat;
    this.effectiveRulesSummary = effectiveRulesSummary;
    this.header = header;
    this.ruleList = ruleList;
    this.ruleSearch = ruleSearch;
  }

  /** Sets the layout variable {@code self} and schedules a rebind. */
  public abstract void setSelf(@Nullable Design self);

  @Nullable
  public Design getSelf() {
    return mSelf;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignEffectiveRulesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignEffectiveRulesBinding>inflateInternal(inflater, R.layout.design_effective_rules, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignEffectiveRulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DesignEffectiveRulesBinding bind(@NonNull View view) {
    return (DesignEffectiveRulesBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.design_effective_rules);
  }
}
