/*
 * Carries one user's profile fields, including an access token, as a Parcelable with table and
 * column-name constants. The private Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, so any added, removed or reordered field changes both.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class CurrentUser(
    var id: Int,
    var msisdn: String? = null,
    var accessToken: String? = null,
    var name: String? = null,
    var email: String? = null,
    var address: String? = null,
    var accountTypeId: String? = null,
    var active: Int? = null,
    var idType: String? = null,
    var idNo: String? = null,
    var avatar: String? = null
): Parcelable {
    companion object {
        const val TABLE          = "current_user"

        const val ID             = "id"
        const val MSISDN         = "msisdn"
        const val ACCESS_TOKEN   = "accessToken"
        const val NAME           = "name"
        const val EMAIL          = "email"
        const val ADDRESS        = "address"
        const val ACCOUNT_TYPE_ID = "accountTypeId"
        const val ACTIVE         = "active"
        const val ID_TYPE        = "idType"
        const val ID_NO          = "idNo"
        const val AVATAR         = "avatar"

        @JvmField
        val CREATOR: Parcelable.Creator<CurrentUser> = object : Parcelable.Creator<CurrentUser> {
            override fun createFromParcel(source: Parcel): CurrentUser = CurrentUser(source)
            override fun newArray(size: Int): Array<CurrentUser?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The strings need no flag because readString returns the null that writeString stored; only
     * the nullable Int needs one.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(msisdn)
        dest.writeString(accessToken)
        dest.writeString(name)
        dest.writeString(email)
        dest.writeString(address)
        dest.writeString(accountTypeId)
        // A presence flag precedes the nullable value
        val activeValue = active
        // Example: active = 5 writes 1 then 5; active = null writes only 0, and the reader skips
        // its second read so idType stays aligned.
        if (activeValue == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(activeValue)
        }
        dest.writeString(idType)
        dest.writeString(idNo)
        dest.writeString(avatar)
    }

    /**
     * With a null parcel no read happens, so id becomes 0 and every other field null.
     */
    private constructor(parcel: Parcel?): this(
        id          = parcel?.readInt() ?: 0,
        msisdn      = parcel?.readString(),
        accessToken = parcel?.readString(),
        name        = parcel?.readString(),
        email       = parcel?.readString(),
        address     = parcel?.readString(),
        accountTypeId = parcel?.readString(),
        active      = if (parcel?.readInt() == 0) null else parcel?.readInt(),
        idType      = parcel?.readString(),
        idNo        = parcel?.readString(),
        avatar      = parcel?.readString()
    )


}
