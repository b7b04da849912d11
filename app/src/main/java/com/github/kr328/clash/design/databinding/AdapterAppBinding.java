/*
 * The typed handles of one row of the access-control app list: the app's icon, label and package
 * name and the check box that shows whether the app is selected. The variables are the app and
 * whether it is selected.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.github.kr328.clash.design.model.AppInfo;
import com.nemu.clashfest.clash.alpha.R;

public abstract class AdapterAppBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final TextView packageNameView;

  @NonNull
  public final CheckBox selectedView;

  @Bindable
  public AppInfo mApp;

  @Bindable
  public boolean mSelected;

  public AdapterAppBinding(DataBindingComponent _bindingComponent, View _root,
      ImageView iconView,
      TextView labelView,
      TextView packageNameView,
      CheckBox selectedView) {
    super(_bindingComponent, _root, 0);
    this.iconView = iconView;
    this.labelView = labelView;
    this.packageNameView = packageNameView;
    this.selectedView = selectedView;
  }

  /** Sets the layout variable {@code app}, the app the row shows. */
  public abstract void setApp(@Nullable AppInfo app);

  @Nullable
  public AppInfo getApp() {
    return mApp;
  }

  /** Sets the layout variable {@code selected}: checks the row's box. */
  public abstract void setSelected(boolean selected);

  public boolean getSelected() {
    return mSelected;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static AdapterAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<AdapterAppBinding>inflateInternal(inflater, R.layout.adapter_app, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
