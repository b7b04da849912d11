/*
 * A callable wrapper that returns the manager's proxy group selections string unchanged.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

class ProxySelectionsQuery {
    suspend operator fun invoke(manager: IClashManager): String {
        return manager.queryProxyGroupSelections()
    }
}
