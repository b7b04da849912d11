/*
 * Serves an IRemoteService over Binder: code 1 returns the engine manager's binder, code 2 the
 * profile manager's, each wrapped in its delegate unless it already is a binder.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel

class IRemoteServiceDelegate(service: IRemoteService) : Binder(), IRemoteService by service {
    override fun getInterfaceDescriptor(): String = DESCRIPTOR

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1 && code != 2) return super.onTransact(code, data, reply, flags)
        if (reply == null) return false
        data.enforceInterface(DESCRIPTOR)
        val binder: IBinder = if (code == 1) {
            clash().let { it as? IBinder ?: IClashManagerDelegate(it) }
        } else {
            profile().let { it as? IBinder ?: IProfileManagerDelegate(it) }
        }
        reply.writeNoException()
        reply.writeStrongBinder(binder)
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.github.kr328.clash.service.remote.IRemoteService"
    }
}
