/*
 * The typed handles of the fetch status dialog: the progress bar and the status text.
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
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DialogFetchStatusBinding extends ViewDataBinding {
  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final TextView statusText;

  public DialogFetchStatusBinding(DataBindingComponent _bindingComponent, View _root,
      LinearProgressIndicator progressIndicator,
      TextView statusText) {
    super(_bindingComponent, _root, 0);
    this.progressIndicator = progressIndicator;
    this.statusText = statusText;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DialogFetchStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DialogFetchStatusBinding>inflateInternal(inflater, R.layout.dialog_fetch_status, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DialogFetchStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
