/*
 * Lets the user create a discount from a name, a value entered either in Rupiah or as a
 * percentage, and a set of outlets, then sends it through DiscountViewModel. Two toggle views set
 * discountType and choose which of two TextWatchers reformats the value field as the user types.
 * The outlet selection is filled from every outlet that OutletViewModel reports and can be
 * replaced through a child selection dialog. Submitting reads the fields and checks the name, the
 * value and the outlets, in that order, before sendingData runs and closes the screen on success.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.extension.trimDigitsTo
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.DiscountViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel

class AddDiscountFragment : BaseFragment() {

    /**
     * Both view models are fetched with requireActivity() as the owner, so this fragment shares
     * their instances with other fragments in the same activity.
     */
    private lateinit var discountViewModel: DiscountViewModel
    private lateinit var outletViewModel: OutletViewModel

    /**
     * Holds the current outlet selection. The outlet observer, the dialog's onSave callback and
     * the submit checks all read or replace it, and sendingData sends its ids.
     */
    val assignToStore = arrayListOf<Outlet>()

    /**
     * Read from the form only when submit is pressed. Until then these keep their defaults or
     * their values from the previous press.
     */
    private var discountName = ""
    private var discountValue = 0
    // 1 = nominal (Rupiah), 2 = percentage
    private var discountType = Discount.TYPE_RUPIAH

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_add_discount, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view models must be assigned before the outlet observer and the submit handler below
        // use them.
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        discountViewModel = ViewModelProvider(requireActivity()).get(DiscountViewModel::class.java)

        settingToolbar()

        // Rupiah is the default type, so its watcher is attached first. The field stays
        // unformatted until the first keystroke.
        requireView().findViewById<EditText>(R.id.discountValueEdt)?.addTextChangedListener(rupiahTextWatcher)

        requireView().findViewById<TextView>(R.id.rupiahLyt)?.setOnClickListener {
            // Clicking the type that is already active returns early, so the value already typed
            // is not cleared.
            if (discountType == Discount.TYPE_RUPIAH)
                return@setOnClickListener

            requireView().findViewById<TextView>(R.id.percentLyt)?.setBackgroundResource(R.drawable.bg_rounded_white_right_corner)
            requireView().findViewById<TextView>(R.id.percentLyt)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            requireView().findViewById<TextView>(R.id.rupiahLyt)?.setBackgroundResource(R.drawable.bg_rounded_blue_left_corner)
            requireView().findViewById<TextView>(R.id.rupiahLyt)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            discountType = Discount.TYPE_RUPIAH

            // Both watchers are removed before the field is cleared. setText("") therefore runs
            // with no watcher attached and leaves the field empty, and at most one watcher is
            // attached once the rupiah watcher is added back.
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.removeTextChangedListener(percentTextWacther)
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.removeTextChangedListener(rupiahTextWatcher)
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.setText("")
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.addTextChangedListener(rupiahTextWatcher)
        }

        requireView().findViewById<TextView>(R.id.percentLyt)?.setOnClickListener {
            if (discountType == Discount.TYPE_PERCENT)
                return@setOnClickListener

            // Mirror of the Rupiah branch. The active side gets the blue background and white
            // text.
            requireView().findViewById<TextView>(R.id.percentLyt)?.setBackgroundResource(R.drawable.bg_rounded_blue_right_corner)
            requireView().findViewById<TextView>(R.id.percentLyt)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<TextView>(R.id.rupiahLyt)?.setBackgroundResource(R.drawable.bg_rounded_white_left_corner)
            requireView().findViewById<TextView>(R.id.rupiahLyt)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            discountType = Discount.TYPE_PERCENT

            // Swaps the watchers in the same order as the Rupiah toggle, so the field ends empty
            // with only the percent watcher attached.
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.removeTextChangedListener(percentTextWacther)
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.removeTextChangedListener(rupiahTextWatcher)
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.setText("")
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.addTextChangedListener(percentTextWacther)
        }

        requireView().findViewById<RelativeLayout>(R.id.assignToStoreLyt)?.setOnClickListener {
            val fragmentManager = childFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()

            // Any earlier dialog tagged "dialog" is removed in the same transaction, so only one
            // selection dialog is open at a time.
            val prev = fragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                fragmentTransaction.remove(prev)
            }
            fragmentTransaction.addToBackStack(null)

            // The current selection is passed in so the dialog can start from it.
            val dlg = DialogSelectOutletFragment.newInstance(assignToStore)
            dlg.setInterface(object :
                DialogSelectOutletFragment.DialogSelectOutletFragmentListener {
                override fun onSave(itemOutlet: ArrayList<Outlet>) {
                    // The saved list replaces the selection. The names are joined with ", " and
                    // the trailing separator is cut off, so outlets A and B give "A, B, " and then
                    // "A, B". An empty list leaves the label empty.
                    assignToStore.clear()
                    assignToStore.addAll(itemOutlet)

                    var assignStoreName = ""
                    itemOutlet.forEach {
                        assignStoreName = "$assignStoreName${it.name}, "
                    }
                    requireView().findViewById<TextView>(R.id.assignStoreNameTxt)?.text =
                        if (assignStoreName.length > 2)
                            assignStoreName.substring(0, assignStoreName.length - 2)
                        else
                            assignStoreName

                    Toast.makeText(
                        requireContext(),
                        getString(R.string.size_outlet_selected, itemOutlet.size.toString()),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
            dlg.show(fragmentTransaction, "dialog")
        }

        outletViewModel.getAllOutlet().observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer { list ->
                list?.let {
                    // Each non-empty emission replaces the selection with every outlet in the
                    // list. A null or empty list leaves the selection as it is.
                    if (it.isNotEmpty()) {
                        assignToStore.clear()
                        assignToStore.addAll(it)

                        var outletName = ""
                        it.forEach { outlet ->
                            outletName = "$outletName${outlet.name}, "
                        }

                        if (outletName.length > 2)
                            outletName = outletName.substring(0, outletName.length - 2)

                        requireView().findViewById<TextView>(R.id.assignStoreNameTxt)?.text = outletName
                    }
                }
            }
        )

        requireView().findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
            // The checks below run in order and stop at the first failure, each one showing an
            // error dialog.
            discountName = requireView().findViewById<EditText>(R.id.discountNameEdt).trim()

            // An empty field resets discountValue to zero.
            if (requireView().findViewById<EditText>(R.id.discountValueEdt)?.text.toString().isNotEmpty())
                discountValue = requireView().findViewById<EditText>(R.id.discountValueEdt).getIntVal()
            else
                discountValue = 0

            if (discountName.isEmpty()) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.page_add_discount))
                    .setDescription(getString(R.string.err_dialog_empty_discount_name))
                    .build().show()
                return@setOnClickListener
            }

            // Also catches a value that was parsed as zero, for example when the field holds only
            // "Rp 0,-".
            if (discountValue <= 0) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.page_add_discount))
                    .setDescription(getString(R.string.err_dialog_empty_discount_value))
                    .build().show()
                return@setOnClickListener
            }

            if (assignToStore.isEmpty()) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.page_add_discount))
                    .setDescription(getString(R.string.err_dialog_empty_assign_store))
                    .build().show()
                return@setOnClickListener
            }

            sendingData()
        }
    }

    /**
     * Shows a blocking loading dialog before the request. The dialog is hidden only when a SUCCESS
     * or ERROR status arrives.
     */
    private fun sendingData() {
        Utils.Factory.showLoadingDialog(requireContext())
        // Each selected outlet must have a non-null id, because the `!!` operator throws a
        // NullPointerException on null.
        discountViewModel.create(
            discountName,
            discountValue,
            discountType,
            assignToStore.map { it.id!! }
        ).observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer {
                it?.let { resource ->
                    when (resource.status) {
                        // shouldRefresh is set on the activity-scoped view model, so other
                        // observers of that view model can see the flag after this screen is
                        // popped.
                        Resource.Status.SUCCESS -> {
                            Utils.Factory.hideLoadingDialog()

                            discountViewModel.shouldRefresh.value = true
                            findNavController().popBackStack()
                        }
                        // The server message is shown and the form stays open with its input, so
                        // the user can submit again.
                        Resource.Status.ERROR -> {
                            Utils.Factory.hideLoadingDialog()
                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.page_add_discount))
                                .setDescription(resource.message)
                                .build().show()
                        }
                        else -> {
                        }
                    }
                }
            })
    }


    // TOOLBAR ===============================================================

    private fun settingToolbar() {
        // The cast throws if mToolbar is not a Toolbar, and the casts of activity throw if the
        // host is not an AppCompatActivity.
        val toolbar: Toolbar = mToolbar as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.page_add_discount)
        // Lets this fragment take part in the options menu, including the home-as-up item enabled
        // above.
        setHasOptionsMenu(true)
    }


    // TextWatcher ===============================================================
    private val percentTextWacther = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            // The "%" suffix is removed before checking, so "25%" plus a typed "5" gives "255".
            val percent = s.toString().replace("%", "")

            // The watcher detaches itself before writing back. setTextKeepState would otherwise
            // call afterTextChanged again and loop.
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.removeTextChangedListener(this)

            // Only input that does not start with "0" is checked against the upper bound.
            if (percent.isNotEmpty() && percent.substring(0, 1) != "0") {
                var item = percent

                // One character is dropped from the end when the value exceeds 100. For example,
                // typing 1 after "10%" gives "101", which is cut back to "10%".
                if (percent.toFloat() > 100f) {
                    Toast.makeText(context, "Discount cannot greater than 100%", Toast.LENGTH_SHORT).show()
                    item = item.substring(0, item.length - 1)
                }

                requireView().findViewById<EditText>(R.id.discountValueEdt)?.setTextKeepState("$item%")
            } else if (percent.isNotEmpty()) {
                // a leading zero is dropped
                val item = percent.substring(1)
                requireView().findViewById<EditText>(R.id.discountValueEdt)?.setTextKeepState("$item%")
            } else {
                // With no digits left, the field still shows "%".
                requireView().findViewById<EditText>(R.id.discountValueEdt)?.setTextKeepState("%")
            }

            // The cursor is placed just before the "%", so "25%" puts it at index 2 and further
            // typing lands in front of the suffix.
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.let {
                if (it.text.toString().isNotEmpty())
                    Selection.setSelection(
                        it.text,
                        it.text.toString().length - 1
                    )
            }

            requireView().findViewById<EditText>(R.id.discountValueEdt)?.addTextChangedListener(this)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private val rupiahTextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            val userInput = s.toString()
            // Only digits are kept, so the formatted "Rp 1.234,-" plus a typed 5 gives "12345".
            var cleanInt = userInput.replace("[^\\d]".toRegex(), "")
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.removeTextChangedListener(this)
            if (cleanInt.isNotEmpty()) {
                // Converting to Long drops leading zeros, so typing 5 into "Rp 0,-" gives "05",
                // which is shown as "Rp 5,-".
                // Entries above 9999999 lose their last digits until they fit, so typing 8 after
                // 1234567 gives 12345678, which is cut back to 1234567.
                cleanInt = cleanInt.trimDigitsTo(9999999)
                val parsed = cleanInt.toLong()
                // The US locale groups digits by threes with commas, and the commas are then
                // turned into dots. For example, 1234567 becomes "1,234,567", then "1.234.567",
                // and is shown as "Rp 1.234.567,-".
                val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
                formatter.applyPattern("#,###,###,###")
                val formatted = formatter.format(parsed)
                val formattedVal = formatted.replace(",", ".")
                requireView().findViewById<EditText>(R.id.discountValueEdt)?.setTextKeepState("Rp $formattedVal,-")
            } else {
                // Deleting every digit shows "Rp 0,-" instead of an empty field.
                requireView().findViewById<EditText>(R.id.discountValueEdt)?.setTextKeepState("Rp 0,-")
            }
            // The cursor is placed before the trailing ",-". For example, in "Rp 1.234,-" (length
            // 10) it lands at index 8, right after the last digit.
            Selection.setSelection(
                requireView().findViewById<EditText>(R.id.discountValueEdt)?.text,
                requireView().findViewById<EditText>(R.id.discountValueEdt)?.text.toString().length - 2
            )
            // The watcher is attached again only after the text and cursor are set, so its own
            // write never triggers it.
            requireView().findViewById<EditText>(R.id.discountValueEdt)?.addTextChangedListener(this)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

}
