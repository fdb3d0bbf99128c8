/*
 * Builds the navigation drawer entries for the current device layout and the logged-in account's
 * role, and exposes navigation state through NavigationModelRepository. It also forwards OTP
 * request and verification calls to AuthRepository. initiateStartData builds the list and passes
 * it to the repository. The all property and selectItem then read from and act on that same
 * repository instance. Role and business type are read from the UserFunction singleton at call
 * time, so the list reflects whoever is logged in when initiateStartData runs.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqOtp
import velrolia.tech.pasarind.api.payload.request.ReqValidationOtp
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.BusinessGroupType
import velrolia.tech.pasarind.database.model.NavigationMenuModel
import velrolia.tech.pasarind.database.model.Otp
import velrolia.tech.pasarind.repository.AuthRepository
import velrolia.tech.pasarind.repository.NavigationModelRepository
import velrolia.tech.pasarind.util.UserFunction

class PrimaryViewModel(application: Application) : AndroidViewModel(application) {
    private val navigationModelRepository = NavigationModelRepository(application)
    private val authRepository = AuthRepository(application)
    /**
     * Read once when the ViewModel is created. Because a ViewModel survives configuration changes,
     * this keeps the value from creation even if the resource qualifier would now select a
     * different one.
     */
    private val isTablet = application.resources.getBoolean(R.bool.isTablet)


    /**
     * The custom getter calls getAll on every access instead of caching, so callers that observe
     * it should keep the reference they got rather than reading the property repeatedly.
     */
    val all: LiveData<List<NavigationMenuModel>> get() = navigationModelRepository.getAll()

    // Builds the navigation drawer entries for the current layout and account role
    fun initiateStartData(context: Context){
        // Entries appear in the drawer in exactly the order they are added below, so moving an add
        // call reorders the menu.
        val arr = arrayListOf<NavigationMenuModel>()

        if(isTablet){
            // Home is the only entry built with true as the third argument. Its destination
            // depends on role: owners go to dashboardMenuFragment, and every other role goes to
            // storeTableFragment.
            arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_home), R.drawable.nav_home_icon, true, if(UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId) R.id.dashboardMenuFragment else R.id.storeTableFragment))
            arr.add(NavigationMenuModel(context.getString(R.string.nav_pending_money), R.drawable.nav_transaction_histories_icon, false, R.id.qrisHistoryTab))
            arr.add(NavigationMenuModel(context.getString(R.string.page_barcode_static), R.drawable.nav_barcode_icon, false, R.id.barcodeStaticFragment))

            // Supervisors get their transaction history and cash-recap entries here. That is why
            // the non-supervisor block below repeats those two entries, so each role gets them
            // exactly once.
            if(UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_SUPERVISOR.accountTypeId){
                arr.add(NavigationMenuModel(context.getString(R.string.dashboard_menu_product), R.drawable.nav_manage_table, false, R.id.listProductOwnerFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_transaction_history), R.drawable.nav_transaction_histories_icon, false, R.id.transactionHistoryTab))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_rekap_kas), R.drawable.nav_transaction_histories_icon, false, R.id.closeCashierHistoryFragment))

                // The safe calls make the comparison false when there is no store session or
                // business type. In that case the table entry is skipped rather than throwing.
                if(UserFunction.getInstance().loginStoreSession?.businessType?.businessGroupId == BusinessGroupType.FNB.id)
                {
                    arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_manage_table), R.drawable.nav_manage_table, false, R.id.manageTableFragment))
                }
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_manage_employee), R.drawable.nav_manage_table, false, R.id.listEmployeeFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.label_management_product_category), R.drawable.nav_manage_table, false, R.id.listCategoryProductFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_setting), R.drawable.nva_settings, false, R.id.settingFragment))
            }

            // This covers owners and any role other than supervisor. For example, an owner on a
            // tablet at an FNB store gets: home, pending money, barcode, history, recap, table,
            // withdrawal, withdrawal history, PO form, adjustment, category, setting, FAQ, logout
            // (14 entries).
            if(UserFunction.getInstance().accountTypeId != Account.AccountType.ROLE_SUPERVISOR.accountTypeId){
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_transaction_history), R.drawable.nav_transaction_histories_icon, false, R.id.transactionHistoryTab))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_rekap_kas), R.drawable.nav_transaction_histories_icon, false, R.id.closeCashierHistoryFragment))
            }

            // Owner-only entries follow history and recap because the non-supervisor block runs
            // first.
            if(UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId){
                if(UserFunction.getInstance().loginStoreSession?.businessType?.businessGroupId == BusinessGroupType.FNB.id)
                {
                    arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_manage_table), R.drawable.nav_manage_table, false, R.id.manageTableFragment))
                }
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_withdrawal), R.drawable.nav_withdrawal, false, R.id.withdrawalFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_withdrawal_histories), R.drawable.nav_withdrawal_histories, false, R.id.withdrawalHistoryFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_form_po), R.drawable.nav_manage_table, false, R.id.addPurchaseOrderFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_form_adjustment), R.drawable.nav_manage_table, false, R.id.listAdjustmentFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.label_management_product_category), R.drawable.nav_manage_table, false, R.id.listCategoryProductFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_setting), R.drawable.nva_settings, false, R.id.settingFragment))
            }

            arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_faq), R.drawable.nav_faq, false, R.id.faqFragment))
            // Logout is the only entry built without a destination id, here and in the phone
            // branch.
            arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_logout), R.drawable.nav_logout, false))
        }else{
            // The phone layout sends owners to dashboardMenuFragmentNew instead of the tablet
            // dashboard. Non-owners still go to storeTableFragment.
            arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_home), R.drawable.ic_home_menu, true, if(UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId) R.id.dashboardMenuFragmentNew else R.id.storeTableFragment))
            if(UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId) {
                if(UserFunction.getInstance().loginStoreSession?.businessType?.businessGroupId == BusinessGroupType.FNB.id){
                    arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_manage_table), R.drawable.ic_manage_table, false, R.id.manageTableFragment))
                }
                arr.add(NavigationMenuModel(context.getString(R.string.dashboard_menu_bill), R.drawable.ic_pending_bill, false, R.id.orderPendingFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_manage_outlet), R.drawable.ic_manage_outlet, false, R.id.listOutletFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.page_barcode_static), R.drawable.barcode_nav_menu, false, R.id.barcodeStaticFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_manage_employee), R.drawable.ic_manage_employee, false, R.id.listEmployeeFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_manage_customer), R.drawable.ic_manage_customer, false, R.id.listCustomerFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_form_po), R.drawable.ic_pending_bill, false, R.id.addPurchaseOrderFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_form_adjustment), R.drawable.ic_pending_bill, false, R.id.listAdjustmentFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.label_management_product_category), R.drawable.ic_manage_category, false, R.id.listCategoryProductFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_setting), R.drawable.ic_settings, false, R.id.settingFragment))
            }

            // The phone supervisor block includes its own recap entry, matching the supervisor
            // exclusion in the recap check further down.
            if(UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_SUPERVISOR.accountTypeId){
                arr.add(NavigationMenuModel(context.getString(R.string.dashboard_menu_product), R.drawable.ic_manage_table, false, R.id.listProductOwnerFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_transaction_history), R.drawable.ic_transaction_history, false, R.id.historyFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.page_barcode_static), R.drawable.barcode_nav_menu, false, R.id.barcodeStaticFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_rekap_kas), R.drawable.ic_pending_bill, false, R.id.closeCashierHistoryFragment))

                if(UserFunction.getInstance().loginStoreSession?.businessType?.businessGroupId == BusinessGroupType.FNB.id)
                {
                    arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_manage_table), R.drawable.ic_manage_table, false, R.id.manageTableFragment))
                }
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_manage_employee), R.drawable.ic_manage_employee, false, R.id.listEmployeeFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.label_management_product_category), R.drawable.ic_manage_category, false, R.id.listCategoryProductFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_setting), R.drawable.ic_settings, false, R.id.settingFragment))
            }

            // This applies to accounts that are neither owner nor supervisor. Such an account on a
            // phone ends up with home, history, barcode, recap, FAQ, logout (6 entries).
            if(UserFunction.getInstance().accountTypeId != Account.AccountType.ROLE_OWNER.accountTypeId
                && UserFunction.getInstance().accountTypeId != Account.AccountType.ROLE_SUPERVISOR.accountTypeId){
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_transaction_history), R.drawable.ic_transaction_history, false, R.id.historyFragment))
                arr.add(NavigationMenuModel(context.getString(R.string.page_barcode_static), R.drawable.barcode_nav_menu, false, R.id.barcodeStaticFragment))
            }


            // This runs after the role blocks, so an owner's recap entry lands after setting. A
            // supervisor is skipped here because its block already added recap.
            if(UserFunction.getInstance().accountTypeId != Account.AccountType.ROLE_SUPERVISOR.accountTypeId){
                arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_rekap_kas), R.drawable.ic_pending_bill, false, R.id.closeCashierHistoryFragment))
            }

            arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_faq), R.drawable.ic_faq, false, R.id.faqFragment))
            arr.add(NavigationMenuModel(context.getString(R.string.nav_menu_logout), R.drawable.ic_logout, false))
        }

        // Each call builds a fresh list from the current role and layout and hands all of it to
        // the repository.
        navigationModelRepository.initiateStartData(arr)
    }

    /**
     * The fragmentId passed in should be one of the destination ids used when building the entries
     * above.
     */
    fun selectItem(fragmentId: Int) = navigationModelRepository.selectItem(fragmentId)

    /**
     * otpType is converted to its decimal string, for example 2 becomes "2". verifyOtp takes the
     * type already as a String, so callers must pass the same text form for both calls to agree.
     */
    fun requestOtp(msisdn: String, otpType: Int): LiveData<Resource<Otp>> = authRepository.requestOtp(ReqOtp(msisdn, otpType.toString()))

    fun verifyOtp(msisdn: String, otpType: String, otpCode:String): LiveData<Resource<Otp>> = authRepository.verifyOtp(ReqValidationOtp(msisdn, otpType, otpCode))
}
