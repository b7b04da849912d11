/*
 * One ItemTouchHelper callback serves two lists, switched by classId. With 0, owner is a
 * MainDesign, and rows of tabProfileAdapter can be dragged up or down to reorder profiles. With
 * any other value, owner is a RulesHubListAdapter: its manual rules can be dragged and swiped both
 * ways, and its provider rules can be swiped left. While dragging, the profile list only reorders
 * the adapter's own list, and the final order is sent on profileReorderRequests when the drag
 * ends. Rules hub moves and swipes instead send requests or callbacks keyed by rule id.
 */
package com.github.kr328.clash.design

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.model.ProfileSortMode
import com.nemu.clashfest.clash.alpha.R

class ListItemTouchCallback(
    private val classId: Int,
    private val owner: Any?,
) : ItemTouchHelper.Callback() {
    /** Commits the dragged profile order once the drag is released. */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        when (classId) {
            0 -> {
                // The whole current order goes out as a fresh copy, so one request covers every
                // onMove step of the drag.
                super.clearView(recyclerView, viewHolder)
                (owner as MainDesign).profileReorderRequests.trySend(owner.tabProfileAdapter.profiles.toList())
            }

            else -> super.clearView(recyclerView, viewHolder)
        }
    }

    /** Long-press drag is only enabled in Manual sort order. */
    override fun isLongPressDragEnabled(): Boolean = when (classId) {
        // uiStore is read on each call, so leaving Manual mode stops dragging without rebuilding
        // the helper.
        0 -> (owner as MainDesign).uiStore.profileSortMode == ProfileSortMode.Manual

        else -> false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int = when (classId) {
        // Profile rows move only vertically and have no swipe directions.
        0 -> ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        else -> if ((viewHolder is RulesHubListAdapter.ManualHolder)) ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) else if (viewHolder is RulesHubListAdapter.ProviderRuleHolder) ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT) else 0
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean = when (classId) {
        0 -> {
            val design = owner as MainDesign
            val adapter = design.tabProfileAdapter
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            // A position of -1 (NO_POSITION) or one at or past the list end rejects the move, as
            // does a move onto itself.
            if (((from < 0) || (from >= adapter.profiles.size)) || ((to < 0) || (to >= adapter.profiles.size)) || from == to) {
                false
            } else {
                // Move within the adapter's own list and notify the move.
                val reordered = ArrayList(adapter.profiles)
                // removeAt followed by add shifts the rows in between. For example, moving from 1
                // to 3 in [A, B, C, D] gives [A, C, D, B].
                reordered.add(to, reordered.removeAt(from))
                // A new list is assigned rather than editing the old one, and notifyItemMoved
                // animates only this step instead of rebinding every row.
                adapter.profiles = reordered
                adapter.notifyItemMoved(from, to)
                true
            }
        }

        else -> if (((viewHolder is RulesHubListAdapter.ManualHolder) && (target is RulesHubListAdapter.ManualHolder))) {
            val adapter = owner as RulesHubListAdapter
            val fromId = adapter.manualRuleIdAt(viewHolder.bindingAdapterPosition)
            // The target lookup is skipped when the source row has no id.
            val toId = if (fromId == null) null else adapter.manualRuleIdAt(target.bindingAdapterPosition)
            if (((fromId == null) || (toId == null))) {
                false
            } else {
                (adapter.callbacks.delegate as RulesHubDesign).requests.trySend(
                    RulesHubDesign.Request.ReorderManual(fromId, toId)
                )
                true
            }
        } else false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        when (classId) {
            // Profile rows declare no swipe directions, so nothing is done for them.
            0 -> Unit

            else -> {
                val position = viewHolder.bindingAdapterPosition
                val adapter = owner as RulesHubListAdapter
                val callbacks = adapter.callbacks
                if ((viewHolder is RulesHubListAdapter.ManualHolder)) {
                    // A row without a manual rule id returns early, before notifyItemChanged.
                    val identityKey = adapter.manualRuleIdAt(position) ?: return
                    // A left swipe toggles the rule and a right swipe goes to swipeDeleteWithUndo;
                    // any other direction does nothing.
                    if (direction == ItemTouchHelper.LEFT) {
                        callbacks.onSwipeToggleRule(identityKey)
                    } else if (direction == ItemTouchHelper.RIGHT) {
                        (callbacks.delegate as RulesHubDesign).swipeDeleteWithUndo(identityKey)
                    }
                } else if ((viewHolder is RulesHubListAdapter.ProviderRuleHolder)) {
                    val item =
                        (adapter.items.getOrNull(position) as? RulesHubListItem.ProviderRule) ?: return
                    // A provider row whose rule or id is missing returns early, and provider rows
                    // react only to a left swipe.
                    val rule = item.rule ?: return
                    val identityKey = rule.id ?: return
                    if (direction == ItemTouchHelper.LEFT) {
                        callbacks.onSwipeToggleRule(identityKey)
                    }
                }
                // Rebinding the position redraws the swiped row in its current state; the item is
                // not removed from the adapter here.
                adapter.notifyItemChanged(position)
            }
        }
    }

    /** Draws the swipe background and action icon behind a rules hub row. */
    override fun onChildDraw(
        c: Canvas,
        rv: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean,
    ) {
        when (classId) {
            1 -> {
                // Decoration is drawn only while swiping. Every other state goes straight to the
                // default drawing below.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    viewHolder.itemView.let { v ->
                        val density = v.context.resources.displayMetrics.density

                        // Sizes are in dp scaled by density; for example, at density 2.0 the icon
                        // is 48 px and the margin 32 px.
                        val iconSize = (24 * density).toInt()
                        val iconMargin = (16 * density).toInt()

                        val color: Int
                        val iconRes: Int
                        if ((dX > 0) && (viewHolder is RulesHubListAdapter.ManualHolder)) {
                            // Swiping a manual rule right deletes it.
                            color = v.context.getColor(v.resolveTypedValueOrThrow(R.attr.colorError))
                            iconRes = R.drawable.ic_baseline_delete
                        } else if (dX < 0) {
                            color = v.context.getColor(
                                v.resolveTypedValueOrThrow(R.attr.colorPrimary),
                            )
                            // Swiping left toggles the rule; the icon shows the state it switches to.
                            val item = (owner as RulesHubListAdapter).items.getOrNull(viewHolder.bindingAdapterPosition)
                            val rule = when (item) {
                                is RulesHubListItem.ManualRule -> item.rule
                                is RulesHubListItem.ProviderRule -> item.rule
                                else -> null
                            }
                            // An enabled rule shows the hide icon; a disabled or missing rule
                            // shows the check icon.
                            iconRes = if (rule != null && rule.enabled) R.drawable.ic_baseline_hide
                            else R.drawable.ic_baseline_check
                        } else {
                            // A right swipe on a provider rule, or a zero offset, draws only the
                            // default. The return keeps the default from being drawn twice.
                            super.onChildDraw(c, rv, viewHolder, dX, dY, actionState, isCurrentlyActive)
                            return
                        }

                        val background = ColorDrawable(color)
                        if (dX > 0) {
                            // The background fills only the uncovered strip. For example, dX = 120
                            // fills from v.left to v.left + 120, and dX = -120 fills the last 120
                            // px on the right.
                            background.setBounds(v.left, v.top, (v.left + dX.toInt()), v.bottom)
                        } else {
                            background.setBounds((v.right + dX.toInt()), v.top, v.right, v.bottom)
                        }
                        background.draw(c)

                        val icon = v.context.getDrawable(iconRes)
                        if (icon != null) {
                            // The tint pairs with the background: colorOnError for a positive dX
                            // and colorOnPrimary for a negative one.
                            icon.setTint(
                                if (dX > 0) {
                                    v.context.getColor(v.resolveTypedValueOrThrow(R.attr.colorOnError))
                                } else {
                                    v.context.getColor(v.resolveTypedValueOrThrow(R.attr.colorOnPrimary))
                                }
                            )

                            // The icon is centred vertically; for example, a 144 px row with a 48
                            // px icon puts the icon's top 48 px below the row's top. Horizontally,
                            // it sits iconMargin in from the edge being uncovered.
                            val top = v.top + (v.height - iconSize) / 2
                            val left = if (dX > 0) v.left + iconMargin else (v.right - iconMargin - iconSize)

                            icon.setBounds(left, top, left + iconSize, top + iconSize)
                            icon.draw(c)
                        }
                    }
                }
                // The default call runs after the background, so the translated row is drawn over
                // it.
                super.onChildDraw(c, rv, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            else -> super.onChildDraw(c, rv, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }
}
