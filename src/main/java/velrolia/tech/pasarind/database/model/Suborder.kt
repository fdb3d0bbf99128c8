/*
 * Maps a sub-order to the Room table sub_orders, to Gson JSON fields and to an Android Parcel.
 * Each row belongs to one Order through fk_orderId, and deleting that Order also deletes its rows.
 * Room stores only id, orderId, subOrderStateId and created; items and the two time strings move
 * only through JSON and parcels. writeToParcel and CREATOR must keep the same field order, because
 * a Parcel is read back by position.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Entity(
    tableName = Suborder.TABLE,
    foreignKeys = [ForeignKey(entity = Order::class, parentColumns = [Order.ID], childColumns = [Suborder.ORDER_ID],
        onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = [Suborder.ORDER_ID])]
)
/**
 * A null id lets Room assign the key on insert. subOrderStateId has no ColumnInfo, so Room names
 * its column after the property, which matches STATE_ID.
 */
data class Suborder(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    @Expose
    @SerializedName("subOrderId")
    var id: Int? = null,
    @ColumnInfo(name = ORDER_ID)
    @Expose
    @SerializedName("orderId")
    var orderId: String? = null,
    @Expose
    @SerializedName("state")
    var subOrderStateId: Int? = null,
    @Expose
    @SerializedName("created")
    var created: String? = null,

    @Ignore
    @SerializedName("items")
    var items: List<OrderItem>? = null,

    @Ignore
    @SerializedName("entryTime")
    var entryTime: String? = null,

    @Ignore
    @SerializedName("updatedTime")
    var updatedTime: String? = null

) : Parcelable {
    /**
     * These codes run from 0 for new to 3 for fully delivered, but subOrderStateId holds a plain
     * Int rather than this enum.
     */
    enum class State(val state: kotlin.Int) {
        STATE_NEW(0),
        STATE_CONFIRM(1),
        STATE_DELIVERED_PARTIAL(2),
        STATE_DELIVERED(3)
    }

    companion object Factory {
        const val TABLE = "sub_orders"
        const val ORDER_ID = "fk_orderId"
        const val ID = "subOrderId"
        const val STATE_ID = "subOrderStateId"
        const val CREATED = "created"
        const val UPDATED_TIME = "updatedTime"
        const val ENTRY_TIME = "entryTime"


        @JvmField
        val CREATOR: Parcelable.Creator<Suborder> = object : Parcelable.Creator<Suborder> {
            // Reads fields in exactly the order writeToParcel writes them. Kotlin evaluates the
            // arguments left to right, so each flag is read before its value. An id of 7 was
            // written as 1 then 7 and comes back as 7; a null id wrote only 0, so no value is
            // read.
            override fun createFromParcel(source: Parcel): Suborder = Suborder(
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                if (source.readInt() == 0) null else ArrayList<OrderItem>().apply {
                    // The count comes before the items. Each item is rebuilt by OrderItem's own
                    // CREATOR, so OrderItem must also read in the same order it writes.
                    repeat(source.readInt()) { add(OrderItem.CREATOR.createFromParcel(source)) }
                },
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int): Array<Suborder?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    // Nullable values are preceded by a presence flag (0 = null, 1 = present)
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(id!!)
        }

        dest.writeString(orderId)
        if (subOrderStateId == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(subOrderStateId!!)
        }
        dest.writeString(created)

        if (items == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(items!!.size)
            items!!.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        dest.writeString(entryTime)
        dest.writeString(updatedTime)
    }
}
