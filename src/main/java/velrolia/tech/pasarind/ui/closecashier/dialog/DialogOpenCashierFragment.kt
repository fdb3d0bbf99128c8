/*
 * Shows a centered dialog where the user enters a beginning amount and opens a cashier session
 * with it. onActivityCreated wires the views: cancel hides the keyboard and dismisses, and save
 * rejects an empty amount before calling open(). open() shows an overlay and progress bar, asks
 * the activity-scoped CashierLogViewModel to open the session and watches the returned LiveData. A
 * successful CashierLog goes to the listener registered through setInterface, and every failure
 * shows an error DialogCustom instead.
 */
package velrolia.tech.pasarind.ui.closecashier.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.extension.addIdrFormatEvent
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.CashierLogViewModel
import java.util.Locale

class DialogOpenCashierFragment : DialogFragment() {

    /**
     * Header format with Indonesian day and month names and a 24-hour time, giving a weekday, day,
     * short month, year, hours and minutes.
     */
    private val formatHeader = DateTimeFormat.forPattern("EEEE, dd MMM yyyy HH:mm")
            .withLocale(Locale("id"))

    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance; it
     * is set in onActivityCreated and must not be read before then.
     */
    private lateinit var cashierLogViewModel: CashierLogViewModel

    /**
     * Stays null until setInterface runs; when it is null at a successful open, the user sees the
     * failure dialog rather than a callback.
     */
    private var mCallback: DialogOpenCashierListener? = null

    interface DialogOpenCashierListener {
        fun onSuccessSave(cashierLog: CashierLog)
        fun onFailedSave(errorMsg:String)
    }

    /**
     * Must be called before the open request finishes for the result to reach the caller.
     */
    fun setInterface(callBack: DialogOpenCashierListener) {
        mCallback = callBack
    }

    companion object {
        /**
         * The arguments Bundle is empty, so the dialog needs no input to be built.
         */
        @JvmStatic
        fun newInstance() =
                DialogOpenCashierFragment().apply {
                    arguments = Bundle().apply {

                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_open_cashier_fragment, container, false)
    }

    /**
     * Returns its own plain Dialog, and the transparent window background lets the layout draw its
     * own shape and corners.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext())
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

    /**
     * The window only exists once the dialog has been created, so its size and centering are set
     * here rather than earlier.
     */
    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            dialog!!.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        dialog?.window?.setGravity(android.view.Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        cashierLogViewModel = ViewModelProvider(this.requireActivity()).get(CashierLogViewModel::class.java)
        requireView().findViewById<EditText>(R.id.amountEdt).addIdrFormatEvent(99999999)
        // The date is taken once when the view is set up and is not refreshed while the dialog
        // stays open.
        requireView().findViewById<TextView>(R.id.dateTxt).text = DateTime().toString(formatHeader)
        requireView().findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            clearFocus()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            clearFocus()
            val beginningAmountEdt = requireView().findViewById<EditText>(R.id.amountEdt)
            // Only an empty field after trimming is rejected; returning here keeps open() from
            // running.
            if(beginningAmountEdt.trim().isEmpty()){
                velrolia.tech.pasarind.helper.DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_open_cashier))
                        .setDescription(getString(R.string.err_begining_amount))
                        .build().show()
                return@setOnClickListener
            }
            open()
        }
        // Swallows clicks on the overlay so they don't reach the views below
        requireView().findViewById<View>(R.id.blackLyt).setOnClickListener {  }
    }

    /**
     * Hides the soft keyboard for whichever view in the activity has focus; any exception is
     * printed and ignored so the click still goes on.
     */
    private fun clearFocus() {
        try {
            val activity = activity
            if (activity != null) {
                val view = activity.currentFocus
                if (view != null) {
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The amount is parsed with getIntVal, so the formatted text entered in the field is turned
     * back into an integer here.
     */
    private fun open() {
        val beginningAmountEdt = requireView().findViewById<EditText>(R.id.amountEdt)
        val beginningAmount = beginningAmountEdt.getIntVal()
        requireView().findViewById<View>(R.id.blackLyt).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Each emission hides the overlay again, including statuses that fall into the else
        // branch; the observer is tied to the view's lifecycle.
        cashierLogViewModel.open(beginningAmount).observe(viewLifecycleOwner,{
            requireView().findViewById<View>(R.id.blackLyt).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            // A null emission only clears the loading state and shows nothing else.
            if (it == null) return@observe
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    // SUCCESS without data counts as a failure and shows the same message as a
                    // missing listener.
                    val cashierLog = it.data ?: run {
                        velrolia.tech.pasarind.helper.DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_open_cashier))
                                .setDescription(getString(R.string.err_failed_open_cashier))
                                .build().show()
                        return@observe
                    }
                    // The dialog is not dismissed here, so closing it after success is up to the
                    // listener.
                    mCallback?.let { callback ->
                        callback.onSuccessSave(cashierLog)
                    } ?: run {
                        velrolia.tech.pasarind.helper.DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_open_cashier))
                                .setDescription(getString(R.string.err_failed_open_cashier))
                                .build().show()
                    }
                }
                // The error text comes straight from the Resource message.
                Resource.Status.ERROR -> {
                    DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_open_cashier))
                            .setDescription(it.message)
                            .build().show()
                    return@observe
                }
                else -> {
                }
            }
        })
    }
}
