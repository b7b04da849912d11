/*
 * A profile as the service hands it to the app: the merged view of its imported and pending rows
 * (pending values first), whether it is active, imported or has unsaved edits, and when its files
 * last changed. Parcelable so it crosses the profile manager binder.
 */
package com.github.kr328.clash.service.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class Profile(
    @JvmField val uuid: UUID,
    @JvmField val name: String,
    @JvmField val type: Type,
    @JvmField val source: String,
    @JvmField val active: Boolean,
    @JvmField val interval: Long,
    @JvmField val upload: Long,
    @JvmField val download: Long,
    @JvmField val total: Long,
    @JvmField val expire: Long,
    @JvmField val updatedAt: Long,
    @JvmField val imported: Boolean,
    @JvmField val pending: Boolean,
    @JvmField val ageSecretKey: String?,
    @JvmField val desyncSettings: String?,
) : Parcelable {
    /** Where the profile's configuration comes from; the ordinal goes over the binder. */
    enum class Type {
        File, Url, External
    }

    /** A profile that carries desync settings instead of a configuration of its own. */
    fun isDesyncOnly(): Boolean = desyncSettings != null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid.toString())
        parcel.writeString(name)
        parcel.writeInt(type.ordinal)
        parcel.writeString(source)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeLong(interval)
        parcel.writeLong(upload)
        parcel.writeLong(download)
        parcel.writeLong(total)
        parcel.writeLong(expire)
        parcel.writeLong(updatedAt)
        parcel.writeInt(if (imported) 1 else 0)
        parcel.writeInt(if (pending) 1 else 0)
        parcel.writeString(ageSecretKey)
        parcel.writeString(desyncSettings)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Profile> {
        /** Reads the fields in the order [writeToParcel] wrote them. */
        override fun createFromParcel(parcel: Parcel): Profile = Profile(
            UUID.fromString(parcel.readString()),
            parcel.readString()!!,
            Type.values()[parcel.readInt()],
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
        )

        override fun newArray(size: Int): Array<Profile?> = arrayOfNulls(size)
    }
}
