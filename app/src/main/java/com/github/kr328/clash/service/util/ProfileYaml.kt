/*
 * Reads and edits a profile's config.yaml. A parsed Doc keeps the original text next to the loaded
 * tree, so top-level blocks can be cut out or replaced line by line while the rest of the file
 * (comments, order, quoting) stays as it was. Scalars load as strings except true/false and null,
 * so a value such as `no` or `off` is written back as the same string it was read as.
 */
package com.github.kr328.clash.service.util

import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import org.yaml.snakeyaml.error.YAMLException
import org.yaml.snakeyaml.nodes.Tag
import org.yaml.snakeyaml.representer.Representer
import org.yaml.snakeyaml.resolver.Resolver
import java.util.regex.Pattern

/** A parsed profile: the [text] it came from and its top-level mapping [root]. */
class Doc(val text: String, val root: Map<String, Any?>)

/** Resolves only true/false and null; every other plain scalar stays a string. */
private class PlainResolver : Resolver() {
    override fun addImplicitResolvers() {
        addImplicitResolver(Tag.BOOL, Pattern.compile("^(?:true|True|TRUE|false|False|FALSE)$"), "tTfF")
        addImplicitResolver(Tag.NULL, Pattern.compile("^(?:~|null|Null|NULL| )$"), "~nN\u0000")
        addImplicitResolver(Tag.NULL, Pattern.compile("^$"), null)
    }
}

/** A fresh SnakeYAML instance (not thread-safe, so one per use) with the plain resolver. */
internal fun profileYaml(): Yaml {
    val loader = LoaderOptions().apply {
        codePointLimit = 64 * 1024 * 1024
        maxAliasesForCollections = 1000
    }
    val dumper = DumperOptions().apply {
        defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
        indent = 2
        width = Int.MAX_VALUE
        isAllowUnicode = true
        splitLines = false
    }
    return Yaml(SafeConstructor(loader), Representer(dumper), dumper, loader, PlainResolver())
}

/** Loads one YAML value; throws on a syntax error. */
internal fun loadYaml(text: String): Any? = profileYaml().load<Any?>(text)

/** Copies maps and lists, so values shared through YAML aliases are dumped without anchors. */
internal fun deepCopy(value: Any?): Any? = when (value) {
    is Map<*, *> -> value.entries.associateTo(LinkedHashMap<Any?, Any?>()) { it.key to deepCopy(it.value) }
    is List<*> -> value.mapTo(ArrayList()) { deepCopy(it) }
    else -> value
}

/** Block-style YAML of [value], without a trailing line break. */
internal fun dumpYaml(value: Any?): String = profileYaml().dump(deepCopy(value)).trimEnd()

/** The text of a top-level block `key: value` written in block style. */
internal fun dumpBlock(key: String, value: Any?): String = dumpYaml(mapOf(key to value))

/**
 * Parses [text] as a profile, or null when it is not valid YAML or its top level is not a mapping.
 */
fun parse(text: String): Doc? {
    val root = try {
        loadYaml(text)
    } catch (e: YAMLException) {
        return null
    }
    if (root !is Map<*, *>) return null
    @Suppress("UNCHECKED_CAST")
    return Doc(text, root as Map<String, Any?>)
}

/** The line range [first, last) of the top-level [key] in [lines], or null when absent. */
internal fun topLevelBlockRange(lines: List<String>, key: String): IntRange? {
    val header = Regex("^(?:" + Regex.escape(key) + "|\"" + Regex.escape(key) + "\"|'" + Regex.escape(key) + "')\\s*:(?:\\s.*)?$")
    val start = lines.indexOfFirst { header.matches(it) }
    if (start < 0) return null
    var end = start + 1
    while (end < lines.size) {
        val line = lines[end]
        // A line at column 0 starts the next key, except comments and indentless list items.
        if (line.startsWith("---") || line.startsWith("...")) break
        if (line.isNotEmpty() && !line[0].isWhitespace() && line[0] != '#' && line[0] != '-') break
        end++
    }
    // Blank lines and comments right before the next key belong to that key.
    while (end - 1 > start && lines[end - 1].let { it.isBlank() || it.startsWith("#") }) end--
    return start until end
}

/**
 * Replaces the top-level [key] block of [text] with [block], appends it when the key is absent,
 * or removes the block when [block] is null.
 */
internal fun replaceTopLevelBlock(text: String, key: String, block: String?): String {
    val lines = text.lines()
    val range = topLevelBlockRange(lines, key)
    if (range == null) {
        if (block == null) return text
        val base = text.trimEnd('\n')
        return (if (base.isEmpty()) "" else base + "\n") + block.trimEnd('\n') + "\n"
    }
    val out = ArrayList<String>(lines.size)
    out.addAll(lines.subList(0, range.first))
    if (block != null) out.addAll(block.trimEnd('\n').lines())
    out.addAll(lines.subList(range.last + 1, lines.size))
    return out.joinToString("\n")
}

/** The text of the top-level [key] block, header line included, or null when there is none. */
fun Doc.extractTopLevelBlock(key: String): String? {
    if (!root.containsKey(key)) return null
    val lines = text.lines()
    val range = topLevelBlockRange(lines, key) ?: return null
    return lines.subList(range.first, range.last + 1).joinToString("\n")
}

/**
 * Throws [IllegalArgumentException] unless the sections the app edits have the types the engine
 * reads: lists for proxies, proxy-groups and rules, mappings for providers, dns and hosts, and a
 * name on every proxy and group.
 */
fun Doc.requireSupportedShape() {
    for (key in listOf("proxies", "proxy-groups", "rules")) {
        val value = root[key] ?: continue
        require(value is List<*>) { "$key must be a list" }
    }
    for (key in listOf("proxy-providers", "rule-providers", "dns", "hosts")) {
        val value = root[key] ?: continue
        require(value is Map<*, *>) { "$key must be a mapping" }
    }
    for (key in listOf("proxies", "proxy-groups")) {
        (root[key] as? List<*>)?.forEach {
            require(it is Map<*, *> && it["name"] != null) { "every entry of $key needs a name" }
        }
    }
}

/**
 * Merges [block] into the top-level [key] of this config text. [block] is either the whole block
 * (`key:` and its mapping) or just the mapping's entries; blank means an empty mapping. The block
 * replaces the existing one, or is appended when the key is absent.
 */
fun String.mergeTopLevelMapBlock(key: String, block: String): String {
    val source = block.trimIndent()
    val value = if (source.isBlank()) null else loadYaml(source)
    val text = when {
        value == null -> "$key: {}"
        value is Map<*, *> && value.size == 1 && value.containsKey(key) -> source
        value is Map<*, *> -> "$key:\n" + source.lines().joinToString("\n") { if (it.isBlank()) it else "  $it" }
        else -> throw IllegalArgumentException("$key must be a mapping")
    }
    val merged = replaceTopLevelBlock(this, key, text)
    val doc = requireNotNull(parse(merged)) { "merged YAML is invalid" }
    require(doc.root[key] == null || doc.root[key] is Map<*, *>) { "$key must be a mapping" }
    return merged
}

/** The YAML of the proxy named [name] in `proxies`, or null when there is no such proxy. */
fun Doc.extractProxyEntry(name: String): String? {
    val entry = (root["proxies"] as? List<*>)
        ?.firstOrNull { it is Map<*, *> && it["name"]?.toString() == name }
        ?: return null
    return dumpYaml(entry)
}
