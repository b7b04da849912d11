/*
 * Makes a serializable config script state Parcelable by running its generated kotlinx serializer
 * through Parcelizer. writeToParcel encodes into the parcel, and CREATOR decodes a new instance
 * back out of it.
 */
package com.github.kr328.clash.service.model

import android.os.Parcel
import android.os.Parcelable
import com.github.kr328.clash.core.util.Parcelizer
import kotlinx.serialization.Serializable

@Serializable
data class ConfigScriptState(
    val source: String = "",
    val enabled: Boolean = true,
    val locked: Boolean = false,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        CREATOR.serializer().serialize(Parcelizer.ParcelDecoder(parcel, 1), this)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ConfigScriptState> {
        override fun createFromParcel(parcel: Parcel): ConfigScriptState =
            serializer().deserialize(Parcelizer.ParcelDecoder(parcel, 0))

        override fun newArray(size: Int): Array<ConfigScriptState?> = arrayOfNulls(size)
    }
}
