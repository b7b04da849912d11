/*
 * Queries the manager for its desync status afresh on every call, with no caching.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

private fun queryDesyncStatus(manager: IClashManager): DesyncStatus {
    return manager.queryDesyncStatus()
}
