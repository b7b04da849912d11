/*
 * Reads the tunnel state from the manager and yields only its mode, dropping other fields.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

internal val CurrentModeQuery: suspend (IClashManager) -> TunnelState.Mode =
    { manager -> manager.queryTunnelState().mode }
