/*
 * Edits and deletes one stored printer, found by an address passed in the fragment arguments.
 * onViewCreated reads that address, wires the refresh, submit, delete and back actions, and
 * schedules the first loadData. loadData fetches the printer for the logged-in store, keeps it in
 * currentPrinter and fills the form through setFormData. On submit, clearFocus runs, then
 * validatingData copies the form into the pending fields and checks the name, and only after that
 * does sendingData write those fields onto currentPrinter and pass it to the view model. Delete
 * removes the stored printer, closes any open socket for it and leaves the screen.
 */
package velrolia.tech.pasarind.ui.printer

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.fragment.BaseFragment
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction

class PrinterSettingsFragment : BaseFragment() {
    /**
     * Set only by a non-null load result; the delete button falls back to an empty address while
     * it is still null.
     */
    private var currentPrinter: Printer? = null
    private var printerAddress: String? = null
    private var printerName: String = ""

    /**
     * Pending switch values, 1 for on and 0 for off; they stay null until validatingData runs, and
     * sendingData unwraps them with !!, so it must only follow a successful validatingData.
     */
    private var printStruk: Int? = null
    private var otomaticWhenPayment: Int? = null
    private var otomaticWhenSave:Int? = null
    private var kitchenWhenPayment:Int? = null
    private var kitchenWhenSave:Int? = null

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_printer_settings, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the key the address stays null and loadData returns early, leaving the form
        // unfilled.
        if(arguments != null){
            if(arguments!!.containsKey(ARG_PRINTER_ADDRESS)) printerAddress = arguments!!.getString(ARG_PRINTER_ADDRESS)
        }

        view.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).setOnRefreshListener { loadData() }

        // The first load waits 100 ms; the identity check skips it if the view was destroyed or
        // replaced in the meantime, so requireView inside loadData does not reach a missing or
        // stale view.
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            if (this@PrinterSettingsFragment.view === view) loadData()
        }, 100)

        view.findViewById<Button>(R.id.submitBtn).setOnClickListener {
            clearFocus()
            if(validatingData()) sendingData()
        }

        view.findViewById<Button>(R.id.deleteBtn).setOnClickListener {
            // The store id falls back to 0 when there is no login session, the same default
            // loadData uses.
            this.printerViewModel.deletePrinterStore(currentPrinter?.address ?: "", UserFunction.getInstance().loginSession?.store?.id?.toLong() ?: 0)

            // Close and forget the open connection to this printer, if any
            val currentPrinterSocket = BluetoothHelper.getInstance().printerSocket.firstOrNull { it.printer.address == currentPrinter?.address }
            if(currentPrinterSocket != null){
                try {
                    currentPrinterSocket.socket.close()
                    // Removal sits in the same try as close, so if close throws, the socket stays
                    // in the helper's list.
                    BluetoothHelper.getInstance().removePrinterSocket(currentPrinterSocket)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
            findNavController().popBackStack()
        }

        leftMenuLyt?.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    private fun loadData(){
        val storeId: Long = UserFunction.getInstance().loginSession?.store?.id?.toLong() ?: 0
        // With no address there is nothing to look up, so neither the spinner nor the form is
        // touched.
        if(printerAddress == null) return

        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = true
        val mPrinterModel = this.printerViewModel
        // The observer is bound to viewLifecycleOwner, so callbacks stop once the view is
        // destroyed.
        mPrinterModel.detail(storeId, printerAddress!!).observe(viewLifecycleOwner) {

            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = false
            // A null result counts as a failure: the form and submit button are hidden and the
            // error layout with the parse-error text is shown instead.
            if(it != null){
                requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility = View.GONE
                requireView().findViewById<Button>(R.id.submitBtn).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.errorTxt).text = this@PrinterSettingsFragment.getString(R.string.failed_connect)

                currentPrinter = it
                this.setFormData()
            }else{
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = false
                requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.submitBtn).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.errorTxt).text = this@PrinterSettingsFragment.getString(R.string.json_parser_error)
            }
        }
    }

    private fun setFormData(){
        if(currentPrinter == null) return
        requireView().findViewById<AppCompatEditText>(R.id.nameEdt).setText(currentPrinter!!.name)
        // Only a stored value of exactly 1 turns a switch on; any other value, such as 2, shows as
        // off and is saved back as 0 on submit.
        requireView().findViewById<SwitchCompat>(R.id.printStrukSwtich).isChecked = currentPrinter!!.printStruk == 1
        requireView().findViewById<SwitchCompat>(R.id.otomaticWhenPaymentSwtich).isChecked = currentPrinter!!.otomaticWhenPayment == 1
        requireView().findViewById<SwitchCompat>(R.id.otomaticWhenSaveSwtich).isChecked = currentPrinter!!.otomaticWhenSave == 1
        requireView().findViewById<SwitchCompat>(R.id.kithcenPrintoutLabelSwitch).isChecked = currentPrinter!!.kitchenWhenPayment == 1
        requireView().findViewById<SwitchCompat>(R.id.kithcenSavePrintoutLabelSwitch).isChecked = currentPrinter!!.kitchenWhenSave == 1
    }

    private fun validatingData(): Boolean {
        // The name comes from the trim extension on the field; an empty result blocks saving
        // below.
        printerName = requireView().findViewById<AppCompatEditText>(R.id.nameEdt).trim()
        printStruk = if(requireView().findViewById<SwitchCompat>(R.id.printStrukSwtich).isChecked) 1 else 0
        otomaticWhenPayment = if(requireView().findViewById<SwitchCompat>(R.id.otomaticWhenPaymentSwtich).isChecked) 1 else 0
        otomaticWhenSave = if(requireView().findViewById<SwitchCompat>(R.id.otomaticWhenSaveSwtich).isChecked) 1 else 0
        kitchenWhenPayment = if(requireView().findViewById<SwitchCompat>(R.id.kithcenPrintoutLabelSwitch).isChecked) 1 else 0
        kitchenWhenSave = if(requireView().findViewById<SwitchCompat>(R.id.kithcenSavePrintoutLabelSwitch).isChecked) 1 else 0

        // On an empty name a failure dialog is shown and nothing is saved, though the switch
        // fields above have already been updated.
        if(printerName.isEmpty()){
            DialogCustom.Builder(requireContext()).setTitle(this.getString(R.string.page_setting_printer)).setDescription(this.getString(R.string.err_empty_printer_name)).setStatus(false).build().show()
            return false
        }else{
            return true
        }
    }

    private fun clearFocus(){
        try {
            // currentFocus is null when nothing has focus, and then the keyboard step is skipped;
            // the name field loses focus either way.
            requireActivity().currentFocus?.let {
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }catch (ez: Exception){
            ez.printStackTrace()
        }
        requireView().findViewById<AppCompatEditText>(R.id.nameEdt).clearFocus()
    }

    private fun sendingData(){
        // clearFocus runs again here even though the submit handler has already called it.
        clearFocus()
        currentPrinter!!.name = printerName
        currentPrinter!!.printStruk = printStruk!!
        currentPrinter!!.otomaticWhenPayment = otomaticWhenPayment!!
        currentPrinter!!.otomaticWhenSave = otomaticWhenSave!!
        currentPrinter!!.kitchenWhenPayment = kitchenWhenPayment!!
        currentPrinter!!.kitchenWhenSave = kitchenWhenSave!!

        // The success dialog is built right after update is called; both its Ok and cancel
        // callbacks pop back to the previous screen.
        printerViewModel.update(currentPrinter!!)

        DialogCustom.Builder(requireContext()).setStatus(true).setTitle(this.getString(R.string.page_setting_printer))
            .setDescription(this.getString(R.string.dialog_description_success_edit_printer))
            .setListener(object : DialogCustom.DialogCustomListener {
                override fun setOnOkListener() {
                    findNavController().popBackStack()
                }

                override fun setOnCancelListener() {
                    findNavController().popBackStack()
                }
            })
            .build().show()
    }

    companion object {
        /**
         * Argument key under which callers pass the printer's address.
         */
        const val ARG_PRINTER_ADDRESS = "ARG_PRINTER_ADDRESS"
    }
}
