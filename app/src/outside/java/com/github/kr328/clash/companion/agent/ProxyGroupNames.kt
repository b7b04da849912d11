package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.remote.IClashManager

/** Queries the proxy group names, honouring the store's "exclude not selectable" setting. */
internal fun proxyGroupNames(ui: UiStore): IClashManager.() -> Any? =
    { queryProxyGroupNames(ui.proxyExcludeNotSelectable) }
