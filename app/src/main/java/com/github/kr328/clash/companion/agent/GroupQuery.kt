/*
 * Queries one proxy group by name, always using ProxySort.Default instead of a caller-chosen
 * ordering.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.queryGroup(name: String) = queryProxyGroup(name, ProxySort.Default)
