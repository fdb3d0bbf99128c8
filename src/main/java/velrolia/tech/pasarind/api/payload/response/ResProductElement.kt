/*
 * Carries one response body of product records, with each JSON key mapped by @SerializedName to a
 * list of database model objects: variants, products, categories, product categories, units,
 * outlets, taxes and store taxes. Every field carries @Expose, so the mapping still holds when
 * Gson is set to skip unexposed fields.
 */
package velrolia.tech.pasarind.api.payload.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import velrolia.tech.pasarind.database.model.CategoryOutlet
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.ProductCategory
import velrolia.tech.pasarind.database.model.ProductOutlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.database.model.ProductVariantOutlet
import velrolia.tech.pasarind.database.model.Tax
import velrolia.tech.pasarind.database.model.TaxStore

/**
 * Each list is nullable, so callers must handle a key that was absent or null in the JSON.
 */
data class ResProductElement(
    @Expose
    @SerializedName("ProductVariant")
    var productVariants: List<ProductVariantOutlet>?,

    @Expose
    @SerializedName("Product")
    var products: List<ProductOutlet>?,

    @Expose
    @SerializedName("Category")
    var categoryOutlet: List<CategoryOutlet>?,

    @Expose
    @SerializedName("ProductCategory")
    var productCategory: List<ProductCategory>?,

    @Expose
    @SerializedName("ProductUnit")
    var productUnit: List<ProductUnit>?,

    @Expose
    @SerializedName("Outlet")
    var outlet: List<Outlet>?,

    @Expose
    @SerializedName("Tax")
    var tax: List<Tax>?,

    @Expose
    @SerializedName("StoreTax")
    var taxStore: List<TaxStore>?
)
