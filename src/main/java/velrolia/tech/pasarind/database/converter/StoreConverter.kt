/*
 * Lets Room keep a single Store, a list of stores and a list of QR points as JSON text. Each pair
 * writes with Gson on save and parses on read. Null passes through as null, and no state is shared
 * between calls.
 */
package velrolia.tech.pasarind.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.database.model.Store
import java.lang.reflect.Type

class StoreConverter {
    @TypeConverter
    fun fromStore(store: Store?): String? {
        store ?: return null

        val gson = Gson()
        return gson.toJson(store)
    }

    @TypeConverter
    fun toStore(store: String?): Store? {
        store ?: return null

        val gson = Gson()
        // Store is not generic, so its class object is enough for Gson and no TypeToken is needed.
        return gson.fromJson(store, Store::class.java)
    }

    @TypeConverter
    fun fromListStore(stores: List<Store>?): String? {
        stores ?: return null

        val gson = Gson()
        return gson.toJson(stores)
    }

    @TypeConverter
    fun toListStore(store: String?): List<Store>? {

        if (store == null) {
            return null
        } else {
            val gson = Gson()
            // For a list, the TypeToken is required so that each element comes back as a Store
            // rather than a generic map.
            val type: Type = object : TypeToken<List<Store>>() {}.type
            return gson.fromJson(store, type)
        }
    }

    /**
     * This method has the same name as OrderConverter's fromQrPoint, but it takes List<QrPoint>
     * and writes a JSON array, while that one takes a single QrPoint and writes an object. Room
     * tells them apart by type, not by name.
     */
    @TypeConverter
    fun fromQrPoint(listQrPoint: List<QrPoint>?): String? {
        listQrPoint ?: return null

        val gson = Gson()
        return gson.toJson(listQrPoint)
    }

    @TypeConverter
    fun toQrPoint(items: String?): List<QrPoint>? {

        if (items == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<List<QrPoint>>() {}.type
            return gson.fromJson(items, type)
        }
    }


}
