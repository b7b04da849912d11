/*
 * A proxy group as the engine reports it: its type, its member proxies and the member now chosen.
 * writeToParcel writes the type ordinal, the member list and then `now`, the order in which the
 * binder client reads them back (type, SliceProxyList, now).
 */
package com.github.kr328.clash.core.model

import android.os.Parcel
import android.os.Parcelable
import com.github.kr328.clash.core.util.Parcelizer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable
data class ProxyGroup(
    @Serializable(with = Proxy.Type.FallbackSerializer::class)
    @JvmField val type: Proxy.Type,
    @JvmField val proxies: List<Proxy>,
    @JvmField val now: String,
) : Parcelable {
    /**
     * A member list read back from a parcel written by [writeToParcel].
     */
    class SliceProxyList(parcel: Parcel) :
        List<Proxy> by Parcelizer.decodeFromParcel(ListSerializer(Proxy.serializer()), parcel)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        Parcelizer.encodeToParcel(ListSerializer(Proxy.serializer()), parcel, proxies)
        parcel.writeString(now)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ProxyGroup> {
        override fun createFromParcel(parcel: Parcel): ProxyGroup =
            ProxyGroup(Proxy.Type.entries[parcel.readInt()], SliceProxyList(parcel), parcel.readString()!!)

        override fun newArray(size: Int): Array<ProxyGroup?> = arrayOfNulls(size)
    }
}
