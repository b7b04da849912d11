/*
 * The effective rules screen lists a profile's rules with their source (a RULE-SET rule names its
 * provider), and the search narrows them; the wrap-around pager of the same adapter binds its
 * placeholder slot on an empty page list.
 */
package com.github.kr328.clash.design

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleProviderItem
import com.github.kr328.clash.service.model.RuleSource
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EffectiveRulesDesignTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)

    @Test
    fun listsRulesAndSearchNarrowsThem() {
        val design = EffectiveRulesDesign(context)
        // Three rules: only the RULE-SET one is marked as coming from a provider, and only one
        // contains "example".
        design.sourceRules = listOf(
            RuleItem(id = "1", type = "DOMAIN-SUFFIX", value = "example.org", policy = "Proxy"),
            RuleItem(id = "2", type = "RULE-SET", value = "ads", policy = "REJECT", source = RuleSource.PROVIDER),
            RuleItem(id = "3", type = "MATCH", policy = "DIRECT"),
        )
        // Keyed by the name that the RULE-SET rule carries as its value.
        design.sourceProviders = mapOf("ads" to RuleProviderItem(name = "ads"))
        // Renders the list from both inputs, so it comes after both are set.
        design.renderRules()

        @Suppress("UNCHECKED_CAST")
        val adapter = design.binding.ruleList.adapter as StaticPageAdapter<Any, EffectiveRulesDesign.EffectiveRuleAdapter.Holder>
        assertEquals(3, adapter.itemCount)
        // Holders are created and bound by hand because no layout pass runs; position 1 is the
        // RULE-SET rule.
        val holder = adapter.onCreateViewHolder(design.binding.ruleList, 0)
        adapter.onBindViewHolder(holder, 1)
        // The line joins type, value and policy with commas; the meta line is the source label, a
        // middle dot, then the provider name.
        assertEquals("RULE-SET,ads,REJECT", holder.line.text.toString())
        assertEquals(context.getString(R.string.effective_rules_source_provider) + " · ads", holder.meta.text.toString())

        design.binding.ruleSearch.setText("example")
        // The adapter is read again after the search rather than reused from above.
        val narrowed = design.binding.ruleList.adapter!!
        assertEquals(1, narrowed.itemCount)
        // The summary shows the number of rules shown and the total, 1 of 3 here.
        assertEquals(context.getString(R.string.effective_rules_summary, 1, 3), design.binding.effectiveRulesSummary.text.toString())
    }

    @Test
    fun emptyPagerBindsItsPlaceholder() {
        // Uses an empty page list and a null second argument; binding position 0 still adds
        // exactly one child, the placeholder.
        val adapter = StaticPageAdapter<Any, StaticPageAdapter.Holder>(arrayListOf(), null)
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(1, holder.container.childCount)
    }
}
