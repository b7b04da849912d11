/*
 * Reports whether the service is running, read from the runtime's status snapshot.
 */
package com.github.kr328.clash

internal suspend fun MainActivity.isRunningNow(): Boolean {
    return proxyRuntime.resolveStatusSnapshot().serviceRunning
}
