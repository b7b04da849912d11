/*
 * The editable form of the desync settings screen: the services, custom domains and the TCP and
 * UDP preset ids the user picks, built from stored settings against the engine's catalog and
 * turned back into settings to save.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.DesyncPresetCatalog
import com.github.kr328.clash.core.model.DesyncService
import com.github.kr328.clash.service.model.DesyncProfileSettings

object DesyncRuleBuilder {
    /**
     * What the screen edits: [services] (service ids), [domains] (custom domains), [method] (the
     * TCP strategy preset id, "" for automatic) and [body] (the UDP preset id, "" for off).
     */
    class Form(
        var services: Set<String>,
        var domains: List<String>,
        var method: String,
        var body: String,
    ) {
        /** True when neither a service nor a custom domain is chosen: nothing to desync. */
        val isEmpty: Boolean
            get() = services.isEmpty() && domains.none { it.isNotBlank() }

        /** The settings this form stands for, as they are stored. */
        fun toSettings(): DesyncProfileSettings = DesyncProfileSettings(
            services = services.toList(),
            customDomains = domains,
            strategyPresetId = method,
            udpPresetId = body,
        )
    }

    /**
     * The form for [settings]: only the services of [services] the catalog knows are kept, and a
     * preset id the [presets] catalog does not list (or no catalog) falls back to automatic / off.
     */
    fun form(
        settings: DesyncProfileSettings,
        services: List<DesyncService>,
        presets: DesyncPresetCatalog?,
    ): Form {
        val known = services.map { it.id }.toSet()
        return Form(
            services = settings.services.filter { it in known }.toSet(),
            domains = settings.customDomains,
            method = settings.strategyPresetId.takeIf { id -> presets?.tcp?.any { it.id == id } == true }.orEmpty(),
            body = settings.udpPresetId.takeIf { id -> presets?.udp?.any { it.id == id } == true }.orEmpty(),
        )
    }
}
