/*
 * Implements IProxyDelayObserver over a binder in another process: each callback is written into
 * a Parcel after the observer's interface token and sent with a fixed transaction code. The reply
 * is then checked for an exception raised on the receiving side. Parcels are obtained per call and
 * always recycled in finally.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel

// id 0 forwards calls to the remote binder
class IProxyDelayObserverProxy : IProxyDelayObserver {
    /**
     * The observer's binder; the casts below throw ClassCastException for anything else.
     */
    private val remote: Any?
    private val id: Int

    constructor(id: Int, remote: Any?) {
        this.remote = remote
        this.id = id
    }

    override fun onComplete(error: String?) {
        when (this.id) {
            0 -> {
                val rpcData = Parcel.obtain()
                val rpcReply = Parcel.obtain()
                try {
                    rpcData.writeInterfaceToken("com.github.kr328.clash.service.remote.IProxyDelayObserver")
                    // Null is encoded with a presence flag: 1 followed by the message, or just 0,
                    // so the receiver knows whether a string follows.
                    if (error != null) {
                        rpcData.writeInt(1)
                        rpcData.writeString(error)
                    }
                    else {
                        rpcData.writeInt(0)
                    }
                    (remote as IBinder).transact(0x2, rpcData, rpcReply, 0)
                    // After the code 0x2 transaction returns, readException rethrows any exception
                    // the receiver reported.
                    rpcReply.readException()
                } finally {
                    rpcData.recycle()
                    rpcReply.recycle()
                }
            }
        }
    }

    override fun onDelay(delay: Int, group: String, proxy: String, error: String) {
        when (this.id) {
            0 -> {
                val rpcData = Parcel.obtain()
                val rpcReply = Parcel.obtain()
                try {
                    rpcData.writeInterfaceToken("com.github.kr328.clash.service.remote.IProxyDelayObserver")
                    // The write order group, proxy, delay, error must match the receiver's read
                    // order; delay goes third even though it is the first parameter.
                    rpcData.writeString(group)
                    rpcData.writeString(proxy)
                    rpcData.writeInt(delay)
                    rpcData.writeString(error)
                    (remote as IBinder).transact(0x1, rpcData, rpcReply, 0)
                    rpcReply.readException()
                } finally {
                    rpcData.recycle()
                    rpcReply.recycle()
                }
            }
        }
    }
}
