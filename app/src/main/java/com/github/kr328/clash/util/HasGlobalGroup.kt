/*
 * Reports whether any proxy group, selectable or not, is named GLOBAL; an empty list gives false.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.service.remote.IClashManager

internal val HasGlobalGroup: suspend (IClashManager) -> Boolean =
    { manager -> manager.queryProxyGroupNames(excludeNotSelectable = false).any { it == "GLOBAL" } }
