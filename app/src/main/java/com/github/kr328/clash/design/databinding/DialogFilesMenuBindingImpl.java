/*
 * Binds the dialog_files_menu layout: mapBindings finds its 1 slot by tag; the views with
 * ids become the typed fields, the others are held here. No view of the layout has an expression,
 * so a pass only takes and clears the dirty flags under the lock; setting a variable marks its bit.
 */
package com.github.kr328.clash.design.databinding;

import android.app.Dialog;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.model.File;

public final class DialogFilesMenuBindingImpl extends DialogFilesMenuBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;

    // 0x1: configurationEditable, 0x2: currentInBase, 0x4: file, 0x8: master, 0x10: self, full rebind 0x20
    public long mDirtyFlags = -1;

    public final LinearLayout mboundView0;

    public DialogFilesMenuBindingImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 1, sIncludes, sViewsWithIds));
    }

    private DialogFilesMenuBindingImpl(View root, Object[] bindings) {
        super(null, root);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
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
        notifyPropertyChanged(5);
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
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
