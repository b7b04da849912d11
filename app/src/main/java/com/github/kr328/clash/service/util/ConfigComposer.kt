/*
 * Builds a subscription profile's config.yaml from the subscription's own config
 * (subscription.yaml) and the user's layer over it: relay groups, proxy chains, provider blocks,
 * rules, managed tunnels and DNS & hosts, then the config script and the desync overlay, each run
 * by a runner the caller supplies. Also generates the config of a desync-only profile from its
 * settings, through the engine.
 */
package com.github.kr328.clash.service.util

import android.content.Context
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigScriptResult
import com.github.kr328.clash.service.branding.BrandStore
import com.github.kr328.clash.service.model.DesyncProfileSettings
import com.github.kr328.clash.service.store.ServiceStore
import java.io.File
import java.util.UUID

object ConfigComposer {
    /** Runs a config script [source] over [config] and gives the resulting config text. */
    fun interface ScriptRunner {
        fun run(config: String, source: String): String
    }

    /** Adds the desync [overlay] to [config] and gives the resulting config text. */
    fun interface DesyncRunner {
        fun run(config: String, overlay: DesyncOverlay): String
    }

    /** The desync config the engine generates from [settings] alone, or its error. */
    private fun generate(settings: DesyncProfileSettings): Result<String> {
        val result = Clash.composeDesyncOverlay("", settings.toRequest())
        val yaml = result.yaml?.takeIf { it.isNotBlank() }
            ?: return Result.failure(DesyncConfigGenerationException(result.error ?: "desync could not be added"))
        return Result.success(yaml)
    }

    /** Null when the engine can generate a config from [settings], else the reason it cannot. */
    fun check(settings: DesyncProfileSettings): String? = generate(settings).exceptionOrNull()?.message

    /**
     * Writes config.yaml of a desync-only profile into [dir], generated from its encoded settings
     * [settingsJson]. Throws DesyncConfigGenerationException when the settings are
     * unreadable or the engine generates nothing.
     */
    fun writeTo(dir: File, settingsJson: String) {
        val settings = DesyncProfileSettings.decode(settingsJson)
            ?: throw DesyncConfigGenerationException("malformed desync settings")
        val yaml = generate(settings).getOrThrow()
        dir.mkdirs()
        File(dir, "config.yaml").writeText(yaml)
    }

    /**
     * The runner of the config script of profile [uuid] named [name]: the engine runs it, and a
     * failure throws with the engine's message. While the subscription's operator locks config
     * scripts, the config passes through unchanged.
     */
    fun runnerFor(context: Context, uuid: UUID, name: String): ScriptRunner {
        val locked = BrandStore(context).manifestFor(uuid).lockConfigScript == true
        return ScriptRunner { config, source ->
            if (locked) return@ScriptRunner config
            when (val result = Clash.applyConfigScript(config, source, name)) {
                is ConfigScriptResult.Success -> result.config
                is ConfigScriptResult.Failure -> throw IllegalStateException("config script failed: ${result.message}")
            }
        }
    }

    /**
     * Recomposes config.yaml of the profile [uuid] in [profileDir] from its subscription.yaml and
     * the layer stored under [importedDir]. Tunnels and DNS & hosts apply only while [store] says
     * the app manages them. Does nothing when the profile has no subscription.yaml.
     */
    fun refreshFromStore(
        profileDir: File,
        uuid: UUID,
        importedDir: File,
        store: ServiceStore,
        scriptRunner: ScriptRunner,
        desyncRunner: DesyncRunner,
    ) {
        val base = File(profileDir, "subscription.yaml").takeIf { it.isFile } ?: return
        val layer = UserLayerStore(importedDir).load(uuid)
        var text = compose(base.readText(), layer, store.isTunnelsManaged(uuid), store.isDnsHostsManaged(uuid))
        layer.script?.takeIf { it.enabled && it.source.isNotBlank() }?.let { text = scriptRunner.run(text, it.source) }
        layer.desync?.let { text = desyncRunner.run(text, it) }
        val target = File(profileDir, "config.yaml")
        val tmp = File(profileDir, "config.yaml.tmp")
        tmp.writeText(text)
        if (!tmp.renameTo(target)) {
            target.writeText(text)
            tmp.delete()
        }
    }

    /** [text] with the YAML parts of [layer] applied, in the order the editors write them. */
    internal fun compose(text: String, layer: UserLayer, tunnelsManaged: Boolean, dnsHostsManaged: Boolean): String {
        var out = text
        layer.proxyProvidersYaml?.let { out = out.mergeTopLevelMapBlock("proxy-providers", it) }
        layer.ruleProvidersYaml?.let { out = out.mergeTopLevelMapBlock("rule-providers", it) }
        for (group in layer.relayGroups) {
            out = ProxyGroupsYamlEdit.removeGroupByName(out, group.name) ?: out
            out = ProxyGroupsYamlEdit.appendSelectGroupUsingProviders(out, group.name, group.providerKeys) ?: out
        }
        if (layer.proxyChain.isNotEmpty()) out = applyProxyChain(out, layer.proxyChain)
        layer.ruleState?.let { out = renderRules(out, it) }
        if (tunnelsManaged) layer.tunnels?.let { out = render(out, it) }
        if (dnsHostsManaged) layer.dnsHosts?.let { out = render(out, it) }
        return out
    }

    /** [text] with the dialer-proxy of each proxy named in [chain] set to its mapped dialer. */
    private fun applyProxyChain(text: String, chain: Map<String, String>): String {
        val proxies = parse(text)?.root?.get("proxies") as? List<*> ?: return text
        val next = proxies.map { proxy ->
            val dialer = (proxy as? Map<*, *>)?.get("name")?.toString()?.let(chain::get) ?: return@map proxy
            LinkedHashMap<Any?, Any?>(proxy).apply { put("dialer-proxy", dialer) }
        }
        return replaceTopLevelBlock(text, "proxies", dumpBlock("proxies", next))
    }
}
