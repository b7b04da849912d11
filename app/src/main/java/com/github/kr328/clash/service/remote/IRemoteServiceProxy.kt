/*
 * Calls an IRemoteService in the service process and wraps the manager binders it returns in
 * their proxies.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel

class IRemoteServiceProxy(val remote: IBinder) : IRemoteService {
    override fun clash(): IClashManager = IClashManagerProxy(binderOf(1))

    override fun profile(): IProfileManager = IProfileManagerProxy(binderOf(2))

    private fun binderOf(code: Int): IBinder {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(IRemoteServiceDelegate.DESCRIPTOR)
            remote.transact(code, data, reply, 0)
            reply.readException()
            return reply.readStrongBinder()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
