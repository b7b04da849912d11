/*
 * Reads the brand manifest a subscription server sends in its X-Brand-* response headers: the
 * operator's identity and links (used only when X-Branding-Enabled is true) and the policy fields
 * (hide global mode, lock the config script, primary proxy group and its layout) that apply even
 * without branding.
 */
package com.github.kr328.clash.common.branding

import java.util.Locale

object BrandManifestParser {
    /**
     * Builds a BrandManifest from headers fetched through getHeader. read trims whitespace and then
     * surrounding quote characters, so "\"true\"" and " true " read the same. When X-Branding-Enabled
     * does not parse to true, only the four non-branding fields are filled, enabled carries the
     * parsed false or null, and every other field keeps its default.
     */
    fun parse(getHeader: (String) -> String?): BrandManifest {
        fun read(name: String): String? = getHeader(name)?.trim()?.trim('"', '\'')

        val enabled = BrandValidation.parseBoolean(read("X-Branding-Enabled"))

        val hideGlobal = BrandValidation.parseBoolean(
            read("X-Brand-Hide-Global-Mode"),
        )
        val lockConfig = BrandValidation.parseBoolean(
            read("X-Brand-Lock-Config-Script"),
        )
        // The hyphenated header wins, and the unhyphenated spelling is read only when the first is
        // absent. The same rule applies to the layout header below.
        val primaryProxyGroup = run {
            val raw =
                read("X-Brand-Primary-Proxy-Group")
                    ?: read("X-Brand-PrimaryProxyGroup")
            BrandValidation.cleanString(
                128,
                raw,
            )
        }
        val proxyGroupLayout = run {
            val raw =
                read("X-Brand-Proxy-Group-Layout")
                    ?: read("X-Brand-ProxyGroupLayout")
            BrandValidation.parseProxyGroupLayout(raw)
        }

        if (enabled != true) {
            return BrandManifest(
                hideGlobalMode = hideGlobal,
                lockConfigScript = lockConfig,
                primaryProxyGroup = primaryProxyGroup,
                proxyGroupLayout = proxyGroupLayout,
                enabled = enabled,
            )
        }

        val brandName = BrandValidation.cleanString(32, read("X-Brand-Name"))
        val tagline = BrandValidation.cleanString(64, read("X-Brand-Tagline"))

        fun cleanHttpsUrl(raw: String?): String? =
            BrandValidation
                .cleanBrandUrl(raw)
                ?.takeIf { it.startsWith("https://", ignoreCase = true) }

        val logoUrl = cleanHttpsUrl(read("X-Brand-Logo-URL"))

        val logoLightUrl = cleanHttpsUrl(read("X-Brand-Logo-Light-URL"))

        // Blank values become null. A value matching HEX_COLOR becomes "#" plus its characters after
        // the first, uppercased, so "#1a2b3c" gives "#1A2B3C". A non-matching value gives null.
        val accentColor =
            read("X-Brand-Accent-Color")?.takeIf { it.isNotBlank() }?.let { raw ->
                val clean = raw.trim().trim('"', '\'')
                if (BrandValidation.HEX_COLOR.matches(clean)) "#" + clean.substring(1).uppercase(Locale.ROOT) else null
            }

        val websiteUrl = BrandValidation.cleanBrandUrl(read("X-Brand-Website-URL"))
        val supportUrl = BrandValidation.cleanBrandUrl(read("X-Brand-Support-URL"))
        val telegramUrl = BrandValidation.cleanBrandUrl(read("X-Brand-Telegram-URL"))
        val botUrl = BrandValidation.cleanBrandUrl(read("X-Brand-Bot-URL"))
        val privacyUrl = BrandValidation.cleanBrandUrl(read("X-Brand-Privacy-URL"))
        val termsUrl = BrandValidation.cleanBrandUrl(read("X-Brand-Terms-URL"))
        val helpUrl = BrandValidation.cleanBrandUrl(read("X-Brand-Help-URL"))
        val statusUrl = BrandValidation.cleanBrandUrl(read("X-Brand-Status-URL"))
        val renewUrl = BrandValidation.cleanBrandUrl(read("X-Brand-Renew-URL"))
        val cabinetUrl = BrandValidation.cleanBrandUrl(read("X-Brand-Cabinet-URL"))
        val userDisplayName =
            BrandValidation.cleanString(
                64,
                read("X-Brand-User-Display-Name"),
            )
        val greeting =
            BrandValidation.cleanString(
                120,
                read("X-Brand-Greeting"),
            )
        val hideRouting = BrandValidation.parseBoolean(read("X-Brand-Hide-Routing"))

        val showOperatorTab = BrandValidation.parseBoolean(read("X-Brand-Show-Operator-Tab"))

        // enabled is fixed to true because the early return already handled every other parsed
        // value.
        return BrandManifest(
            name = brandName,
            tagline = tagline,
            logoUrl = logoUrl,
            logoLightUrl = logoLightUrl,
            accentColor = accentColor,
            websiteUrl = websiteUrl,
            supportUrl = supportUrl,
            telegramUrl = telegramUrl,
            botUrl = botUrl,
            privacyUrl = privacyUrl,
            termsUrl = termsUrl,
            helpUrl = helpUrl,
            statusUrl = statusUrl,
            renewUrl = renewUrl,
            cabinetUrl = cabinetUrl,
            userDisplayName = userDisplayName,
            greeting = greeting,
            hideRouting = hideRouting,
            showOperatorTab = showOperatorTab,
            hideGlobalMode = hideGlobal,
            lockConfigScript = lockConfig,
            primaryProxyGroup = primaryProxyGroup,
            proxyGroupLayout = proxyGroupLayout,
            enabled = true,
        )
    }
}
