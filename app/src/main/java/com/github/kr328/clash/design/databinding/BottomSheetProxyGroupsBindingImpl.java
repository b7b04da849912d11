/*
 * Gives the proxy groups bottom sheet a binding that has no variables. It keeps a dirty flag so
 * the framework can ask whether a rebind is pending, but a binding pass only clears that flag and
 * never writes to a view. The views come in through the constructor and are passed straight to the
 * parent, which exposes them as fields. The static table maps each layout id to a slot from 1 to
 * 21.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.view.SegmentFlowRow;
import com.google.android.material.button.MaterialButton;
import com.nemu.clashfest.clash.alpha.R;

public final class BottomSheetProxyGroupsBindingImpl extends BottomSheetProxyGroupsBinding  {

    /**
     * Slots run from 1 to 21; slot 0 does not appear in this table.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.proxy_sheet_sub_pill, 1);
        sViewsWithIds.put(R.id.proxy_sheet_sub_name, 2);
        sViewsWithIds.put(R.id.proxy_sheet_sub_expiry, 3);
        sViewsWithIds.put(R.id.proxy_sheet_sub_status_dot, 4);
        sViewsWithIds.put(R.id.proxy_sheet_sub_status, 5);
        sViewsWithIds.put(R.id.proxy_sheet_group_scroll, 6);
        sViewsWithIds.put(R.id.proxy_sheet_group_segments, 7);
        sViewsWithIds.put(R.id.proxy_sheet_search, 8);
        sViewsWithIds.put(R.id.proxy_sheet_search_clear, 9);
        sViewsWithIds.put(R.id.proxy_sheet_sort_button, 10);
        sViewsWithIds.put(R.id.proxy_sheet_filter_button, 11);
        sViewsWithIds.put(R.id.proxy_sheet_layout_button, 12);
        sViewsWithIds.put(R.id.proxy_sheet_ping_slot, 13);
        sViewsWithIds.put(R.id.proxy_sheet_ping_button, 14);
        sViewsWithIds.put(R.id.proxy_sheet_ping_progress, 15);
        sViewsWithIds.put(R.id.proxy_sheet_tested_dot, 16);
        sViewsWithIds.put(R.id.proxy_sheet_tested_text, 17);
        sViewsWithIds.put(R.id.proxy_sheet_nodes_list, 18);
        sViewsWithIds.put(R.id.proxy_sheet_empty, 19);
        sViewsWithIds.put(R.id.proxy_sheet_title, 20);
        sViewsWithIds.put(R.id.bottom_sheet_back_button, 21);
    }

    @Override
    public final void executeBindings() {
        // With no variables to push into views, a binding pass only resets the flag, so
        // hasPendingBindings then reports false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this class uses. Any non-zero value therefore means a pass
                // is pending until executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are tracked.
        return false;
    }

    /**
     * Forwards every view to the parent in the same positional order. It neither looks up views by
     * id nor sets the dirty flag.
     */
    public BottomSheetProxyGroupsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root,
            TextView proxySheetEmpty, MaterialButton proxySheetFilterButton,
            HorizontalScrollView proxySheetGroupScroll, SegmentFlowRow proxySheetGroupSegments,
            MaterialButton proxySheetLayoutButton, RecyclerView proxySheetNodesList,
            MaterialButton proxySheetPingButton, ProgressBar proxySheetPingProgress,
            FrameLayout proxySheetPingSlot, EditText proxySheetSearch, ImageView proxySheetSearchClear,
            MaterialButton proxySheetSortButton, TextView proxySheetSubExpiry, TextView proxySheetSubName,
            LinearLayout proxySheetSubPill, TextView proxySheetSubStatus, View proxySheetSubStatusDot,
            View proxySheetTestedDot, TextView proxySheetTestedText, TextView proxySheetTitle,
            View bottomSheetBackButton) {
        super(bindingComponent, root, proxySheetEmpty, proxySheetFilterButton, proxySheetGroupScroll,
                proxySheetGroupSegments, proxySheetLayoutButton, proxySheetNodesList, proxySheetPingButton,
                proxySheetPingProgress, proxySheetPingSlot, proxySheetSearch, proxySheetSearchClear,
                proxySheetSortButton, proxySheetSubExpiry, proxySheetSubName, proxySheetSubPill,
                proxySheetSubStatus, proxySheetSubStatusDot, proxySheetTestedDot, proxySheetTestedText,
                proxySheetTitle, bottomSheetBackButton);
    }
    // dirty flag
    public  long mDirtyFlags;

    public BottomSheetProxyGroupsBindingImpl(@NonNull View root) {
        this(root, mapBindings(null, root, 22, null, sViewsWithIds));
    }

    // Arguments follow the constructor's parameter order (field names), not slot order.
    private BottomSheetProxyGroupsBindingImpl(View root, Object[] bindings) {
        this(null, root, (TextView) bindings[19], (MaterialButton) bindings[11],
                (HorizontalScrollView) bindings[6], (SegmentFlowRow) bindings[7], (MaterialButton) bindings[12],
                (RecyclerView) bindings[18], (MaterialButton) bindings[14], (ProgressBar) bindings[15],
                (FrameLayout) bindings[13], (EditText) bindings[8], (ImageView) bindings[9],
                (MaterialButton) bindings[10], (TextView) bindings[3], (TextView) bindings[2],
                (LinearLayout) bindings[1], (TextView) bindings[5], (View) bindings[4], (View) bindings[16],
                (TextView) bindings[17], (TextView) bindings[20], (View) bindings[21]);
        this.mDirtyFlags = -1L;
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }
}
