/*
 * The typed handles of the rule providers editor: the YAML text and the save button under the
 * toolbar.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignRuleProvidersEditorBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final TextInputEditText yamlText;

  public DesignRuleProvidersEditorBinding(DataBindingComponent _bindingComponent, View _root,
      MaterialButton saveButton,
      TextInputEditText yamlText) {
    super(_bindingComponent, _root, 0);
    this.saveButton = saveButton;
    this.yamlText = yamlText;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignRuleProvidersEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignRuleProvidersEditorBinding>inflateInternal(inflater, R.layout.design_rule_providers_editor, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignRuleProvidersEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
