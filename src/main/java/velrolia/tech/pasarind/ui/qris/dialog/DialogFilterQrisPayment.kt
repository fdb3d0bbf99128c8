/*
 * Shows a bottom-sheet filter for QRIS payments with four optional criteria: customer name, start
 * date, end date and issuer. The user's choices are held in the fragment's own fields. Dates are
 * picked through date dialogs, the name through a text watcher, and the issuer through a spinner
 * filled from the activity's QrisViewModel. After each change, checkButtonEnabled is rerun. On
 * submit, the values go to the listener registered with setInterface, and the dates are converted
 * from the display pattern to yyyy-MM-dd.
 */
package velrolia.tech.pasarind.ui.qris.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.viewmodel.QrisViewModel

class DialogFilterQrisPayment : BottomSheetDialogFragment() {
    private var mCallBack: DialogFilterQrisPaymentListener? = null
    private lateinit var qrisViewModel : QrisViewModel

    /**
     * Display pattern used both for the date text views and for the stored startDate/endDate
     * strings, so the stored values can be parsed back with it.
     */
    private val format = DateTimeFormat.forPattern("dd MMMM yyyy").withLocale(Locale("en"))
    private val mysqlFormat = DateTimeFormat.forPattern("yyyy-MM-dd").withLocale(Locale("en"))

    /**
     * Both dates are kept as display strings, and an empty string means the date is not set.
     */
    private var startDate = ""
    private var endDate = ""
    private var customerName = ""

    private var issuerId = 0L

    /**
     * Parallel to issuerNameList: the same position in both lists refers to the same issuer.
     */
    private val issuerIdList = ArrayList<String>()
    private val issuerNameList = ArrayList<String>()
    private lateinit var issuerIdAdapter: SpinnerAdapter

    interface DialogFilterQrisPaymentListener {
        fun onSubmit(
                _customerName: String,
                _startDate: String,
                _endDate: String,
                _issuerId: Long)
    }

    /**
     * Without a registered listener, submit still runs but onSubmit is skipped by the safe call.
     */
    fun setInterface(_mCallBack: DialogFilterQrisPaymentListener) {
        mCallBack = _mCallBack
    }

    companion object {
        @JvmStatic
        fun newInstance(): DialogFilterQrisPayment {
            return DialogFilterQrisPayment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = BottomSheetDialog(requireActivity(), theme)
        // Skipping the collapsed state and starting expanded makes the sheet open at full height,
        // and a downward drag hides it instead of leaving it half open.
        dialog.behavior.skipCollapsed = true
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.window?.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        return dialog
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogRobby
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_filter_qris_payment, container, false)
    }

    private fun checkButtonEnabled() {
        // Submit is enabled when at least one filter is set. Spinner position 0 is the
        // placeholder, so only positions above 0 count. The `or` operator evaluates every operand.
        requireView().findViewById<Button>(R.id.submitBtn).isEnabled = (startDate.isNotEmpty() or endDate.isNotEmpty() or customerName.isNotEmpty() or (requireView().findViewById<Spinner>(R.id.issuerIdSpinner).selectedItemPosition > 0))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the same QrisViewModel instance is shared with the host
        // activity.
        qrisViewModel = ViewModelProvider(requireActivity()).get(QrisViewModel::class.java)

        requireView().findViewById<LinearLayout>(R.id.startDateLyt).setOnClickListener {
            startDateDialog()
        }

        requireView().findViewById<LinearLayout>(R.id.endDateLyt).setOnClickListener {
            // endDateDialog parses startDate for its initial value and its minimum date, so the
            // end picker is only opened once a start date exists.
            if (startDate.isNotEmpty()) {
                endDateDialog()
            }
            else {
                Toast.makeText(requireContext(), getString(R.string.label_choose_start_date), Toast.LENGTH_SHORT).show()
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.customerNameTxt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                customerName = requireView().findViewById<AppCompatEditText>(R.id.customerNameTxt).text.toString()
                checkButtonEnabled()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        definePjspSpinner()

        requireView().findViewById<Button>(R.id.submitBtn).setOnClickListener {
            // The id is read from the parallel list at the selected position. With ids 7 and 9,
            // the list is "", "7", "9", and position 2 gives 9L. The guard keeps the placeholder's
            // empty id from being parsed and yields 0L instead.
            issuerId = if (requireView().findViewById<Spinner>(R.id.issuerIdSpinner).selectedItemPosition > 0) issuerIdList[requireView().findViewById<Spinner>(R.id.issuerIdSpinner).selectedItemPosition].toLong() else 0L
            customerName = requireView().findViewById<AppCompatEditText>(R.id.customerNameTxt).text.toString()
            // An unset date is passed as an empty string, not converted.
            mCallBack?.onSubmit(
                    customerName,
                    if (startDate.isNotEmpty()) format.parseDateTime(startDate).toString(mysqlFormat) else "",
                    if (endDate.isNotEmpty()) format.parseDateTime(endDate).toString(mysqlFormat) else "",
                    issuerId
            )
        }
        
    }


    private fun clearFocus() {
        activity?.let { activity -> try {
            activity.currentFocus?.let { focus -> (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
        } catch (e:Exception) {
            e.printStackTrace()
        }
            requireView().findViewById<AppCompatEditText>(R.id.customerNameTxt).clearFocus()
        }
    }
    
    private fun definePjspSpinner() {
        // Observing with viewLifecycleOwner ties the observer to this view's lifetime. A fresh
        // adapter is built on every emission.
        qrisViewModel.getAllIssuer().observe(viewLifecycleOwner, {
            it?.let { res ->
                // Each emission, and each new view of this fragment, starts the lists again.
                issuerIdList.clear()
                issuerNameList.clear()
                // Position 0 is the "choose" placeholder with no issuer id
                issuerIdList.add("")
                issuerNameList.add(getString(R.string.label_choose_pjsp))
                for (data in res) {
                    issuerIdList.add(data.id.toString())
                    // Uppercasing with Locale.US keeps the result independent of the device
                    // locale.
                    issuerNameList.add(data.name.uppercase(Locale.US))
                }

                issuerIdAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, issuerIdList , issuerNameList)
                requireView().findViewById<Spinner>(R.id.issuerIdSpinner).adapter = issuerIdAdapter
                // The listener is attached after the adapter, whose position it passes to
                // setCurrentSelectedPosition.
                requireView().findViewById<Spinner>(R.id.issuerIdSpinner).onItemSelectedListener = issuerSpinnerListener

            }
        })
    }

    /**
     * Created with the fragment, so it already exists when definePjspSpinner attaches it.
     */
    private val issuerSpinnerListener = object : AdapterView.OnItemSelectedListener {
        override  fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long)
        {
            issuerIdAdapter.setCurrentSelectedPosition(position)

            // v can be null, so the colour change is guarded. Only real issuers get the black text
            // and re-check the submit button; the placeholder keeps its look.
            if (v != null && position > 0) {
                v.findViewById<TextView>(R.id.textItem)?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black_original
                    )
                )
                checkButtonEnabled()
            }
        }
        override fun onNothingSelected(parent: AdapterView<*>) {
            // Passes -1 to the adapter and greys out the text of whatever view is still shown as
            // selected.
            issuerIdAdapter.setCurrentSelectedPosition(-1)
            requireView().findViewById<Spinner>(R.id.issuerIdSpinner).selectedView?.findViewById<TextView>(R.id.textItem)?.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.grey500))
        }
    }

    private fun startDateDialog() {
        // The picker opens on the current start date if one is set, otherwise on today.
        val now = if (startDate.isNotEmpty()) format.parseDateTime(startDate) else DateTime()
        val year = now.year
        // Joda months run 1 to 12 while DatePicker months run 0 to 11, so month 3 is passed as 2.
        // The callback adds 1 back.
        val month = now.monthOfYear - 1
        val day = now.dayOfMonth
        val dialog = DatePickerDialog(requireActivity(), { _, iyear, imonth, iday ->
            // Year first, so that a leap day is valid when the day is applied
            val dateTime = DateTime().withYear(iyear)
                    .withMonthOfYear(imonth + 1)
                    .withDayOfMonth(iday)

            // Only the date part survives, because the display pattern has no time fields.
            startDate = dateTime.toString(format)
            // Choosing a new start date clears the end date, so an earlier end cannot remain below
            // the new start.
            endDate = ""

            requireView().findViewById<TextView>(R.id.startDateTxt).text = startDate
            requireView().findViewById<TextView>(R.id.endDateTxt).text = endDate

            checkButtonEnabled()
        }, year, month, day)

        // The start picker is limited to the span from the fixed minimum up to the current moment.
        val minDate = mysqlFormat.parseDateTime("2018-01-01")
        dialog.datePicker.minDate = minDate.millis
        dialog.datePicker.maxDate = DateTime().millis
        dialog.setTitle(getString(R.string.dialog_title_custom_date))
        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog.show()

    }

    private fun endDateDialog() {
        // The picker opens on the current end date, or on the start date when no end is set.
        val now = if (endDate.isNotEmpty()) format.parseDateTime(endDate) else format.parseDateTime(startDate)
        val year = now.year
        val month = now.monthOfYear - 1
        val day = now.dayOfMonth
        val dialog = DatePickerDialog(requireActivity(), { _, iyear, imonth, iday ->
            // Year first, so that a leap day is valid when the day is applied
            val dateTime = DateTime().withYear(iyear)
                    .withMonthOfYear(imonth + 1)
                    .withDayOfMonth(iday)
            endDate = dateTime.toString(format)
            requireView().findViewById<TextView>(R.id.endDateTxt).text = endDate
            checkButtonEnabled()
        }, year, month, day)

        // Parsed from a pattern with no time, this is the start of the start day, so the start day
        // itself can also be chosen as the end date.
        val minDate = format.parseDateTime(startDate)
        dialog.datePicker.minDate = minDate.millis
        // The end cannot be later than now.
        dialog.datePicker.maxDate = DateTime().millis
        dialog.setTitle(getString(R.string.dialog_title_custom_date))

        dialog.show()

    }

}
