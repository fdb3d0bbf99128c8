/*
 * Converts Account values to and from JSON text with Gson so Room can store them in a single
 * column. A null value maps to null in both directions.
 */
package velrolia.tech.pasarind.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrolia.tech.pasarind.database.model.Account

class AccountConverter {
    @TypeConverter
    fun fromAccount(account: Account?): String? {
        return if (account == null) {
            null
        } else {
            val gson = Gson()
            gson.toJson(account)
        }
    }

    @TypeConverter
    fun toAccount(items: String?): Account? {
        return if (items == null) {
            null
        } else {
            val gson = Gson()
            // TypeToken gives Gson the target type to build from the JSON.
            val type = object : TypeToken<Account>() {

            }.type
            gson.fromJson<Account>(items, type)
        }
    }
}
