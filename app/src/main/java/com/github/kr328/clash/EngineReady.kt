package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

/** True only when [IClashManager.queryProxyGroupNames] returns a non-empty list. */
suspend fun IClashManager.engineReady(): Boolean =
    queryProxyGroupNames(false).isNotEmpty()
