/*
 * Forwards to queryProxyGroupNames, passing the UiStore's proxyExcludeNotSelectable value as its
 * only argument.
 */
package com.github.kr328.clash.companion.protocol

import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.remote.IClashManager

suspend fun IClashManager.queryProxyGroupNamesFor(ui: UiStore) = queryProxyGroupNames(ui.proxyExcludeNotSelectable)
