/*
 * The rules hub of a profile: a working copy of its rule state shown as a list (the user's rules,
 * the profile's own rules, the rule providers), edited in place (add, edit, toggle, reorder,
 * delete with undo) and sent to the activity to preview and apply; a rule provider's row shows its
 * entries and fetches its rule set again.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleSource
import com.github.kr328.clash.service.model.RuleState
import com.google.android.material.button.MaterialButton
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID
import kotlinx.coroutines.launch

class RulesHubDesign(context: Context) : Design<RulesHubDesign.Request>(context) {
    sealed class Request {
        /** Open the rule edit sheet for a new rule. */
        object AddRule : Request()

        /** Open the rule edit sheet on rule [id]. */
        data class EditRule(val id: String) : Request()

        /** Move the user's rule [fromId] to where [toId] stands. */
        data class ReorderManual(val fromId: String, val toId: String) : Request()

        /** Preview the working state as YAML and apply it. */
        object Apply : Request()

        /** Fetch rule provider [name] again. */
        data class UpdateRuleSet(val name: String) : Request()

        /** Show the entries of rule provider [name]. */
        data class OpenProvider(val name: String) : Request()
    }

    /** The rule state being edited; [renderList] shows it. */
    var workingState: RuleState = RuleState()

    /** The proxy and group names a rule can send traffic to. */
    var policies: List<String> = emptyList()

    /** Whether the profile's own rules are listed. */
    var subscriptionExpanded: Boolean = false

    /** Whether the rule providers are listed. */
    var providerDefsExpanded: Boolean = false

    val adapter = RulesHubListAdapter(context, RulesHubListAdapter.Callbacks(this))

    val recycler = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = this@RulesHubDesign.adapter
    }

    private val touchHelper = ItemTouchHelper(ListItemTouchCallback(1, adapter)).apply {
        attachToRecyclerView(recycler)
    }

    val rootView: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        addView(TextView(context).apply {
            setText(R.string.rules_hub_title)
            setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_TitleLarge)
            setPadding(pad, pad, pad, pad / 2)
        })
        addView(recycler, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(LinearLayout(context).apply {
            setPadding(pad, pad / 2, pad, pad / 2)
            addView(MaterialButton(context).apply {
                id = R.id.rules_hub_add
                setText(R.string.rules_hub_add)
                setOnClickListener { clicked(Request.AddRule) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(MaterialButton(context).apply {
                id = R.id.rules_hub_apply
                setText(R.string.rules_hub_apply)
                setOnClickListener { clicked(Request.Apply) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        })
    }

    override val root: View
        get() = rootView

    /** Shows [workingState] in the list. */
    fun renderList() {
        adapter.submit(RulesHubRowBuilder.rows(workingState, subscriptionExpanded, providerDefsExpanded))
    }

    /** The rule [id] of the working state, or null. */
    fun findRule(id: String): RuleItem? = workingState.rules.firstOrNull { it.id == id }

    /** Replaces rule [id] with what [mutation] makes of it and shows the list. */
    fun mutateRule(id: String, mutation: (RuleItem) -> RuleItem) {
        workingState = workingState.copy(rules = workingState.rules.map { if (it.id == id) mutation(it) else it })
        renderList()
    }

    /** Adds a rule from [result] before the user's rules, or changes [existing] to say it. */
    fun saveEdit(existing: RuleItem?, result: RuleEditResult) {
        if (existing == null) {
            val fresh = RuleItem(
                UUID.randomUUID().toString(), "", result.type, result.value, result.policy,
                result.enabled, false, RuleSource.MANUAL, null, false, 0,
            )
            val (user, builtin) = RulesHubRowBuilder.partitionRules(workingState.rules)
            workingState = workingState.copy(rules = RulesHubRowBuilder.mergeOrderedRules(listOf(fresh) + user, builtin))
            renderList()
        } else {
            mutateRule(existing.id) {
                it.copy(type = result.type, value = result.value, policy = result.policy, enabled = result.enabled)
            }
        }
    }

    /** Moves the user's rule [fromId] to the place of [toId]. */
    fun reorderManual(fromId: String, toId: String) {
        val (user, builtin) = RulesHubRowBuilder.partitionRules(workingState.rules)
        val from = user.indexOfFirst { it.id == fromId }
        val to = user.indexOfFirst { it.id == toId }
        if (from < 0 || to < 0 || from == to) return
        val moved = user.toMutableList().apply { add(to, removeAt(from)) }
        workingState = workingState.copy(rules = RulesHubRowBuilder.mergeOrderedRules(moved, builtin))
        renderList()
    }

    /** Removes rule [id] and offers to put it back where it was. */
    fun swipeDeleteWithUndo(id: String) {
        val index = workingState.rules.indexOfFirst { it.id == id }
        if (index < 0) return
        val removed = workingState.rules[index]
        workingState = workingState.copy(rules = workingState.rules.filterNot { it.id == id })
        renderList()
        launch {
            offerUndo(R.string.rules_hub_rule_deleted) {
                val rules = workingState.rules.toMutableList()
                rules.add(index.coerceAtMost(rules.size), removed)
                workingState = workingState.copy(rules = rules)
                renderList()
            }
        }
    }

    /** Shows [messageRes] with an undo action that runs [undo]. */
    suspend fun offerUndo(messageRes: Int = R.string.rules_hub_rule_toggled, undo: () -> Unit) {
        showToast(messageRes, ToastDuration.Long) {
            setAction(R.string.rules_hub_undo) { undo() }
        }
    }

    /** Starts dragging the row of [holder]. */
    fun startDrag(holder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(holder)
    }
}
