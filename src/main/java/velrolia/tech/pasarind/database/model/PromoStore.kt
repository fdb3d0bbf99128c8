/*
 * Room join entity that links one promo to one store in promo_stores. Its composite primary key of
 * promoId and storeId lets each pair appear only once in the table. When parcelled, it is written
 * as two plain ints with no flags, since neither field can be null.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity

@Entity(tableName = PromoStore.TABLE_NAME, primaryKeys = [PromoStore.PROMO_ID, PromoStore.STORE_ID])
data class PromoStore(
        val promoId: Int,
        val storeId: Int
) : Parcelable {
    companion object {
        const val TABLE_NAME: String = "promo_stores"
        const val PROMO_ID: String = "promoId"
        const val STORE_ID: String = "storeId"
        @JvmField
        val CREATOR = object : Parcelable.Creator<PromoStore> {
            override fun createFromParcel(source: Parcel): PromoStore {
                // Reads promoId and then storeId, the same order writeToParcel writes them.
                return PromoStore(
                        source.readInt(),
                        source.readInt()
                )
            }

            override fun newArray(size: Int): Array<PromoStore?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(promoId)
        parcel.writeInt(storeId)
    }
}
