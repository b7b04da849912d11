/*
 * Reads the proxyExcludeNotSelectable flag from the UI store and passes it to
 * queryProxyGroupNames.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.queryGroupNames(ui: UiStore) = queryProxyGroupNames(ui.proxyExcludeNotSelectable)
