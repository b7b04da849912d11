/*
 * Suspends to read the proxy transport info map for the given profile UUID, which may be null.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

private suspend fun readTransportInfo(manager: IProfileManager, uuid: UUID?): ProxyTransportInfoMap {
    return manager.readProxyTransports(uuid)
}
