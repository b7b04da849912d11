/*
 * Suspending binder calls. The caller's side runs the blocking transact off the calling coroutine's
 * thread; the serving side runs the suspending implementation to its end on the binder thread and
 * then writes the reply, or the failure, so the caller's readException() rethrows it with its
 * message.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** Sends [data] to [remote] under [code] and waits, without blocking the caller, for [reply]. */
suspend fun suspendTransact(remote: IBinder, code: Int, data: Parcel, reply: Parcel) {
    withContext(Dispatchers.IO) {
        remote.transact(code, data, reply, 0)
    }
}

/**
 * Serves a suspending call: [block] runs with [reply] as receiver and writes the no-exception
 * header and the result itself.
 */
fun Parcel.suspendTransaction(reply: Parcel, block: suspend Parcel.() -> Unit) {
    runBlocking {
        try {
            reply.block()
        } catch (e: Exception) {
            reply.writeException(e as? IllegalStateException ?: IllegalStateException(e.message ?: e.toString(), e))
        }
    }
}

/**
 * Serves a suspending call whose [block] returns the result: nothing for Unit, otherwise a
 * nullable String written as a presence flag followed by the string.
 */
fun suspendTransaction(data: Parcel, reply: Parcel, block: suspend () -> Any?) {
    data.suspendTransaction(reply) {
        val result = block()
        writeNoException()
        if (result !is Unit) {
            writeInt(if (result != null) 1 else 0)
            if (result != null) writeString(result as String)
        }
    }
}
