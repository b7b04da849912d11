/*
 * The brand an operator gives its subscription: identity (name, tagline, logos, accent colour,
 * greeting), links, which tabs and modes the main screen shows, and the policy fields (hide the
 * global mode, lock the config script, primary proxy group and its layout). Stored per profile
 * as JSON; every field is optional.
 */
package com.github.kr328.clash.common.branding

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class BrandManifest(
    val name: String? = null,
    val tagline: String? = null,
    val logoUrl: String? = null,
    val logoLightUrl: String? = null,
    /** "#RRGGBB". */
    val accentColor: String? = null,
    val websiteUrl: String? = null,
    val supportUrl: String? = null,
    val telegramUrl: String? = null,
    val botUrl: String? = null,
    val privacyUrl: String? = null,
    val termsUrl: String? = null,
    val helpUrl: String? = null,
    val statusUrl: String? = null,
    val renewUrl: String? = null,
    val cabinetUrl: String? = null,
    val userDisplayName: String? = null,
    val greeting: String? = null,
    val hideRouting: Boolean? = null,
    val showOperatorTab: Boolean? = null,
    val hideGlobalMode: Boolean? = null,
    val lockConfigScript: Boolean? = null,
    val primaryProxyGroup: String? = null,
    /** "tabs" or "dropdown". */
    val proxyGroupLayout: String? = null,
    /** The branding master switch; unset counts as on. */
    val enabled: Boolean? = null,
) {
    /**
     * True when branding is not switched off and at least one identity field or link is set.
     */
    fun hasBrandIdentity(): Boolean {
        if (enabled == false) return false
        return listOf(
            name, tagline, logoUrl, logoLightUrl, accentColor, websiteUrl, supportUrl, telegramUrl,
            botUrl, privacyUrl, termsUrl, helpUrl, statusUrl, renewUrl, cabinetUrl, userDisplayName,
            greeting,
        ).any { !it.isNullOrBlank() }
    }

    /**
     * True when any policy field is set; policy applies whether branding is on or off.
     */
    fun hasPolicy(): Boolean =
        hideGlobalMode != null || lockConfigScript != null ||
            !primaryProxyGroup.isNullOrBlank() || !proxyGroupLayout.isNullOrBlank()

    companion object {
        /** The JSON form manifests are stored and sent in; unknown keys are skipped. */
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
        }

        /**
         * Reads a stored manifest; null, blank or unreadable JSON gives an empty manifest.
         */
        fun fromJson(text: String?): BrandManifest {
            if (text.isNullOrBlank()) return BrandManifest()
            return try {
                json.decodeFromString(serializer(), text)
            } catch (_: Exception) {
                BrandManifest()
            }
        }
    }
}
