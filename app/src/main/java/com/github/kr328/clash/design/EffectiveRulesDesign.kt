/*
 * The effective rules screen: a profile's rules in order, each with its source (manual or a rule
 * provider), a count, a search field that narrows the list and a button that opens the logcat.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.databinding.DesignEffectiveRulesBinding
import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleProviderItem
import com.nemu.clashfest.clash.alpha.R

class EffectiveRulesDesign(context: Context) : Design<EffectiveRulesDesign.Request>(context) {
    /** What the screen's buttons ask for. */
    enum class Request {
        OpenLogcat,
    }

    /** Names the effective rules mode of [StaticPageAdapter], whose rows these holders are. */
    object EffectiveRuleAdapter {
        /** One rule row: its place, its line and its source. */
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val index: TextView = view.findViewById(R.id.effective_rule_index)
            val line: TextView = view.findViewById(R.id.effective_rule_line)
            val meta: TextView = view.findViewById(R.id.effective_rule_meta)
        }
    }

    /** The screen's views. */
    val binding = DesignEffectiveRulesBinding.inflate(LayoutInflater.from(context))

    /** All rules of the profile, in order. */
    var sourceRules: List<RuleItem> = emptyList()

    /** The profile's rule providers by name. */
    var sourceProviders: Map<String, RuleProviderItem> = emptyMap()

    override val root: View
        get() = binding.root

    init {
        binding.self = this
        binding.header.screenTitle.setText(R.string.effective_rules_title)
        binding.btnOpenLogcat.setText(R.string.effective_rules_open_logcat)
        binding.ruleSearch.setHint(R.string.effective_rules_search)
        binding.btnOpenLogcat.setOnClickListener { clicked(Request.OpenLogcat) }
        binding.ruleSearch.doAfterTextChanged { renderRules() }
        binding.ruleList.layoutManager = LinearLayoutManager(context)
    }

    /** Shows the rules that contain the search text (in their line or provider name) and their count. */
    fun renderRules() {
        val query = binding.ruleSearch.text?.toString().orEmpty().trim()
        val shown = sourceRules.filter { rule ->
            query.isEmpty() || listOfNotNull(rule.raw, rule.type, rule.value, rule.policy, rule.providerName)
                .any { it.contains(query, ignoreCase = true) }
        }
        binding.ruleList.adapter = StaticPageAdapter<Any, EffectiveRuleAdapter.Holder>(shown, sourceProviders)
        binding.effectiveRulesSummary.text =
            context.getString(R.string.effective_rules_summary, shown.size, sourceRules.size)
    }
}
