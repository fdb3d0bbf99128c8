/*
 * Refreshes the local product, outlet, category, unit, tax, promotion and payment-method tables
 * from two remote calls made one after the other on the IntentService worker thread.
 * onHandleIntent raises the status flags in UserFunction and starts the product fetch. On a
 * SUCCESS reply, that fetch first runs the promo fetch and then rewrites the product-side tables,
 * and in every case it ends with the local broadcast RECEIVER_SERVICE_PRODUCT_RUNNING. Both calls
 * go through executeWith, which runs Retrofit calls synchronously, so each callback finishes
 * before the code after the call continues. Tables are replaced wholesale with deleteAndInsert, or
 * emptied, depending on the list the server sends.
 */
package velrolia.tech.pasarind.api.service

import android.app.IntentService
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiWrapper
import velrolia.tech.pasarind.api.payload.response.ResProductElement
import velrolia.tech.pasarind.api.payload.response.ResPromoElement
import velrolia.tech.pasarind.api.private_interface.PromoInterface
import velrolia.tech.pasarind.api.private_interface.StoreInterface
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.CategoryOutletDao
import velrolia.tech.pasarind.database.dao.OutletDao
import velrolia.tech.pasarind.database.dao.PaymentMethodDao
import velrolia.tech.pasarind.database.dao.ProductCategoryDao
import velrolia.tech.pasarind.database.dao.ProductOutletDao
import velrolia.tech.pasarind.database.dao.ProductUnitDao
import velrolia.tech.pasarind.database.dao.ProductVariantOutletDao
import velrolia.tech.pasarind.database.dao.PromoConditionItemDao
import velrolia.tech.pasarind.database.dao.PromoConditionTypeDao
import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.dao.PromoRewardItemDao
import velrolia.tech.pasarind.database.dao.PromoRewardTypeDao
import velrolia.tech.pasarind.database.dao.PromoStoreDao
import velrolia.tech.pasarind.database.dao.TaxDao
import velrolia.tech.pasarind.util.UserFunction

import timber.log.Timber

/**
 * Every DAO is taken from the AppDatabase singleton when the service object is constructed. The
 * `!!` makes construction throw a NullPointerException if getInstance returns null.
 */
class ProductElementOutletService : IntentService("ProductElementOutletService"){
    /**
     * Both Retrofit interfaces come from DataSource.Private and are only called through
     * executeWith below.
     */
    private var service: StoreInterface = DataSource.Private.storeOnService
    private var promoOnService: PromoInterface = DataSource.Private.promoOnService
    private var productOutletDao: ProductOutletDao = AppDatabase.getInstance(MyApplication.instance)!!.productOutletDao()
    private var productVariantOutletDao: ProductVariantOutletDao = AppDatabase.getInstance(MyApplication.instance)!!.productVariantOutletDao()
    private var categoryOutletDao: CategoryOutletDao = AppDatabase.getInstance(MyApplication.instance)!!.categoryOutletDao()
    private var productCategoryDao: ProductCategoryDao = AppDatabase.getInstance(MyApplication.instance)!!.productCategoryDao()
    private var productUnitDao: ProductUnitDao = AppDatabase.getInstance(MyApplication.instance)!!.productUnitDao()
    private var outletDao: OutletDao = AppDatabase.getInstance(MyApplication.instance)!!.outletDao()
    private var promoDao: PromoDao = AppDatabase.getInstance(MyApplication.instance)!!.promoDao()
    private var promoConditionItemDao: PromoConditionItemDao = AppDatabase.getInstance(MyApplication.instance)!!.promoConditionItemDao()
    private var promoConditionTypeDao: PromoConditionTypeDao = AppDatabase.getInstance(MyApplication.instance)!!.promoConditionTypeDao()
    private var promoRewardItemDao: PromoRewardItemDao = AppDatabase.getInstance(MyApplication.instance)!!.promoRewardItemDao()
    private var promoRewardTypeDao: PromoRewardTypeDao = AppDatabase.getInstance(MyApplication.instance)!!.promoRewardTypeDao()
    private var promoStoreDao: PromoStoreDao = AppDatabase.getInstance(MyApplication.instance)!!.promoStoreDao()
    private var paymentMethodDao: PaymentMethodDao = AppDatabase.getInstance(MyApplication.instance)!!.paymentMethodDao()
    private var taxStoreDao: TaxDao = AppDatabase.getInstance(MyApplication.instance)!!.taxStoreDao()

    /**
     * Both calls run on the service's worker thread, so this returns once their results are
     * stored. The status flags in UserFunction are cleared or set only by the callbacks.
     */
    override fun onHandleIntent(intent: Intent?) {
        // serviceProductSuccess is reset so that a success from an earlier run does not show while
        // this run is in progress.
        UserFunction.instance.serviceProductRunning = true
        UserFunction.instance.serviceProductSuccess = false
        getProductElementOutlet()
    }

    /**
     * This is called only from the product callback, after a SUCCESS status, so the promo tables
     * are never touched when the product call fails.
     */
    private fun getPromoElement() {
        promoOnService.alldata().executeWith(object : Callback<ApiWrapper<ResPromoElement>> {
            override fun onFailure(call: Call<ApiWrapper<ResPromoElement>>, t: Throwable) {
                // If the promo call fails, the product callback still goes on to write its tables
                // afterwards. A product SUCCESS combined with a promo failure therefore ends with
                // serviceProductSuccess false, even though the product tables were refreshed.
                UserFunction.instance.serviceProductRunning = false
                UserFunction.instance.serviceProductSuccess = false
            }

            override fun onResponse(
                call: Call<ApiWrapper<ResPromoElement>>,
                response: Response<ApiWrapper<ResPromoElement>>
            ) {
                UserFunction.instance.serviceProductRunning = false
                // The status is compared through toString, so a null status becomes "null" and
                // fails the check, leaving every promo table as stored.
                if (response.body() != null && response.body()?.status.toString() == "SUCCESS") {
                    // This is the only place the success flag becomes true, and it is set before
                    // any of the tables below are written.
                    UserFunction.instance.serviceProductSuccess = true
                    if(response.body()!!.data != null) {
                        if(response.body()!!.data!!.promo != null) {
                            // A null promo list empties the table, while an empty list is still
                            // passed to deleteAndInsert.
                            promoDao.deleteAndInsert(response.body()!!.data!!.promo!!)
                        }
                        else promoDao.deleteAll()

                        if(response.body()!!.data!!.promoConditionItem != null) {
                            if(response.body()!!.data!!.promoConditionItem!!.isNotEmpty()) {
                                // Condition types arrive nested inside the condition items. The
                                // type table is cleared and then refilled with one insert per item
                                // that carries a non-null type. For example, three items of which
                                // two have a type give two inserts.
                                promoConditionItemDao.deleteAndInsert(response.body()!!.data!!.promoConditionItem!!)
                                promoConditionTypeDao.deleteAll()
                                response.body()!!.data!!.promoConditionItem!!.forEach { item ->
                                    if(item.promoConditionType != null) promoConditionTypeDao.insert(item.promoConditionType!!)
                                }
                            } else {
                                promoConditionItemDao.deleteAll()
                                promoConditionTypeDao.deleteAll()
                            }
                        } else {
                            promoConditionItemDao.deleteAll()
                            promoConditionTypeDao.deleteAll()
                        }

                        if(response.body()!!.data!!.promoRewardItem != null) {
                            if(response.body()!!.data!!.promoRewardItem!!.isNotEmpty()) {
                                // Reward types follow the same pattern as condition types: the
                                // table is cleared, then one insert is made per item that has a
                                // non-null promoRewardType.
                                promoRewardItemDao.deleteAndInsert(response.body()!!.data!!.promoRewardItem!!)
                                promoRewardTypeDao.deleteAll()
                                response.body()!!.data!!.promoRewardItem!!.forEach { item ->
                                    if(item.promoRewardType != null) promoRewardTypeDao.insert(item.promoRewardType!!)
                                }
                            } else {
                                promoRewardItemDao.deleteAll()
                                promoRewardTypeDao.deleteAll()
                            }
                        } else {
                            promoRewardItemDao.deleteAll()
                        }

                        // For payment methods, a null list and an empty list have the same effect:
                        // the table is emptied.
                        if(response.body()!!.data!!.paymentMethod != null) {
                            if(response.body()!!.data!!.paymentMethod!!.isNotEmpty()) {
                                paymentMethodDao.deleteAndInsert(response.body()!!.data!!.paymentMethod!!)
                            }
                            else paymentMethodDao.deleteAll()
                        } else {
                            paymentMethodDao.deleteAll()
                        }

                        // As with promos, only a null promoStore list empties the table, and an
                        // empty list goes to deleteAndInsert.
                        if(response.body()!!.data!!.promoStore != null) {
                            promoStoreDao.deleteAndInsert(response.body()!!.data!!.promoStore!!)
                        }
                        else promoStoreDao.deleteAll()
                    }
                }
            }
        })
    }

    private fun getProductElementOutlet() {
        // One Intent instance is shared by both callbacks. Its action string is what local
        // receivers must register for to learn that the run has ended.
        val intent = Intent("RECEIVER_SERVICE_PRODUCT_RUNNING")
        service.getProductElementOutlet2().executeWith(object : Callback<ApiWrapper<ResProductElement>> {
            override fun onFailure(call: Call<ApiWrapper<ResProductElement>>, t: Throwable) {
                // On failure the flags are cleared and the broadcast is still sent, so listeners
                // are told the run ended. The promo fetch is skipped.
                UserFunction.instance.serviceProductRunning = false
                UserFunction.instance.serviceProductSuccess = false
                Timber.e("SERVICE PASARIND - 2")
                LocalBroadcastManager.getInstance(this@ProductElementOutletService).sendBroadcast(intent)
            }

            override fun onResponse(
                call: Call<ApiWrapper<ResProductElement>>,
                response: Response<ApiWrapper<ResProductElement>>
            ) {
                Timber.e("SERVICE PASARIND - 3")
                // The running flag is cleared here, before the promo call, and the promo callbacks
                // clear it again.
                UserFunction.instance.serviceProductRunning = false
                // When the body is null or the status is not SUCCESS, no table is changed and the
                // flags remain as set above, with success false.
                if (response.body() != null && response.body()?.status.toString() == "SUCCESS") {
                    // The promo refresh runs to its end before the product tables below are
                    // written.
                    getPromoElement()
                    // When data is null, the promo tables have already been refreshed but the
                    // product-side tables stay as stored.
                    if(response.body()?.data != null) {
                        // Variants, outlet categories, product categories and units are written
                        // only when their list is non-null. A null list leaves the existing rows
                        // in place rather than clearing them.
                        if(response.body()!!.data?.productVariants != null) {
                            productVariantOutletDao.deleteAndInsert(response.body()!!.data?.productVariants!!)
                        }
                        if(response.body()!!.data?.products != null) {
                            if(response.body()!!.data?.products!!.isNotEmpty()) {
                                // Products, outlets, taxes and tax-store rows are all emptied when
                                // their list is null or empty, and replaced otherwise.
                                productOutletDao.deleteAndInsert(response.body()!!.data?.products!!)
                            }
                            else productOutletDao.deleteAll()
                        } else {
                            productOutletDao.deleteAll()
                        }
                        if(response.body()!!.data?.categoryOutlet != null) categoryOutletDao.deleteAndInsert(response.body()!!.data?.categoryOutlet!!)
                        if(response.body()!!.data?.productCategory != null) productCategoryDao.deleteAndInsert(response.body()!!.data?.productCategory!!)
                        if(response.body()!!.data?.productUnit != null) productUnitDao.deleteAndInsert(response.body()!!.data?.productUnit!!)
                        if(response.body()!!.data?.outlet != null) {
                            if(response.body()!!.data?.outlet!!.isNotEmpty()) {
                                outletDao.deleteAndInsert(response.body()!!.data?.outlet!!)
                            }
                            else outletDao.deleteAll()
                        } else {
                            outletDao.deleteAll()
                        }
                        if(response.body()!!.data?.tax != null) {
                            if(response.body()!!.data?.tax!!.isNotEmpty()) {
                                // Taxes and tax-store links are kept in separate tables, but both
                                // go through TaxDao's own delete and insert methods.
                                taxStoreDao.deleteAndInsertTax(response.body()!!.data?.tax!!)
                            }
                            else taxStoreDao.deleteAllTax()
                        } else {
                            taxStoreDao.deleteAllTax()
                        }
                        if(response.body()!!.data?.taxStore != null) {
                            if(response.body()!!.data?.taxStore!!.isNotEmpty()) {
                                // Every tax-store row from the server is marked active before it
                                // is stored. This mutates the response objects in place.
                                response.body()!!.data?.taxStore!!.forEach { item -> item.active = true }
                                taxStoreDao.deleteAndInsertTaxStore(response.body()!!.data?.taxStore!!)
                            }
                            else taxStoreDao.deleteAllTaxStore()
                        } else {
                            taxStoreDao.deleteAllTaxStore()
                        }
                    }
                }
                // Sent even when the body is null or the status is not SUCCESS, and after the
                // promo refresh.
                LocalBroadcastManager.getInstance(this@ProductElementOutletService).sendBroadcast(intent)
            }
        })
    }

    /** Runs the call on the calling thread and hands its outcome to callback, as enqueue would. */
    private fun <T> Call<T>.executeWith(callback: Callback<T>) {
        // Only exceptions thrown by execute() reach onFailure, such as an IOException on a network
        // error. An HTTP error status does not throw; it arrives in onResponse with a null body.
        // An exception thrown inside onResponse itself is outside the try, so it propagates out of
        // onHandleIntent.
        val response = try {
            execute()
        } catch (e: Exception) {
            callback.onFailure(this, e)
            return
        }
        callback.onResponse(this, response)
    }
}
