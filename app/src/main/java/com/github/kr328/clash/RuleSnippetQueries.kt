/*
 * The lookups of the rule snippet screen and the rules hub: the active profile, its stored rule
 * state, the entries each of its rule providers holds on disk, and the update of one or all rule
 * sets in the running engine.
 */
package com.github.kr328.clash

import android.content.Context
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.service.model.RuleProviderItem
import com.github.kr328.clash.service.model.RuleState
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.util.importedDir
import java.io.File
import java.util.UUID
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

/** The active profile's UUID if it is imported, else null. */
internal suspend fun IProfileManager.queryUuid(): UUID? = openRulesHubUuid()

/** The stored rule state JSON of profile [uuid], or null. */
internal suspend fun IProfileManager.queryRuleState(uuid: UUID): String? = readRuleState(uuid)

/** Updates rule provider [alias], or every rule provider when [alias] is blank. */
internal suspend fun IClashManager.updateRuleSets(alias: String) {
    val names = if (alias.isBlank()) {
        queryProviders().filter { it.type == Provider.Type.Rule }.map { it.name }
    } else {
        listOf(alias)
    }
    names.forEach { updateProvider(Provider.Type.Rule, it) }
}

/**
 * The number of entries of each rule provider of [state] whose file profile [uuid] keeps (see
 * [providerEntries]).
 */
internal fun RuleSnippetActivity.countProviderEntries(state: RuleState, uuid: UUID): Map<String, Int> =
    state.providers.mapNotNull { provider -> providerEntries(uuid, provider)?.let { provider.name to it.size } }.toMap()

/**
 * The entries of rule [provider] as profile [uuid] keeps them: the `payload` list of a YAML file,
 * else its non-blank lines that are not comments; null when the file was never fetched.
 */
internal fun Context.providerEntries(uuid: UUID, provider: RuleProviderItem): List<String>? {
    val file = File(File(importedDir, uuid.toString()), provider.path.ifBlank { "providers/${provider.name}.yaml" })
    if (!file.isFile) return null
    val text = file.readText()
    val payload = runCatching { (Yaml(SafeConstructor(LoaderOptions())).load<Any?>(text) as? Map<*, *>)?.get("payload") as? List<*> }
        .getOrNull()
    return payload?.map { it.toString() }
        ?: text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toList()
}
