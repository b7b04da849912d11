/*
 * The list of the rules hub: section headers that fold their rows, the user's rules (tap to edit,
 * switch to toggle, drag to reorder, swipe right to delete, left to toggle), the profile's own
 * rules (switch or swipe left to toggle) and the profile's rule providers (tap to see their entries).
 */
package com.github.kr328.clash.design

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.service.model.RuleItem
import com.google.android.material.materialswitch.MaterialSwitch
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.launch

class RulesHubListAdapter(
    private val context: Context,
    /** What the rows ask of the hub. */
    val callbacks: Callbacks,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** The hub's answers to row gestures; [delegate] is the hub. */
    class Callbacks(val delegate: RulesHubDesign) {
        /** Opens the rule edit sheet on manual rule [id]. */
        fun onEditRule(id: String) {
            delegate.requests.trySend(RulesHubDesign.Request.EditRule(id))
        }

        /** Folds or unfolds the rows of [section]. */
        fun onSectionClicked(section: RulesHubListItem.Section) {
            when (section.section) {
                RulesHubListItem.SectionKind.Manual -> Unit
                RulesHubListItem.SectionKind.Subscription -> delegate.subscriptionExpanded = !delegate.subscriptionExpanded
                RulesHubListItem.SectionKind.ProviderDefs -> delegate.providerDefsExpanded = !delegate.providerDefsExpanded
            }
            delegate.renderList()
        }

        /**
         * Toggles a rule's enabled flag and offers an undo; unknown ids are ignored.
         */
        fun onSwipeToggleRule(id: String) {
            val this_ = delegate as RulesHubDesign
            val rule = this_.findRule(id) ?: return
            this_.mutateRule(id) { it.copy(enabled = !it.enabled) }
            // Taken from the rule object fetched before the toggle, not re-read; the undo sets this
            // exact value back instead of toggling again, so it restores the captured state even if
            // the rule changed in between.
            val previousEnabled = rule.enabled
            // The undo offer runs in a coroutine launched on the design's scope, so this method
            // returns without waiting for it.
            this_.launch {
                // Offer an undo that puts the rule back into its previous state
                this_.offerUndo {
                    this_.mutateRule(id) { it.copy(enabled = previousEnabled) }
                }
            }
        }
    }

    class SectionHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    /** A row of a rule: its line, its policy, and a switch that turns it on or off. */
    open class RuleHolder(root: LinearLayout, val line: TextView, val meta: TextView, val enabled: MaterialSwitch) :
        RecyclerView.ViewHolder(root)

    class ManualHolder(root: LinearLayout, line: TextView, meta: TextView, enabled: MaterialSwitch) :
        RuleHolder(root, line, meta, enabled)

    class ProviderRuleHolder(root: LinearLayout, line: TextView, meta: TextView, enabled: MaterialSwitch) :
        RuleHolder(root, line, meta, enabled)

    class ProviderDefHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** The rows shown. */
    var items: List<RulesHubListItem> = emptyList()
        private set

    /** Shows [rows], animating what moved, came or went. */
    fun submit(rows: List<RulesHubListItem>) {
        val old = items
        items = rows
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = rows.size
            override fun areItemsTheSame(o: Int, n: Int) = keyOf(old[o]) == keyOf(rows[n])
            override fun areContentsTheSame(o: Int, n: Int) = old[o] == rows[n]
        }).dispatchUpdatesTo(this)
    }

    /** The id of the manual rule at [position], or null when that row is not one. */
    fun manualRuleIdAt(position: Int): String? =
        (items.getOrNull(position) as? RulesHubListItem.ManualRule)?.rule?.id

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is RulesHubListItem.Section -> 0
        is RulesHubListItem.ManualRule -> 1
        is RulesHubListItem.ProviderRule -> 2
        is RulesHubListItem.ProviderDef -> 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        fun text() = TextView(context).apply { setPadding(pad, pad / 2, pad, pad / 2) }
        return when (viewType) {
            0 -> SectionHolder(text().apply { setTypeface(typeface, Typeface.BOLD) })
            3 -> ProviderDefHolder(text())
            else -> {
                val line = TextView(context)
                val meta = TextView(context).apply { alpha = 0.7f }
                val texts = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(line)
                    addView(meta)
                }
                val enabled = MaterialSwitch(context)
                val root = LinearLayout(context).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(pad, pad / 2, pad, pad / 2)
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    addView(enabled)
                }
                if (viewType == 1) ManualHolder(root, line, meta, enabled) else ProviderRuleHolder(root, line, meta, enabled)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is RulesHubListItem.Section -> (holder as SectionHolder).title.apply {
                text = context.getString(
                    when (item.section) {
                        RulesHubListItem.SectionKind.Manual -> R.string.rules_hub_section_manual
                        RulesHubListItem.SectionKind.Subscription -> R.string.rules_hub_section_subscription
                        RulesHubListItem.SectionKind.ProviderDefs -> R.string.rules_hub_section_providers
                    },
                    item.count,
                ) + if (item.section == RulesHubListItem.SectionKind.Manual) "" else if (item.expanded) "  ▾" else "  ▸"
                setOnClickListener { callbacks.onSectionClicked(item) }
            }
            is RulesHubListItem.ManualRule -> bindRule(holder as RuleHolder, item.rule).also {
                holder.itemView.setOnClickListener { callbacks.onEditRule(item.rule.id) }
                holder.itemView.setOnLongClickListener { callbacks.delegate.startDrag(holder); true }
            }
            is RulesHubListItem.ProviderRule -> item.rule?.let { bindRule(holder as RuleHolder, it) }
            is RulesHubListItem.ProviderDef -> (holder as ProviderDefHolder).text.apply {
                text = listOf(item.provider.name, item.provider.behavior, item.provider.url.ifBlank { item.provider.path })
                    .filter { it.isNotBlank() }.joinToString("  ·  ")
                setOnClickListener {
                    callbacks.delegate.requests.trySend(RulesHubDesign.Request.OpenProvider(item.provider.name))
                }
            }
        }
    }

    private fun bindRule(holder: RuleHolder, rule: RuleItem) {
        holder.line.text = listOf(rule.type, rule.value).filter { it.isNotBlank() }.joinToString(",")
        holder.meta.text = if (rule.enabled) "→ ${rule.policy}" else "→ ${rule.policy} (${context.getString(R.string.rules_hub_disabled)})"
        holder.itemView.alpha = if (rule.enabled) 1f else 0.5f
        holder.enabled.setOnCheckedChangeListener(null)
        holder.enabled.isChecked = rule.enabled
        holder.enabled.setOnCheckedChangeListener { _, _ -> callbacks.onSwipeToggleRule(rule.id) }
    }

    private fun keyOf(item: RulesHubListItem): Any = when (item) {
        is RulesHubListItem.Section -> item.section
        is RulesHubListItem.ManualRule -> item.rule.id
        is RulesHubListItem.ProviderRule -> item.rule?.id ?: item
        is RulesHubListItem.ProviderDef -> "provider:" + item.provider.name
    }
}
