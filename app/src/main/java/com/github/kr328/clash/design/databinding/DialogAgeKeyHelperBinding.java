/*
 * The typed handles of the age key helper dialog: the secret and public key fields and the
 * generate, derive, use and cancel buttons.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nemu.clashfest.clash.alpha.R;

/**
 * The eight fields are filled once by the constructor from the view slots that
 * DialogAgeKeyHelperBindingImpl finds, and stay final for the life of the binding.
 */
public abstract class DialogAgeKeyHelperBinding extends ViewDataBinding {
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button derivePublicButton;

  @NonNull
  public final Button generateButton;

  /**
   * The TextInputLayout that wraps publicKeyText; the key itself is read from and written to
   * publicKeyText, the same way as secretKeyLayout and secretKeyText.
   */
  @NonNull
  public final TextInputLayout publicKeyLayout;

  @NonNull
  public final TextInputEditText publicKeyText;

  @NonNull
  public final TextInputLayout secretKeyLayout;

  @NonNull
  public final TextInputEditText secretKeyText;

  @NonNull
  public final Button useButton;

  /**
   * The parameters are in field-name order, not layout order: the Impl passes slot 8 as
   * cancelButton and slot 1 as secretKeyLayout, so a new view has to be added in both places in
   * matching positions.
   */
  public DialogAgeKeyHelperBinding(DataBindingComponent _bindingComponent, View _root,
      Button cancelButton,
      Button derivePublicButton,
      Button generateButton,
      TextInputLayout publicKeyLayout,
      TextInputEditText publicKeyText,
      TextInputLayout secretKeyLayout,
      TextInputEditText secretKeyText,
      Button useButton) {
    // The 0 tells ViewDataBinding there are no observable fields to watch, which is why the Impl's
    // onFieldChange can always return false.
    super(_bindingComponent, _root, 0);
    this.cancelButton = cancelButton;
    this.derivePublicButton = derivePublicButton;
    this.generateButton = generateButton;
    this.publicKeyLayout = publicKeyLayout;
    this.publicKeyText = publicKeyText;
    this.secretKeyLayout = secretKeyLayout;
    this.secretKeyText = secretKeyText;
    this.useButton = useButton;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DialogAgeKeyHelperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is whatever DataBindingUtil last had set, possibly null; this layout
    // has no binding adapters that would need it.
    return ViewDataBinding.<DialogAgeKeyHelperBinding>inflateInternal(inflater, R.layout.dialog_age_key_helper, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DialogAgeKeyHelperBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null root and no attach, the caller must add the returned root view itself, for
    // example as a dialog's content view.
    return inflate(inflater, null, false);
  }
}
