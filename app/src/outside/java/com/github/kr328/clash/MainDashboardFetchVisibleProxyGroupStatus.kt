/*
 * Resolves the proxy runtime's status snapshot; when it is null, fetchVisibleProxyGroup falls back
 * to empty results.
 */
package com.github.kr328.clash

internal suspend fun MainDashboard.fetchVisibleProxyGroupStatus() =
    activity.proxyRuntime.resolveStatusSnapshot()
