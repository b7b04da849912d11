/*
 * Forwards to queryProxyGroup, passing the UiStore's proxySort value as its second argument.
 */
package com.github.kr328.clash.companion.protocol

import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.remote.IClashManager

suspend fun IClashManager.queryProxyGroupFor(name: String, ui: UiStore) = queryProxyGroup(name, ui.proxySort)
