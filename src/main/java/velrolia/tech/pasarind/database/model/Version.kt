/*
 * Carries one version record and moves it across Android process or component boundaries as a
 * Parcel. writeToParcel and CREATOR.createFromParcel must handle fields in the same order. Each
 * nullable number is preceded by an int flag (0 for null, 1 for a value), while strings go
 * straight through writeString and readString.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class Version(
    var entryTime: Long? = 0,
    var updatedTime: Long? = 0,
    var version: String? = "1",
    var id: Int? = null,
    var number: String? = "",
    var type: Int? = 1,
    var description: String? = "",
    var downloadURL: String? = "",
    var versionCode: Long = 0
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The 0 flag tells the reader to skip readLong and use null, so a null never reaches the
        // !! below.
        if (entryTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(entryTime!!)
        }
        if (updatedTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(updatedTime!!)
        }
        out.writeString(version)
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(id!!)
        }
        out.writeString(number)
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(type!!)
        }
        out.writeString(description)
        out.writeString(downloadURL)
        // versionCode is non-null, so it is written without a flag, as the final readLong.
        out.writeLong(versionCode)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Version> = object : Parcelable.Creator<Version> {
            // Arguments follow constructor order, which equals the write order; reordering either
            // side shifts every later field.
            override fun createFromParcel(`in`: Parcel) = Version(
                if (`in`.readInt() == 0) null else `in`.readLong(),
                if (`in`.readInt() == 0) null else `in`.readLong(),
                `in`.readString(),
                if (`in`.readInt() == 0) null else `in`.readInt(),
                `in`.readString(), //number
                if (`in`.readInt() == 0) null else `in`.readInt(),//type
                `in`.readString(),//desc
                `in`.readString(),//downloadurl
                `in`.readLong()
            )

            override fun newArray(size: Int) = arrayOfNulls<Version?>(size)
        }

    }

}
