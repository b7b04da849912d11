/*
 * The rules editor's service side. A profile's rule state (its rules and rule providers) is kept
 * as JSON next to its config.yaml; applying a state writes the `rules` and `rule-providers` blocks
 * of config.yaml from it, and a dry run gives the text that would be written without writing it.
 * Rules untouched since they were read keep their original line, so options the state does not
 * model (for example `src`) survive.
 */
package com.github.kr328.clash.service.util

import android.content.Context
import com.github.kr328.clash.core.model.ProfileSnapshot
import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleProviderItem
import com.github.kr328.clash.service.model.RuleSource
import com.github.kr328.clash.service.model.RuleState
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.io.File
import java.util.UUID

/** Stores the rule state of each profile under the imported profiles of [context]. */
class RuleStateStore(context: Context) {
    private val importedDir = context.importedDir

    private fun fileOf(uuid: UUID) = File(importedDir, "$uuid/$FILE_NAME")

    /** Decodes a rule state sent by the app; unknown keys are skipped. */
    fun parseStateJson(json: String): RuleState = JSON.decodeFromString(RuleState.serializer(), json)

    /** The stored state JSON of profile [uuid], or null when none is stored. */
    fun readJson(uuid: UUID): String? = fileOf(uuid).takeIf { it.isFile }?.readText()

    /** The stored state of [uuid], or the one read from [snapshot] when none is stored. */
    fun load(uuid: UUID, snapshot: ProfileSnapshot): RuleState =
        readJson(uuid)?.let { runCatching { parseStateJson(it) }.getOrNull() } ?: stateOf(snapshot)

    /** Stores [state] for profile [uuid]. */
    fun save(uuid: UUID, state: RuleState) {
        val file = fileOf(uuid)
        file.parentFile?.mkdirs()
        file.writeText(JSON.encodeToString(RuleState.serializer(), state))
    }

    companion object {
        const val FILE_NAME = "rule_state.json"
        private val JSON = Json { ignoreUnknownKeys = true }

        /** The rules and rule providers [snapshot] holds, the rules marked as the profile's own. */
        fun stateOf(snapshot: ProfileSnapshot): RuleState = RuleState(
            rules = snapshot.rules.mapIndexedNotNull { index, line -> parseRuleLine(line, index)?.copy(builtin = true) },
            providers = snapshot.ruleProviders.map { (name, value) -> providerOf(name, (value as? JsonObject)?.toYamlMap() ?: emptyMap<Any?, Any?>()) },
        )

        private fun JsonObject.toYamlMap(): Map<*, *> = mapValues { (_, v) -> (v as? JsonPrimitive)?.contentOrNull }
    }
}

/** Applies, dry-runs and reads the rule state of the profiles of [context]. */
class RuleApplyService(private val context: Context) {
    /** What applying a state would do: the config now, after, and the state as it would be stored. */
    data class RuleDryRun(val currentYaml: String, val proposedYaml: String, val normalizedState: RuleState)

    /** The store the applied states are kept in. */
    val store = RuleStateStore(context)

    /** config.yaml of profile [uuid], or null when it has none. */
    fun configFile(uuid: UUID): File? = File(context.importedDir, "$uuid/config.yaml").takeIf { it.isFile }

    /** The stored state JSON of profile [uuid], or null. */
    fun readStateJson(uuid: UUID): String? = store.readJson(uuid)

    /** The dry run of [state] over [file]; throws when the file or the result is not a valid profile. */
    fun dryRunState(file: File, state: RuleState): RuleDryRun {
        val current = file.readText()
        val normalized = normalize(state)
        val proposed = render(current, normalized)
        requireNotNull(parse(proposed)) { "Generated YAML is invalid" }.requireSupportedShape()
        return RuleDryRun(current, proposed, normalized)
    }

    /** [dryRunState], or null when it fails. */
    fun safeDryRunState(file: File, state: RuleState): RuleDryRun? = runCatching { dryRunState(file, state) }.getOrNull()

    /** Writes [state] into [file] and stores it for [uuid]; false when nothing was written. */
    fun applyState(uuid: UUID, file: File, state: RuleState): Boolean {
        val run = safeDryRunState(file, state) ?: return false
        return runCatching {
            file.writeText(run.proposedYaml)
            store.save(uuid, run.normalizedState)
        }.isSuccess
    }

    companion object {
        /**
         * [state] with the providers of [ruleProvidersYaml] (a `rule-providers` block or its
         * entries) added or replaced by name, and [prependRuleLine] added as the first rule unless
         * it is blank or the same rule is already there.
         */
        fun mergeProviderShortcutState(state: RuleState, ruleProvidersYaml: String, prependRuleLine: String): RuleState {
            val loaded = if (ruleProvidersYaml.isBlank()) null else loadYaml(ruleProvidersYaml.trimIndent())
            val block = (loaded as? Map<*, *>)?.let { if (it.size == 1 && it["rule-providers"] is Map<*, *>) it["rule-providers"] as Map<*, *> else it }
                ?: emptyMap<Any?, Any?>()
            val added = block.map { (name, value) -> providerOf(name.toString(), value as? Map<*, *> ?: emptyMap<Any?, Any?>()) }
            val providers = state.providers.filter { old -> added.none { it.name == old.name } } + added
            val rule = parseRuleLine(prependRuleLine, (state.rules.minOfOrNull { it.order } ?: 0) - 1)
            val rules = if (rule == null || state.rules.any { sameRule(it, rule) }) state.rules else listOf(rule) + state.rules
            return state.copy(rules = rules, providers = providers)
        }
    }
}

private fun sameRule(a: RuleItem, b: RuleItem) =
    a.type.equals(b.type, true) && a.value == b.value && a.policy == b.policy && a.noResolve == b.noResolve

/** A rule provider read from its YAML mapping. */
private fun providerOf(name: String, map: Map<*, *>) = RuleProviderItem(
    name = name,
    type = map["type"]?.toString() ?: "http",
    behavior = map["behavior"]?.toString() ?: "",
    url = map["url"]?.toString() ?: "",
    path = map["path"]?.toString() ?: "",
    format = map["format"]?.toString() ?: "",
    interval = map["interval"]?.toString()?.toLongOrNull() ?: 0,
)

/** Splits a rule line at the commas outside parentheses (logic rules nest them). */
private fun splitRule(line: String): List<String> {
    val parts = ArrayList<String>()
    var depth = 0
    val current = StringBuilder()
    for (c in line) {
        when {
            c == '(' -> depth++
            c == ')' -> depth--
        }
        if (c == ',' && depth == 0) {
            parts += current.toString().trim()
            current.clear()
        } else {
            current.append(c)
        }
    }
    parts += current.toString().trim()
    return parts
}

/** The rule a `TYPE,value,policy[,options]` line (or `MATCH,policy`) stands for, at [order]. */
internal fun parseRuleLine(line: String, order: Int): RuleItem? {
    val parts = splitRule(line.trim())
    val type = parts[0].uppercase()
    if (type.isEmpty()) return null
    val matchAll = type == "MATCH" || type == "FINAL"
    if (parts.size < (if (matchAll) 2 else 3)) return null
    val value = if (matchAll) "" else parts[1]
    return RuleItem(
        id = UUID.randomUUID().toString(),
        raw = line.trim(),
        type = type,
        value = value,
        policy = parts[if (matchAll) 1 else 2],
        noResolve = parts.drop(if (matchAll) 2 else 3).any { it.equals("no-resolve", true) },
        source = if (type == "RULE-SET") RuleSource.PROVIDER else RuleSource.MANUAL,
        providerName = if (type == "RULE-SET") value else null,
        order = order,
    )
}

/** The line of [rule]: its original line while that still says the same, else built from its fields. */
private fun lineOf(rule: RuleItem): String {
    val raw = parseRuleLine(rule.raw, 0)
    if (raw != null && sameRule(raw, rule)) return rule.raw
    return buildList {
        add(rule.type)
        if (rule.value.isNotBlank()) add(rule.value)
        add(rule.policy)
        if (rule.noResolve) add("no-resolve")
    }.joinToString(",")
}

/** [state] in stored form: rules with a type, trimmed, with ids, numbered in order; one provider per name. */
internal fun normalize(state: RuleState): RuleState = RuleState(
    rules = state.rules
        .map { it.copy(type = it.type.trim().uppercase(), value = it.value.trim(), policy = it.policy.trim()) }
        .filter { it.type.isNotEmpty() }
        .sortedBy { it.order }
        .mapIndexed { index, rule -> rule.copy(id = rule.id.ifBlank { UUID.randomUUID().toString() }, order = index) },
    providers = state.providers.filter { it.name.isNotBlank() }.associateBy { it.name.trim() }.values.toList(),
)

/** [text] with `rules` written from the enabled rules of [state] in their order. */
internal fun renderRules(text: String, state: RuleState): String {
    val rules = state.rules.filter { it.enabled }.sortedBy { it.order }.map(::lineOf)
    return replaceTopLevelBlock(text, "rules", dumpBlock("rules", rules))
}

/**
 * [text] with `rules` and `rule-providers` written from [state]: each provider keeps the keys its
 * existing entry has and takes the values the state sets; providers not in the state are removed.
 */
fun render(text: String, state: RuleState): String {
    val existing = parse(text)?.root?.get("rule-providers") as? Map<*, *> ?: emptyMap<Any?, Any?>()
    val providers = state.providers.associate { item ->
        item.name to LinkedHashMap<Any?, Any?>(existing[item.name] as? Map<*, *> ?: emptyMap<Any?, Any?>()).apply {
            if (item.type.isNotBlank()) put("type", item.type)
            if (item.behavior.isNotBlank()) put("behavior", item.behavior)
            if (item.url.isNotBlank()) put("url", item.url)
            if (item.path.isNotBlank()) put("path", item.path)
            if (item.format.isNotBlank()) put("format", item.format)
            if (item.interval > 0) put("interval", item.interval)
        }
    }
    val withProviders = replaceTopLevelBlock(text, "rule-providers", if (providers.isEmpty()) null else dumpBlock("rule-providers", providers))
    return renderRules(withProviders, state)
}
