package com.github.kr328.clash

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.controller.CompanionEventFollower
import kotlin.jvm.internal.Ref

/**
 * Mirrors the event stream's connection state on the link indicator. After three dropped
 * streams in a row the link is shown as lost instead of reconnecting.
 */
internal suspend fun CompanionRemoteActivity.runSession3(
    it: CompanionEventFollower.State,
    error: Throwable?,
    misses: Ref.IntRef,
) {
    when (it) {
        CompanionEventFollower.State.Connecting -> remote.setLink(1)
        CompanionEventFollower.State.Streaming -> {
            // A live connection resets the drop counter.
            misses.element = 0
            remote.setLink(2)
        }
        CompanionEventFollower.State.Disconnected -> {
            // A null error is a clean close, so it is not counted as a miss.
            if (error != null) {
                misses.element++
                Log.d("Companion remote: event stream dropped: ${error.javaClass.simpleName}: ${error.message}")
            }
            // The limit counts only drops with an error; a clean disconnect shows state 3 but
            // leaves the counter unchanged, and only a Streaming state resets it.
            val newState = if (misses.element >= 3) 4
                           else 3
            remote.setLink(newState)
            // Speed is cleared so a stale rate is not shown while disconnected.
            remote.setSpeed(null, null)
        }
    }
}
