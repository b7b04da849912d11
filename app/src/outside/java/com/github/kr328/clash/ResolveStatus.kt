/*
 * Asks the dashboard activity's proxy runtime for a status snapshot and returns it unchanged.
 */
package com.github.kr328.clash

internal fun resolveStatus(dashboard: MainDashboard): ProxyRuntimeStatus {
    return dashboard.activity.proxyRuntime.resolveStatusSnapshot()
}
