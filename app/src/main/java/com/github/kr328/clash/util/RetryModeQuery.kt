/*
 * Fetches the manager's tunnel state and returns its mode, ignoring all other fields.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

internal val RetryModeQuery: suspend (IClashManager) -> TunnelState.Mode =
    { manager -> manager.queryTunnelState().mode }
