/*
 * Stores on the main thread the engine's details of some groups (their nodes, delays and
 * selection), replacing what was known of those groups.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ProxyGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Records [details] by group name and redraws the open picker. */
suspend fun MainDesign.patchProxyDetails(details: Map<String, ProxyGroup>) {
    withContext(Dispatchers.Main) {
        proxyDetails.putAll(details)
        nodePickerRender?.invoke()
    }
}
