/*
 * Settings screen for a store app. It reads and writes the shared settings held in
 * Factory.instance and sends the open-bill, kitchen and language choices to the server through
 * view models. It also routes to sub-screens for tax, discount, commission, schedule and printers.
 * onViewCreated runs initObject, initUI and eventUI in that order, so the view models exist before
 * any observer or listener uses them. The open-bill snapshot from outletViewModel.openBill is kept
 * in resOpenBill, and each switch change sends both flags with the changed one merged into that
 * snapshot.
 */
package velrolia.tech.pasarind.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResOpenBill
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.fragment.dialog.AppAlertDialog
import velrolia.tech.pasarind.util.UserFunction.Factory
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.PrimaryViewModel
import timber.log.Timber
import java.util.Locale

class SettingFragment : BaseFragment() {

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var primaryViewModel: PrimaryViewModel
    /**
     * Latest open-bill and kitchen flags from the server; updateOpenBill sends nothing while it is
     * null, and each successful update replaces it.
     */
    private var resOpenBill: ResOpenBill? = null
    private var locale: Locale? = null
    /**
     * Outlets chosen for store assignment, filled either from a single-outlet list or from the
     * selection dialog, and passed back to the dialog as its preselection.
     */
    var assignToStore = arrayListOf<Outlet>()
    /**
     * Rebuilt on every setLocale call rather than reused.
     */
    private var configuration: Configuration = Configuration()

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_setting, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Order matters: initUI and eventUI read the view models that initObject creates.
     */
    private fun init() {
        initObject()
        initUI()
        eventUI()
    }

    private fun initObject() {
        // Each view model is scoped to this fragment rather than shared with the activity or other
        // fragments.
        loginViewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        outletViewModel = ViewModelProvider(this)[OutletViewModel::class.java]
        primaryViewModel = ViewModelProvider(this)[PrimaryViewModel::class.java]
    }

    private fun initUI() {
        // Supervisors do not see the commission entry.
        if (Factory.instance.accountTypeId ==
            Account.AccountType.ROLE_SUPERVISOR.accountTypeId
        ) {
            requireView().findViewById<LinearLayout>(R.id.commissionLyt)?.visibility = View.GONE
        }

        outletViewModel.openBill.observe(viewLifecycleOwner) { response ->
            when (response.status) {
                Resource.Status.SUCCESS -> {
                    response.data?.let { res ->
                        Timber.e("_ $res")
                        resOpenBill = res
                        // A flag value of 0 means off and any other number means on, e.g. bill =
                        // 1, kitchen = 0 checks only openBillSwitch.
                        requireView().findViewById<SwitchCompat>(R.id.openBillSwitch)?.isChecked = res.bill != 0
                        requireView().findViewById<SwitchCompat>(R.id.kitchenSwitch)?.isChecked = res.kitchen != 0
                    }
                }

                else -> {}
            }
        }

    }

    private fun eventUI() {

        // The add-table switch only writes its state into Factory.instance and makes no server
        // call.
        requireView().findViewById<SwitchCompat>(R.id.addTableSwitch)?.isChecked = Factory.instance.addTableSetting

        requireView().findViewById<SwitchCompat>(R.id.addTableSwitch)?.setOnCheckedChangeListener { switch, b ->
            Factory.instance.addTableSetting = b
        }

        // Both switches send the pair of flags; the type string tells updateOpenBill which one
        // changed.
        requireView().findViewById<SwitchCompat>(R.id.openBillSwitch)?.setOnCheckedChangeListener { switch, b ->
            updateOpenBill(b, "bill")
        }
        requireView().findViewById<SwitchCompat>(R.id.kitchenSwitch)?.setOnCheckedChangeListener { switch, b ->
            updateOpenBill(b, "kitchen")
        }

        requireView().findViewById<LinearLayout>(R.id.taxLyt).setOnClickListener {
            findNavController().navigate(R.id.listTaxFragment)
        }
        requireView().findViewById<LinearLayout>(R.id.discountLyt)?.setOnClickListener {
            findNavController().navigate(R.id.discountFragment)
        }

        requireView().findViewById<LinearLayout>(R.id.commissionLyt)?.setOnClickListener {
            findNavController().navigate(R.id.addCommissionFragment)
        }
        requireView().findViewById<LinearLayout>(R.id.openCloseLyt)?.setOnClickListener {
            findNavController().navigate(R.id.storeScheduleFragment)
        }
        requireView().findViewById<LinearLayout>(R.id.printerLyt)?.setOnClickListener {
            findNavController().navigate(R.id.printerIndexFragment)
        }

        requireView().findViewById<EditText>(R.id.defaultStockEdt)?.setText(Factory.instance.defaultStock.toString())

        requireView().findViewById<EditText>(R.id.defaultStockEdt)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Input matching the currency pattern is left as is; anything else is reduced to
                // its digits below.
                val currencyPattern = "^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$"
                val decimalPattern = "[^\\d]"
                if (s.toString().matches(currencyPattern.toRegex())) {
                    return
                }
                // Example: "1a2" becomes "12" and an emptied field becomes "0". Digits too large
                // for an Int, such as "99999999999", make toIntOrNull return null, so the current
                // defaultStock is written back instead.
                var value = "" + s.toString().replace(decimalPattern.toRegex(), "")
                // Detach while rewriting the text so this watcher does not re-trigger itself
                requireView().findViewById<EditText>(R.id.defaultStockEdt)?.removeTextChangedListener(this)
                if (value.isEmpty()) {
                    requireView().findViewById<EditText>(R.id.defaultStockEdt)?.setTextKeepState(0.toString())
                } else {
                    requireView().findViewById<EditText>(R.id.defaultStockEdt)?.setTextKeepState((value.toIntOrNull() ?: Factory.instance.defaultStock).toString())
                }
                // The stored stock is read back from the rewritten field, so it matches what the
                // user now sees.
                Factory.instance.defaultStock = requireView().findViewById<EditText>(R.id.defaultStockEdt).getIntVal()
                // Places the cursor after the last character so further typing appends to the
                // rewritten number.
                Selection.setSelection(requireView().findViewById<EditText>(R.id.defaultStockEdt)?.text,
                    requireView().findViewById<EditText>(R.id.defaultStockEdt)?.text.toString().length)
                requireView().findViewById<EditText>(R.id.defaultStockEdt)?.addTextChangedListener(this)
            }
        })

        // Checked means Indonesian. Only "id" and "en" set the switch and thumb; any other stored
        // value leaves the switch as the layout defines it.
        if (Factory.instance.changeLanguage == "id") {
            requireView().findViewById<SwitchCompat>(R.id.changeLanguage)?.isChecked = true
            requireView().findViewById<SwitchCompat>(R.id.changeLanguage).setThumbResource(R.drawable.ic_thumb_indonesian)
        } else if (Factory.instance.changeLanguage == "en") {
            requireView().findViewById<SwitchCompat>(R.id.changeLanguage)?.isChecked = false
            requireView().findViewById<SwitchCompat>(R.id.changeLanguage).setThumbResource(R.drawable.ic_thumb_english)
        }

        requireView().findViewById<SwitchCompat>(R.id.changeLanguage)?.setOnCheckedChangeListener { t, isChecked ->
            Timber.d("changeLanguage")
            // The locale is applied first. This screen is then popped and navigated to again so it
            // inflates with the new resources, with the start data reloaded in between. The server
            // receives the code "IN" while the local setting stores "id".
            if (isChecked) {
                setLocale("id")
                findNavController().popBackStack()
                primaryViewModel.initiateStartData(requireContext())
                findNavController().navigate(R.id.settingFragment)
                requireView().findViewById<SwitchCompat>(R.id.changeLanguage).setThumbResource(R.drawable.ic_thumb_indonesian)
                loginViewModel.changeLanguage("IN").observe(viewLifecycleOwner) {
                    when (it?.status) {
                        Resource.Status.SUCCESS -> {
                        }
                        else -> {}
                    }
                }
            } else {
                setLocale("en")
                findNavController().popBackStack()
                primaryViewModel.initiateStartData(requireContext())
                findNavController().navigate(R.id.settingFragment)
                requireView().findViewById<SwitchCompat>(R.id.changeLanguage).setThumbResource(R.drawable.ic_thumb_english)
                // Same sequence as the Indonesian branch, with "en" stored locally and "EN" sent
                // to the server.
                loginViewModel.changeLanguage("EN").observe(viewLifecycleOwner) {
                    when (it?.status) {
                        Resource.Status.SUCCESS -> {
                        }
                        else -> {}
                    }
                }
            }
        }


        outletViewModel.allOutlet.observe(viewLifecycleOwner) {
            if (it != null) {
                // With exactly one outlet it becomes the assignment by default and the label shows
                // the login store name; with zero or several outlets the list and label stay
                // unchanged.
                if (it.size == 1) {
                    assignToStore.clear()
                    assignToStore.add(it[0])
                    requireView().findViewById<TextView>(R.id.assignStoreNameTxt)?.text = Factory.instance.loginStoreName
                }
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.assignToStoreLyt)?.setOnClickListener {
            // Any dialog already shown under the "dialog" tag is removed in the same transaction,
            // so one selection dialog is open at a time; the back stack entry lets back dismiss
            // it.
            val ft: FragmentTransaction = childFragmentManager.beginTransaction()
            val prev: Fragment? = childFragmentManager.findFragmentByTag("dialog")
            if (prev != null)
                ft.remove(prev)
            ft.addToBackStack(null)
            val storeFragment = DialogSelectOutletFragment.newInstance(assignToStore)
            storeFragment.setInterface(object : DialogSelectOutletFragment.DialogSelectOutletFragmentListener {
                override fun onSave(itemOutlet: ArrayList<Outlet>) {
                    assignToStore.clear()
                    assignToStore.addAll(itemOutlet)
                    // Names are joined with ", " and the last two characters are cut off, e.g.
                    // outlets A and B give "A, B, " and then "A, B".
                    var listAssignStore = ""
                    itemOutlet.forEach {
                        listAssignStore += "${it.name}, "
                    }
                    requireView().findViewById<TextView>(R.id.assignStoreNameTxt)?.text = listAssignStore.substring(0, listAssignStore.length - 2)
                    Toast.makeText(requireContext(), getString(R.string.size_outlet_selected, itemOutlet.size.toString()), Toast.LENGTH_SHORT).show()
                }
            })
            storeFragment.show(ft, "dialog")
        }

        requireView().findViewById<SwitchCompat>(R.id.enabledKitchen)?.isChecked = Factory.instance.kitchenEnabled
        // kitchenProcessType 1 selects pembayaranDiDepanRdo and 2 selects pembayaranDiBelakangRdo.
        // Any other value, including the 0 set when kitchen is toggled, leaves both unchecked.
        if (Factory.instance.kitchenEnabled) {
            requireView().findViewById<LinearLayout>(R.id.kitchenDetailLyt)?.visibility = View.VISIBLE
            when (Factory.instance.kitchenProcessType) {
                1 -> {
                    requireView().findViewById<RadioButton>(R.id.pembayaranDiDepanRdo)?.isChecked = true
                }
                2 -> {
                    requireView().findViewById<RadioButton>(R.id.pembayaranDiBelakangRdo)?.isChecked = true
                }
                else -> {
                    requireView().findViewById<RadioButton>(R.id.pembayaranDiDepanRdo)?.isChecked = false
                    requireView().findViewById<RadioButton>(R.id.pembayaranDiBelakangRdo)?.isChecked = false
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.kitchenDetailLyt)?.visibility = View.GONE
        }

        requireView().findViewById<SwitchCompat>(R.id.enabledKitchen)?.setOnCheckedChangeListener { compoundButton, state ->
            requireView().findViewById<RadioGroup>(R.id.tipePembayaranRgp)?.clearCheck()
            Factory.instance.kitchenProcessType = 0
            Factory.instance.kitchenEnabled = state
            if (state) {
                requireView().findViewById<LinearLayout>(R.id.kitchenDetailLyt)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.kitchenDetailLyt)?.visibility = View.GONE
            }
        }
        requireView().findViewById<RadioGroup>(R.id.tipePembayaranRgp)?.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                // Maps the checked radio button to the stored process type; the switch above
                // resets it to 0.
                R.id.pembayaranDiBelakangRdo -> Factory.instance.kitchenProcessType = 2
                R.id.pembayaranDiDepanRdo -> Factory.instance.kitchenProcessType = 1
            }
        }

    }

    private fun updateOpenBill(isChecked: Boolean, type: String) {
        // Builds the full pair to send. Example with snapshot bill = 1, kitchen = 0: turning
        // kitchen on sends bill 1, kitchen 1, and turning bill off sends bill 0, kitchen 0.
        var bill = if (isChecked) 1 else 0
        resOpenBill?.let { res ->
            var kitchen = res.kitchen
            if (type == "kitchen") {
                kitchen = bill
                bill = res.bill
            }
            outletViewModel.updateOpenBill(bill, kitchen).observe(viewLifecycleOwner) {
                when (it?.status) {
                    Resource.Status.SUCCESS -> {
                        it.data?.let { data -> resOpenBill = data }
                    }
                    Resource.Status.ERROR -> {
                        // On failure the snapshot is kept and the server message is shown, while
                        // the switch stays where the user moved it.
                        AppAlertDialog.show(childFragmentManager, "Oops", it.message, true)
                    }
                    else -> {}
                }

            }

        }
    }

    private fun setLocale(lang: String) {
        // Applies a configuration holding only the new locale to this fragment's resources, then
        // records the language code in the shared settings that eventUI reads to set the switch.
        configuration = Configuration()
        locale = Locale(lang)
        configuration.setLocale(locale)
        context?.resources?.updateConfiguration(configuration, activity?.resources?.displayMetrics)
        Factory.instance.changeLanguage = lang
    }
}
