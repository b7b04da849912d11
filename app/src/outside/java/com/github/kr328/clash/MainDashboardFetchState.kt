/*
 * Reads the current tunnel state from clashManager in a plain, non-suspending call.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState

internal fun MainDashboard.fetchState(): TunnelState = clashManager.queryTunnelState()
