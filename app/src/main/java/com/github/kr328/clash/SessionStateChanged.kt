/*
 * Maps each follower state to a numeric link code on the remote view: Connecting gives 1, Live gives 2,
 * and Reconnecting gives 3, or 4 once the counter reaches three. The counter is held in a
 * Ref.IntRef so its value carries over between calls.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.controller.CompanionEventFollower.State
import kotlin.jvm.internal.Ref

/**
 * Invoked from the follower's run callbacks; maps the follower state onto the link indicator.
 * [failures] is the consecutive-failure counter; it is reset here when the link becomes [State.Live].
 */
internal suspend fun CompanionRemoteActivity.onSessionStateChanged(failures: Ref.IntRef, state: State, e: Throwable?) {
    when (state) {
        // Connecting leaves the counter as it is, so earlier drops still count until the link
        // becomes Live.
        State.Connecting -> remote.setLink(1)

        State.Live -> {
            failures.element = 0
            remote.setLink(2)
        }

        State.Reconnecting -> {
            // Only count drops that carry an error.
            if (e != null) {
                failures.element++
                Log.d("Companion remote: event stream dropped: ${e::class.java.simpleName}: ${e.message}")
            }
            // After three consecutive drops the link is shown as failed instead of reconnecting.
            remote.setLink(if (failures.element >= 3) 4 else 3)
            // Clear the speed readout while reconnecting.
            remote.setSpeed(null, null)
        }
    }
}
