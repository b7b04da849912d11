/*
 * Runs a block against the service process's engine manager or profile manager. A service that
 * died (DeadObjectException) is dropped and the block runs again on a new binding, after a wait
 * that doubles from 50 ms up to 1 s.
 */
package com.github.kr328.clash.util

import android.os.DeadObjectException
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Runs [block] on the engine manager in [context], retrying while the service is dead. */
suspend fun <T> withClash(
    context: CoroutineContext = Dispatchers.IO,
    block: suspend IClashManager.() -> T,
): T {
    var attempt = 0
    while (true) {
        // Binds the service on first use; later calls return at once.
        Remote.launch()
        val service = Remote.service!!.remote.get()
        try {
            return withContext(context) { service.clash().block() }
        } catch (e: DeadObjectException) {
            val next = attempt + 1
            Log.w("Remote services panic (clash, attempt $next)")
            val remote = Remote.service!!.remote
            // Drop the dead binding so the next get() reconnects
            synchronized(remote) {
                // Only clears the cache if it still holds the service that failed, so a
                // binding another caller has already replaced is kept.
                if (remote.cacheResponse === service) {
                    remote.cacheResponse = null
                }
            }
            // Backoff doubles from 50 ms per failed attempt and is capped at 1000 ms: 50,
            // 100, 200, 400, 800, then 1000. Past ten attempts the shift is skipped and
            // the wait stays at 1000 ms; the loop retries forever on DeadObjectException.
            val delayMillis = if (next <= 10) (50L shl attempt).coerceAtMost(1000L) else 1000L
            delay(delayMillis)
            attempt = next
        }
    }
}

/** Runs [block] on the profile manager in [context], retrying while the service is dead. */
suspend fun <T> withProfile(
    context: CoroutineContext = Dispatchers.IO,
    block: suspend IProfileManager.() -> T,
): T {
    var attempt = 0
    while (true) {
        // Binds the service on first use; later calls return at once.
        Remote.launch()
        val service = Remote.service!!.remote.get()
        try {
            return withContext(context) { service.profile().block() }
        } catch (e: DeadObjectException) {
            val next = attempt + 1
            Log.w("Remote services panic (profile, attempt $next)")
            val remote = Remote.service!!.remote
            // Drop the dead binding so the next get() reconnects
            synchronized(remote) {
                // Only clears the cache if it still holds the service that failed, so a
                // newer binding is kept.
                if (remote.cacheResponse === service) {
                    remote.cacheResponse = null
                }
            }
            // Same backoff as withClash: 50, 100, 200, 400, 800, then 1000 ms for every
            // later attempt.
            val delayMillis = if (next <= 10) (50L shl attempt).coerceAtMost(1000L) else 1000L
            delay(delayMillis)
            attempt = next
        }
    }
}
