/*
 * Binds the dialog_age_key_helper layout: mapBindings finds its 9 slots by tag; the views with
 * ids become the typed fields, the others are held here. No view of the layout has an expression,
 * so a pass only takes and clears the dirty flags under the lock; setting a variable marks its bit.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogAgeKeyHelperBindingImpl extends DialogAgeKeyHelperBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;

    // full rebind 0x1
    public long mDirtyFlags = -1;

    public final ScrollView mboundView0;

    public DialogAgeKeyHelperBindingImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 9, sIncludes, sViewsWithIds));
    }

    private DialogAgeKeyHelperBindingImpl(View root, Object[] bindings) {
        super(null, root, (Button) bindings[8], (Button) bindings[4], (Button) bindings[3], (TextInputLayout) bindings[5], (TextInputEditText) bindings[6], (TextInputLayout) bindings[1], (TextInputEditText) bindings[2], (Button) bindings[7]);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.secretKeyLayout.setTag(null);
        this.secretKeyText.setTag(null);
        this.generateButton.setTag(null);
        this.derivePublicButton.setTag(null);
        this.publicKeyLayout.setTag(null);
        this.publicKeyText.setTag(null);
        this.useButton.setTag(null);
        this.cancelButton.setTag(null);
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
