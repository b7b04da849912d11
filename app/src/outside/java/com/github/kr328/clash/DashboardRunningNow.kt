/*
 * Reports serviceRunning from the proxy runtime's resolved status snapshot.
 */
package com.github.kr328.clash

internal fun MainActivity.dashboardRunningNow(): Boolean =
    proxyRuntime.resolveStatusSnapshot().serviceRunning
