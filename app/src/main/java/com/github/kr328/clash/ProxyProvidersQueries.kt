/*
 * The engine call of the proxy providers editor: fetch every proxy provider of the running
 * profile again.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.service.remote.IClashManager

/** Updates every proxy provider the engine has loaded, one after another. */
internal suspend fun IClashManager.updateAllProviders() {
    queryProviders().filter { it.type == Provider.Type.Proxy }.forEach { updateProvider(it.type, it.name) }
}
