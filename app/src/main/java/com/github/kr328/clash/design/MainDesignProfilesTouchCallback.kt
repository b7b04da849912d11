/*
 * Lets the user drag profile rows up or down and keeps the adapter's profile list in step with
 * each move. Long-press dragging is on only while the stored sort mode is Manual. Each onMove
 * moves one row within a fresh copy of the list and notifies the adapter, and clearView then sends
 * the whole resulting order on profileReorderRequests. Swiping is turned off, so dragging is the
 * only gesture this callback handles.
 */
package com.github.kr328.clash.design

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.model.ProfileSortMode

/**
 * Drag-to-reorder for the profile tab. Only enabled when the user has
 * picked "Manual" sort.
 */
internal class MainDesignProfilesTouchCallback(
    private val design: MainDesign,
) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(rv: RecyclerView, h: RecyclerView.ViewHolder): Int {
        // Swipe flags are 0, so rows can only be dragged vertically and onSwiped has nothing to
        // handle.
        val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(drag, 0)
    }

    override fun isLongPressDragEnabled(): Boolean =
        design.uiStore.profileSortMode == ProfileSortMode.Manual

    override fun onMove(
        rv: RecyclerView,
        vh: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        val adapter = design.tabProfileAdapter
        // A position is negative when the holder no longer maps to an adapter row; the check below
        // rejects that, out-of-range targets and a drop onto the same row.
        val from = vh.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (from < 0 || from >= adapter.profiles.size || to < 0 || to >= adapter.profiles.size || from == to) {
            return false
        }
        val items = adapter.profiles.toMutableList()
        // Removing and then inserting at `to` shifts the rows in between: moving index 0 to 2 in
        // [A,B,C] gives [B,C,A], which matches notifyItemMoved(0, 2).
        items.add(to, items.removeAt(from))
        adapter.profiles = items
        adapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun clearView(rv: RecyclerView, vh: RecyclerView.ViewHolder) {
        super.clearView(rv, vh)
        // Persist the new ordering once drag completes.
        design.profileReorderRequests.trySend(design.tabProfileAdapter.profiles.toList())
    }
}
