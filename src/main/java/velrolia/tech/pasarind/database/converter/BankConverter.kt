/*
 * Converts Bank values to and from JSON text with Gson for Room. A null value stays null, and each
 * call creates a new Gson.
 */
package velrolia.tech.pasarind.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrolia.tech.pasarind.database.model.Bank

class BankConverter {
    @TypeConverter
    fun fromBank(bank: Bank?): String? {
        return if (bank == null) {
            null
        } else {
            val gson = Gson()
            gson.toJson(bank)
        }
    }

    @TypeConverter
    fun toBank(items: String?): Bank? {
        return if (items == null) {
            null
        } else {
            val gson = Gson()
            // Gson throws JsonSyntaxException if the stored text is not valid JSON for this type.
            val type = object : TypeToken<Bank>() {

            }.type
            gson.fromJson<Bank>(items, type)
        }
    }
}
