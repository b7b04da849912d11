/*
 * The typed handles of the dialog that edits one key/value entry: the key and value fields.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DialogEditableMapTextFieldBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText keyField;

  @NonNull
  public final TextInputEditText valueField;

  public DialogEditableMapTextFieldBinding(DataBindingComponent _bindingComponent, View _root,
      TextInputEditText keyField,
      TextInputEditText valueField) {
    super(_bindingComponent, _root, 0);
    this.keyField = keyField;
    this.valueField = valueField;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DialogEditableMapTextFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DialogEditableMapTextFieldBinding>inflateInternal(inflater, R.layout.dialog_editable_map_text_field, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DialogEditableMapTextFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Binds a view inflated from the layout. */
  public static DialogEditableMapTextFieldBinding bind(@NonNull View view) {
    return (DialogEditableMapTextFieldBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_editable_map_text_field);
  }
}
