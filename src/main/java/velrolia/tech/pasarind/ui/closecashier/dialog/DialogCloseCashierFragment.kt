/*
 * Lets a cashier close a register session by entering counted cash and non-cash amounts, comparing
 * their sum with the amount the system expects, and submitting the close through a view model.
 * newInstance packs the log id and amounts into the arguments; onViewCreated reads them back,
 * wires two text watchers that recompute the total and difference on every edit, and prefills the
 * non-cash field. Saving needs a log id and a non-empty cash field, then closeCashier shows a
 * blocking overlay while it observes the view model's result. Outcomes go to the listener given to
 * setInterface, which the host has to register before the user saves, or results are dropped.
 */
package velrolia.tech.pasarind.ui.closecashier.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.dialog_close_cashier_fragment.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.extension.addIdrFormatEvent
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CashierLogViewModel
import timber.log.Timber
import kotlin.math.abs

class DialogCloseCashierFragment : DialogFragment() {

    private var mCallback: DialogCloseCashierFragmentListener? = null
    /**
     * Stores the receiver of save results; a null listener makes closeCashier's outcomes go
     * nowhere.
     */
    fun setInterface(callBack: DialogCloseCashierFragmentListener) {
        mCallback = callBack
    }

    /**
     * Callbacks through which the host learns the result of a close; the dialog does not dismiss
     * itself after a save.
     */
    interface DialogCloseCashierFragmentListener {
        fun onSuccessSave(cashierLog: CashierLog)
        fun onFailedSave(errorMsg: String)
        fun onFailedGetTotal()
    }

    /**
     * Stays null unless the arguments carry ARG_CASHIER_LOG_ID, and while it is null the save
     * button does nothing.
     */
    private var cashierLogId: Long? = null
    private var argCashierIncome = 0.0
    private var argTotalAmountInSystem = 0.0
    private var argNonCash = 0.0
    private lateinit var cashierLogViewModel: CashierLogViewModel

    /** A shortage is shown as a negative amount in red, a surplus with "+" in green. */
    private fun showSelisih(tempSelisih: Double) {
        // A zero difference takes this branch, and so does NaN, because both comparisons are false
        // for it.
        if(!(tempSelisih > 0.0) && !(tempSelisih < 0.0)){
            valueSelisihTxt.text = Utils.rupiahFormat(tempSelisih)
            valueSelisihTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_text))
        }else if (tempSelisih > 0.0){
            valueSelisihTxt.text = "+"+Utils.rupiahFormat(tempSelisih)
            valueSelisihTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.green_2))
        }else{
            // The sign is added by hand and the absolute value is formatted. For example, a total
            // of 150000 against 200000 in the system gives -50000, shown as "-" followed by the
            // formatted 50000 in red.
            valueSelisihTxt.text = "-"+Utils.rupiahFormat(abs(tempSelisih))
            valueSelisihTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.red_2))
        }
    }

    /**
     * Runs when cashEdt changes. It reads nonCashEdt's current text, so the total is correct
     * whichever field was edited last.
     */
    private val cashInCashierEdtTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, before: Int) {}
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            var cashIdrValue = 0.0
            if (s.toString().isNotEmpty()) {
                // Keeps only digits, so a formatted entry such as "Rp 1.250.000" becomes
                // "1250000". Input with no digits stays at 0.0.
                val cashIdrRawValue = s.toString().trim().replace("[^\\d]".toRegex(), "")
                if (cashIdrRawValue.isNotEmpty()) {
                    cashIdrValue = cashIdrRawValue.toDouble()
                }
            }

            var nonCashIdrValue = 0.0
            if (nonCashEdt.text.toString().isNotEmpty()) {
                val nonCashIdrRawValue = nonCashEdt.text.toString().trim().replace("[^\\d]".toRegex(), "")
                if (nonCashIdrRawValue.isNotEmpty()) {
                    nonCashIdrValue = nonCashIdrRawValue.toDouble()
                }
            }

            val tempTotalInCashier = cashIdrValue + nonCashIdrValue
            valueTotalInCashierTxt.text = Utils.rupiahFormat(tempTotalInCashier)
            // A positive difference means more money was counted than the system records.
            val tempSelisih = tempTotalInCashier - argTotalAmountInSystem
            showSelisih(tempSelisih)
        }
    }

    /**
     * Mirrors cashInCashierEdtTextWatcher with the roles of the two fields swapped, so both give
     * the same total and difference.
     */
    private val nonCashInCashierEdtTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, before: Int) {}
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            var nonCashIdrValue = 0.0
            if (s.toString().isNotEmpty()) {
                val nonCashIdrRawValue = s.toString().trim().replace("[^\\d]".toRegex(), "")
                if (nonCashIdrRawValue.isNotEmpty()) {
                    nonCashIdrValue = nonCashIdrRawValue.toDouble()
                }
            }

            var cashIdrValue = 0.0
            if (cashEdt.text.toString().isNotEmpty()) {
                val cashIdrRawValue = cashEdt.text.toString().trim().replace("[^\\d]".toRegex(), "")
                if (cashIdrRawValue.isNotEmpty()) {
                    cashIdrValue = cashIdrRawValue.toDouble()
                }
            }

            val tempTotalInCashier = nonCashIdrValue + cashIdrValue
            valueTotalInCashierTxt.text = Utils.rupiahFormat(tempTotalInCashier)
            val tempSelisih = tempTotalInCashier - argTotalAmountInSystem
            showSelisih(tempSelisih)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_close_cashier_fragment, container, false)
    }

    /**
     * The super result is discarded. A plain Dialog with a transparent window background lets the
     * inflated layout draw its own shape.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext())
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Sizing happens here because the dialog window exists by now. This overrides the default
     * width so the dialog wraps its content and sits centered.
     */
    override fun onStart() {
        super.onStart()
        val width = ViewGroup.LayoutParams.WRAP_CONTENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.setLayout(width, height)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity, so it is the same instance the host activity
        // gets.
        cashierLogViewModel = ViewModelProvider(requireActivity()).get(CashierLogViewModel::class.java)
        // The empty listener makes the overlay consume taps, which blocks the form while
        // closeCashier shows it.
        blackLyt.setOnClickListener {}

        if (arguments != null) {
            if (arguments?.containsKey(ARG_CASHIER_LOG_ID) == true) {
                cashierLogId = arguments?.getLong(ARG_CASHIER_LOG_ID)!!
            }
            if (arguments?.containsKey(ARG_TOTAL_CASHIER_INCOME) == true) {
                argCashierIncome = arguments?.getDouble(ARG_TOTAL_CASHIER_INCOME)!!
            }
            if (arguments?.containsKey(ARG_TOTAL_AMOUNT_IN_SYSTEM) == true) {
                argTotalAmountInSystem = arguments?.getDouble(ARG_TOTAL_AMOUNT_IN_SYSTEM)!!
            }
            if (arguments?.containsKey(ARG_NON_CASH) == true) {
                argNonCash = arguments?.getDouble(ARG_NON_CASH)!!
            }
        }

        // The IDR formatter is attached before each watcher, so the watchers see formatted text
        // and strip it back to digits.
        cashEdt.addIdrFormatEvent()
        cashEdt.addTextChangedListener(cashInCashierEdtTextWatcher)
        nonCashEdt.addIdrFormatEvent()
        nonCashEdt.addTextChangedListener(nonCashInCashierEdtTextWatcher)
        // Added after the watchers, so this setText fires nonCashInCashierEdtTextWatcher and fills
        // in the total and difference at once. toInt drops any fraction; for example, 1500.75
        // becomes "1500".
        nonCashEdt.setText(argCashierIncome.toInt().toString())
        // Overwrites the total the watcher just wrote with the unformatted argument, which matches
        // it while the cash field is empty, apart from a truncated fraction.
        valueTotalInCashierTxt.text = Utils.rupiahFormat(argCashierIncome)
        valueTotalInSystemTxt.text = Utils.rupiahFormat(argTotalAmountInSystem)

        cancelBtn.setOnClickListener {
            clearFocus()
            dialog?.dismiss()
        }

        saveBtn.setOnClickListener {
            clearFocus()

            // Both values are read before validation, but only used once the checks below pass.
            val cashVal = cashEdt.getIntVal()
            val nonCashVal = nonCashEdt.getIntVal()

            if (cashierLogId != null) {
                val balanceId = cashierLogId!!

                // Rejects the save with an error dialog when the cash field is empty. An empty
                // non-cash field is allowed.
                if(cashEdt.trim().isEmpty()){
                    DialogCustom.Builder(requireContext()).setStatus(false)
                        .setTitle(getString(R.string.dialog_title_close_cashier))
                        .setDescription(getString(R.string.err_cashin_amount))
                        .build().show()
                    return@setOnClickListener
                }

                // Logged at error level, so these values show in release logs wherever a Timber
                // tree is planted.
                Timber.e("cashInCashier:$cashVal")
                Timber.e("nonCashInCashier:$nonCashVal")
                closeCashier(balanceId, cashInCashier = cashVal, nonCashInCashier = nonCashVal)
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view of the host activity has focus. Failures, such as
     * a detached activity, are only printed.
     */
    private fun clearFocus() {
        try {
            activity?.currentFocus?.let { view ->
                val iBinder = view.windowToken
                val inputManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun closeCashier(cashierLogId: Long, cashInCashier: Int, nonCashInCashier: Int? = null) {
        blackLyt.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        // Observing with viewLifecycleOwner stops updates once the dialog view is destroyed. Every
        // emission hides the overlay, including statuses that fall into the empty else branch.
        cashierLogViewModel.close(cashierLogId, cashInCashier, nonCashInCashier).observe(viewLifecycleOwner, {
            blackLyt.visibility = View.GONE
            progressBar.visibility = View.GONE
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        // A success with no data is reported as a failure that uses the JSON
                        // parser error text.
                        it.data?.let { data ->
                            mCallback?.onSuccessSave(data)
                        } ?: mCallback?.onFailedSave(getString(R.string.json_parser_error))
                    }
                    Resource.Status.ERROR -> {
                        mCallback?.onFailedSave(it.message)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Public, unlike the other keys, so code outside this class can refer to it.
         */
        const val ARG_CASHIER_LOG_ID = "ARG_CASHIER_LOG_ID"
        private const val ARG_TOTAL_CASHIER_INCOME = "ARG_TOTAL_CASHIER_INCOME"
        private const val ARG_TOTAL_AMOUNT_IN_SYSTEM = "ARG_TOTAL_AMOUNT_IN_SYSTEM"
        private const val ARG_NON_CASH = "ARG_NON_CASH"

        @JvmStatic
        fun newInstance(cashierLogId: Long, cashierIncome: Double, nonCash:Double, totalAmountInSystem: Double): DialogCloseCashierFragment {
            val fragment = DialogCloseCashierFragment()
            val args = Bundle()
            args.putLong(ARG_CASHIER_LOG_ID, cashierLogId)
            args.putDouble(ARG_TOTAL_CASHIER_INCOME, cashierIncome)
            args.putDouble(ARG_TOTAL_AMOUNT_IN_SYSTEM, totalAmountInSystem)
            args.putDouble(ARG_NON_CASH, nonCash)
            fragment.arguments = args
            return fragment
        }
    }
}
