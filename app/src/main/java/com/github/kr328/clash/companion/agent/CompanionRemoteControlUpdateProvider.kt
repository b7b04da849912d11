/*
 * Hands the provider type and name, unchanged, to the manager's own update call, adding no checks
 * or error handling of its own.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.service.remote.IClashManager

/** Updates the [type]/[name] provider through [manager]. */
internal suspend fun updateProvider(manager: IClashManager, type: Provider.Type, name: String) {
    manager.updateProvider(type, name)
}
