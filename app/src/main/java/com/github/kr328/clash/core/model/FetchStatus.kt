/*
 * Progress of a profile fetch as the engine reports it: which step runs, its arguments (the URL
 * being downloaded, for example) and the progress within that step. Parcelable through Parcelizer,
 * so fetch observers in another process receive it.
 */
package com.github.kr328.clash.core.model

import android.os.Parcel
import android.os.Parcelable
import com.github.kr328.clash.core.util.Parcelizer
import kotlinx.serialization.Serializable

@Serializable
data class FetchStatus(
    val action: Action,
    val args: List<String> = emptyList(),
    val progress: Int = 0,
    val max: Int = 0,
) : Parcelable {
    /**
     * The fetch step: downloading the profile, downloading its providers, checking the result.
     */
    @Serializable
    enum class Action {
        FetchConfiguration,
        FetchProviders,
        Verifying,
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Parcelizer.encodeToParcel(serializer(), parcel, this)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FetchStatus> {
        override fun createFromParcel(parcel: Parcel): FetchStatus =
            Parcelizer.decodeFromParcel(serializer(), parcel)

        override fun newArray(size: Int): Array<FetchStatus?> = arrayOfNulls(size)
    }
}
