/*
 * The lookups of the rule snippet screen: the active profile, its stored rule state, how many
 * entries each of its rule providers holds on disk, and the update of one or all rule sets in
 * the running engine.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.Provider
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
 * The number of entries of each rule provider of [state] whose file profile [uuid] keeps: the
 * `payload` list of a YAML file, else its non-blank lines that are not comments.
 */
internal fun RuleSnippetActivity.countProviderEntries(state: RuleState, uuid: UUID): Map<String, Int> {
    val dir = File(importedDir, uuid.toString())
    return state.providers.mapNotNull { provider ->
        val file = File(dir, provider.path.ifBlank { "providers/${provider.name}.yaml" })
        if (!file.isFile) return@mapNotNull null
        val text = file.readText()
        val payload = runCatching { (Yaml(SafeConstructor(LoaderOptions())).load<Any?>(text) as? Map<*, *>)?.get("payload") as? List<*> }
            .getOrNull()
        provider.name to (payload?.size ?: text.lineSequence().count { it.isNotBlank() && !it.trimStart().startsWith("#") })
    }.toMap()
}
