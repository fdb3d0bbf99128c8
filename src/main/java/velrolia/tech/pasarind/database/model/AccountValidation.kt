/*
 * Wraps a single nullable id as a Parcelable, using the same 0/1 presence-flag layout as Account.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class AccountValidation(
        var id: Int? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A non-null id writes 1 and then the id, so 9 becomes 1, 9. A null id writes only 0, which
     * the reader turns back into null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id?.run {
            parcel.writeInt(1)
        }
        parcel.writeInt(id ?: 0)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<AccountValidation> {
            override fun createFromParcel(source: Parcel): AccountValidation {
                return source.run {
                    var id: Int? = null

                    // Only a non-zero flag is followed by the id.
                    if (readInt() == 0){
                        id = null
                    }else{
                        id = readInt()
                    }

                    AccountValidation(id)
                }
            }

            override fun newArray(size: Int): Array<AccountValidation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
