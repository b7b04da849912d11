/*
 * Reads the subscription metadata a subscription server sends in its response headers (support
 * and web page links, update interval, announcement, user info, hwid flags, the operator's network
 * stack, bypass preset and desync policy) into a SubscriptionMetadata.
 */
package com.github.kr328.clash.common.util

/**
 * Builds a SubscriptionMetadata from the headers [getHeader] returns (looked up by name; the
 * lookup decides about case). Values are trimmed and blank ones count as absent; the interval
 * must be a positive whole number of hours, and a flag is true for "true", "1" or "yes"
 * (any case) and false for any other value.
 */
fun parseHeaders(getHeader: (String) -> String?): SubscriptionMetadata {
    fun read(name: String): String? = getHeader(name)?.trim()?.takeIf { it.isNotEmpty() }
    fun flag(name: String): Boolean? = read(name)?.lowercase()?.let { it == "true" || it == "1" || it == "yes" }

    return SubscriptionMetadata(
        supportUrl = read("support-url"),
        profileWebPageUrl = read("profile-web-page-url"),
        profileUpdateIntervalHours = read("profile-update-interval")?.toIntOrNull()?.takeIf { it > 0 },
        announcement = read("announce"),
        announcementUrl = read("announce-url"),
        subscriptionUserinfo = read("subscription-userinfo"),
        shareLinksDisable = flag("x-share-links-disable"),
        hwidActive = flag("x-hwid-active"),
        hwidNotSupported = flag("x-hwid-not-supported"),
        hwidMaxDevicesReached = flag("x-hwid-max-devices-reached"),
        hwidLimit = flag("x-hwid-limit"),
        networkStack = read("x-network-stack")?.lowercase(),
        bypassPreset = read("x-bypass-preset"),
        desyncPolicy = read("x-desync-policy"),
    )
}
