/*
 * The typed handle of the files screen. Its variables say whether the shown folder is the
 * profile's base folder and whether the configuration may be edited.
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

public abstract class DesignFilesBinding extends ViewDataBinding {
  @Bindable
  public boolean mConfigurationEditable;

  @Bindable
  public boolean mCurrentInBaseDir;

  public DesignFilesBinding(DataBindingComponent _bindingComponent, View _root) {
    super(_bindingComponent, _root, 0);
  }

  /** Sets the layout variable {@code configurationEditable} and schedules a rebind. */
  public abstract void setConfigurationEditable(boolean configurationEditable);

  public boolean getConfigurationEditable() {
    return mConfigurationEditable;
  }

  /** Sets the layout variable {@code currentInBaseDir} and schedules a rebind. */
  public abstract void setCurrentInBaseDir(boolean currentInBaseDir);

  public boolean getCurrentInBaseDir() {
    return mCurrentInBaseDir;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DesignFilesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DesignFilesBinding>inflateInternal(inflater, R.layout.design_files, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DesignFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
