/*
 * Holds a business group's id, name, display value, entry and update times and version, and can be
 * passed between Android components as a Parcelable. It carries no Room annotations, so the TABLE
 * and column constants are only names here. writeToParcel and createFromParcel share one field
 * order. Each nullable number is written as a 0 or 1 presence flag, followed by the value only
 * when it is present. Name goes through writeString, which keeps null itself.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BusinessGroup(
        @SerializedName("businessGroupId")
    var id: Int? = null,
        var name: String? = null,
        var display: Int? = null,
        var entryTime: Long?,
        var updatedTime: Long?,
        var version: Int? = null
): Parcelable {
    companion object CREATOR : Parcelable.Creator<BusinessGroup> {
        override fun createFromParcel(parcel: Parcel): BusinessGroup {
            return BusinessGroup(
                    if(parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readString(),
                    if(parcel.readInt()==0) null else parcel.readInt(),
                    if(parcel.readInt()==0) null else parcel.readLong(),
                    if(parcel.readInt()==0) null else parcel.readLong(),
                    if(parcel.readInt()==0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<BusinessGroup?> {
            return arrayOfNulls(size)
        }

        const val ID = "businessGroupId"
        const val NAME = "name"
        const val DISPLAY = "display"
        const val ENTRY_TIME = "entryTime"
        const val UPDATED_TIME = "updatedTime"
        const val VERSION = "version"
        const val TABLE = "business_group"
    }

    override fun describeContents(): Int = 0


    override fun writeToParcel(out: Parcel, flags: Int) {

            val id = this.id
             if (id==null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(id)
            }
        out.writeString(this.name)
        val display = this.display
        if (display==null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(display)
        }
        val entryTime = this.entryTime
        if (entryTime==null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(entryTime)
        }
        val updatedTime = this.updatedTime
        if (updatedTime==null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(updatedTime)
        }
        val version = this.version
        if (version==null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(version)
        }
    }
}
