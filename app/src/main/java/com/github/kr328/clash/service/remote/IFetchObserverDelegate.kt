/*
 * Wraps an IFetchObserver in a Binder so the service process can report fetch progress to it:
 * code 1 carries one status as JSON.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import com.github.kr328.clash.core.model.FetchStatus
import kotlinx.serialization.json.Json

class IFetchObserverDelegate(observer: IFetchObserver) : Binder(), IFetchObserver by observer {
    override fun getInterfaceDescriptor(): String = DESCRIPTOR

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1) return super.onTransact(code, data, reply, flags)
        if (reply == null) return false
        data.enforceInterface(DESCRIPTOR)
        updateStatus(Json.decodeFromString(FetchStatus.serializer(), data.readString()!!))
        reply.writeNoException()
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.github.kr328.clash.service.remote.IFetchObserver"
    }
}
