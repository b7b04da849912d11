/*
 * Looks up the group named GLOBAL with default proxy ordering; the result is typed only as Any.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.remote.IClashManager

internal val GlobalProxyGroup: suspend (IClashManager) -> Any =
    { manager -> manager.queryProxyGroup("GLOBAL", ProxySort.Default) }
