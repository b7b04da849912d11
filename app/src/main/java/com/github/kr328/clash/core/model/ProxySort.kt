/*
 * Order in which a group's proxies are listed: as the profile lists them, by title, or by delay.
 * Crosses binder calls as its ordinal.
 */
package com.github.kr328.clash.core.model

enum class ProxySort {
    Default,
    Title,
    Delay,
}
