/*
 * Redraws the active profile card, so the desync status and overlay lines it carries show their
 * latest values.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.util.renderActiveProfileCard

fun MainDesign.pushDesyncTelemetry() {
    renderActiveProfileCard(this, activeProfileForQuickActions)
}
