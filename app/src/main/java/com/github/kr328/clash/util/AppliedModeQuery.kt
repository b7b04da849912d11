/*
 * Suspending lambda that asks the manager for its tunnel state and returns just the mode.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

internal val AppliedModeQuery: suspend (IClashManager) -> TunnelState.Mode =
    { manager -> manager.queryTunnelState().mode }
