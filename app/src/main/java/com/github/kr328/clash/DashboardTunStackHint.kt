/*
 * Has subscription metadata hint a TUN stack change on the design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign

internal suspend fun MainActivity.dashboardTunStackHint(design: MainDesign) {
    subscriptionMeta.hintTunStackChange(design)
}
