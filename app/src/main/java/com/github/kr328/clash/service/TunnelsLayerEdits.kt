package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.TunnelsConfig
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.service.util.render

/** Replaces the tunnels slot of a [UserLayer]. */
internal fun replaceTunnels(config: TunnelsConfig): (UserLayer) -> UserLayer {
    // Returns a transform rather than editing in place, so the caller chooses which layer to apply
    // it to; other slots carry over through copy.
    return { it.copy(tunnels = config) }
}

/** Renders text against the given tunnels config. */
internal fun renderTunnels(config: TunnelsConfig) = { text: String -> render(text, config) }
