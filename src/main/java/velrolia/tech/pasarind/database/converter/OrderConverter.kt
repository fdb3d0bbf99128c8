/*
 * Turns the nested parts of an order (suborders, items, customer, shipping, payment, invoice,
 * refunds, tax details, account, discounts, plus single QrPoint and Jalin values) into JSON text
 * and back, so that Room can store each one in a single text column. Each type has a pair of
 * annotated methods: a from method that Room calls when it writes a row and a to method that it
 * calls when it reads one. Both halves pass null straight through, so a null field is stored as
 * SQL NULL instead of JSON. Each call builds its own Gson, and no state is shared between calls.
 */
package velrolia.tech.pasarind.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Customer
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.database.model.Jalin
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.Payment
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.database.model.Refund
import velrolia.tech.pasarind.database.model.Shipping
import velrolia.tech.pasarind.database.model.Suborder
import velrolia.tech.pasarind.database.model.TaxDetail
import java.lang.reflect.Type

/**
 * Room matches these methods by parameter and return type. Each pair must therefore keep the same
 * type on both sides, such as List<Suborder> going in and List<Suborder> coming out.
 */
class OrderConverter {
    @TypeConverter
    fun fromSubOrder(listSubOrder: List<Suborder>?): String? {
        // A null list returns null at once, so the column holds NULL. An empty list becomes the
        // text [] instead, and it reads back as an empty list.
        listSubOrder ?: return null

        val gson = Gson()
        // Gson writes each element's fields by reflection, so the JSON keys follow the model's
        // field names. If a field is renamed, rows stored earlier keep the old key, and that field
        // is not filled when those rows are read.
        return gson.toJson(listSubOrder)
    }

    @TypeConverter
    fun toSubOrder(suborder: String?): List<Suborder>? {

        // This null check mirrors fromSubOrder, so a NULL column yields a null list without
        // reaching Gson.
        if (suborder == null) {
            return null
        } else {
            val gson = Gson()
            // The anonymous TypeToken subclass keeps the List<Suborder> element type, which
            // erasure would otherwise drop. With a plain List class, Gson would build generic maps
            // instead of Suborder objects.
            val type: Type = object : TypeToken<List<Suborder>>() {}.type
            // Text that is not valid JSON for this shape makes Gson throw, and the exception
            // propagates out of this method.
            return gson.fromJson(suborder, type)
        }
    }

    /**
     * Order items follow the same rule: null stays null, and any other list becomes a JSON array.
     */
    @TypeConverter
    fun fromOrderItem(listOrderItem: List<OrderItem>?): String? {
        listOrderItem ?: return null

        val gson = Gson()
        return gson.toJson(listOrderItem)
    }

    @TypeConverter
    fun toOrderItem(items: String?): List<OrderItem>? {

        if (items == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<List<OrderItem>>() {}.type
            return gson.fromJson(items, type)
        }
    }

    /**
     * This converts a single QrPoint, not a list, so it is stored as a JSON object. A list
     * converter that expects an array cannot read a column written here.
     */
    @TypeConverter
    fun fromQrPoint(qrPoint: QrPoint?): String? {
        qrPoint ?: return null

        val gson = Gson()
        return gson.toJson(qrPoint)
    }

    @TypeConverter
    fun toQrPoint(items: String?): QrPoint? {

        if (items == null) {
            return null
        } else {
            val gson = Gson()
            // QrPoint is not generic, so a TypeToken gives the same Type as the plain class would.
            val type: Type = object : TypeToken<QrPoint>() {}.type
            return gson.fromJson(items, type)
        }
    }


    /**
     * The Jalin pair follows the same pattern: null passes through, and any other value is stored
     * as a JSON object.
     */
    @TypeConverter
    fun fromJalin(jalin: Jalin?): String? {
        jalin ?: return null

        val gson = Gson()
        return gson.toJson(jalin)
    }

    @TypeConverter
    fun toJalin(items: String?): Jalin? {

        if (items == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<Jalin>() {}.type
            return gson.fromJson(items, type)
        }
    }

    /**
     * Customer, shipping, payment, invoice and account are single objects, so each is stored as
     * one JSON object per row.
     */
    @TypeConverter
    fun fromCustomer(customer: Customer?): String? {
        customer ?: return null

        val gson = Gson()
        return gson.toJson(customer)
    }

    @TypeConverter
    fun toCustomer(customer: String?): Customer? {

        if (customer == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<Customer>() {}.type
            return gson.fromJson(customer, type)
        }
    }

    @TypeConverter
    fun fromShipping(shipping: Shipping?): String? {
        shipping ?: return null

        val gson = Gson()
        return gson.toJson(shipping)
    }

    @TypeConverter
    fun toShipping(shipping: String?): Shipping? {

        if (shipping == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<Shipping>() {}.type
            return gson.fromJson(shipping, type)
        }
    }

    @TypeConverter
    fun fromPayment(payment: Payment?): String? {
        payment ?: return null

        val gson = Gson()
        return gson.toJson(payment)
    }

    @TypeConverter
    fun toPayment(payment: String?): Payment? {

        if (payment == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<Payment>() {}.type
            return gson.fromJson(payment, type)
        }
    }

    @TypeConverter
    fun fromInvoice(invoice: Invoice?): String? {
        invoice ?: return null

        val gson = Gson()
        return gson.toJson(invoice)
    }

    @TypeConverter
    fun toInvoice(invoice: String?): Invoice? {

        if (invoice == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<Invoice>() {}.type
            return gson.fromJson(invoice, type)
        }
    }

    /**
     * Refunds, tax details and discounts are lists, so their readers need a TypeToken of the list
     * type. For example, two refunds are written as a two-element array and read back as a
     * two-element List<Refund>.
     */
    @TypeConverter
    fun fromRefunds(refunds: List<Refund>?): String? {
        refunds ?: return null
        val gson = Gson()
        return gson.toJson(refunds)
    }

    @TypeConverter
    fun toRefunds(refunds: String?): List<Refund>? {

        if (refunds == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<List<Refund>>() {}.type
            return gson.fromJson(refunds, type)
        }
    }

    @TypeConverter
    fun fromTaxDetail(taxDetail: List<TaxDetail>?): String? {
        taxDetail ?: return null
        val gson = Gson()
        return gson.toJson(taxDetail)
    }

    @TypeConverter
    fun toTaxDetail(taxDetail: String?): List<TaxDetail>? {

        if (taxDetail == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<List<TaxDetail>>() {}.type
            return gson.fromJson(taxDetail, type)
        }
    }

    @TypeConverter
    fun fromAccount(account: Account?): String? {
        account ?: return null
        val gson = Gson()
        return gson.toJson(account)
    }

    @TypeConverter
    fun toAccount(account: String?): Account? {

        if (account == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<Account>() {}.type
            return gson.fromJson(account, type)
        }
    }

    /**
     * This reading half is declared before its writing half. Room pairs converters by type, so
     * their order in the class does not matter.
     */
    @TypeConverter
    fun toDiscount(discounts: String?): List<Discount>? {

        if (discounts == null) {
            return null
        } else {
            val gson = Gson()
            val type: Type = object : TypeToken<List<Discount>>() {}.type
            return gson.fromJson(discounts, type)
        }
    }

    @TypeConverter
    fun fromDiscount(discounts: List<Discount>?): String? {
        discounts ?: return null
        val gson = Gson()
        return gson.toJson(discounts)
    }


}
