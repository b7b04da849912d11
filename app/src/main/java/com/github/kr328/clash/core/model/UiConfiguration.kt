/*
 * The engine's running configuration as the UI shows it: the mode and log level in effect after
 * the profile and all override slots are applied. Parcelable through Parcelizer.
 */
package com.github.kr328.clash.core.model

import android.os.Parcel
import android.os.Parcelable
import com.github.kr328.clash.core.util.Parcelizer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UiConfiguration(
    val mode: TunnelState.Mode = TunnelState.Mode.Rule,
    @SerialName("log-level")
    val logLevel: String = "info",
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Parcelizer.encodeToParcel(serializer(), parcel, this)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UiConfiguration> {
        override fun createFromParcel(parcel: Parcel): UiConfiguration =
            Parcelizer.decodeFromParcel(serializer(), parcel)

        override fun newArray(size: Int): Array<UiConfiguration?> = arrayOfNulls(size)
    }
}
