/*
 * Shows a dialog for entering or editing an extra charge, made of a description and an amount. The
 * amount is typed on a keypad grid that writes into totalTxt, or into hargaEdt, which reformats
 * itself as Rupiah after each edit. onActivityCreated wires all of this: it reads transactionId,
 * builds the keypad, and when an id is present it observes the stored detail to prefill the fields
 * and show the delete button. Save checks the fields, reads the price from totalTxt on tablets or
 * from hargaEdt otherwise, and then adds or updates through the activity-scoped
 * TransactionViewModel.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ItemDecorationAlbumColumns
import velrolia.tech.pasarind.adapter.KalkulatorAdapter
import velrolia.tech.pasarind.database.dao.TmpTransactionDao
import velrolia.tech.pasarind.database.model.Kalkulator
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

/**
 * A [DialogFragment] subclass.
 * Use the [DialogExtraChargesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DialogExtraChargesFragment : DialogFragment() {
    /**
     * Obtained from the activity's ViewModelProvider, so this dialog shares one instance with the
     * other fragments of the same activity.
     */
    lateinit var transactionViewModel: TransactionViewModel
    private lateinit var adapter: KalkulatorAdapter
    /**
     * Read from the arguments in onActivityCreated and null only without an arguments bundle; it
     * decides whether save adds or updates and whether the delete button shows.
     */
    private var transactionId: Int? = null
    /**
     * Keypad entries in display order: 1 to 9, then C, 0 and the back key, which the 3-column grid
     * lays out as four rows.
     */
    private val itemList: ArrayList<Kalkulator> = ArrayList()

    /**
     * Holds the last detail the observer delivered; the update path of save refuses to run while
     * it is still null.
     */
    private var currentTransaction: TmpTransactionDao.DetailTransaction? = null
    /**
     * Picks the field save reads the price from: the keypad total on tablets, the text field
     * otherwise.
     */
    private var isTablet: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_extra_charges, container, false)
    }

    /**
     * The super result is discarded and a plain Dialog with a transparent window background is
     * built instead, so only the inflated layout's own background shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext())
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Sized in onStart because the dialog window exists by then; it fills the screen and is
        // centred.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        isTablet = resources.getBoolean(R.bool.isTablet)

        val factory = ViewModelProvider(this.requireActivity())
        transactionViewModel = factory.get(TransactionViewModel::class.java)

        transactionId = arguments?.getInt("transactionId")

        for (i in 1..9) {
            itemList.add(Kalkulator(i.toString()))
        }

        itemList.add(Kalkulator("C"))
        itemList.add(Kalkulator("0"))
        // The click handler treats the label "-1" as backspace; the drawable gives that key an
        // icon instead of text.
        itemList.add(Kalkulator("-1", R.drawable.calculator_cancel, true))

        adapter =
            KalkulatorAdapter(requireContext(), itemList) { _: Int, item: Kalkulator ->
                val b : String = requireView().findViewById<TextView>(R.id.totalTxt)?.text.toString().replace("[^\\d]".toRegex(), "")
                var numberString: String

                // "C" clears the amount, "-1" removes the last digit
                if(item.numericLabel.equals("C", ignoreCase = true) || item.numericLabel == "-1") {
                    // Backspace drops the last digit, so 125 becomes 12 and 5 becomes empty, which
                    // is shown as 0; C, or backspace on an empty string, resets to 0.
                    if(item.numericLabel == "-1" && b.isNotEmpty()) {
                        numberString = b.substring(0, b.length - 1)
                        if(numberString.isEmpty()) {
                            numberString = "0"
                        }
                    } else {
                        numberString = "0"
                    }
                } else {
                    // Digits are appended only while the total has at most 6 digits, so it stops
                    // at 7 digits (9999999) and toInt below never overflows. A leading zero
                    // vanishes on reformat: 0 plus 5 gives 05, parsed as 5.
                    if(b.length > 6) {
                        return@KalkulatorAdapter
                    } else {
                        numberString = b + item.numericLabel
                    }
                }
                requireView().findViewById<TextView>(R.id.totalTxt)?.text =
                    Utils.rupiahFormat(numberString.toInt())
            }

        val layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.apply {
            val spacer = resources.getDimensionPixelSize(R.dimen.spacer_grid_view)

            // The decoration's column count matches the 3 spans of the grid layout manager so
            // spacing lines up.
            addItemDecoration(ItemDecorationAlbumColumns(spacer, 3))
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter

        (transactionId)?.let { transactionId ->
            transactionViewModel.getDetailTransaction(transactionId)
                .observe(viewLifecycleOwner) { transaction ->
                    transaction?.let {
                        // Runs on every emission while the view lives, so a later change to the
                        // stored record overwrites what the user has typed. The detail is kept for
                        // the update path of save.
                        currentTransaction = it
                        requireView().findViewById<TextView>(R.id.totalTxt)?.text =
                            Utils.rupiahFormat(it.sellingPrice!!)
                        requireView().findViewById<TextInputEditText>(R.id.hargaEdt)?.setText(
                            Utils.rupiahFormat(
                                it.sellingPrice!!
                            )
                        )
                        requireView().findViewById<TextInputEditText>(R.id.descriptionEdt)?.setText(
                            it.title
                        )
                        requireView().findViewById<Button>(R.id.hapusBtn)?.visibility = View.VISIBLE
                    }
                }
        } ?: run {
            // No id means a new charge, so there is nothing to delete.
            requireView().findViewById<Button>(R.id.hapusBtn)?.visibility = View.GONE
        }

        requireView().findViewById<TextInputEditText>(R.id.hargaEdt)?.addTextChangedListener(
            object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Text in this field's own Rp form never matches this dollar pattern, so in
                    // practice each edit goes through the reformat branch below.
                    val pattern = "^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$"
                    if (!s.toString().matches(pattern.toRegex())) {
                        var userInput = "" + s.toString().replace("[^\\d]".toRegex(), "")

                        // The watcher detaches itself before rewriting the text; otherwise
                        // setTextKeepState would call afterTextChanged again without end. It is
                        // reattached at the end of this branch.
                        requireView().findViewById<TextInputEditText>(R.id.hargaEdt)
                            ?.removeTextChangedListener(this)

                        if (userInput.isNotEmpty()) {
                            // BigInteger is used so a long run of digits is formatted without
                            // overflowing; no upper limit is enforced here.
                            val parsed = java.math.BigInteger(userInput)
                            val formatted = NumberFormat.getInstance(Locale.US) as DecimalFormat
                            // Example: digits 1234567 format as 1,234,567, the commas become dots,
                            // and the field shows Rp 1.234.567,-.
                            formatted.applyPattern("#,###,###,###")
                            userInput = formatted.format(parsed)
                            userInput = userInput.replace(",", ".")

                            requireView().findViewById<TextInputEditText>(R.id.hargaEdt)
                                ?.setTextKeepState("Rp $userInput,-")
                        } else {
                            // When every digit was deleted the field resets to Rp 0,-; typing 5
                            // next gives digits 05, which is shown as Rp 5,-.
                            requireView().findViewById<TextInputEditText>(R.id.hargaEdt)
                                ?.setTextKeepState("Rp 0,-")
                        }

                        // keep the cursor in front of the trailing ",-"
                        val editable: Editable? =
                            requireView().findViewById<TextInputEditText>(R.id.hargaEdt)?.text
                        val length = requireView().findViewById<TextInputEditText>(R.id.hargaEdt)?.text
                            .toString().length
                        // Placing the cursor at length minus 2 keeps it just before the trailing
                        // ",-", so new digits land inside the number.
                        Selection.setSelection(editable, length - 2)

                        requireView().findViewById<TextInputEditText>(R.id.hargaEdt)
                            ?.addTextChangedListener(this)
                    }
                }
            })

        requireView().findViewById<Button>(R.id.cancelBtn)?.setOnClickListener {
            dialog?.dismiss()
        }

        requireView().findViewById<Button>(R.id.hapusBtn)?.setOnClickListener {

            ConfirmationDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_delete_all_transaction))
                .setDescription(getString(R.string.dialog_description_delete_all_transaction))
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_dialog_default_no))
                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                    override fun setOnOkListener() {
                        // The delete button is made visible only in the branch where transactionId
                        // is set, so the id is present here.
                        transactionViewModel.deleteTmpTransactionById(transactionId!!)
                        dialog?.dismiss()
                    }

                    override fun setOnCancelListener() {

                    }
                }).build().show()
        }

        requireView().findViewById<Button>(R.id.saveBtn)?.setOnClickListener {
            // The three checks run from the outside in: description, keypad total, then text
            // field. The first empty one shows its own error dialog.
            val title = requireView().findViewById<TextInputEditText>(R.id.descriptionEdt)?.text.toString().trim()

            if (title.isNotEmpty()) {
                // Both amount fields must be non-empty whichever one is used for the price; each
                // empty case shows the same error text.
                if(requireView().findViewById<TextView>(R.id.totalTxt)?.text.toString().trim().isNotEmpty()) {
                    if(requireView().findViewById<TextInputEditText>(R.id.hargaEdt)?.text.toString().trim().isNotEmpty()) {
                        // The tablet path trusts toInt because the keypad caps the total at 7
                        // digits. The text field has no cap, so toIntOrNull is used there, and
                        // save silently does nothing when the digits exceed Int range.
                        val price: Int = if(isTablet) {
                            requireView().findViewById<TextView>(R.id.totalTxt)?.text.toString().replace(
                                "[^\\d]".toRegex(), ""
                            ).toInt()
                        } else {
                            requireView().findViewById<TextInputEditText>(R.id.hargaEdt)?.text.toString().replace(
                                "[^\\d]".toRegex(), ""
                            ).toIntOrNull() ?: return@setOnClickListener
                        }

                        // Without an id a new extra charge is added; otherwise the loaded record
                        // is updated.
                        if (transactionId == null) {
                            transactionViewModel.addTransactionExtraCharge(title, price)
                            dialog?.dismiss()
                        } else {
                            val detailTransaction = currentTransaction
                            // Reached when the observer has not yet delivered a record, or
                            // delivered none, for this id.
                            if (detailTransaction == null) {
                                DialogCustom.Builder(requireContext())
                                    .setTitle(getString(R.string.dialog_title_extra_charge))
                                    .setDescription(getString(R.string.err_transaction_not_found))
                                    .setStatus(false)
                                    .build().show()
                            } else {
                                // Updates using the id carried by the loaded detail, not the
                                // argument value.
                                transactionViewModel.updateExtraCharge(detailTransaction.transactionId, title, price)
                                dialog?.dismiss()
                            }
                        }
                    } else {
                        DialogCustom.Builder(requireContext())
                            .setTitle(getString(R.string.dialog_title_extra_charge))
                            .setDescription(getString(R.string.err_extra_charge_cannot_be_empty))
                            .setStatus(false)
                            .build().show()
                    }
                } else {
                    DialogCustom.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_extra_charge))
                        .setDescription(getString(R.string.err_extra_charge_cannot_be_empty))
                        .setStatus(false)
                       .build().show()
                }
            } else {
                // The description is checked first, so an empty title is reported even when both
                // amounts are also empty.
                DialogCustom.Builder(requireContext())
                    .setTitle(getString(R.string.dialog_title_extra_charge))
                    .setDescription(getString(R.string.err_title_extra_charge))
                    .setStatus(false)
                    .build().show()
            }
        }
    }

    companion object {
        /**
         * The id is kept in the arguments bundle, which the framework restores when the fragment
         * is recreated; onActivityCreated reads it back from there.
         */
        @JvmStatic
        fun newInstance(transactionId: Int) =
            DialogExtraChargesFragment().apply {
                arguments = Bundle().apply {
                    putInt("transactionId", transactionId)
                }
            }
    }
}
