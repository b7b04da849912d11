/*
 * Waits 260 ms, then runs the proxy runtime's global-selection check with retry.
 */
package com.github.kr328.clash

import kotlinx.coroutines.delay

@Suppress("MagicNumber")
internal suspend fun MainActivity.dashboardGlobalSelectionRetry() {
    delay(260)
    proxyRuntime.ensureGlobalSelectionSafeWithRetry()
}
