/*
 * Stores promo condition and reward types, and plain lists of strings, as JSON text for Room. The
 * condition and reward pairs return null themselves for null input. The string-list pair leaves
 * null handling to Gson.
 */
package velrolia.tech.pasarind.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrolia.tech.pasarind.database.model.PromoConditionType
import velrolia.tech.pasarind.database.model.PromoRewardType
import java.lang.reflect.Type

class PromoConverter {

    @TypeConverter
    fun fromConditionType(item: PromoConditionType?): String? {
        item ?: return null

        val gson = Gson()
        return gson.toJson(item)
    }

    @TypeConverter
    fun toConditionType(items: String?): PromoConditionType? {

        if (items == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<PromoConditionType>() {}.type
            // The reader must use the same type the writer serialized, or Gson cannot rebuild the
            // value from its JSON form.
            return gson.fromJson(items, type)
        }
    }

    @TypeConverter
    fun fromRewardType(item: PromoRewardType?): String? {
        item ?: return null

        val gson = Gson()
        return gson.toJson(item)
    }

    @TypeConverter
    fun toRewardType(items: String?): PromoRewardType? {

        if (items == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<PromoRewardType>() {}.type
            return gson.fromJson(items, type)
        }
    }

    /**
     * There is no null check here. Gson returns null for a null string, and the text null also
     * parses to null, so a NULL column still produces a null list.
     */
    @TypeConverter
    fun fromString(value: String?): ArrayList<String>? {
        val listType: Type = object : TypeToken<ArrayList<String?>?>() {}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun fromArrayList(list: ArrayList<String?>?): String {
        val gson = Gson()
        return gson.toJson(list)
    }
}
