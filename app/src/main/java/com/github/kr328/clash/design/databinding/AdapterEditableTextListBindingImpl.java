/*
 * Binds the adapter_editable_text_list layout: mapBindings finds its 3 slots by tag; the views with
 * ids become the typed fields, the others are held here. No view of the layout has an expression,
 * so a pass only takes and clears the dirty flags under the lock; setting a variable marks its bit.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public final class AdapterEditableTextListBindingImpl extends AdapterEditableTextListBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;

    // full rebind 0x1
    public long mDirtyFlags = -1;

    public final RelativeLayout mboundView0;

    public AdapterEditableTextListBindingImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 3, sIncludes, sViewsWithIds));
    }

    private AdapterEditableTextListBindingImpl(View root, Object[] bindings) {
        super(null, root, (ImageView) bindings[2], (TextView) bindings[1]);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textView.setTag(null);
        this.deleteView.setTag(null);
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
