package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = Customer.TABLE)
data class Customer(

    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    var id: Int? = null,
    var name: String? = null,
    var email: String? = null,
    var phone: String? = null
) : Parcelable {
    companion object {
        const val TABLE = "customers"
        const val ID = "id"
        const val NAME = "name"
        const val EMAIL = "email"
        const val PHONE = "phone"


        @JvmField
        val CREATOR: Parcelable.Creator<Customer> = object : Parcelable.Creator<Customer> {
            override fun createFromParcel(source: Parcel): Customer = Customer(source)
            override fun newArray(size: Int): Array<Customer?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A presence flag precedes the nullable value
        val idValue = id
        // A customer not yet inserted has id null, and Room generates the key on insert, so both
        // the null and the set id must survive a parcel round trip.
        if (idValue == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(idValue)
        }
        dest.writeString(name)
        dest.writeString(email)
        dest.writeString(phone)
    }

    private constructor(parcel: Parcel?): this(
        id      = if (parcel?.readInt() == 0) null else parcel?.readInt(),
        name    = parcel?.readString(),
        email   = parcel?.readString(),
        phone   = parcel?.readString()
    )

}
