/*
 * Inbox message carried between components as a Parcelable, with a Status enum of numbered
 * delivery states and a viewType kept outside the constructor. Every nullable number is written
 * behind a presence flag, and createFromParcel reads the same thirteen constructor fields in the
 * same order, so adding or moving a field means changing both methods together. viewType itself is
 * never parcelled.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class Inbox(
        var account: String?=null,
        var created: String?=null,
        var entryTime: Long?=null,
        var inboxId: Int?=null,
        var message: String?=null,
        var objectId: Int?=null,
        var orderId: Int?=null,
        var invoiceId: Int?=null,
        var status: Int?=null,
        var title: String?=null,
        var type: String?=null,
        var updatedTime: Long?=null,
        var version: String?=null
  ) : Parcelable {
    /**
     * Each constant carries a fixed Int id; viewType's default is taken from RECEIVE_ON_APPS.
     */
    enum class Status(val id : Int) {
        NOT_SENT_GOOGLE(0),
        SENT_GOOGLE(1),
        RECEIVE_ON_APPS(2),
        READ(3)
    }

    /**
     * Defaults to 2. Being outside the primary constructor, it is left out of equals, copy and the
     * parcel, so an Inbox read back from a parcel has 2 again whatever it held before.
     */
    var viewType = Status.RECEIVE_ON_APPS.id

    /**
     * Builds an entry with only created set and every other constructor field null, plus a chosen
     * viewType; for example Inbox(3, date) gives account null, created date and viewType 3.
     */
    constructor(_viewType : Int, _create :String): this(null, _create){
        viewType = _viewType
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable numbers are preceded by a presence flag (0 = null, 1 = value follows)
        dest.writeString(account)
        dest.writeString(created)
        // The two time fields are written as longs behind their flag, so the reader must use
        // readLong for them, not readInt, or every later field shifts.
        if (entryTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(entryTime!!)
        }
        if (inboxId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(inboxId!!)
        }
        dest.writeString(message)
        if (objectId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(objectId!!)
        }
        if (orderId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(orderId!!)
        }
        if (invoiceId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(invoiceId!!)
        }
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(status!!)
        }
        dest.writeString(title)
        dest.writeString(type)
        if (updatedTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(updatedTime!!)
        }
        dest.writeString(version)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Inbox> = object : Parcelable.Creator<Inbox> {

            override fun createFromParcel(source: Parcel): Inbox? {
                // Arguments are evaluated left to right, so each flag read is followed at once by
                // its value read; a null entryTime and an inboxId of 7 arrive as 0, 1, 7.
                return Inbox(
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readLong(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readLong(),
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<Inbox?> {
                return arrayOfNulls(size)
            }

        }
    }
}
