/*
 * Carries optional subscription metadata such as support and page links, update interval,
 * announcement, user info and hwid flags; every field defaults to null, so an empty instance means
 * nothing was read.
 */
package com.github.kr328.clash.common.util

data class SubscriptionMetadata(
    val supportUrl: String? = null,
    val profileWebPageUrl: String? = null,
    val profileUpdateIntervalHours: Int? = null,
    val announcement: String? = null,
    val announcementUrl: String? = null,
    val subscriptionUserinfo: String? = null,
    val shareLinksDisable: Boolean? = null,
    val hwidActive: Boolean? = null,
    val hwidNotSupported: Boolean? = null,
    val hwidMaxDevicesReached: Boolean? = null,
    val hwidLimit: Boolean? = null,
    val networkStack: String? = null,
    val bypassPreset: String? = null,
    val desyncPolicy: String? = null,
)
