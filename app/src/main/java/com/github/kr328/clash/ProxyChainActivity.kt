/*
 * The proxy chain screen of a profile (the intent's, else the active one): lists the dialer chains
 * of its proxies and sets, removes or clears them. Every change is previewed by the profile
 * manager, shown for confirmation, then applied; the engine reloads the profile after that.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.ProxyChainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.RuleEditorBundle
import com.github.kr328.clash.service.model.YamlPreview
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID
import kotlinx.coroutines.isActive
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class ProxyChainActivity : BaseActivity<ProxyChainDesign>() {
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun main() {
        val uuid = intent.uuid ?: withProfile { openRulesHubUuid() } ?: run {
            finish()
            return
        }

        val design = ProxyChainDesign(this)
        setContentDesign(design)
        design.proxyNames = withProfile { readRuleEditorBundle(uuid) }
            ?.let { runCatching { json.decodeFromString(RuleEditorBundle.serializer(), it) }.getOrNull() }
            ?.proxyNames.orEmpty()
        load(design, uuid)

        while (isActive) {
            val previewJson = when (val request = design.requests.receive()) {
                is ProxyChainDesign.Request.Set -> withProfile { previewSetProxyDialerProxy(uuid, request.target, request.dialer) }
                is ProxyChainDesign.Request.Remove -> withProfile { previewSetProxyDialerProxy(uuid, request.target, null) }
                ProxyChainDesign.Request.ClearAll -> withProfile { previewClearAllProxyDialerChains(uuid) }
            }
            applyPreview(design, previewJson)
            load(design, uuid)
        }
    }

    /** Shows the chains of [uuid]. */
    private suspend fun load(design: ProxyChainDesign, uuid: UUID) {
        val lines = withProfile { listProxyDialerChains(uuid) }
            ?.let { runCatching { json.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull() }
            .orEmpty()
        design.setChains(lines.mapNotNull { line ->
            val parts = line.split('\u001F')
            if (parts.size < 2) null else ProxyChainDesign.Chain(parts[0], parts[1], parts.getOrElse(2) { "" })
        })
    }

    /** Confirms the preview of [previewJson] and applies it; an invalid one shows its error. */
    private suspend fun applyPreview(design: ProxyChainDesign, previewJson: String?) {
        val preview = previewJson?.let { runCatching { json.decodeFromString(YamlPreview.serializer(), it) }.getOrNull() }
        if (preview == null || !preview.valid) {
            design.showToast(preview?.error ?: getString(R.string.proxy_chain_failed), ToastDuration.Long)
            return
        }
        if (!confirmYamlPreview(preview.title, preview.diff.ifBlank { preview.proposedYaml })) return
        val error = withProfile { applyYamlPreview(preview.id) }
        design.showToast(error ?: getString(R.string.proxy_chain_applied), ToastDuration.Short)
    }
}
