/*
 * Employee record that serves three roles at once: a Room entity in the employee table, a Gson
 * model whose id and avatar keys fill id and image, and a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, because the parcel
 * carries no field names.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = Employee.TABLE)
data class Employee(
        @PrimaryKey(autoGenerate = true)
        @SerializedName(Employee.ID)
        var id: Int? = null,
        var name: String? = null,
        @ColumnInfo(name = IMAGE)
        @SerializedName(Employee.IMAGE)
        var image: String? = null,
        var accountTypeId: Int? = null,
        var accountTypeName: String? = null
) : Parcelable {


    /**
     * Selection flag held only in memory: Room skips it, it is not parcelled so a copy always
     * arrives false, and data-class equals and copy ignore it because it sits outside the
     * constructor.
     */
    @Ignore
    var isCheck = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable numbers are preceded by a presence flag (0 = null, 1 = value follows)
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id!!)
        }
        dest.writeString(name)
        dest.writeString(image)
        if (accountTypeId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(accountTypeId!!)
        }
        dest.writeString(accountTypeName)
    }

    companion object {
        const val TABLE = "employee"
        const val ID = "id"
        const val NAME = "name"
        const val MSISDN = "msisdn"
        const val EMAIL = "email"
        const val IMAGE = "avatar"
        const val ACCOUNT_TYPE_NAME = "accountTypeName"
        const val ACCOUNT_TYPE_ID = "accountTypeId"

        @JvmField
        val CREATOR: Parcelable.Creator<Employee> = object : Parcelable.Creator<Employee> {

            override fun createFromParcel(source: Parcel): Employee {
                // Kotlin evaluates arguments left to right, so the reads follow the write order;
                // an id of 5 arrives as 1 then 5, and a null id as a lone 0.
                return Employee(
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<Employee?> {
                return arrayOfNulls(size)
            }
        }
    }
}
