/*
 * Stores a QR point as a Room row that keeps a locally generated key apart from the server's
 * pointId, plus label, QR URL, store, order count, update time and a deleted marker, and makes it
 * Parcelable. Each nullable Int goes into the parcel as a 0/1 presence int, followed by the value
 * only when present. Strings are written directly. createFromParcel reads the same sequence, so
 * any field added or reordered must change in both methods. The secondary constructor builds a
 * point that has not been stored locally or on the server.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = QrPoint.TABLE)
data class QrPoint(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID_LOCAL)
    var idLocal: Int? = null,

    @ColumnInfo(name = ID_SERVER)
    @SerializedName("pointId")
    var idServer: Int? = null,

    @SerializedName("label")
    var label: String?,

    @ColumnInfo(name = QR_URL)
    var qr: String?,

    var storeId: Int? = null,

    var totalOrder: Int? = null,

    var updatedTime: String? = null,

    var isDeleted: Int? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QrPoint> = object : Parcelable.Creator<QrPoint> {
            override fun createFromParcel(parcel: Parcel): QrPoint {
                // Each flagged read consumes one or two ints; for idLocal null and idServer 7 the
                // parcel holds 0, 1, 7, so the first call yields null and the second reads the
                // flag 1 and then 7.
                return QrPoint(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<QrPoint?> {
                return arrayOfNulls(size)
            }
        }

        const val TABLE = "points"
        /**
         * The local key is separate from ID_SERVER, so a row can exist before the server has
         * assigned a pointId.
         */
        const val ID_LOCAL = "pointIdLocal"
        const val ID_SERVER = "pointId"
        const val LABEL = "label"
        const val QR_URL = "qrUrl"
        const val STORE_ID = "storeId"
        const val TOTAL_ORDER = "totalOrder"
        const val UPDATED_TIME = "updatedTime"
        const val IS_DELETED = "isDeleted"
    }

    /**
     * Pairs the add, update and delete operations with the fixed integer codes 1, 2 and 3, exposed
     * as funcId.
     */
    enum class FunctionQR(val funcId: Int) {
        FUNCTION_ADD(1), FUNCTION_UPDATE(2), FUNCTION_DELETE(3)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (idLocal == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(idLocal!!)
        }
        if (idServer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(idServer!!)
        }
        parcel.writeString(label)
        parcel.writeString(qr)
        if (storeId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(storeId!!)
        }
        if (totalOrder == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalOrder!!)
        }
        parcel.writeString(updatedTime)
        if (isDeleted == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isDeleted!!)
        }
    }

    @Ignore
    constructor(label: String, storeId: Int?) : this(null, null, label, null, storeId, null, null, null)
}
