/*
 * A proxy or rule provider declared by the active profile: its name, kind, how it is obtained,
 * how many entries it holds and when it was last updated (epoch milliseconds, 0 if never).
 * Parcelable through Parcelizer.
 */
package com.github.kr328.clash.core.model

import android.os.Parcel
import android.os.Parcelable
import com.github.kr328.clash.core.util.Parcelizer
import kotlinx.serialization.Serializable

@Serializable
data class Provider(
    val name: String,
    val type: Type,
    val vehicleType: VehicleType,
    val count: Int = 0,
    val updatedAt: Long = 0,
) : Parcelable {
    /**
     * What the provider supplies.
     */
    @Serializable
    enum class Type {
        Proxy,
        Rule,
    }

    /**
     * Where the provider's content comes from.
     */
    @Serializable
    enum class VehicleType {
        HTTP,
        File,
        Compatible,
        Inline,
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Parcelizer.encodeToParcel(serializer(), parcel, this)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Provider> {
        override fun createFromParcel(parcel: Parcel): Provider =
            Parcelizer.decodeFromParcel(serializer(), parcel)

        override fun newArray(size: Int): Array<Provider?> = arrayOfNulls(size)
    }
}
