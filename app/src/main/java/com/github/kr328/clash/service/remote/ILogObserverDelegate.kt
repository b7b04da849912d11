/*
 * Wraps an ILogObserver in a Binder so the service process can stream log lines to it: code 1
 * carries one LogMessage as JSON.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import com.github.kr328.clash.core.model.LogMessage
import kotlinx.serialization.json.Json

class ILogObserverDelegate(observer: ILogObserver) : Binder(), ILogObserver by observer {
    override fun getInterfaceDescriptor(): String = DESCRIPTOR

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1) return super.onTransact(code, data, reply, flags)
        if (reply == null) return false
        data.enforceInterface(DESCRIPTOR)
        newItem(Json.decodeFromString(LogMessage.serializer(), data.readString()!!))
        reply.writeNoException()
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.github.kr328.clash.service.remote.ILogObserver"
    }
}
