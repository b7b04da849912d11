/*
 * Splits a profile's rules into the user's own and the profile's, joins them back in order, and
 * builds the rows of the rules hub from a rule state.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleState

object RulesHubRowBuilder {
    /** ([rules] the user added, [rules] the profile brought), each in order. */
    fun partitionRules(rules: List<RuleItem>): Pair<List<RuleItem>, List<RuleItem>> =
        rules.sortedBy { it.order }.partition { !it.builtin }

    /** [user] rules first, then the profile's [builtin] ones, numbered in that order. */
    fun mergeOrderedRules(user: List<RuleItem>, builtin: List<RuleItem>): List<RuleItem> =
        (user + builtin).mapIndexed { index, rule -> rule.copy(order = index) }

    /** The rows of [state]: the sections, with the rows of the expanded ones. */
    fun rows(state: RuleState, subscriptionExpanded: Boolean, providerDefsExpanded: Boolean): List<RulesHubListItem> {
        val (user, builtin) = partitionRules(state.rules)
        return buildList {
            add(RulesHubListItem.Section(RulesHubListItem.SectionKind.Manual, user.size, true))
            user.forEach { add(RulesHubListItem.ManualRule(it)) }
            add(RulesHubListItem.Section(RulesHubListItem.SectionKind.Subscription, builtin.size, subscriptionExpanded))
            if (subscriptionExpanded) builtin.forEach { add(RulesHubListItem.ProviderRule(it)) }
            add(RulesHubListItem.Section(RulesHubListItem.SectionKind.ProviderDefs, state.providers.size, providerDefsExpanded))
            if (providerDefsExpanded) state.providers.forEach { add(RulesHubListItem.ProviderDef(it)) }
        }
    }
}
