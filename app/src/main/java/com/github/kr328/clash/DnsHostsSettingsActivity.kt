/*
 * The DNS hosts screen of the active profile: loads its name servers and hosts, and on Save stores
 * whether the app keeps them across subscription updates, shows the YAML they would write and
 * writes it when the user confirms.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.DnsHostsSettingsDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.util.DnsHostsConfig
import com.github.kr328.clash.util.showYamlPreview
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.Json

class DnsHostsSettingsActivity : BaseActivity<DnsHostsSettingsDesign>() {
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun main() {
        val uuid = withProfile { queryActive() }?.uuid
        val config = uuid?.let { withProfile { queryDnsHostsConfigJson(it) } }
            ?.let { runCatching { json.decodeFromString(DnsHostsConfig.serializer(), it) }.getOrNull() }
        val design = DnsHostsSettingsDesign(this, config ?: DnsHostsConfig(), uuid != null && withProfile { isDnsHostsManaged(uuid) })
        setContentDesign(design)
        if (uuid == null) {
            design.showToast(R.string.tunnels_no_profile, ToastDuration.Long)
            return
        }

        while (isActive) {
            when (design.requests.receive()) {
                DnsHostsSettingsDesign.Request.Save -> {
                    withProfile { setDnsHostsManaged(uuid, design.managed) }
                    val edited = json.encodeToString(DnsHostsConfig.serializer(), design.config)
                    val preview = withProfile { previewSetDnsHosts(uuid, edited) }
                    if (preview == null) design.showToast(R.string.dns_hosts_save_failed, ToastDuration.Long)
                    else showYamlPreview(preview) { design.showToast(R.string.dns_hosts_saved, ToastDuration.Short) }
                }
            }
        }
    }
}
