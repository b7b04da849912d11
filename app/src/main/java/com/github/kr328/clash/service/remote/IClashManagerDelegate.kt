/*
 * Exposes an IClashManager implementation over Android Binder. The class is itself a Binder, and
 * every interface method it does not override is forwarded to the wrapped manager through Kotlin
 * delegation. A client sends a transaction code and its arguments in a Parcel. onTransact checks
 * the interface token, reads the arguments in the fixed order the caller wrote them, invokes the
 * matching manager method and writes the result into reply. Slow operations such as health checks
 * and updates pass both parcels to suspendTransaction instead of writing the reply inline.
 * Observer arguments arrive as binders and are wrapped in a proxy unless they are already local
 * objects.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import com.github.kr328.clash.core.Clash.OverrideSlot
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProxySort

/**
 * Binder supplies the transaction entry point, and the by-clause routes each IClashManager call to
 * manager. So calls like queryTunnelState() inside onTransact run manager's code.
 */
class IClashManagerDelegate(
    private val manager: IClashManager
) : Binder(), IClashManager by manager {
    /**
     * The descriptor must equal, character for character, the token that every enforceInterface
     * call below checks and that clients write before their arguments; a mismatch makes each call
     * fail.
     */
    override fun getInterfaceDescriptor(): String {
        return "com.github.kr328.clash.service.remote.IClashManager"
    }

    // Unmarshals incoming IClashManager calls and dispatches them to the wrapped manager
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Codes run from 0x1 to 0x1D, one per method. Each code's number and the order of its
        // argument reads form the wire contract with the client, so renumbering or reordering them
        // breaks existing callers.
        when (code) {
            0x1 -> {
                // Every case needs a reply parcel; when none is supplied, the call is refused by
                // returning false before any argument is read.
                if (reply == null) return false
                // enforceInterface consumes the leading token and throws SecurityException on a
                // mismatch, so it must run before any argument is read.
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryTunnelState()
                // The no-exception header is written before the payload, so the client's
                // readException() passes and it then reads the result.
                reply.writeNoException()
                r.writeToParcel(reply, 0)
                return true
            }
            0x2 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryTrafficTotal()
                reply.writeNoException()
                reply.writeLong(r)
                return true
            }
            0x3 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryTrafficNow()
                reply.writeNoException()
                reply.writeLong(r)
                return true
            }
            0x4 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                // The boolean argument travels as an int, and any non-zero value counts as true.
                // The list goes back as its size followed by each string: ["A","B"] becomes 2,
                // "A", "B", and an empty list is just 0.
                val r = queryProxyGroupNames(data.readInt() != 0)
                reply.writeNoException()
                reply.writeInt(r.size)
                r.forEach { reply.writeString(it) }
                return true
            }
            0x5 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryAllProxyGroupNamesIncludingHidden()
                reply.writeNoException()
                reply.writeInt(r.size)
                r.forEach { reply.writeString(it) }
                return true
            }
            0x6 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                // The sort mode is sent as its enum ordinal and rebuilt with values(). An ordinal
                // outside the enum throws, and a null group name fails on !!.
                val r = queryProxyGroup(data.readString()!!, ProxySort.values()[data.readInt()])
                reply.writeNoException()
                r.writeToParcel(reply, 0)
                return true
            }
            0x7 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryConfiguration()
                reply.writeNoException()
                r.writeToParcel(reply, 0)
                return true
            }
            0x8 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryProviders()
                reply.writeNoException()
                r.writeToParcel(reply, 0)
                return true
            }
            0x9 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryConnectionsSnapshot()
                reply.writeNoException()
                reply.writeString(r)
                return true
            }
            0xA -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                // The Boolean result goes back as 1 for true and 0 for false, the same convention
                // patchSelector uses at 0x10.
                val r = closeConnection(data.readString()!!)
                reply.writeNoException()
                reply.writeInt(if (r) 1 else 0)
                return true
            }
            0xB -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = closeAllConnections()
                reply.writeNoException()
                // closeAllConnections yields an Int, which is passed back unchanged.
                reply.writeInt(r)
                return true
            }
            0xC -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryRequestHistory()
                reply.writeNoException()
                reply.writeString(r)
                return true
            }
            0xD -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                // Codes 0xD to 0xF return nothing, so the reply carries only the no-exception
                // header.
                clearRequestHistory()
                reply.writeNoException()
                return true
            }
            0xE -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                startRequestHistoryTracking()
                reply.writeNoException()
                return true
            }
            0xF -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                stopRequestHistoryTracking()
                reply.writeNoException()
                return true
            }
            0x10 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = patchSelector(data.readString()!!, data.readString()!!)
                reply.writeNoException()
                reply.writeInt(if (r) 1 else 0)
                return true
            }
            0x11 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                // The name is read from data before suspendTransaction is called, so the block
                // captures a plain value instead of reading the parcel itself.
                val name0 = data.readString()!!
                // Unlike the synchronous cases, this one writes no reply itself. data, reply and
                // the work block are handed to suspendTransaction, and true is returned straight
                // after.
                suspendTransaction(data, reply) {
                    healthCheck(name0)
                }
                return true
            }
            0x12 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val name0 = data.readString()!!
                val name1 = data.readString()!!
                // A binder that already implements IProxyDelayObserver in this process is used
                // directly. Any other binder is wrapped in IProxyDelayObserverProxy with id 0,
                // which sends each callback back across Binder.
                val obs = data.readStrongBinder().let { x ->
                    x as? IProxyDelayObserver ?: IProxyDelayObserverProxy(0, x)
                }
                suspendTransaction(data, reply) {
                    healthCheckPerProxy(name0, name1, obs)
                }
                return true
            }
            0x13 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                // healthCheckAll runs directly and replies at once, unlike the per-group check at
                // 0x11, which goes through suspendTransaction.
                healthCheckAll()
                reply.writeNoException()
                return true
            }
            0x14 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                // The provider type arrives as an enum ordinal and is read before the name,
                // matching the order in which the caller writes them.
                val type = Provider.Type.values()[data.readInt()]
                val name = data.readString()!!
                suspendTransaction(data, reply) {
                    updateProvider(type, name)
                }
                return true
            }
            0x15 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                suspendTransaction(data, reply) {
                    updateGeoDatabases()
                }
                return true
            }
            0x16 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryOverride(OverrideSlot.values()[data.readInt()])
                reply.writeNoException()
                r.writeToParcel(reply, 0)
                return true
            }
            0x17 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                // The slot ordinal comes before the override body, and
                // ConfigurationOverride.CREATOR rebuilds the body from the bytes that remain in
                // data.
                patchOverride(
                    OverrideSlot.values()[data.readInt()],
                    ConfigurationOverride.CREATOR.createFromParcel(data)
                )
                reply.writeNoException()
                return true
            }
            0x18 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                clearOverride(OverrideSlot.values()[data.readInt()])
                reply.writeNoException()
                return true
            }
            0x19 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                // The observer is optional. A leading int of 0 means none, and null is passed; any
                // other value means a binder follows, which is wrapped the same way as the delay
                // observers.
                setLogObserver(data.readInt().let { hasObs ->
                    if (hasObs != 0) {
                        data.readStrongBinder().let { x ->
                            x as? ILogObserver ?: ILogObserverProxy(0, x)
                        }
                    } else {
                        null
                    }
                })
                reply.writeNoException()
                return true
            }
            0x1A -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val name0 = data.readString()!!
                val name1 = data.readString()!!
                val name2 = data.readString()!!
                // Three strings come before the observer binder. All three must be non-null, or !!
                // throws before health checking starts.
                val obs = data.readStrongBinder().let { x ->
                    x as? IProxyDelayObserver ?: IProxyDelayObserverProxy(0, x)
                }
                suspendTransaction(data, reply) {
                    healthCheckProxy(name0, name1, name2, obs)
                }
                return true
            }
            0x1B -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                // Codes 0x1B to 0x1D, like 0x9 and 0xC, return their result as a single string
                // written with writeString.
                val r = queryProxyGroupSelections()
                reply.writeNoException()
                reply.writeString(r)
                return true
            }
            0x1C -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryDesyncStatus()
                reply.writeNoException()
                reply.writeString(r)
                return true
            }
            0x1D -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
                val r = queryDesyncCatalog()
                reply.writeNoException()
                reply.writeString(r)
                return true
            }
            else -> {
                // Unknown codes go to Binder's default handler, which covers the platform's
                // built-in transactions such as interface queries and returns false for the rest.
                return super.onTransact(code, data, reply, flags)
            }
        }
    }
}
