/*
 * Builds an action that selects the given proxy in the group named GLOBAL; it yields false when the
 * engine refuses.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.service.remote.IClashManager

internal fun patchGlobalSelector(firstUsable: String): suspend (IClashManager) -> Boolean =
    { manager -> manager.patchSelector("GLOBAL", firstUsable) }
