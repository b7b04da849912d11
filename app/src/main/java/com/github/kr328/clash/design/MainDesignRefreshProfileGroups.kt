/*
 * Replaces the engine's group details the profile cards and the node picker show with a fresh
 * reading, then redraws the picker and the profile rows.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ProxyGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows [groups] (by group name) in place of the known details; an empty map clears them (the
 * engine does not run). Null means nothing could be read, and the details stay as they are.
 */
suspend fun MainDesign.refreshProfileGroups(groups: Map<String, ProxyGroup>?) {
    if (groups == null) return
    withContext(Dispatchers.Main) {
        proxyDetails.clear()
        proxyDetails.putAll(groups)
        nodePickerRender?.invoke()
    }
    refreshProfileList()
}
