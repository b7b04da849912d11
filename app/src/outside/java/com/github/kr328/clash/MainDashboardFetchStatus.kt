/*
 * Returns the proxy runtime's current status snapshot, resolved through the activity.
 */
package com.github.kr328.clash

internal suspend fun MainDashboard.fetchStatus() =
    activity.proxyRuntime.resolveStatusSnapshot()
