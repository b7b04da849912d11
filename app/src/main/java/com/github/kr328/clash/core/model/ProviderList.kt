/*
 * The providers of the active profile as one list. writeToParcel writes the count and then each
 * Provider with its own writeToParcel, so a reader rebuilds it with Provider.CREATOR.
 */
package com.github.kr328.clash.core.model

import android.os.Parcel
import android.os.Parcelable

class ProviderList(providers: List<Provider>) : List<Provider> by providers, Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(size)
        forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ProviderList> {
        override fun createFromParcel(parcel: Parcel): ProviderList =
            ProviderList(List(parcel.readInt()) { Provider.createFromParcel(parcel) })

        override fun newArray(size: Int): Array<ProviderList?> = arrayOfNulls(size)
    }
}
