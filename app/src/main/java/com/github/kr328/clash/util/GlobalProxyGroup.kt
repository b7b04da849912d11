/*
 * Looks up the group named GLOBAL with default proxy ordering.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.remote.IClashManager

internal val GlobalProxyGroup: suspend (IClashManager) -> ProxyGroup =
    { manager -> manager.queryProxyGroup("GLOBAL", ProxySort.Default) }
