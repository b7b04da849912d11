/*
 * The typed handles of one row of an editable text list: the text and the button that removes it.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.nemu.clashfest.clash.alpha.R;

public abstract class AdapterEditableTextListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deleteView;

  @NonNull
  public final TextView textView;

  public AdapterEditableTextListBinding(DataBindingComponent _bindingComponent, View _root,
      ImageView deleteView,
      TextView textView) {
    super(_bindingComponent, _root, 0);
    this.deleteView = deleteView;
    this.textView = textView;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static AdapterEditableTextListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<AdapterEditableTextListBinding>inflateInternal(inflater, R.layout.adapter_editable_text_list, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static AdapterEditableTextListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
