/*
 * Sends an empty POST to /v1/unpair inside activity.io and returns true if it completes. Any
 * Throwable is logged and becomes false instead of propagating.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.log.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

class CompanionRemoteActivityUnpair(
    private val activity: CompanionRemoteActivity,
) {
    suspend fun invoke(scope: CoroutineScope): Boolean = runCatching {
        activity.io { activity.client.request("POST", "/v1/unpair", JsonObject(emptyMap())) }
        true
    }.getOrElse { err ->
        Log.w("Companion remote: unpair ${activity.agent.host}:${activity.agent.port} failed: ${err.javaClass.simpleName}: ${err.message}")
        false
    }
}
