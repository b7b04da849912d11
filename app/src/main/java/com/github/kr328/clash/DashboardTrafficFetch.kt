/*
 * Suspends while the dashboard fetches traffic figures into the given design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign

internal suspend fun MainActivity.dashboardTrafficFetch(design: MainDesign) {
    dashboard.fetchTraffic(design)
}
