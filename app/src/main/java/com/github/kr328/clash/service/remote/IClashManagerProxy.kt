/*
 * Forwards every IClashManager call across a Binder to a remote implementation, so a caller in
 * another process can query and steer the tunnel as if it held the object itself. Each method
 * follows one pattern: take a request and a reply Parcel from the pool, write the interface token
 * and arguments, transact under a fixed numeric code, rethrow any remote exception, read the
 * result in the order the remote side wrote it, and recycle both Parcels in finally. The only
 * state is the remote IBinder, shared by all calls. Suspending methods go through
 * suspendTransact instead of a blocking transact.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.core.Clash.OverrideSlot
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProviderList
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.model.UiConfiguration
import com.github.kr328.clash.core.util.Parcelizer.ParcelDecoder

/**
 * remote is the only field and is used unchanged by every call, so one instance can serve all
 * methods for as long as that binder stays alive.
 */
class IClashManagerProxy(val remote: IBinder) : IClashManager {
    override fun queryTunnelState(): TunnelState {
        // Both Parcels come from the framework pool and go back in finally, so they must not be
        // touched after the method returns, even when transact or a read throws.
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            // The remote stub checks this descriptor before decoding arguments, so it has to be
            // written first and must match the descriptor on the receiving side exactly.
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            // Flag 0 makes this a two-way call that blocks the calling thread until the reply is
            // filled, so these non-suspending methods should not run where blocking is not
            // allowed.
            remote.transact(1, _data, _reply, 0)
            // Rethrows an exception the remote side wrote into the reply; it has to come before
            // any result read, because that exception header sits ahead of the result data.
            _reply.readException()
            // Decodes the reply through the TunnelState serializer, so the field layout must match
            // what the remote side encodes.
            val _result = TunnelState.serializer().deserialize(ParcelDecoder(_reply, 0))
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryTrafficTotal(): Long {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(2, _data, _reply, 0)
            _reply.readException()
            // The total arrives as a single long with no presence flag, so the remote side must
            // always write one.
            val _result = _reply.readLong()
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryTrafficNow(): Long {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(3, _data, _reply, 0)
            _reply.readException()
            val _result = _reply.readLong()
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String> {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            // The Boolean travels as an int, 1 for true and 0 for false.
            _data.writeInt(if (excludeNotSelectable) 1 else 0)
            remote.transact(4, _data, _reply, 0)
            _reply.readException()
            // The list arrives as a count followed by that many strings; a count of 2 leads to
            // exactly two readString calls, and a count of 0 yields an empty list. A negative
            // count makes the ArrayList constructor throw.
            val _size = _reply.readInt()
            val _result = ArrayList<String>(_size)
            repeat(_size) {
                // A null entry in the reply ends in a NullPointerException here instead of a null
                // in the list.
                val _item = _reply.readString()!!
                _result.add(_item)
            }
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryAllProxyGroupNamesIncludingHidden(): List<String> {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(5, _data, _reply, 0)
            _reply.readException()
            // Same count-then-strings layout as queryProxyGroupNames, but with no argument written
            // before the transact.
            val _size = _reply.readInt()
            val _result = ArrayList<String>(_size)
            repeat(_size) {
                val _item = _reply.readString()!!
                _result.add(_item)
            }
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryProxyGroup(name: String, sort: ProxySort): ProxyGroup {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            _data.writeString(name)
            // Enums cross as ordinals, so ProxySort must list its constants in the same order on
            // both sides.
            _data.writeInt(sort.ordinal)
            remote.transact(6, _data, _reply, 0)
            _reply.readException()
            // Kotlin evaluates constructor arguments left to right, so the reply is consumed as
            // type ordinal, then the proxy list through SliceProxyList, then the name string.
            // Reordering these arguments would desynchronise the reads. An ordinal outside
            // Proxy.Type.values() throws ArrayIndexOutOfBoundsException.
            val _result = ProxyGroup(
                Proxy.Type.values()[_reply.readInt()],
                ProxyGroup.SliceProxyList(_reply),
                _reply.readString()!!
            )
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryConfiguration(): UiConfiguration {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(7, _data, _reply, 0)
            _reply.readException()
            // Decoded through the UiConfiguration serializer, mirroring queryTunnelState.
            val _result = UiConfiguration.serializer().deserialize(ParcelDecoder(_reply, 0))
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryProviders(): ProviderList {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(8, _data, _reply, 0)
            _reply.readException()
            // The Provider entries are read back the way ProviderList.writeToParcel wrote them.
            val _result = ProviderList.createFromParcel(_reply)
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryConnectionsSnapshot(): String {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(9, _data, _reply, 0)
            _reply.readException()
            // The snapshot arrives as one string, and a null reply string throws through the
            // non-null assertion.
            val _result = _reply.readString()!!
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun closeConnection(id: String): Boolean {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            _data.writeString(id)
            remote.transact(10, _data, _reply, 0)
            _reply.readException()
            // Any nonzero int counts as true, so a reply of 2 reads as true just like 1.
            val _result = _reply.readInt() != 0
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun closeAllConnections(): Int {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(11, _data, _reply, 0)
            _reply.readException()
            // The count is returned exactly as the remote side wrote it, with no check here.
            val _result = _reply.readInt()
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryRequestHistory(): String {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(12, _data, _reply, 0)
            _reply.readException()
            val _result = _reply.readString()!!
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    /**
     * There is no result to read, yet readException is still needed so that a remote failure
     * reaches the caller instead of being silently dropped.
     */
    override fun clearRequestHistory() {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(13, _data, _reply, 0)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun startRequestHistoryTracking() {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(14, _data, _reply, 0)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun stopRequestHistoryTracking() {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(15, _data, _reply, 0)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun patchSelector(group: String, name: String): Boolean {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            _data.writeString(group)
            _data.writeString(name)
            remote.transact(16, _data, _reply, 0)
            _reply.readException()
            val _result = _reply.readInt() != 0
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    /**
     * A suspending call: the transaction goes through suspendTransact with the same
     * Parcels, and the exception is read only after that call returns.
     */
    override suspend fun healthCheck(group: String) {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            _data.writeString(group)
            // It takes the binder, the code and both Parcels, but no flags argument, unlike
            // remote.transact.
            suspendTransact(remote, 17, _data, _reply)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun healthCheckAll() {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            // Codes do not follow the order of methods in this class; each one only has to match
            // the code the remote dispatcher assigns to this method.
            remote.transact(19, _data, _reply, 0)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override suspend fun healthCheckPerProxy(group: String, url: String, observer: IProxyDelayObserver) {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            _data.writeString(group)
            _data.writeString(url)
            // An observer that already is an IBinder is written as is; any other observer is first
            // wrapped in an IProxyDelayObserverDelegate so a binder can be written for it.
            _data.writeStrongBinder(if (observer is IBinder) observer else IProxyDelayObserverDelegate(observer))
            suspendTransact(remote, 18, _data, _reply)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    /**
     * This has the same layout as healthCheckPerProxy plus the proxy's name between group and url,
     * and it uses its own code.
     */
    override suspend fun healthCheckProxy(group: String, name: String, url: String, observer: IProxyDelayObserver) {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            _data.writeString(group)
            _data.writeString(name)
            _data.writeString(url)
            _data.writeStrongBinder(if (observer is IBinder) observer else IProxyDelayObserverDelegate(observer))
            suspendTransact(remote, 26, _data, _reply)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryProxyGroupSelections(): String {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(27, _data, _reply, 0)
            _reply.readException()
            // The selections arrive as a single string, read like queryConnectionsSnapshot.
            val _result = _reply.readString()!!
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryDesyncStatus(): String {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(28, _data, _reply, 0)
            _reply.readException()
            val _result = _reply.readString()!!
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryDesyncCatalog(): String {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            remote.transact(29, _data, _reply, 0)
            _reply.readException()
            val _result = _reply.readString()!!
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override suspend fun updateProvider(type: Provider.Type, name: String) {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            // The provider type crosses as an ordinal and is written before the name; the remote
            // side must read them in that order.
            _data.writeInt(type.ordinal)
            _data.writeString(name)
            suspendTransact(remote, 20, _data, _reply)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override suspend fun updateGeoDatabases(): String? {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            suspendTransact(remote, 21, _data, _reply)
            _reply.readException()
            // The reply carries a presence flag before the string: a reply of 0 gives null without
            // reading further, and a reply of 1 followed by "x" gives "x". Even with the flag set,
            // readString may still return null, because no non-null assertion is applied.
            val _result = if (0 != _reply.readInt()) _reply.readString() else null
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun setLogObserver(observer: ILogObserver?) {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            // A nullable argument is written as a flag, 1 followed by the binder or 0 on its own,
            // so passing null sends nothing after the flag.
            if (observer != null) {
                _data.writeInt(1)
                // This wraps the observer the same way as the delay observers, in an
                // ILogObserverDelegate.
                _data.writeStrongBinder(if (observer is IBinder) observer else ILogObserverDelegate(observer))
            } else {
                _data.writeInt(0)
            }
            remote.transact(25, _data, _reply, 0)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun patchOverride(slot: OverrideSlot, override: ConfigurationOverride) {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            // The slot ordinal comes first and the override's own writeToParcel output follows, so
            // the remote side must read them in that order.
            _data.writeInt(slot.ordinal)
            override.writeToParcel(_data, 0)
            remote.transact(23, _data, _reply, 0)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun clearOverride(slot: OverrideSlot) {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            _data.writeInt(slot.ordinal)
            // Only the slot ordinal is sent, with no override data, unlike patchOverride.
            remote.transact(24, _data, _reply, 0)
            _reply.readException()
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override fun queryOverride(slot: OverrideSlot): ConfigurationOverride {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            _data.writeInt(slot.ordinal)
            // It sends the same slot ordinal as clearOverride, but the result is decoded with the
            // ConfigurationOverride serializer through a ParcelDecoder instead of being read back
            // through writeToParcel's counterpart.
            remote.transact(22, _data, _reply, 0)
            _reply.readException()
            val _result = ConfigurationOverride.serializer().deserialize(ParcelDecoder(_reply, 0))
            return _result
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }
}
