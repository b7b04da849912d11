/*
 * Another subscription profile offered in the providers editor's dropdown: picking it adds a
 * provider row with its name, URL and update interval.
 */
package com.github.kr328.clash.design

/** Subscription [name] shown as [label], fetched from [url] every [intervalSec] seconds. */
data class SubscriptionPick(
    val label: String,
    val name: String,
    val url: String,
    val intervalSec: Long,
)
