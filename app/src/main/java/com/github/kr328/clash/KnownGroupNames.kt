package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

/** All proxy group names known to the engine, hidden ones included. */
suspend fun IClashManager.knownGroupNames(): Set<String> =
    queryAllProxyGroupNamesIncludingHidden().toSet()
