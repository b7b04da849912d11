/*
 * Backs four different RecyclerView lists with one adapter class, chosen by which constructor
 * runs: a page carousel of ready-made views, effective rule rows, request history rows, and
 * editable proxy-provider rows. Each constructor records a holder class in clazz and reuses the
 * untyped fields pages and leftExit for whatever data that mode needs. Each adapter callback
 * switches on clazz and casts those fields back. The carousel pads its pages with a blank slot at
 * each end and can hand a leftward focus search to a supplied exit view. The provider-row mode
 * writes edits back into the shared row list and removes rows from it in place.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.FocusFinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.EffectiveRulesDesign.EffectiveRuleAdapter
import com.github.kr328.clash.design.adapter.RequestHistoryAdapter
import com.github.kr328.clash.design.util.resolveThemedColor
import com.github.kr328.clash.service.model.RequestHistoryEntry
import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleProviderItem
import com.github.kr328.clash.service.model.RuleSource
import com.github.kr328.clash.service.util.ProxyProviderUiRow
import com.nemu.clashfest.clash.alpha.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * T is only the declared type of the two data fields; every constructor casts into it unchecked,
 * so T is not checked against what a mode actually stores.
 */
class StaticPageAdapter<T, H : RecyclerView.ViewHolder> : RecyclerView.Adapter<H> {
    // Holder type of the adapter this instance acts as; selects the behaviour of every callback.
    private val clazz: Class<out H>

    /**
     * Holds the page views in carousel mode, the rule list in rule mode, the time formatter in
     * history mode, and the mutable row list in provider-row mode.
     */
    @JvmField
    var pages: T? = null

    /**
     * Holds the exit lambda in carousel mode, the rule providers keyed by RULE-SET value in rule
     * mode, and the entries in history mode; it stays null in provider-row mode.
     */
    @JvmField
    var leftExit: T? = null

    @Suppress("UNCHECKED_CAST")
    constructor(
        pages: ArrayList<View>,
        leftExit: (() -> View?)?,
    ) : super() {
        clazz = Holder::class.java as Class<H>

        this.pages = pages as T
        this.leftExit = leftExit as T
    }

    @Suppress("UNCHECKED_CAST")
    constructor(rows: List<RuleItem>, ruleProviders: Map<String, RuleProviderItem>) : super() {
        clazz = EffectiveRuleAdapter.Holder::class.java as Class<H>
        pages = rows as T
        leftExit = ruleProviders as T
    }

    @Suppress("UNCHECKED_CAST")
    constructor() : super() {
        clazz = RequestHistoryAdapter.Holder::class.java as Class<H>

        // Starting with an empty entry list keeps the item count at zero until leftExit is
        // replaced.
        pages = SimpleDateFormat("HH:mm:ss", Locale.getDefault()) as T
        leftExit = emptyList<RequestHistoryEntry>() as T
    }

    @Suppress("UNCHECKED_CAST")
    constructor(rows: ArrayList<ProxyProviderUiRow>) : super() {
        // Only pages is read in this mode, so leftExit is left null.
        clazz = ProxyProviderRowsAdapter.Holder::class.java as Class<H>

        pages = rows as T
    }

    class Holder(val container: Container) :
        RecyclerView.ViewHolder(container)

    class Container(
        private val exit: (() -> View?)?,
        context: Context,
    ) :
        FrameLayout(context) {
        /**
         * Only a leftward search changes when an exit is set: a target inside the container wins;
         * otherwise the exit lambda is asked; and if that gives null, the default search runs.
         */
        override fun focusSearch(focused: View?, direction: Int): View? {
            if (exit != null && direction == FOCUS_LEFT) {
                val result =
                    FocusFinder.getInstance().findNextFocus(this, focused, direction)
                if (result != null) {
                    return result
                }

                return exit() ?: super.focusSearch(focused, direction)
            }

            return super.focusSearch(focused, direction)
        }
    }

    /**
     * Reports each edit together with the row found at the holder's current position, not the
     * position it had when bound.
     */
    private inner class RowWatcher(
        private val holder: RecyclerView.ViewHolder,
        private val update: (ProxyProviderUiRow, String) -> Unit,
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        @Suppress("UNCHECKED_CAST")
        override fun afterTextChanged(s: Editable?) {
            val pos = holder.bindingAdapterPosition
            // NO_POSITION means the holder is not currently bound to a row, so the edit is
            // dropped.
            if (pos == RecyclerView.NO_POSITION) return
            update((pages as ArrayList<ProxyProviderUiRow>)[pos], s?.toString().orEmpty())
        }
    }

    override fun getItemCount(): Int =
        when (clazz) {
            // Three pages give five positions: 0 is a blank slot, 1 to 3 hold the pages, and 4 is
            // a blank slot; an empty list still yields the two blanks.
            Holder::class.java -> 2 + (pages as ArrayList<*>).size
            EffectiveRuleAdapter.Holder::class.java -> (pages as List<*>).size
            RequestHistoryAdapter.Holder::class.java -> (leftExit as List<*>).size
            ProxyProviderRowsAdapter.Holder::class.java -> (pages as ArrayList<*>).size
            else -> throw IllegalStateException("unknown holder type")
        }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (clazz) {
        // Each carousel holder gets its own container carrying the exit lambda, sized to fill the
        // RecyclerView.
        Holder::class.java -> Holder(
            Container(
                leftExit as (() -> View?)?,
                parent.context
            ).also {
                it.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            }
        ) as H

        // Inflated with attachToRoot false, because RecyclerView attaches holder views itself.
        EffectiveRuleAdapter.Holder::class.java -> LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_effective_rule, parent, false
        ).let { EffectiveRuleAdapter.Holder(it) } as H
        RequestHistoryAdapter.Holder::class.java -> LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_request_history_row, parent, false
        ).let { RequestHistoryAdapter.Holder(it) } as H
        ProxyProviderRowsAdapter.Holder::class.java -> LayoutInflater.from(parent.context).inflate(
            R.layout.item_proxy_provider_row, parent, false
        ).let { ProxyProviderRowsAdapter.Holder(it) } as H

        else -> throw IllegalStateException("unknown holder type")
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: H, position: Int) {
        when (clazz) {
            Holder::class.java -> (holder as Holder).container.run {
                // A recycled container may still hold an earlier page or blank, so it is emptied
                // first.
                removeAllViews()

                val view = (pages as ArrayList<View>).let {
                    when (position) {
                        0 -> it.lastOrNull()
                        it.size + 1 -> it.firstOrNull()
                        else -> it[position - 1]
                    }
                }

                // A view can have only one parent, so the two end slots show a plain
                // surface-coloured frame instead of a page.
                if (position == 0 || position == (pages as ArrayList<View>).size + 1) {
                    val empty = FrameLayout(context).also {
                        it.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                        it.setBackgroundColor(it.context.resolveThemedColor(com.google.android.material.R.attr.colorSurface))
                    }
                    addView(empty)
                } else {
                    (view!!.parent as? ViewGroup)?.removeView(view)

                    // The page was detached from its previous parent just above, which lets it
                    // move between recycled containers; its visibility is reset to VISIBLE
                    // whatever it was before.
                    view.visibility = View.VISIBLE

                    addView(view, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                }

                Unit
            }

            EffectiveRuleAdapter.Holder::class.java ->
                (holder as EffectiveRuleAdapter.Holder).apply {
                    val item = (pages as List<RuleItem>)[position]
                    // The shown index is one-based.
                    index.text = (position + 1).toString()
                    val type = item.type
                    val policy = item.policy
                    val value = item.value
                    val raw = item.raw
                    // With only raw set, raw is shown as is; MATCH gives "MATCH,policy"; LEGACY
                    // shows just the value; anything else gives, for example, DOMAIN, example.org
                    // and DIRECT as "DOMAIN,example.org,DIRECT".
                    val lineText =
                        if (raw.isNotBlank() && value.isBlank() && policy.isBlank()) {
                            raw
                        } else if (type.equals("MATCH", ignoreCase = true)) {
                            "MATCH,$policy"
                        } else if (type == "LEGACY") {
                            value
                        } else {
                            "$type,$value,$policy"
                        }
                    line.text = lineText
                    val src =
                        itemView.context.getString(
                            if (item.source == RuleSource.MANUAL) {
                                R.string.effective_rules_source_manual
                            } else {
                                R.string.effective_rules_source_provider
                            },
                        )
                    meta.text =
                        if (type.equals(
                                "RULE-SET",
                                ignoreCase = true,
                            )
                        ) {
                            // For RULE-SET, the value is the provider key: the provider's name is
                            // used first, then the item's providerName, then the key itself.
                            val provider = (leftExit as Map<String, RuleProviderItem>)[value]
                            src +
                                " · " +
                                (
                                    provider?.name ?: item.providerName ?: value
                                )
                        } else {
                            src
                        }
                }

            RequestHistoryAdapter.Holder::class.java ->
                (holder as RequestHistoryAdapter.Holder).apply {
                    val item = (leftExit as List<RequestHistoryEntry>)[position]
                    val ctx = itemView.context
                    // Falls back from host to destination to rule to id, taking the first one that
                    // isn't blank.
                    title.text =
                        item.host.ifBlank {
                            item.destination.ifBlank {
                                item.rule.ifBlank {
                                    item.id
                                }
                            }
                        }
                    // Blank parts are dropped, and a uid of zero or less is left out, so process
                    // curl, uid 1000 and network tcp give "curl · uid 1000 · TCP · 12:34:56".
                    subtitle.text =
                        listOf<String>(
                            item.process,
                            if (item.uid > 0) "uid ${item.uid}" else "",
                            item.network.uppercase(),
                            (pages as SimpleDateFormat).format(Date(item.timestamp)),
                        ).filter(String::isNotBlank).joinToString(" · ")
                    // Each blank part of the route is shown as a dash.
                    route.text =
                        ctx.getString(
                            R.string.request_history_route_fmt,
                            item.rule.ifBlank { "—" },
                            item.rulePayload.ifBlank { "—" },
                            item.proxy.ifBlank { "—" },
                        )
                    meta.text = item.destination.ifBlank { "—" }
                    // Only the statuses active and closed map to localised text; any other status
                    // is shown raw, or as a dash if blank.
                    status.text =
                        when (item.status) {
                            "active" -> ctx.getString(R.string.request_history_status_active)
                            "closed" -> ctx.getString(R.string.request_history_status_closed)
                            else -> item.status.ifBlank { "—" }
                        }
                }

            ProxyProviderRowsAdapter.Holder::class.java ->
                (holder as ProxyProviderRowsAdapter.Holder).apply {
                    val row = (pages as ArrayList<ProxyProviderUiRow>)[position]
                    // Old watchers come off before setText, so loading this row's text cannot fire
                    // them or pile extra watchers onto a recycled holder.
                    titleWatcher?.let { title.removeTextChangedListener(it) }
                    urlWatcher?.let { url.removeTextChangedListener(it) }
                    intervalWatcher?.let { interval.removeTextChangedListener(it) }
                    title.setText(row.title)
                    url.setText(row.url)
                    // An interval of zero or less is shown as 3600.
                    interval.setText(
                        row.intervalSeconds.takeIf { it > 0L }?.toString() ?: "3600",
                    )
                    // New watchers are created and attached only after setText, so the loaded text
                    // is not reported as an edit.
                    titleWatcher = ProxyProviderRowsAdapterTextWatcher(this, this@StaticPageAdapter, 0)
                    urlWatcher = ProxyProviderRowsAdapterTextWatcher(this, this@StaticPageAdapter, 1)
                    intervalWatcher = ProxyProviderRowsAdapterTextWatcher(this, this@StaticPageAdapter, 2)
                    title.addTextChangedListener(titleWatcher)
                    url.addTextChangedListener(urlWatcher)
                    interval.addTextChangedListener(intervalWatcher)
                    // The position is read at click time, so removal stays correct after earlier
                    // rows were removed; the shared list is changed before RecyclerView is
                    // notified.
                    remove.setOnClickListener {
                        val pos = bindingAdapterPosition
                        if (pos != RecyclerView.NO_POSITION) {
                            (pages as ArrayList<ProxyProviderUiRow>).removeAt(pos)
                            notifyItemRemoved(pos)
                        }
                    }
                }

            else -> throw IllegalStateException("unknown holder type")
        }
    }

    override fun onViewRecycled(holder: H) = when (clazz) {
        // Emptying the container on recycle frees the page view so another container can take it.
        Holder::class.java -> (holder as Holder).container.removeAllViews()
        // The inflated row modes keep their views, so there is nothing to release here.
        EffectiveRuleAdapter.Holder::class.java, ProxyProviderRowsAdapter.Holder::class.java, RequestHistoryAdapter.Holder::class.java -> {}
        else -> throw IllegalStateException("unknown holder type")
    }
}
