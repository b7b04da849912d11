/*
 * Runs a request block against the activity's client on Dispatchers.IO. Any Exception is logged
 * with the agent's host and port. An unauthorized CompanionError goes to activity.onRejected; any
 * other failure shows a long toast with activity.describe's text. onError is then called. The
 * finally hook runs on every outcome, even if onError itself throws.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.controller.CompanionClient
import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.design.ui.ToastDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CompanionRemoteActivityCall(
    private val activity: CompanionRemoteActivity,
    private val onError: suspend () -> Unit,
    private val finally: suspend () -> Unit,
    private val block: suspend (CompanionClient) -> Unit,
) {
    suspend fun invoke() {
        try {
            try {
                // withContext resumes in the caller's context afterwards, so the toast and the
                // hooks run there rather than on IO.
                withContext(Dispatchers.IO) {
                    block(activity.client)
                }
            } catch (err: Exception) {
                Log.w("Companion remote: request to ${activity.agent.host}:${activity.agent.port} failed: ${err.javaClass.simpleName}: ${err.message}")
                if (err is CompanionError && err.code == "unauthorized") {
                    activity.onRejected(err)
                } else {
                    activity.remote.showToast(activity.describe(err), ToastDuration.Long) {}
                }
                onError()
            }
        } finally {
            finally()
        }
    }
}
