/*
 * The typed handle of the file menu sheet. Its variables are the files screen (master), the
 * sheet (self), the file the menu is for and the two flags the files screen passes on; the views
 * are its four actions (rename, delete, import, export).
 */
package com.github.kr328.clash.design.databinding;

import android.app.Dialog;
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
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.model.File;
import com.nemu.clashfest.clash.alpha.R;

public abstract class DialogFilesMenuBinding extends ViewDataBinding {
  @NonNull
  public final TextView filesMenuDelete;

  @NonNull
  public final TextView filesMenuExport;

  @NonNull
  public final TextView filesMenuImport;

  @NonNull
  public final TextView filesMenuRename;

  @Bindable
  public boolean mConfigurationEditable;

  @Bindable
  public boolean mCurrentInBase;

  @Bindable
  public File mFile;

  @Bindable
  public Design mMaster;

  @Bindable
  public Dialog mSelf;

  public DialogFilesMenuBinding(DataBindingComponent _bindingComponent, View _root,
      TextView filesMenuDelete, TextView filesMenuExport, TextView filesMenuImport, TextView filesMenuRename) {
    super(_bindingComponent, _root, 0);
    this.filesMenuDelete = filesMenuDelete;
    this.filesMenuExport = filesMenuExport;
    this.filesMenuImport = filesMenuImport;
    this.filesMenuRename = filesMenuRename;
  }

  /** Sets the layout variable {@code configurationEditable} and schedules a rebind. */
  public abstract void setConfigurationEditable(boolean configurationEditable);

  public boolean getConfigurationEditable() {
    return mConfigurationEditable;
  }

  /** Sets the layout variable {@code currentInBase} and schedules a rebind. */
  public abstract void setCurrentInBase(boolean currentInBase);

  public boolean getCurrentInBase() {
    return mCurrentInBase;
  }

  /** Sets the layout variable {@code file} and schedules a rebind. */
  public abstract void setFile(@Nullable File file);

  @Nullable
  public File getFile() {
    return mFile;
  }

  /** Sets the layout variable {@code master} and schedules a rebind. */
  public abstract void setMaster(@Nullable Design master);

  @Nullable
  public Design getMaster() {
    return mMaster;
  }

  /** Sets the layout variable {@code self} and schedules a rebind. */
  public abstract void setSelf(@Nullable Dialog self);

  @Nullable
  public Dialog getSelf() {
    return mSelf;
  }

  /** Inflates the layout under {@code root}; attaches it when {@code attachToRoot}. */
  @NonNull
  public static DialogFilesMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<DialogFilesMenuBinding>inflateInternal(inflater, R.layout.dialog_files_menu, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /** Inflates the layout on its own. */
  @NonNull
  public static DialogFilesMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
}
