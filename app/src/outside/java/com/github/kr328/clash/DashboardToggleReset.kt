/*
 * Suspends 350 ms, then clears isToggleStatusInFlight on the activity.
 */
package com.github.kr328.clash

import kotlinx.coroutines.delay

@Suppress("MagicNumber")
internal suspend fun MainActivity.dashboardToggleReset() {
    delay(350)
    isToggleStatusInFlight = false
}
