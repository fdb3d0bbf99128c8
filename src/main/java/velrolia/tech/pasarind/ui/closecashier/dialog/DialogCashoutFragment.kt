/*
 * Shows a centred dialog for a cash-out entry: the user types an amount and a note, and both must
 * be present before anything is sent. The pair then goes to the activity-scoped
 * CashierLogViewModel's cashout. The resulting CashierLog, or an error dialog, comes back through
 * the observed LiveData and is handed to the listener set with setInterface. An overlay with a
 * progress bar blocks the form until an emission arrives.
 */
package velrolia.tech.pasarind.ui.closecashier.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.dialog_cashout_fragment.view.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.extension.addIdrFormatEvent
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.CashierLogViewModel

class DialogCashoutFragment : DialogFragment() {

    /**
     * The listener lives only in this field, not in saved state, so a recreated fragment has none
     * until setInterface runs again. Calls use ?., so events with no listener are skipped.
     */
    private var mCallback: DialogCashoutFragmentListener? = null

    private lateinit var cashierLogViewModel : CashierLogViewModel

    fun setInterface(callBack: DialogCashoutFragmentListener){
        this.mCallback = callBack
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_cashout_fragment, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // A plain Dialog with a transparent window background, so only the inflated layout's own
        // drawing is visible.
        val dialog = Dialog(requireContext())
        if (dialog.window != null) dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The window is sized here, once it exists, to wrap the layout and sit in the middle of
        // the screen.
        dialog?.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Uses the activity as the ViewModel store owner, so the view model instance is shared
        // across fragments of that activity.
        cashierLogViewModel = ViewModelProvider(requireActivity()).get(CashierLogViewModel::class.java)

        requireView().amountEdt.addIdrFormatEvent(99999999L)

        requireView().cancelBtn.setOnClickListener {
            clearFocus()
            mCallback?.onCancel()
        }

        requireView().saveBtn.setOnClickListener {
            clearFocus()
            // Validation stops at the first empty field, amount before note, and shows a matching
            // error dialog. Only when both trimmed values are non-empty does cashout run.
            if (requireView().amountEdt.trim().isEmpty()){
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_cash_out))
                    .setDescription(getString(R.string.err_cashout_amount))
                    .build()
                    .show()
                return@setOnClickListener
            }

            if (requireView().noteEdt.trim().isEmpty()){
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_cash_out))
                    .setDescription(getString(R.string.err_cashin_note))
                    .build()
                    .show()
                return@setOnClickListener
            }

            cashout()
        }

        // Swallow clicks on the overlay so they don't reach the views behind it
        requireView().blackLyt.setOnClickListener {  }
    }

    /**
     * Closes the soft keyboard for the activity's focused view. It is skipped when detached or
     * when nothing has focus, and exceptions are printed and swallowed.
     */
    private fun clearFocus(){
        activity?.let {
            try {
                if (it.currentFocus != null) {
                    val view= it.currentFocus!!
                    val imm = it.getSystemService(
                            Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }catch (e:Exception){e.printStackTrace()}
        }
    }

    /**
     * The amount comes from getIntVal and the note from trim(). Every save tap calls cashout
     * again, adding another request and another view-lifecycle observer.
     */
    private fun cashout(){
        val amount     = requireView().amountEdt.getIntVal()
        val note    = requireView().noteEdt.trim()
        requireView().blackLyt.visibility = View.VISIBLE
        requireView().progressBar.visibility = View.VISIBLE
        cashierLogViewModel.
        cashout(amount, note).observe(viewLifecycleOwner, {
            // Hiding the overlay before the when block means any emission clears it, whatever its
            // status.
            requireView().blackLyt.visibility = View.GONE
            requireView().progressBar.visibility = View.GONE
            it?.let {
                when(it.status){
                    Resource.Status.SUCCESS ->{
                        it.data?.let {cashierLog->
                            mCallback?.onSuccessSave(cashierLog)
                        } ?: run {
                            // SUCCESS without data counts as a failure: an error dialog appears
                            // and onSuccessSave is not called.
                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_cash_out))
                                .setDescription(getString(R.string.err_failed_open_cashier))
                                .build()
                                .show()
                        }
                    }
                    // The error text comes from the Resource's own message instead of a string
                    // resource.
                    Resource.Status.ERROR   ->{
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_cash_out))
                            .setDescription(it.message)
                            .build()
                            .show()
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Implemented by the host: onSuccessSave receives the CashierLog the view model returned, and
     * onCancel follows the cancel tap.
     */
    interface DialogCashoutFragmentListener {
        fun onSuccessSave(cashierLog : CashierLog)
        fun onFailedSave(errorMsg: String)
        fun onCancel()
    }

    companion object {
        @JvmStatic
        fun newInstance() = DialogCashoutFragment()
            .apply {
                // No arguments are stored. Callers create the dialog here and then attach their
                // listener with setInterface.
                arguments = Bundle().apply {

                }
            }
    }
}
