/*
 * The typed handles of the text field dialog: the input layout and its text field.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DialogTextFieldBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText textField;

  @NonNull
  public final TextInputLayout textLayout;

  public DialogTextFieldBinding(DataBindingComponent _bindingComponent, View _root,
      TextInputEditText textField,
      TextInputLayout textLayout) {
    super(_bindingComponent, _root, 0);
    this.textField = textField;
    this.textLayout = textLayout;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DialogTextFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DialogTextFieldBinding>inflateInternal(inflater, R.layout.dialog_text_field, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DialogTextFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
