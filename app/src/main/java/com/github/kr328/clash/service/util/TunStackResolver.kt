/*
 * Works out the TUN stack a start would use: the user's setting unless it is "auto", then the
 * stack the subscription asks for, then the `tun.stack` of the profile's configuration, then the
 * engine's default.
 */
package com.github.kr328.clash.service.util

import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

object TunStackResolver {
    /** The stacks the engine offers. */
    private val STACKS = setOf("system", "gvisor", "mixed")

    /** The engine's stack when nothing names one. */
    private const val DEFAULT = "gvisor"

    /**
     * The stack for [setting] ("auto" or a stack), the subscription's [profileStack] and the
     * configuration text [configYaml] (each may be null); unknown names are passed over.
     */
    fun resolve(setting: String, profileStack: String?, configYaml: String?): String {
        normalize(setting)?.let { return it }
        normalize(profileStack)?.let { return it }
        val configStack = configYaml?.let {
            runCatching {
                val root = Yaml(SafeConstructor(LoaderOptions())).load<Any?>(it) as? Map<*, *>
                (root?.get("tun") as? Map<*, *>)?.get("stack")?.toString()
            }.getOrNull()
        }
        return normalize(configStack) ?: DEFAULT
    }

    private fun normalize(stack: String?): String? = stack?.trim()?.lowercase()?.takeIf { it in STACKS }
}
