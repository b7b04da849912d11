/*
 * The typed handles of the mode sheet: two cards with a label each; no view has an id.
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
import com.nemu.clashfest.clash.alpha.R;

public abstract class BottomSheetMainModeBinding extends ViewDataBinding {
  public BottomSheetMainModeBinding(DataBindingComponent _bindingComponent, View _root) {
    super(_bindingComponent, _root, 0);
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static BottomSheetMainModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<BottomSheetMainModeBinding>inflateInternal(inflater, R.layout.bottom_sheet_main_mode, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static BottomSheetMainModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
