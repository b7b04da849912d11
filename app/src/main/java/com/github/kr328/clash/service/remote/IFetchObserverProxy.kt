/*
 * Sends fetch progress to an IFetchObserver in another process (see IFetchObserverDelegate).
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.core.model.FetchStatus
import kotlinx.serialization.json.Json

/**
 * Client side of the fetch observer; updateStatus transacts with flags 0, so each status waits
 * until the other process has handled it.
 */
class IFetchObserverProxy(val remote: IBinder) : IFetchObserver {
    override fun updateStatus(status: FetchStatus) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(IFetchObserverDelegate.DESCRIPTOR)
            // The whole FetchStatus crosses as one JSON string.
            data.writeString(Json.encodeToString(FetchStatus.serializer(), status))
            remote.transact(1, data, reply, 0)
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
