/*
 * Carries session data through an Android Parcel so it can be passed between components.
 * writeToParcel and createFromParcel must handle the fields in the same order, because a Parcel
 * stores values by position and has no field names.
 */
package velrolia.tech.pasarind.api.payload.response

import android.os.Parcel
import android.os.Parcelable
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Version

data class ResSession(
    val key: String? = "",
    var account: Account? = null,
    var fcmToken: String? = null,
    var messages: String? = null,
    var messagesInvoice: String? = null,
    var messagesOrder: String? = null,
    var expiration: Long? = 0,
    var version: Version? = null,
    var notReadMessage: Int? = 0,
) : Parcelable {

    // Nullable non-string values are written with a leading 0/1 presence flag.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        // The property is copied into a local val because a mutable property cannot be smart-cast
        // after the null check.
        val account = account
        if (account == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Account writes its fields inline after the flag, so the reader must pass this same
            // parcel to Account.CREATOR at exactly this point.
            account.writeToParcel(parcel, flags)
        }
        parcel.writeString(fcmToken)
        parcel.writeString(messages)
        parcel.writeString(messagesInvoice)
        parcel.writeString(messagesOrder)
        val expiration = expiration
        if (expiration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(expiration)
        }
        val version = version
        if (version == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            version.writeToParcel(parcel, flags)
        }
        val notReadMessage = notReadMessage
        if (notReadMessage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(notReadMessage)
        }
    }

    /**
     * Returning zero means no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the framework can find the Parcelable creator on the
     * class.
     */
    companion object CREATOR : Parcelable.Creator<ResSession> {
        override fun createFromParcel(parcel: Parcel): ResSession {
            // Each flag is read before its value. For example, a null expiration is written as a
            // single 0 and read back as null without consuming a long. A null key comes back as
            // null, because the read value is passed explicitly and the default is not used.
            return ResSession(
                parcel.readString(),
                if (parcel.readInt() == 0) null else Account.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else Version.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<ResSession?> {
            return arrayOfNulls(size)
        }
    }
}
