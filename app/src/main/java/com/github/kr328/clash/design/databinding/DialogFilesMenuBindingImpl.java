/*
 * Binds the dialog_files_menu layout: mapBindings finds the root by tag and the four actions by id.
 * A pass shows rename and delete except for the profile's own config.yaml, import for files (the
 * config only when it is editable) and export for files; a tap asks the files screen (master) for
 * the action on the file and closes the sheet (self). Setting a variable marks its bit.
 */
package com.github.kr328.clash.design.databinding;

import android.app.Dialog;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.FilesDesign;
import com.github.kr328.clash.design.model.File;

public final class DialogFilesMenuBindingImpl extends DialogFilesMenuBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 4 are the rename, delete, import and export views, found by id; slot 0 is the
     * root, found by tag.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.files_menu_rename, 1);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.files_menu_delete, 2);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.files_menu_import, 3);
        sViewsWithIds.put(com.nemu.clashfest.clash.alpha.R.id.files_menu_export, 4);
    }

    // 0x1: configurationEditable, 0x2: currentInBase, 0x4: file, 0x8: master, 0x10: self, full rebind 0x20
    public long mDirtyFlags = -1;

    public final LinearLayout mboundView0;

    public DialogFilesMenuBindingImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 5, sIncludes, sViewsWithIds));
    }

    private DialogFilesMenuBindingImpl(View root, Object[] bindings) {
        // The arguments follow the abstract constructor's alphabetical order (delete, export,
        // import, rename), so the slot numbers 2, 4, 3, 1 must stay in step with the ids above.
        super(null, root, (TextView) bindings[2], (TextView) bindings[4], (TextView) bindings[3],
            (TextView) bindings[1]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x20 sits above the five variable bits 0x1 to 0x10, so a full rebind never collides
            // with a variable's bit.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void setConfigurationEditable(boolean configurationEditable) {
        this.mConfigurationEditable = configurationEditable;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // 5 is the id that setVariable also checks for this variable; the other setters use 7, 11,
        // 15 and 28 the same way.
        notifyPropertyChanged(5);
        // executeBindings reads all five variables on every pass, so the bit only marks that a
        // pass is due.
        super.requestRebind();
    }

    @Override
    public final void setCurrentInBase(boolean currentInBase) {
        this.mCurrentInBase = currentInBase;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public final void setFile(@Nullable File file) {
        this.mFile = file;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public final void setMaster(@Nullable Design master) {
        this.mMaster = master;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final void setSelf(@Nullable Dialog self) {
        this.mSelf = self;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 5) {
            // A null value fails with a NullPointerException when it is unboxed; the same holds
            // for currentInBase at 854.
            setConfigurationEditable((Boolean) variable);
            return true;
        }
        if (variableId == 7) {
            setCurrentInBase((Boolean) variable);
            return true;
        }
        if (variableId == 11) {
            setFile((File) variable);
            return true;
        }
        if (variableId == 15) {
            setMaster((Design) variable);
            return true;
        }
        if (variableId == 28) {
            setSelf((Dialog) variable);
            return true;
        }
        // Any other id returns false, so the caller knows this layout has no such variable.
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // The flags are cleared before the variables are read, so a setter that runs during
            // the pass sets its bit again and schedules another pass.
            mDirtyFlags = 0;
        }
        // Kept in a local so each listener acts on the file of this pass, even if setFile changes
        // it before the tap.
        final File file = mFile;
        final boolean isFile = file != null && !file.isDirectory();
        // Example: config.yaml with currentInBase true and configurationEditable false shows only
        // export; a file with the same name and currentInBase false shows all four actions.
        final boolean isConfig = mCurrentInBase && file != null && "config.yaml".equals(file.getName());
        // A null file hides all four actions; a directory shows only rename and delete, since
        // import and export need isFile.
        filesMenuRename.setVisibility(file != null && !isConfig ? View.VISIBLE : View.GONE);
        filesMenuDelete.setVisibility(file != null && !isConfig ? View.VISIBLE : View.GONE);
        filesMenuImport.setVisibility(isFile && (!isConfig || mConfigurationEditable) ? View.VISIBLE : View.GONE);
        filesMenuExport.setVisibility(isFile ? View.VISIBLE : View.GONE);
        // The listeners are set on every pass, hidden views included, and each calls request with
        // the captured file.
        filesMenuRename.setOnClickListener(v -> request(new FilesDesign.Request.RenameFile(file)));
        filesMenuDelete.setOnClickListener(v -> request(new FilesDesign.Request.DeleteFile(file)));
        filesMenuImport.setOnClickListener(v -> request(new FilesDesign.Request.ImportFile(file)));
        filesMenuExport.setOnClickListener(v -> request(new FilesDesign.Request.ExportFile(file)));
    }

    /** Hands [request] to the files screen and closes the sheet. */
    @SuppressWarnings("unchecked")
    private void request(FilesDesign.Request request) {
        // With no master the request is dropped but the sheet still closes; with no self the sheet
        // stays open after the request.
        if (mMaster != null) mMaster.clicked(request);
        if (mSelf != null) mSelf.dismiss();
    }
}
