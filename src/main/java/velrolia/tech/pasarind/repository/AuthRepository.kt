/*
 * Wraps the auth, registration, profile and session endpoints of the private auth service, and
 * returns each result as LiveData<Resource> built from an anonymous NetworkOnlyResource. In each
 * one, createCall issues the request and handleCallResult gets the response body. Handlers that
 * set up or refresh a session write the returned store and account into Room through the DAOs.
 * They also copy those fields into the shared UserFunction.Factory.instance session object. login
 * and loginNew also rebuild the Tax and TaxStore tables from the store's tax list, using the
 * storeIds field that the same handler sets just before. logoutUser resets the session fields and
 * clears the Room tables on the disk executor.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqBanner
import velrolia.tech.pasarind.api.payload.request.ReqBusinessValidation
import velrolia.tech.pasarind.api.payload.request.ReqCampaign
import velrolia.tech.pasarind.api.payload.request.ReqChangePassword
import velrolia.tech.pasarind.api.payload.request.ReqChangeUsername
import velrolia.tech.pasarind.api.payload.request.ReqFcmToken
import velrolia.tech.pasarind.api.payload.request.ReqForgetChangePassword
import velrolia.tech.pasarind.api.payload.request.ReqForgetPassword
import velrolia.tech.pasarind.api.payload.request.ReqForgotPasswordStore
import velrolia.tech.pasarind.api.payload.request.ReqLogin
import velrolia.tech.pasarind.api.payload.request.ReqOtp
import velrolia.tech.pasarind.api.payload.request.ReqRegisterValidation
import velrolia.tech.pasarind.api.payload.request.ReqSession
import velrolia.tech.pasarind.api.payload.request.ReqUpdateProfile
import velrolia.tech.pasarind.api.payload.request.ReqValidationEmail
import velrolia.tech.pasarind.api.payload.request.ReqValidationOtp
import velrolia.tech.pasarind.api.payload.response.ResBanner
import velrolia.tech.pasarind.api.payload.response.ResLogin
import velrolia.tech.pasarind.api.payload.response.ResOcr
import velrolia.tech.pasarind.api.payload.response.ResSession
import velrolia.tech.pasarind.api.payload.response.ResStore
import velrolia.tech.pasarind.api.payload.response.ResVerifyCode
import velrolia.tech.pasarind.api.private_interface.AuthInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.AccountDao
import velrolia.tech.pasarind.database.dao.BankAccDao
import velrolia.tech.pasarind.database.dao.CategoryOutletDao
import velrolia.tech.pasarind.database.dao.OrderDao
import velrolia.tech.pasarind.database.dao.OutletDao
import velrolia.tech.pasarind.database.dao.ProductCategoryDao
import velrolia.tech.pasarind.database.dao.ProductDao
import velrolia.tech.pasarind.database.dao.ProductOutletDao
import velrolia.tech.pasarind.database.dao.ProductUnitDao
import velrolia.tech.pasarind.database.dao.ProductVariantOutletDao
import velrolia.tech.pasarind.database.dao.StoreDao
import velrolia.tech.pasarind.database.dao.StoreTableDao
import velrolia.tech.pasarind.database.dao.SummaryDao
import velrolia.tech.pasarind.database.dao.TaxDao
import velrolia.tech.pasarind.database.model.Access
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AccountBelongsToStore
import velrolia.tech.pasarind.database.model.AccountValidation
import velrolia.tech.pasarind.database.model.Balance
import velrolia.tech.pasarind.database.model.Campaign
import velrolia.tech.pasarind.database.model.Otp
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.Store
import velrolia.tech.pasarind.database.model.Tax
import velrolia.tech.pasarind.database.model.TaxStore
import velrolia.tech.pasarind.util.UserFunction

/**
 * Needs an Application to reach the AppDatabase singleton. Each instance holds its own DAO
 * references and tax buffers, while the session state it updates lives in
 * UserFunction.Factory.instance and is shared by anything that reads it.
 */
class AuthRepository(application: Application) {

    /**
     * Endpoint interface taken from DataSource.Private; every network method below builds its call
     * on it.
     */
    private val privateAuthService: AuthInterface = DataSource.Private.auth
    /**
     * Store id copied from the most recent login or loginNew response that carried a store. The
     * tax block in those handlers reads it to fill TaxStore.storeId, so it has to be assigned
     * before that block runs. It starts at 0.
     */
    private var storeIds: Int = 0

    private val storeDao : StoreDao
    private val accountDao : AccountDao
    private val productDao : ProductDao
    private val storeTableDao : StoreTableDao
    private val summaryDao : SummaryDao
    private val productVariantOutletDao : ProductVariantOutletDao
    private val productOutletDao : ProductOutletDao
    private val categoryOutletDao : CategoryOutletDao
    private val productCategoryDao : ProductCategoryDao
    private val productUnitDao : ProductUnitDao
    private val taxDao: TaxDao
    private val orderDao : OrderDao
    private val bankAccDao : BankAccDao
    private val outletDao: OutletDao
    /**
     * Reusable buffers for the tax rows written in login and loginNew. Each is cleared before it
     * is refilled, so after a call it mirrors the last tax list received.
     */
    private var taxStoreList = arrayListOf<TaxStore>()
    private var taxList = arrayListOf<Tax>()
    val list: List<TaxStore> = emptyList()

    /**
     * Each DAO is fetched from AppDatabase.getInstance(application). The !! makes construction
     * throw NullPointerException if that getter returns null.
     */
    init {
        storeDao=AppDatabase.getInstance(application)!!.storeDao()
        accountDao=AppDatabase.getInstance(application)!!.accountDao()
        productDao=AppDatabase.getInstance(application)!!.productDao()
        storeTableDao=AppDatabase.getInstance(application)!!.storeTableDao()
        summaryDao=AppDatabase.getInstance(application)!!.summaryDao()
        productVariantOutletDao=AppDatabase.getInstance(application)!!.productVariantOutletDao()
        productOutletDao=AppDatabase.getInstance(application)!!.productOutletDao()
        categoryOutletDao=AppDatabase.getInstance(application)!!.categoryOutletDao()
        productCategoryDao=AppDatabase.getInstance(application)!!.productCategoryDao()
        productUnitDao=AppDatabase.getInstance(application)!!.productUnitDao()
        taxDao = AppDatabase.getInstance(application)!!.taxStoreDao()
        orderDao = AppDatabase.getInstance(application)!!.orderDao()
        bankAccDao = AppDatabase.getInstance(application)!!.bankAccountDao()
        outletDao = AppDatabase.getInstance(application)!!.outletDao()
    }

    /**
     * Sends ReqSession to the session check endpoint and hands back the ResSession body as
     * received. Neither Room nor the session object is touched.
     */
    fun checkSession(data: ReqSession): LiveData<Resource<ResSession>> {
        return object : NetworkOnlyResource<ResSession, ResSession>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<ResSession>> {
                return privateAuthService.checkSession(data)
            }

            override fun handleCallResult(item: ResSession): ResSession {
                return item
            }

        }.asLiveData()
    }

    /**
     * Fetches campaigns for ReqCampaign and returns the list unchanged. Nothing is cached, and the
     * session's accessCampaign is not set here.
     */
    fun campaign(data:ReqCampaign): LiveData<Resource<List<Campaign>>> {
        return object : NetworkOnlyResource<List<Campaign>, List<Campaign>>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<List<Campaign>>> {
                return privateAuthService.campaign(data)
            }

            override fun handleCallResult(item: List<Campaign>): List<Campaign> {
                return item
            }

        }.asLiveData()
    }

    /**
     * Asks the server to issue an OTP for ReqOtp; the Otp body is passed straight through.
     */
    fun requestOtp(data: ReqOtp): LiveData<Resource<Otp>> {
        return object : NetworkOnlyResource<Otp, Otp>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Otp>> {
                return privateAuthService.requestOtp(data)
            }

            override fun handleCallResult(item: Otp): Otp {
                return item
            }

        }.asLiveData()
    }

    /**
     * Checks an OTP through ReqValidationOtp and returns the Otp body without side effects.
     */
    fun verifyOtp(data: ReqValidationOtp): LiveData<Resource<Otp>> {
        return object : NetworkOnlyResource<Otp, Otp>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Otp>> {
                return privateAuthService.verifyOtp(data)
            }

            override fun handleCallResult(item: Otp): Otp {
                return item
            }

        }.asLiveData()
    }

    /**
     * Wraps the token string in ReqFcmToken and returns the Access body. The token is not saved in
     * the session here, although logoutUser clears fcmToken.
     */
    fun updateFcmToken(fcmToken: String): LiveData<Resource<Access>> {
        return object : NetworkOnlyResource<Access, Access>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Access>> {
                return privateAuthService.updateFcmToken(ReqFcmToken(fcmToken))
            }

            override fun handleCallResult(item: Access): Access {
                return item
            }

        }.asLiveData()
    }

    /**
     * Fetches the balance after MDR from the server. Unlike the storeBalance set during login,
     * this value is not written to the session.
     */
    fun getTotalSaldoAfterMdr(): LiveData<Resource<Balance>> {
        return object : NetworkOnlyResource<Balance, Balance>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Balance>> {
                return privateAuthService.getTotalSaldoAfterMdr()
            }

            override fun handleCallResult(item: Balance): Balance {
                return item
            }

        }.asLiveData()
    }

    /**
     * Signs in with separate username, password and storeId arguments. The handler replaces the
     * cached store and account, copies them into the session and rebuilds the tax tables.
     */
    fun login(username : String, password : String, storeId : Int) : LiveData<Resource<ResLogin>> {
        return object : NetworkOnlyResource<ResLogin, ResLogin>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<ResLogin>> {
                return privateAuthService.login(username, password, storeId)
            }

            /**
             * The four blocks run in this order: store, account, storeIds, tax. The tax block
             * depends on storeIds from the third block. Its list is read from the store, so a
             * response without a store leaves storeIds and both tax tables as they were.
             */
            override fun handleCallResult(item: ResLogin): ResLogin {
                item?.account?.store?.let {
                    storeDao.deleteAndInsert(it)
                    UserFunction.Factory.instance.loginStoreSession = it
                    // id, storeName and storeAddress are asserted with !!. A store missing any of
                    // them throws NullPointerException here, after deleteAndInsert has already
                    // received the store.
                    UserFunction.Factory.instance.loginOutletId= it.id!!
                    UserFunction.Factory.instance.loginStoreName = it.storeName!!
                    UserFunction.Factory.instance.loginOutletAddress = it.storeAddress!!
                    // A null balance becomes 0; any other value is converted with toInt().
                    UserFunction.Factory.instance.storeBalance =
                        it.balance?.toInt() ?: 0
                    // notReadMessage is read from the top-level ResLogin, not from the store, and
                    // falls back to 0. It is assigned only when the response contains a store.
                    UserFunction.Factory.instance.notReadMessage =
                        item.notReadMessage ?: 0
                    // Removes the endpoint prefix so only the data part remains; for example
                    // "/api/qr/store?data=XYZ" becomes "XYZ". A qr without the prefix is kept as
                    // is, and a null qr leaves loginStoreQr null.
                    UserFunction.Factory.instance.loginStoreQr =
                        it.qr?.replace("/api/qr/store?data=", "")
                    // The store's logo path is appended to a fixed base address to form the full
                    // image address.
                    UserFunction.Factory.instance.loginStoreLogoUrl =
                        "https://api.shop-backend.example/" + it.storeLogo
                }

                // Missing ids and status fall back to -1. name, msisdn and the three tax settings
                // are copied as they arrive, nulls included.
                item?.account?.let {
                    accountDao.deleteAndInsert(it)
                    // -1 is the same value logoutUser writes, so code reading accountTypeId sees a
                    // missing type the same way as a logged-out state.
                    UserFunction.Factory.instance.accountTypeId =
                        it.accountTypeId ?: -1
                    UserFunction.Factory.instance.loginSession = it
                    UserFunction.Factory.instance.loginAccountId =
                        it.id ?: -1
                    UserFunction.Factory.instance.loginAccountName = it.name
                    UserFunction.Factory.instance.loginAccountMsisdn = it.msisdn
                    UserFunction.Factory.instance.loginStatusId =
                        it.active ?: -1
                    UserFunction.Factory.instance.taxEnabled = it.taxEnabled
                    UserFunction.Factory.instance.taxName = it.taxName
                    UserFunction.Factory.instance.taxValue = it.taxValue
                    // login is flipped to true last, after the account fields it vouches for have
                    // been filled.
                    UserFunction.Factory.instance.login = true
                }

                // Looks up the store again to record storeIds and the string form of storeId. A
                // null id would already have thrown in the first block, so here the !! only
                // repeats that check.
                item?.account?.store?.let {
                    storeIds = it.id!!
                    UserFunction.Factory.instance.storeId = storeIds.toString()
                }

                // Runs only when both the store and its tax list are present. A null list leaves
                // Tax and TaxStore untouched, while an empty list clears them.
                item?.account?.store?.tax?.let {
                    if (it.isNotEmpty()){
                        taxList.clear()
                        // Each server tax becomes a Tax row that keeps only id, name and
                        // percentage. Every other column is set to null.
                        for(i in it.indices){
                            val model = Tax()
                            model.id = it[i].id
                            model.accountId = null
                            model.created = null
                            model.entryTime = null
                            model.name = it[i].name
                            model.percentage = it[i].percentage
                            model.updatedTime = null
                            model.version = null
                            model.assignStore = null
                            taxList.add(model)
                            taxDao.deleteAndInsertTax(taxList)

                        }
                        // Builds one active TaxStore link per tax, all tied to storeIds. For
                        // example, taxes with ids 3 and 7 on store 12 give (store 12, tax 3,
                        // active) and (store 12, tax 7, active), which go to
                        // deleteAndInsertTaxStore together.
                        taxStoreList.clear()
                        for(i in it.indices) {
                            val taxStore = TaxStore()
                            taxStore.storeId = storeIds
                            taxStore.taxId = it[i].id
                            taxStore.active = true
                            taxStoreList.add(taxStore)
                        }

                        taxDao.deleteAndInsertTaxStore(taxStoreList)
                    }else{
                        taxDao.deleteAllTax()
                        taxStoreList.clear()
                        taxDao.deleteAndInsertTaxStore(taxStoreList)
                    }

                }

                // The body is returned as received once the side effects above are done.
                return item
            }

        }.asLiveData()
    }

    /**
     * Switches the session to another store using only the password and the target storeId. It
     * applies the same store and account updates as login, storeId included. It does not set
     * notReadMessage, the tax fields or the Tax and TaxStore tables, so those keep their earlier
     * values.
     */
    fun changecurrentoutlet(password : String, storeId : Int) : LiveData<Resource<ResLogin>> {
        return object : NetworkOnlyResource<ResLogin, ResLogin>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<ResLogin>> {
                return privateAuthService.changecurrentoutlet(password, storeId)
            }

            override fun handleCallResult(item: ResLogin): ResLogin {
                item?.account?.store?.let {
                    storeDao.deleteAndInsert(it)
                    UserFunction.Factory.instance.loginStoreSession = it
                    UserFunction.Factory.instance.loginOutletId= it.id!!
                    UserFunction.Factory.instance.loginStoreName = it.storeName!!
                    UserFunction.Factory.instance.loginOutletAddress = it.storeAddress!!
                    // Here the string storeId is set inside the store block rather than in a
                    // separate block. The storeIds field of this repository is left unchanged.
                    UserFunction.Factory.instance.storeId = it.id.toString()
                    UserFunction.Factory.instance.loginStoreQr =
                        it.qr?.replace("/api/qr/store?data=", "")
                    UserFunction.Factory.instance.storeBalance =
                        it.balance?.toInt() ?: 0
                    UserFunction.Factory.instance.loginStoreLogoUrl =
                        "https://api.shop-backend.example/" + it.storeLogo

                }

                item?.account?.let {
                    accountDao.deleteAndInsert(it)
                    UserFunction.Factory.instance.accountTypeId =
                        it.accountTypeId ?: -1
                    UserFunction.Factory.instance.loginSession = it
                    UserFunction.Factory.instance.loginAccountId =
                        it.id ?: -1
                    UserFunction.Factory.instance.loginAccountName =
                        it.name
                    UserFunction.Factory.instance.loginAccountMsisdn =
                        it.msisdn
                    UserFunction.Factory.instance.loginStatusId =
                        it.active ?: -1
                    UserFunction.Factory.instance.login = true
                }

                return item
            }

        }.asLiveData()
    }

    /**
     * Requests the outlets assigned to the given username and password, and returns them without
     * caching.
     */
    fun getAssignStore(username: String, password: String): LiveData<Resource<List<Outlet>>> {
        return object : NetworkOnlyResource<List<Outlet>, List<Outlet>>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<List<Outlet>>> {
                return privateAuthService.getAssignStore(username, password)
            }

            override fun handleCallResult(item: List<Outlet>): List<Outlet> {
                return item
            }

        }.asLiveData()
    }

    /**
     * Same outlet lookup as getAssignStore, but the credentials travel in a ReqLogin body built
     * from auth and hash.
     */
    fun getNewAssignStore(auth: String, hash: String):LiveData<Resource<List<Outlet>>>{
        return object : NetworkOnlyResource<List<Outlet>, List<Outlet>>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<List<Outlet>>> {
                return privateAuthService.getNewAssignStore(ReqLogin(auth, hash))
            }

            override fun handleCallResult(item: List<Outlet>): List<Outlet> {
                return item
            }

        }.asLiveData()
    }

    /**
     * Login variant that posts ReqLogin(auth, hash) instead of separate fields. Its handler
     * applies the same store, account, storeIds and tax updates as login, in the same order.
     */
    fun loginNew(auth: String, hash: String) : LiveData<Resource<ResLogin>> {
        return object : NetworkOnlyResource<ResLogin, ResLogin>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<ResLogin>> {
                return privateAuthService.loginNew(ReqLogin(auth, hash))
            }

            override fun handleCallResult(item: ResLogin): ResLogin {
                item?.account?.store?.let {
                    storeDao.deleteAndInsert(it)
                    UserFunction.Factory.instance.loginStoreSession = it
                    UserFunction.Factory.instance.loginOutletId= it.id!!
                    UserFunction.Factory.instance.loginStoreName = it.storeName!!
                    UserFunction.Factory.instance.loginOutletAddress = it.storeAddress!!
                    UserFunction.Factory.instance.storeBalance =
                        it.balance?.toInt() ?: 0
                    UserFunction.Factory.instance.notReadMessage =
                        item.notReadMessage ?: 0
                    UserFunction.Factory.instance.loginStoreQr =
                        it.qr?.replace("/api/qr/store?data=", "")
                    UserFunction.Factory.instance.loginStoreLogoUrl =
                        "https://api.shop-backend.example/" + it.storeLogo
                }

                item?.account?.let {
                    accountDao.deleteAndInsert(it)
                    UserFunction.Factory.instance.accountTypeId =
                        it.accountTypeId ?: -1
                    UserFunction.Factory.instance.loginSession = it
                    UserFunction.Factory.instance.loginAccountId =
                        it.id ?: -1
                    UserFunction.Factory.instance.loginAccountName = it.name
                    UserFunction.Factory.instance.loginAccountMsisdn = it.msisdn
                    UserFunction.Factory.instance.loginStatusId =
                        it.active ?: -1
                    UserFunction.Factory.instance.taxEnabled = it.taxEnabled
                    UserFunction.Factory.instance.taxName = it.taxName
                    UserFunction.Factory.instance.taxValue = it.taxValue
                    UserFunction.Factory.instance.login = true
                }

                // storeIds has to be assigned here, before the tax block below stamps it on each
                // TaxStore row. Reordering these blocks would link the taxes to the store from an
                // earlier login.
                item?.account?.store?.let {
                    storeIds = it.id!!
                    UserFunction.Factory.instance.storeId = storeIds.toString()
                }

                // As in login, a null tax list changes nothing. An empty list clears Tax and sends
                // an empty TaxStore list. A non-empty list rebuilds both from the store's taxes.
                item?.account?.store?.tax?.let {
                    if (it.isNotEmpty()){
                        taxList.clear()
                        for(i in it.indices){
                            val model = Tax()
                            model.id = it[i].id
                            model.accountId = null
                            model.created = null
                            model.entryTime = null
                            model.name = it[i].name
                            model.percentage = it[i].percentage
                            model.updatedTime = null
                            model.version = null
                            model.assignStore = null
                            taxList.add(model)
                            taxDao.deleteAndInsertTax(taxList)

                        }
                        taxStoreList.clear()
                        for(i in it.indices) {
                            val taxStore = TaxStore()
                            taxStore.storeId = storeIds
                            taxStore.taxId = it[i].id
                            taxStore.active = true
                            taxStoreList.add(taxStore)
                        }

                        taxDao.deleteAndInsertTaxStore(taxStoreList)
                    }else{
                        taxDao.deleteAllTax()
                        taxStoreList.clear()
                        taxDao.deleteAndInsertTaxStore(taxStoreList)
                    }

                }

                return item
            }

        }.asLiveData()
    }

    /**
     * Sends name, username and password for server-side validation. The Account body is returned
     * without being stored or put into the session.
     */
    fun registerValidation(name: String, username: String, password: String): LiveData<Resource<Account>> {
        return object : NetworkOnlyResource<Account, Account>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Account>> {
                return privateAuthService.registerValidation(ReqRegisterValidation(name, username, password))
            }

            override fun handleCallResult(item: Account): Account {
                return item
            }

        }.asLiveData()
    }

    /**
     * Validates business details. Beyond the credentials, only storeName is required. storeAddress
     * defaults to an empty string and the other optional fields default to null, which are sent as
     * they are.
     */
    fun businessValidation(
        name: String,
        username: String,
        password: String,
        storeName: String,
        businessTypeId: Int? = null,
        storeAddress: String? = "",
        provinceId: Int? = null,
        cityId: Int? = null,
        districtId: Int? = null,
        subDistrictId: Int? = null,
        zip: String? = null,
        latitude: Double? = null,
        longitude: Double? = null,
        storePhone: String? = null,
        addressNote: String? = null
    ): LiveData<Resource<Account>> {
        return object : NetworkOnlyResource<Account, Account>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Account>> {
                // The arguments are passed to ReqBusinessValidation by position. Swapping two Int?
                // values such as cityId and districtId would still compile but send them in each
                // other's slot.
                val reqValidation = ReqBusinessValidation(name, username, password, storeName, businessTypeId, storeAddress, provinceId, cityId, districtId, subDistrictId, zip, latitude, longitude, storePhone,addressNote)
                return privateAuthService.businessValidation(reqValidation)
            }

            override fun handleCallResult(item: Account): Account {
                return item
            }

        }.asLiveData()
    }

    /**
     * Registers from the same ReqBusinessValidation payload as businessValidation, with
     * businessTypeId required here. The handler fills the session in memory, but nothing is
     * written to Room and the tax fields are not set.
     */
    fun register(
        name: String,
        username: String,
        password: String,
        storeName: String,
        businessTypeId: Int,
        storeAddress: String? = "",
        provinceId: Int? = null,
        cityId: Int? = null,
        distridtId: Int? = null,
        subDistridtId: Int? = null,
        zip: String? = null,
        latitude: Double? = null,
        longitude: Double? = null,
        storePhone: String? = null,
        addressNote: String? = null
    ): LiveData<Resource<Account>> {
        return object : NetworkOnlyResource<Account, Account>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Account>> {
                val reqValidation = ReqBusinessValidation(name, username, password, storeName, businessTypeId, storeAddress, provinceId, cityId, distridtId, subDistridtId, zip, latitude, longitude, storePhone,addressNote)
                return privateAuthService.register(reqValidation)
            }

            /**
             * Account fields are stored and login is set to true before the nested store is
             * examined. If the store lacks id, storeName or storeAddress, the !! below throws
             * NullPointerException with those account fields already in place.
             */
            override fun handleCallResult(item: Account): Account {
                item?.let {
                    UserFunction.Factory.instance.accountTypeId =
                        it.accountTypeId ?: -1
                    UserFunction.Factory.instance.loginSession = it
                    UserFunction.Factory.instance.login = true

                    UserFunction.Factory.instance.loginAccountId =
                        it.id ?: -1
                    UserFunction.Factory.instance.loginAccountName = it.name
                    UserFunction.Factory.instance.loginAccountMsisdn = it.msisdn
                    UserFunction.Factory.instance.loginStatusId =
                        it.active ?: -1
                    // This inner it is the store, not the account. storeId is not assigned here,
                    // so the session keeps its previous storeId; registerNew does assign it.
                    it.store?.let {
                        UserFunction.Factory.instance.loginStoreSession = it
                        UserFunction.Factory.instance.loginOutletId= it.id!!
                        UserFunction.Factory.instance.loginStoreName = it.storeName!!
                        UserFunction.Factory.instance.loginOutletAddress = it.storeAddress!!
                        UserFunction.Factory.instance.storeBalance =
                            it.balance?.toInt() ?: 0
                        UserFunction.Factory.instance.loginStoreQr =
                                it.qr?.replace("/api/qr/store?data=", "")
                        UserFunction.Factory.instance.loginStoreLogoUrl =
                                "https://api.shop-backend.example/" + it.storeLogo
                    }
                }
                return item
            }

        }.asLiveData()
    }

    /**
     * Posts the same payload as register to the registernew endpoint. The handler matches
     * register's, except that storeId is also set from the store id.
     */
    fun registerNew(
        name: String,
        username: String,
        password: String,
        storeName: String,
        businessTypeId: Int,
        storeAddress: String? = "",
        provinceId: Int? = null,
        cityId: Int? = null,
        distridtId: Int? = null,
        subDistridtId: Int? = null,
        zip: String? = null,
        latitude: Double? = null,
        longitude: Double? = null,
        storePhone: String? = null,
        addressNote: String? = null
    ): LiveData<Resource<Account>> {
        return object : NetworkOnlyResource<Account, Account>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Account>> {
                val reqValidation = ReqBusinessValidation(name, username, password, storeName, businessTypeId, storeAddress, provinceId, cityId, distridtId, subDistridtId, zip, latitude, longitude, storePhone,addressNote)
                return privateAuthService.registernew(reqValidation)
            }

            override fun handleCallResult(item: Account): Account {
                item?.let {
                    UserFunction.Factory.instance.accountTypeId =
                        it.accountTypeId ?: -1
                    UserFunction.Factory.instance.loginSession = it
                    UserFunction.Factory.instance.login = true

                    UserFunction.Factory.instance.loginAccountId =
                        it.id ?: -1
                    UserFunction.Factory.instance.loginAccountName = it.name
                    UserFunction.Factory.instance.loginAccountMsisdn = it.msisdn
                    UserFunction.Factory.instance.loginStatusId =
                        it.active ?: -1
                    it.store?.let {
                        UserFunction.Factory.instance.loginStoreSession = it
                        UserFunction.Factory.instance.loginOutletId= it.id!!
                        UserFunction.Factory.instance.storeId = it.id.toString()
                        UserFunction.Factory.instance.loginStoreName = it.storeName!!
                        UserFunction.Factory.instance.loginOutletAddress = it.storeAddress!!
                        UserFunction.Factory.instance.storeBalance =
                            it.balance?.toInt() ?: 0
                        UserFunction.Factory.instance.loginStoreQr =
                            it.qr?.replace("/api/qr/store?data=", "")
                        UserFunction.Factory.instance.loginStoreLogoUrl =
                            "https://api.shop-backend.example/" + it.storeLogo
                    }
                }
                return item
            }

        }.asLiveData()
    }

    /**
     * Looks up the stores linked to a forgotten-password request and passes the list through for
     * the caller to choose from.
     */
    fun forgotPassGetStore(data: ReqForgotPasswordStore): LiveData<Resource<List<ResStore>>> {
        return object : NetworkOnlyResource<List<ResStore>, List<ResStore>>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<List<ResStore>>> {
                return privateAuthService.getStoreForgetPass(data)
            }

            override fun handleCallResult(item: List<ResStore>): List<ResStore> {
                return item
            }

        }.asLiveData()
    }

    /**
     * Asks the server to send a password-reset verification; the String body is returned as
     * received.
     */
    fun sendVerification(data: ReqForgetPassword): LiveData<Resource<String>> {
        return object : NetworkOnlyResource<String, String>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<String>> {
                return privateAuthService.sendVerificationForgetPassword(data)
            }

            override fun handleCallResult(item: String): String {
                return item
            }

        }.asLiveData()
    }

    /**
     * Checks a username with the server. The plain String result is passed through without
     * interpretation.
     */
    fun checkUsername(data:String): LiveData<Resource<String>> {
        return object : NetworkOnlyResource<String, String>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<String>> {
                return privateAuthService.checkUsername(data)
            }

            override fun handleCallResult(item: String): String {
                return item
            }

        }.asLiveData()
    }

    /**
     * Triggers a validation e-mail for ReqValidationEmail; no local state changes.
     */
    fun sendValidationEmail(data: ReqValidationEmail): LiveData<Resource<String>> {
        return object : NetworkOnlyResource<String, String>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<String>> {
                return privateAuthService.sendValidationEmail(data)
            }

            override fun handleCallResult(item: String): String {
                return item
            }

        }.asLiveData()
    }

    /**
     * Submits a verification code string and returns the ResVerifyCode body unchanged.
     */
    fun verifyCode(data: String): LiveData<Resource<ResVerifyCode>> {
        return object : NetworkOnlyResource<ResVerifyCode, ResVerifyCode>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<ResVerifyCode>> {
                return privateAuthService.verifyCode(data)
            }

            override fun handleCallResult(item: ResVerifyCode): ResVerifyCode {
                return item
            }

        }.asLiveData()
    }

    /**
     * Sends ReqForgetChangePassword through the auth interface's changePassword overload that
     * takes this request type. The String body is returned as is.
     */
    fun forgetChangePassword(data: ReqForgetChangePassword): LiveData<Resource<String>> {
        return object : NetworkOnlyResource<String, String>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<String>> {
                return privateAuthService.changePassword(data)
            }

            override fun handleCallResult(item: String): String {
                return item
            }

        }.asLiveData()
    }

    /**
     * Changes the password through ReqChangePassword; the session and Room are not updated.
     */
    fun changePassword(data: ReqChangePassword): LiveData<Resource<String>> {
        return object : NetworkOnlyResource<String, String>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<String>> {
                return privateAuthService.changePassword(data)
            }

            override fun handleCallResult(item: String): String {
                return item
            }

        }.asLiveData()
    }

    /**
     * Checks a password with the server and returns the Account body without updating the session
     * or Room.
     */
    fun checkPassword(pass: String): LiveData<Resource<Account>> {
        return object : NetworkOnlyResource<Account, Account>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Account>> {
                return privateAuthService.checkPassword(pass)
            }

            override fun handleCallResult(item: Account): Account {
                return item
            }

        }.asLiveData()
    }

    /**
     * Password check that sends auth and hash wrapped in ReqLogin; the Account is returned
     * unchanged.
     */
    fun checkPasswordNew(auth: String, hash: String): LiveData<Resource<Account>> {
        return object : NetworkOnlyResource<Account, Account>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Account>> {
                return privateAuthService.checkPasswordNew(ReqLogin(auth, hash))
            }

            override fun handleCallResult(item: Account): Account {
                return item
            }

        }.asLiveData()
    }

    /**
     * The Room copy of the account is replaced, and the session's account takes the new e-mail and
     * phone number.
     */
    fun changeUsername(data: ReqChangeUsername): LiveData<Resource<Account>> {
        return object : NetworkOnlyResource<Account, Account>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Account>> {
                return privateAuthService.changeUsername(data)
            }

            override fun handleCallResult(item: Account): Account {
                item?.let {
                    accountDao.deleteAndInsert(item)
                    // apply changes the existing session Account in place and then assigns it
                    // back, so the property setter runs again. If loginSession is null, it stays
                    // null and only Room receives the account.
                    UserFunction.Factory.instance.loginSession = UserFunction.Factory.instance.loginSession
                        ?.apply { email = item.email; msisdn = item.msisdn }
                }

                return item
            }

        }.asLiveData()
    }

    /**
     * Refreshes the session from the server without credentials. The handler writes the store and
     * account much as login does, but leaves storeId, storeIds, notReadMessage and the tax tables
     * as they were.
     */
    fun checkAccess(): LiveData<Resource<ResSession>> {
        return object : NetworkOnlyResource<ResSession, ResSession>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<ResSession>> {
                return privateAuthService.checkAccess()
            }

            override fun handleCallResult(item: ResSession): ResSession {
                item?.let {
                    // The store is written only when both the account and its store are present.
                    // The !! on id, storeName and storeAddress throws for a store that lacks any
                    // of them.
                    it.account?.store?.let {
                        storeDao.deleteAndInsert(it)
                        UserFunction.Factory.instance.loginStoreSession = it
                        UserFunction.Factory.instance.loginOutletId= it.id!!
                        UserFunction.Factory.instance.loginStoreName = it.storeName!!
                        UserFunction.Factory.instance.loginOutletAddress = it.storeAddress!!
                        UserFunction.Factory.instance.storeBalance =
                            it.balance?.toInt() ?: 0
                        UserFunction.Factory.instance.loginStoreQr =
                            it.qr?.replace("/api/qr/store?data=", "")
                        UserFunction.Factory.instance.loginStoreLogoUrl =
                            "https://api.shop-backend.example/" + it.storeLogo

                    }
                    // Here loginSession is assigned before accountTypeId, the reverse of login's
                    // order; both end up set either way.
                    it.account?.let {
                        accountDao.deleteAndInsert(it)
                        UserFunction.Factory.instance.loginSession = it
                        UserFunction.Factory.instance.accountTypeId =
                                it.accountTypeId ?: -1
                        UserFunction.Factory.instance.loginAccountId =
                                it.id ?: -1
                        UserFunction.Factory.instance.loginAccountName = it.name
                        UserFunction.Factory.instance.loginAccountMsisdn = it.msisdn
                        UserFunction.Factory.instance.loginStatusId =
                                it.active ?: -1
                        UserFunction.Factory.instance.taxEnabled = it.taxEnabled
                        UserFunction.Factory.instance.taxName = it.taxName
                        UserFunction.Factory.instance.taxValue = it.taxValue
                        UserFunction.Factory.instance.login = true
                    }
                }
                return item

            }

        }.asLiveData()
    }

    /**
     * Sends profile changes, then saves the returned account and its store to Room and the
     * session.
     */
    fun updateProfile(data: ReqUpdateProfile): LiveData<Resource<Account>> {
        return object : NetworkOnlyResource<Account, Account>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Account>> {
                return privateAuthService.updateAccount(data)
            }

            /**
             * The store block runs before the account is saved. A store with a null id, storeName
             * or storeAddress therefore throws before the account reaches accountDao. The
             * account's tax settings are not copied in this handler.
             */
            override fun handleCallResult(item: Account): Account {
                item?.let {
                    it.store?.let {
                        storeDao.deleteAndInsert(it)
                        UserFunction.Factory.instance.loginStoreSession = it
                        UserFunction.Factory.instance.loginOutletId= it.id!!
                        UserFunction.Factory.instance.loginStoreName = it.storeName!!
                        UserFunction.Factory.instance.loginOutletAddress = it.storeAddress!!
                        UserFunction.Factory.instance.storeBalance =
                            it.balance?.toInt() ?: 0
                        UserFunction.Factory.instance.loginStoreQr =
                            it.qr?.replace("/api/qr/store?data=", "")
                        UserFunction.Factory.instance.loginStoreLogoUrl =
                            "https://api.shop-backend.example/" + it.storeLogo
                    }

                    // The returned Account becomes loginSession as a whole, replacing the earlier
                    // session object rather than merging into it.
                    accountDao.deleteAndInsert(it)
                    UserFunction.Factory.instance.accountTypeId =
                        it.accountTypeId ?: -1
                    UserFunction.Factory.instance.loginSession = it
                    UserFunction.Factory.instance.loginAccountId =
                        it.id ?: -1
                    UserFunction.Factory.instance.loginAccountName =
                        it.name
                    UserFunction.Factory.instance.loginAccountMsisdn =
                        it.msisdn
                    UserFunction.Factory.instance.loginStatusId =
                        it.active ?: -1
                    UserFunction.Factory.instance.login = true
                }
                return item
            }

        }.asLiveData()
    }

    /**
     * Returns the DAO's LiveData directly from Room; no request is made.
     */
    fun getCurrenAccount(): LiveData<AccountBelongsToStore> {
        return  accountDao.getCurrenAccount()
    }

    /**
     * Session fields are reset at once, while the tables are cleared later on the disk executor.
     * Right after this returns, login can read false while Room still holds the old rows.
     */
    fun logoutUser() {
        UserFunction.Factory.instance.loginSession = null
        UserFunction.Factory.instance.loginStoreSession = null
        UserFunction.Factory.instance.login = false
        UserFunction.Factory.instance.fcmToken = null
        UserFunction.Factory.instance.accountTypeId = -1
        UserFunction.Factory.instance.loginAccountId = -1
        UserFunction.Factory.instance.loginStatusId = -1
        UserFunction.Factory.instance.notReadMessage = 0
        // The QR, logo and tax name become empty strings and taxValue becomes 0, not null.
        // loginOutletId, loginStoreName, loginOutletAddress, storeId and storeBalance are not
        // reset by this method.
        UserFunction.Factory.instance.loginStoreQr = ""
        UserFunction.Factory.instance.loginStoreLogoUrl = ""
        UserFunction.Factory.instance.taxEnabled = false
        UserFunction.Factory.instance.taxName = ""
        UserFunction.Factory.instance.taxValue = 0
        UserFunction.Factory.instance.accessCampaign = null
        // The deletions run one DAO after another on diskIO, off the calling thread. This method
        // writes no new rows afterwards.
        AppExecutors.getInstance().diskIO().execute {
            accountDao.deleteAll()
            storeDao.deleteAll()
            productDao.deleteAll()
            storeTableDao.deleteAll()
            summaryDao.deleteAll()
            productVariantOutletDao.deleteAll()
            productOutletDao.deleteAll()
            categoryOutletDao.deleteAll()
            orderDao.deleteAll()
            productCategoryDao.deleteAll()
            productUnitDao.deleteAll()
            bankAccDao.deleteAll()
            outletDao.deleteAll()
            taxDao.deleteAllTax()
        }

    }

    /**
     * Confirms an e-mail with the code the user received; the Account body is returned without
     * caching.
     */
    fun emailVerification(email:String, code:String): LiveData<Resource<Account>> {
        return object : NetworkOnlyResource<Account, Account>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Account>> {
                return privateAuthService.emailVerification(email, code)
            }

            override fun handleCallResult(item: Account): Account {
                return item
            }

        }.asLiveData()
    }

    /**
     * Submits identity data and a user image string for an account upgrade. All eight arguments go
     * to upgrade by position, so their order must match that method's parameters.
     */
    fun upgrade(
        id_type: String,
        id_no: String,
        id_phone: String,
        birth: String,
        namaLengkap: String,
        placeBirth: String,
        address: String,
        imageOfUser: String
    ): LiveData<Resource<AccountValidation>> {
        return object : NetworkOnlyResource<AccountValidation, AccountValidation>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<AccountValidation>> {
                return privateAuthService.upgrade(id_type, id_no, id_phone, birth, namaLengkap, placeBirth, address, imageOfUser)
            }

            override fun handleCallResult(item: AccountValidation): AccountValidation {
                return item
            }

        }.asLiveData()
    }

    /**
     * Sends an ID image string and a phone number, and returns the ResOcr list unchanged.
     */
    fun sendOcr(imageOfId: String, phone: String): LiveData<Resource<List<ResOcr>>> {
        return object : NetworkOnlyResource<List<ResOcr>, List<ResOcr>>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<List<ResOcr>>> {
                return privateAuthService.sendOcr(imageOfId, phone)
            }

            override fun handleCallResult(item: List<ResOcr>): List<ResOcr> {
                return item
            }

        }.asLiveData()
    }

    /**
     * Sets the language on the server. The body type is Any, so callers receive it untyped.
     */
    fun changeLanguage(language: String): LiveData<Resource<Any>> {
        return object : NetworkOnlyResource<Any, Any>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Any>> {
                return privateAuthService.changeLanguage(language)
            }

            override fun handleCallResult(item: Any): Any {
                return item
            }

        }.asLiveData()
    }

    /**
     * Fetches banners for ReqBanner and passes the list through without caching.
     */
    fun getBanner(data: ReqBanner): LiveData<Resource<List<ResBanner>>> {
        return object : NetworkOnlyResource<List<ResBanner>, List<ResBanner>>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<List<ResBanner>>> {
                return privateAuthService.getBanner(data)
            }

            override fun handleCallResult(item: List<ResBanner>): List<ResBanner> {
                return item
            }

        }.asLiveData()
    }

}
