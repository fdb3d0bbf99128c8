/*
 * Builds one OkHttp client and one Retrofit instance lazily on first use, and hands out Retrofit
 * service implementations cached per interface class. Every request passes through an interceptor
 * that reads the current access token from UserFunction, so a change of token takes effect without
 * rebuilding anything. Responses are parsed with Gson and returned through
 * LiveDataCallAdapterFactory, which is why the interfaces can return LiveData of ApiResponse.
 * Several properties and functions share the same cached instance.
 */
package velrolia.tech.pasarind.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import velrolia.tech.pasarind.BuildConfig
import velrolia.tech.pasarind.api.private_interface.AuthInterface
import velrolia.tech.pasarind.api.private_interface.BankAccInterface
import velrolia.tech.pasarind.api.private_interface.BusinessTypeInterface
import velrolia.tech.pasarind.api.private_interface.CashierLogInterface
import velrolia.tech.pasarind.api.private_interface.CustomerInterface
import velrolia.tech.pasarind.api.private_interface.DiscountInterface
import velrolia.tech.pasarind.api.private_interface.EmployeeInterface
import velrolia.tech.pasarind.api.private_interface.FaqInterface
import velrolia.tech.pasarind.api.private_interface.InboxInterface
import velrolia.tech.pasarind.api.private_interface.IngredientInterface
import velrolia.tech.pasarind.api.private_interface.InvoiceInterface
import velrolia.tech.pasarind.api.private_interface.LocationInterface
import velrolia.tech.pasarind.api.private_interface.OrderInterface
import velrolia.tech.pasarind.api.private_interface.OutletProductCategoryInterface
import velrolia.tech.pasarind.api.private_interface.PaymentMethodInterface
import velrolia.tech.pasarind.api.private_interface.ProductCategoryInterface
import velrolia.tech.pasarind.api.private_interface.ProductInterface
import velrolia.tech.pasarind.api.private_interface.ProductOutletInterface
import velrolia.tech.pasarind.api.private_interface.ProductUnitInterface
import velrolia.tech.pasarind.api.private_interface.ProductVariantOutletInterface
import velrolia.tech.pasarind.api.private_interface.PromoInterface
import velrolia.tech.pasarind.api.private_interface.StaticDataInterface
import velrolia.tech.pasarind.api.private_interface.StoreInterface
import velrolia.tech.pasarind.api.private_interface.StoreTableInterface
import velrolia.tech.pasarind.api.private_interface.TaxInterface
import velrolia.tech.pasarind.api.private_interface.WithdrawalInterface
import velrolia.tech.pasarind.util.UserFunction
import java.util.concurrent.ConcurrentHashMap

/**
 * Where the Retrofit services come from. The backend's address is the build setting BuildConfig.API_BASE_URL
 * (Maven property api.base.url); every request carries the session key that api/session/start handed out
 * (UserFunction.accessToken) as a bearer token.
 */
object DataSource {

    object Private {

        /**
         * Created on the first request for a service, since retrofit needs it and is itself lazy.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val token = UserFunction.instance.accessToken
                    // The token is read for each request, not when the client is built. With an
                    // empty token the request goes out without an Authorization header. header()
                    // replaces rather than appends, so an Authorization header already set by a
                    // service method is overwritten.
                    val request = if (token.isEmpty()) chain.request()
                    else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                    // Every request proceeds, with or without a token; nothing is held back here.
                    chain.proceed(request)
                }
                .build()
        }

        /**
         * Registering LiveDataCallAdapterFactory lets interface methods return
         * LiveData<ApiResponse<T>>. Gson converts bodies into the ApiWrapper envelope that this
         * adapter asks for.
         */
        private val retrofit: Retrofit by lazy {
            Retrofit.Builder()
                .baseUrl(BuildConfig.API_BASE_URL)
                .client(client)
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        /**
         * A cache of created services keyed by interface class, so each interface is created once
         * and then reused from any thread.
         */
        private val services = ConcurrentHashMap<Class<*>, Any>()

        /**
         * getOrPut on a ConcurrentMap may run retrofit.create more than once under contention, but
         * it keeps and returns only one stored value. The unchecked cast holds because each value
         * is stored under the class it was created from.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T : Any> service(type: Class<T>): T = services.getOrPut(type) { retrofit.create(type) } as T

        /**
         * Each getter goes through the cache on every access, so repeated reads return the same
         * instance instead of a new proxy.
         */
        val auth: AuthInterface get() = service(AuthInterface::class.java)
        val bankAccInterface: BankAccInterface get() = service(BankAccInterface::class.java)
        val businessType: BusinessTypeInterface get() = service(BusinessTypeInterface::class.java)
        val cashierLog: CashierLogInterface get() = service(CashierLogInterface::class.java)
        val customer: CustomerInterface get() = service(CustomerInterface::class.java)
        val discountInterface: DiscountInterface get() = service(DiscountInterface::class.java)
        val employee: EmployeeInterface get() = service(EmployeeInterface::class.java)
        val faq: FaqInterface get() = service(FaqInterface::class.java)
        val inboxInterface: InboxInterface get() = service(InboxInterface::class.java)
        val ingredientInterface: IngredientInterface get() = service(IngredientInterface::class.java)
        val invoice: InvoiceInterface get() = service(InvoiceInterface::class.java)
        val locationInterface: LocationInterface get() = service(LocationInterface::class.java)
        val order: OrderInterface get() = service(OrderInterface::class.java)
        /**
         * orderOnService returns the very same cached OrderInterface object as order.
         */
        val orderOnService: OrderInterface get() = service(OrderInterface::class.java)
        val outletProductCategory: OutletProductCategoryInterface get() = service(OutletProductCategoryInterface::class.java)
        val product: ProductInterface get() = service(ProductInterface::class.java)
        val productCategory: ProductCategoryInterface get() = service(ProductCategoryInterface::class.java)
        val productOutlet: ProductOutletInterface get() = service(ProductOutletInterface::class.java)
        val productUnit: ProductUnitInterface get() = service(ProductUnitInterface::class.java)
        val productVariantOutletInterface: ProductVariantOutletInterface get() = service(ProductVariantOutletInterface::class.java)
        val promoOnService: PromoInterface get() = service(PromoInterface::class.java)
        /**
         * qrPointOnService is the same cached StoreTableInterface as getQrPoint(), and
         * storeOnService is the same StoreInterface as getStore().
         */
        val qrPointOnService: StoreTableInterface get() = service(StoreTableInterface::class.java)
        val storeOnService: StoreInterface get() = service(StoreInterface::class.java)
        val withdrawalInterface: WithdrawalInterface get() = service(WithdrawalInterface::class.java)

        /**
         * The function forms read the same cache as the properties, so either style yields one
         * shared instance per interface.
         */
        fun getStore(): StoreInterface = service(StoreInterface::class.java)
        fun getQrPoint(): StoreTableInterface = service(StoreTableInterface::class.java)
        fun getTaxInterface(): TaxInterface = service(TaxInterface::class.java)
        fun getStaticDataInterface(): StaticDataInterface = service(StaticDataInterface::class.java)
        fun getPaymentMethodOnService(): PaymentMethodInterface = service(PaymentMethodInterface::class.java)
    }
}
