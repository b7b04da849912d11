/*
 * Reports whether queryProxyGroupNames(false) returns any names.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.hasProxyGroupNames(): Boolean {
    return queryProxyGroupNames(false).isNotEmpty()
}
