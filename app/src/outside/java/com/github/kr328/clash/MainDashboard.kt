/*
 * Groups the home screen's runtime state: a running flag, a nullable active profile id, and proxy
 * names.
 */
package com.github.kr328.clash

import java.util.UUID

internal class MainDashboard {
    data class HomeRuntimeSnapshot(
        val running: Boolean,
        val activeProfileUuid: UUID?,
        val proxyNames: List<String?>,

        )


}
