/*
 * Holds five settings (network, tls, reality, type, finalmask), each with a default value, and
 * makes them Parcelable through the class's kotlinx serializer. writeToParcel encodes into the
 * parcel with Parcelizer, and CREATOR decodes with Parcelizer.decodeFromParcel, so the parcel
 * layout follows the serializer's field order.
 */
package com.github.kr328.clash.service.model

import android.os.Parcel
import android.os.Parcelable

import com.github.kr328.clash.core.util.Parcelizer

import kotlinx.serialization.Serializable

@Serializable
data class ProxyTransportInfo(
    val network: String = "",
    val tls: Boolean = false,
    val reality: Boolean = false,
    val type: String = "",
    val finalmask: Boolean = false,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Parcelizer.encodeToParcel(serializer(), parcel, this)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProxyTransportInfo> {
        override fun createFromParcel(parcel: Parcel): ProxyTransportInfo {
            return Parcelizer.decodeFromParcel(serializer(), parcel)
        }

        override fun newArray(size: Int): Array<ProxyTransportInfo?> {
            return arrayOfNulls(size)
        }
    }
}
