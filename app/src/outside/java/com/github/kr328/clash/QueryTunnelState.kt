/*
 * Returns the tunnel state straight from the manager, with no caching or transformation applied.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

private fun queryTunnelState(manager: IClashManager): TunnelState {
    return manager.queryTunnelState()
}
