/*
 * Lets Room store a product's variant outlets, categories, outlets and unit as JSON text columns,
 * with one pair of Gson-based methods for each type. The from method writes the value as JSON when
 * Room saves a row, and the to method rebuilds it when Room reads one. Null passes through both
 * methods as null, and no state is kept between calls.
 */
package velrolia.tech.pasarind.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrolia.tech.pasarind.database.model.Category
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.database.model.ProductVariantOutlet
import java.lang.reflect.Type

class ProductOutletConverter {
    @TypeConverter
    fun fromVariantOutlet(items: List<ProductVariantOutlet>?): String? {
        // A null list is stored as NULL, while an empty list is stored as [] and reads back as
        // empty.
        items ?: return null

        val gson = Gson()
        return gson.toJson(items)
    }

    @TypeConverter
    fun toVariantOutlet(item: String?): List<ProductVariantOutlet>? {

        if (item == null) {
            return null
        } else {
            val gson = Gson()
            // The TypeToken keeps the ProductVariantOutlet element type, so Gson builds those
            // objects instead of generic maps. The Category and Outlet readers below rely on the
            // same mechanism.
            val type: Type = object : TypeToken<List<ProductVariantOutlet>>() {}.type
            return gson.fromJson(item, type)
        }
    }

    @TypeConverter
    fun fromCategory(items: List<Category>?): String? {
        items ?: return null

        val gson = Gson()
        return gson.toJson(items)
    }

    @TypeConverter
    fun toCategory(item: String?): List<Category>? {

        if (item == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<List<Category>>() {}.type
            return gson.fromJson(item, type)
        }
    }

    /**
     * ProductUnit is a single object, so it is stored as a JSON object rather than an array.
     */
    @TypeConverter
    fun fromProductUnit(items: ProductUnit?): String? {
        items ?: return null

        val gson = Gson()
        return gson.toJson(items)
    }

    @TypeConverter
    fun toProductUnit(item: String?): ProductUnit? {

        if (item == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<ProductUnit>() {}.type
            return gson.fromJson(item, type)
        }
    }

    @TypeConverter
    fun fromOutlet(items: List<Outlet>?): String? {
        items ?: return null

        val gson = Gson()
        return gson.toJson(items)
    }

    @TypeConverter
    fun toOutlet(item: String?): List<Outlet>? {

        // A NULL column returns null before Gson runs. Text that is not valid JSON makes Gson
        // throw.
        if (item == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<List<Outlet>>() {}.type
            return gson.fromJson(item, type)
        }
    }


}
