/*
 * Binds the design_config_script layout: mapBindings finds its 9 slots by tag; the views with
 * ids become the typed fields, the others are held here. No view of the layout has an expression,
 * so a pass only takes and clears the dirty flags under the lock; setting a variable marks its bit.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

public final class DesignConfigScriptBindingImpl extends DesignConfigScriptBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;

    // full rebind 0x1
    public long mDirtyFlags = -1;

    public final CoordinatorLayout mboundView0;
    public final LinearLayout mboundView1;

    public DesignConfigScriptBindingImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 9, sIncludes, sViewsWithIds));
    }

    private DesignConfigScriptBindingImpl(View root, Object[] bindings) {
        super(null, root, (MaterialSwitch) bindings[3], (Button) bindings[8], (Button) bindings[6],
            (TextView) bindings[2], (TextInputEditText) bindings[4], (TextView) bindings[5], (Button) bindings[7]);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.screenTitle.setTag(null);
        this.enabledSwitch.setTag(null);
        this.scriptText.setTag(null);
        this.statusText.setTag(null);
        this.saveButton.setTag(null);
        this.testButton.setTag(null);
        this.insertTemplateButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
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
