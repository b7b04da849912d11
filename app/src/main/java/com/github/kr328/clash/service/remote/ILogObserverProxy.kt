/*
 * Sends log lines to an ILogObserver in another process (see ILogObserverDelegate). It is built
 * like IProxyDelayObserverProxy, with a mode id first; its callers pass 0, the remote mode.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.core.model.LogMessage
import kotlinx.serialization.json.Json

class ILogObserverProxy(@Suppress("UNUSED_PARAMETER") id: Int, val remote: IBinder) : ILogObserver {
    override fun newItem(log: LogMessage) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ILogObserverDelegate.DESCRIPTOR)
            data.writeString(Json.encodeToString(LogMessage.serializer(), log))
            remote.transact(1, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
