/*
 * Lets Room store lists of DetailPayment and DetailItem as JSON text columns. Each list is written
 * with Gson.toJson and read back with a TypeToken that keeps the element type. Room picks a
 * converter by matching parameter and return types, so each pair here serves only its own list
 * type. A null list is stored as null and read back as null, and an empty list round-trips as [].
 */
package velrolia.tech.pasarind.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrolia.tech.pasarind.database.model.DetailItem
import velrolia.tech.pasarind.database.model.DetailPayment

class CashflowConverter {
    @TypeConverter
    fun fromDetailPayment(listPayment: List<DetailPayment>?): String? {
        return if (listPayment == null) {
            null
        } else {
            val gson = Gson()
            gson.toJson(listPayment)
        }
    }

    @TypeConverter
    fun toDetailPayment(listPayment: String?): List<DetailPayment>? {
        return if (listPayment == null) {
            null
        } else {
            val gson = Gson()
            // The anonymous TypeToken subclass keeps List<DetailPayment> past type erasure.
            // Without it, Gson would fill the list with generic maps instead of DetailPayment
            // objects.
            val type = object : TypeToken<List<DetailPayment>>() {

            }.type
            gson.fromJson<List<DetailPayment>>(listPayment, type)
        }
    }

    @TypeConverter
    fun formDetailItem(listItem: List<DetailItem>?): String? {
        return if (listItem == null) {
            null
        } else {
            val gson = Gson()
            gson.toJson(listItem)
        }
    }

    @TypeConverter
    fun toDetailItem(listItem: String?): List<DetailItem>? {
        return if (listItem == null) {
            null
        } else {
            val gson = Gson()
            val type = object : TypeToken<List<DetailItem>>() {

            }.type
            gson.fromJson<List<DetailItem>>(listItem, type)
        }
    }

}
