/*
 * The rule types the rule edit sheet offers (common ones first, then advanced ones) and the checks
 * their values must pass before a rule is saved: a CIDR for IP rules, a port or port range for
 * port rules, tcp or udp for NETWORK, and for the rest a value without the rule-line separator.
 */
package com.github.kr328.clash.design.util

import com.nemu.clashfest.clash.alpha.R
import java.net.Inet6Address
import java.net.InetAddress

/** Why a rule value was refused; [messageRes] says it to the user. */
enum class RuleValueError(val messageRes: Int) {
    EMPTY(R.string.rule_value_error_empty),
    BAD_CIDR(R.string.rule_value_error_cidr),
    BAD_PORT(R.string.rule_value_error_port),
    HAS_SEPARATOR(R.string.rule_value_error_separator),
    BAD_NETWORK(R.string.rule_value_error_network),
}

object RuleTypeCatalog {
    /** Picker group of the common types ([RuleTypeMeta.group]). */
    const val COMMON = 1

    /** Picker group of the advanced types. */
    const val ADVANCED = 2

    /** Keyboard for text values ([RuleTypeMeta.keyboard]). */
    const val TEXT = 1

    /** Keyboard for numeric values. */
    const val NUMBER = 2

    /** Every rule type the sheet offers, in picker order. */
    val entries: List<RuleTypeMeta> = listOf(
        RuleTypeMeta("DOMAIN-SUFFIX", COMMON, validate = RuleTypeCatalogNonEmptyNoSep(this)),
        RuleTypeMeta("DOMAIN", COMMON, validate = RuleTypeCatalogNonEmptyNoSep(this)),
        RuleTypeMeta("DOMAIN-KEYWORD", COMMON, validate = RuleTypeCatalogNonEmptyNoSep(this)),
        RuleTypeMeta("IP-CIDR", COMMON, validate = RuleTypeCatalogCidr(this)),
        RuleTypeMeta("IP-CIDR6", COMMON, validate = RuleTypeCatalogCidr(this)),
        RuleTypeMeta("GEOIP", COMMON, validate = RuleTypeCatalogNonEmptyNoSep(this)),
        RuleTypeMeta("GEOSITE", COMMON, validate = RuleTypeCatalogNonEmptyNoSep(this)),
        RuleTypeMeta("DST-PORT", COMMON, keyboard = NUMBER, validate = RuleTypeCatalogPort(this)),
        RuleTypeMeta("PROCESS-NAME", COMMON, validate = RuleTypeCatalogNonEmptyNoSep(this)),
        RuleTypeMeta("MATCH", COMMON, requiresValue = false),
        RuleTypeMeta("DOMAIN-REGEX", ADVANCED, validate = RuleTypeCatalogNonEmptyNoSep(this)),
        RuleTypeMeta("SRC-IP-CIDR", ADVANCED, validate = RuleTypeCatalogCidr(this)),
        RuleTypeMeta("SRC-PORT", ADVANCED, keyboard = NUMBER, validate = RuleTypeCatalogPort(this)),
        RuleTypeMeta("IN-PORT", ADVANCED, keyboard = NUMBER, validate = RuleTypeCatalogPort(this)),
        RuleTypeMeta("NETWORK", ADVANCED, validate = RuleTypeCatalogAllNetwork(this)),
        RuleTypeMeta("PROCESS-PATH", ADVANCED, validate = RuleTypeCatalogNonEmptyNoSep(this)),
        RuleTypeMeta("RULE-SET", ADVANCED, validate = RuleTypeCatalogNonEmptyNoSep(this)),
    )

    /** The entry of rule [type] (any case), or null for a type the picker does not offer. */
    fun find(type: String): RuleTypeMeta? = entries.firstOrNull { it.mihomoType.equals(type.trim(), true) }

    /** Accepts an IPv4 prefix up to /32 or an IPv6 prefix up to /128. */
    fun cidr(value: String): RuleValueError? {
        val text = value.trim()
        if (text.isEmpty()) return RuleValueError.EMPTY
        val address = text.substringBefore('/')
        val prefix = text.substringAfter('/', "").toIntOrNull() ?: return RuleValueError.BAD_CIDR
        val max = when {
            address.matches(IPV4) && address.split('.').all { it.toInt() in 0..255 } -> 32
            // A literal with ':' is parsed as IPv6 text, never looked up.
            ':' in address && address.matches(IPV6) &&
                runCatching { InetAddress.getByName(address) is Inet6Address }.getOrDefault(false) -> 128
            else -> return RuleValueError.BAD_CIDR
        }
        return if (prefix in 0..max) null else RuleValueError.BAD_CIDR
    }

    /** Accepts ports 0..65535, ranges `a-b` and lists of them joined by `/`. */
    fun port(value: String): RuleValueError? {
        val text = value.trim()
        if (text.isEmpty()) return RuleValueError.EMPTY
        val ok = text.split('/').all { part ->
            val bounds = part.split('-').map { it.trim().toIntOrNull() }
            bounds.size in 1..2 && bounds.all { it != null && it in 0..65535 } &&
                (bounds.size == 1 || bounds[0]!! <= bounds[1]!!)
        }
        return if (ok) null else RuleValueError.BAD_PORT
    }

    /** Accepts any non-blank value without a comma, which would split the rule line. */
    fun nonEmptyNoSep(value: String): RuleValueError? = when {
        value.isBlank() -> RuleValueError.EMPTY
        ',' in value -> RuleValueError.HAS_SEPARATOR
        else -> null
    }

    private val IPV4 = Regex("""\d{1,3}(\.\d{1,3}){3}""")
    private val IPV6 = Regex("""[0-9A-Fa-f:.]+""")
}

/**
 * Adapts the catalog's cidr check to a function value and returns its result unchanged.
 */
internal class RuleTypeCatalogCidr(private val receiver: RuleTypeCatalog) : (String) -> RuleValueError? {
    override fun invoke(value: String): RuleValueError? {
        return receiver.cidr(value)
    }
}

/**
 * Adapts the catalog's port check and returns its result unchanged.
 */
internal class RuleTypeCatalogPort(private val receiver: RuleTypeCatalog) : (String) -> RuleValueError? {
    override fun invoke(value: String): RuleValueError? {
        return receiver.port(value)
    }
}

/**
 * Adapts the catalog's nonEmptyNoSep check and returns its result unchanged.
 */
internal class RuleTypeCatalogNonEmptyNoSep(private val receiver: RuleTypeCatalog) : (String) -> RuleValueError? {
    override fun invoke(value: String): RuleValueError? {
        return receiver.nonEmptyNoSep(value)
    }
}

/**
 * Accepts only the network names tcp and udp, ignoring case and surrounding whitespace, and
 * returns null when a value is accepted.
 */
internal class RuleTypeCatalogAllNetwork(private val receiver: RuleTypeCatalog) : (String) -> RuleValueError? {
    override fun invoke(value: String): RuleValueError? {
        // takeIf is called on this handler object, so it yields either the handler or null, which
        // the block below uses only as a flag. For example, " TCP " trims to "TCP", lowercases to
        // "tcp" and passes, while "icmp" or an empty string gives null and so BAD_NETWORK.
        // lowercase uses the root locale, so the result does not depend on the device language.
        return takeIf { setOf("tcp", "udp").contains(value.trim().toString().lowercase()) }.run {
            if (this == null) {
                RuleValueError.BAD_NETWORK
            } else {
                null
            }
        }
    }
}
