/*
 * Returns the desync catalog from the manager, with no caching or changes applied.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

private fun queryDesyncCatalog(manager: IClashManager): DesyncCatalog {
    return manager.queryDesyncCatalog()
}
