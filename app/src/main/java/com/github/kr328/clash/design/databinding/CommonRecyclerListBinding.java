/*
 * The typed handle of the shared list layout: its root is the list itself. The insets variable
 * is the part of the system bars the list pads itself for (the screen that includes it pads the
 * other edges).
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
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.view.AppRecyclerView;
import com.nemu.clashfest.clash.alpha.R;

public abstract class CommonRecyclerListBinding extends ViewDataBinding {
  @NonNull
  public final AppRecyclerView recyclerList;

  @Bindable
  public Insets mInsets;

  public CommonRecyclerListBinding(DataBindingComponent _bindingComponent, View _root,
      AppRecyclerView recyclerList) {
    super(_bindingComponent, _root, 0);
    this.recyclerList = recyclerList;
  }

  /** Sets the layout variable {@code insets} and schedules a rebind. */
  public abstract void setInsets(@Nullable Insets insets);

  @Nullable
  public Insets getInsets() {
    return mInsets;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static CommonRecyclerListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<CommonRecyclerListBinding>inflateInternal(inflater, R.layout.common_recycler_list, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static CommonRecyclerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
