/*
 * The typed handles of the config script screen: its title, the enabled switch, the script field,
 * the status line and the Save, Test and Insert template buttons.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DesignConfigScriptBinding extends ViewDataBinding {
  @NonNull
  public final MaterialSwitch enabledSwitch;

  @NonNull
  public final Button insertTemplateButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView screenTitle;

  @NonNull
  public final TextInputEditText scriptText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button testButton;

  public DesignConfigScriptBinding(DataBindingComponent _bindingComponent, View _root,
      MaterialSwitch enabledSwitch, Button insertTemplateButton, Button saveButton,
      TextView screenTitle, TextInputEditText scriptText, TextView statusText, Button testButton) {
    super(_bindingComponent, _root, 0);
    this.enabledSwitch = enabledSwitch;
    this.insertTemplateButton = insertTemplateButton;
    this.saveButton = saveButton;
    this.screenTitle = screenTitle;
    this.scriptText = scriptText;
    this.statusText = statusText;
    this.testButton = testButton;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignConfigScriptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignConfigScriptBinding>inflateInternal(inflater, R.layout.design_config_script, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignConfigScriptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
