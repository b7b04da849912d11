/*
 * The rows of the rules hub list: section headers, the user's own (manual) rules, the rules the
 * profile brought with it, and the profile's rule providers.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleProviderItem

sealed class RulesHubListItem {
    /** The sections of the hub, in list order; the header of each counts its rows. */
    enum class SectionKind { Manual, Subscription, ProviderDefs }

    /** A header of [section] with [count] rows; [expanded] when its rows are shown. */
    data class Section(val section: SectionKind, val count: Int, val expanded: Boolean) : RulesHubListItem()

    /** A rule the user added: it can be edited, dragged, toggled and deleted. */
    data class ManualRule(val rule: RuleItem) : RulesHubListItem()

    /** A rule of the profile itself: it can be toggled only. */
    data class ProviderRule(val rule: RuleItem?) : RulesHubListItem()

    /** A rule provider of the profile. */
    data class ProviderDef(val provider: RuleProviderItem) : RulesHubListItem()
}
