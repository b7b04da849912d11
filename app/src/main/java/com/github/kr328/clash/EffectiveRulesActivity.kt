/*
 * Shows the rules of a profile, but first tries to hand off to the rules hub. main calls
 * redirectToRulesHub, and only when no profile UUID comes from the intent or the active profile
 * does it build the design. It then decodes the stored rule state, gives the design sorted rules
 * and a provider map, and serves design requests until cancelled.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.EffectiveRulesDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.RuleState
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.serialization.json.Json

class EffectiveRulesActivity : BaseActivity<EffectiveRulesDesign>() {
    /**
     * Unknown keys are ignored so stored state with extra fields still decodes.
     */
    val json = Json {
        ignoreUnknownKeys = true
    }

    override suspend fun main() {
        // The redirect has already called finish, so nothing here may run.
        if (redirectToRulesHub()) return

        val design = EffectiveRulesDesign(this)

        setContentDesign(design)

        val profile = withProfile { queryActive() }
        if (profile == null || !profile.imported) {
            design.sourceRules = emptyList()
            design.sourceProviders = emptyMap()
            design.renderRules()
            // The toast runs in a child coroutine so the request loop below starts without waiting
            // for it.
            launch {
                design.showToast(
                    R.string.effective_rules_no_profile,
                    ToastDuration.Long,
                )
            }
        } else {
            // Fall back to an empty state when the stored JSON is missing or unreadable
            val ruleState = (withProfile { readRuleState(profile.uuid) }
                ?.let { runCatching { json.decodeFromString(RuleState.serializer(), it) }.getOrNull() }
                ?: RuleState())
            // For duplicate provider names, associateBy keeps the last one.
            val providers = ruleState.providers.associateBy { it.name }
            // Rules with orders 3, 1, 2 render as 1, 2, 3.
            val rules = ruleState.rules.sortedBy { it.order }
            design.sourceRules = rules
            design.sourceProviders = providers
            design.renderRules()
        }

        while (isActive)
            select<Unit> {
                design.requests.onReceive {
                    when (it) {
                        EffectiveRulesDesign.Request.OpenLogcat -> {
                            startActivity(LogcatActivity::class.intent)
                        }
                    }
                }
            }
    }

    suspend fun redirectToRulesHub(): Boolean {
        // The intent's UUID wins over the active profile's, and false is returned when neither
        // exists.
        val profileUuid = intent.uuid ?: withProfile { queryActive()?.uuid } ?: return false
        startActivity(
            RulesHubActivity::class.intent.apply {
                setUUID(profileUuid)
                putExtra("expand_providers", false)
            }
        )
        finish()
        return true
    }
}
