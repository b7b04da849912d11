/*
 * The rule snippet screen: the profile's rule providers as cards (the activity builds them into
 * the binding's container), each with an update button, and a button that updates every rule set.
 * A request is the name of the rule provider to update, or an empty name for all of them.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignRuleSnippetBinding
import com.github.kr328.clash.service.model.RuleProviderItem
import com.nemu.clashfest.clash.alpha.R

class RuleSnippetDesign(context: Context) : Design<String>(context) {
    val binding = DesignRuleSnippetBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    /** The rule providers shown. */
    var existingProviders: List<RuleProviderItem> = emptyList()

    /** How many entries each rule provider holds, by name, where that is known. */
    var providerEntryCounts: Map<String, Int> = emptyMap()

    init {
        binding.self = this
        binding.header.screenTitle.setText(R.string.rule_snippet_title)
        binding.btnUpdateAllRuleSets.setText(R.string.rule_rule_sets_update_all)
        binding.btnUpdateAllRuleSets.setOnClickListener { requests.trySend("") }
    }

    /** [value] dp in pixels. */
    fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

    /** Asks to update the rule set of [item]. */
    fun providerUpdateClick(item: RuleProviderItem) {
        requests.trySend(item.name)
    }
}
