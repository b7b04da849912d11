/*
 * Suspends, polling every 15 ms, until the profile load epoch exceeds the given snapshot.
 */
package com.github.kr328.clash

import kotlinx.coroutines.delay

internal suspend fun MainProxyRuntime.waitForProfileLoadEpochAfter(snapshot: Int) {
    while (profileLoadEpoch.get() <= snapshot) {
        delay(15L)
    }
}
