/*
 * Lets the user set a negotiated unit price for one pending transaction item and saves it through
 * the activity's TransactionViewModel. The companion show puts the item and a callback on a new
 * instance before showing it. onViewCreated then runs initObject, initUI and eventUI in that
 * order, because eventUI needs the view model and the filled views. A TextWatcher keeps the price
 * field in the "Rp 1.234,-" form and updates a local sellingPrice that the save button reads.
 * Saving asks for a PIN first; updateTransaction then writes the new price and totals, clears
 * assigned promos, signals dataUpdated, calls back and closes.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_dialog_nego.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.getInitial
import velrolia.tech.pasarind.extension.trimDigitsTo
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class DialogNegoFragment : DialogFragment() {
    /**
     * Set in initObject; picks PINDialogTablet over PINDialog when saving.
     */
    private var isTabletSize = false
    /**
     * Starting price from eventUI; saving is refused when the edited price still equals it.
     */
    private var tempSellingPrice = 0
    /**
     * Receives the saved unit price after the transaction is updated, just before the dialog
     * closes.
     */
    private var callback: ((sellingPrice: Int) -> Unit)? = null
    internal var item: TmpTransaction? = null
    private lateinit var transactionViewModel: TransactionViewModel

    companion object {
        fun show(
            fm: FragmentManager,
            item: TmpTransaction,
            callback: (sellingPrice: Int) -> Unit,
        ) {
            // item and callback are only set as properties here, not put into fragment arguments.
            DialogNegoFragment().apply {
                this.callback = callback
                this.item = item
            }.show(fm, "dialogNego")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_nego, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated dialog has neither its item nor its caller, so it closes itself.
        if (item == null) {
            dismiss()
            return
        }
        init()
    }

    private fun init() {
        initObject()
        initUI()
        eventUI()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog built by super is discarded and replaced by one using the custom style.
        super.onCreateDialog(savedInstanceState)
        return Dialog(requireContext(), R.style.DialogFragmentStyle).apply {
            // Clears the window background so only the layout's own background is drawn.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    private fun initObject() {
        isTabletSize = resources.getBoolean(R.bool.isTablet)
        // Scoped to the activity, so the fragment shares the view model instance the activity
        // holds rather than owning its own.
        transactionViewModel =
            ViewModelProvider(requireActivity())[TransactionViewModel::class.java]
    }

    private fun initUI() {
        // Title and subtitle are compared ignoring case, so the subtitle is shown only when it
        // actually differs.
        if (item?.title.equals(item?.subtitle, true)) {
            requireView().productNameTxt.text = item?.title.toString()
        } else {

            requireView().productNameTxt.text = "${item?.title} - ${item?.subtitle}"
        }
        requireView().itemPriceTxt?.text = item?.itemPrice.toString()

        // With no image path, the product is shown by the initial of its subtitle instead of a
        // picture.
        if (item?.image.isNullOrEmpty()) {
            requireView().productImg?.isVisible = false
            requireView().initialTxt?.isVisible = true
            requireView().initialTxt?.text = item?.subtitle?.getInitial()
        } else {
            requireView().initialTxt?.isVisible = false
            requireView().productImg?.isVisible = true
            // The asset URL is built by prefixing the relative image path; both disk and memory
            // caching are skipped, so each opening reloads it.
            Glide.with(requireContext())
                .load(UserFunction.getInstance().assetUrl + item?.image)
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_bag)
                )
                .into(requireView().productImg)
        }
    }

    private fun eventUI() {
        // Captured by the watcher and the save button; it starts at the unit price so an untouched
        // field counts as unchanged.
        var sellingPrice: Int = item?.itemPrice ?: 0
        tempSellingPrice = sellingPrice
        requireView().hargaNegoEdt?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The formatted "Rp ..." text never matches this "$"-prefixed pattern, so
                // reformatting runs on every such edit.
                if (!editable.toString()
                        .matches(Regex("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$"))
                ) {
                    val userInput = "" + editable.toString().replace("[^\\d]".toRegex(), "")
                    // The listener is removed while the text is rewritten, since setTextKeepState
                    // would otherwise call afterTextChanged again.
                    requireView().hargaNegoEdt?.removeTextChangedListener(this)
                    if (userInput.isNotEmpty()) {
                        // A digit string too long for Long becomes Long.MAX_VALUE, which is then
                        // caught by the limit check below.
                        var longVal: Long = userInput.toLongOrNull() ?: Long.MAX_VALUE
                        val unitPrice = item?.itemPrice ?: 0
                        // Example with unit price 5000: typing a 0 after "Rp 4.500,-" gives 45000,
                        // which is at least 5000, so the toast shows and the last digit is dropped
                        // before trimDigitsTo.
                        if (longVal > 9999999 || longVal >= unitPrice) {
                            if (longVal >= unitPrice) {
                                Toast.makeText(
                                    requireContext(),
                                    "Harga nego tidak dapat melebihi harga satuan",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            val newval = userInput.substring(0, userInput.length - 1).trimDigitsTo(9999999)
                            if (newval.isNotEmpty()){
                                longVal = newval.toLong()
                            }
                        }

                        //setting text after format to EditText
                        val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
                        // Groups digits with commas, which are then swapped for dots: 4500 becomes
                        // "4,500" and is shown as "Rp 4.500,-".
                        formatter.applyPattern("#,###,###,###")
                        val formatted: String = formatter.format(longVal)

                        requireView().hargaNegoEdt?.setTextKeepState("Rp ${formatted.replace(",", ".")},-")
                        // The price is read back from the shown text, so it always matches what
                        // the user sees.
                        sellingPrice = requireView().hargaNegoEdt.text.toString()
                            .replace("[^\\d]".toRegex(), "").toInt()
                    } else {
                        // An emptied field shows "Rp 0,-" but resets the price to the unit price,
                        // so saving then reports that the price is unchanged.
                        requireView().hargaNegoEdt?.setTextKeepState("Rp 0,-")
                        sellingPrice = item?.itemPrice ?: 0
                    }
                    val spos = (requireView().hargaNegoEdt?.text as Spannable?)
                    // Puts the cursor just before the trailing ",-" so new digits land at the end
                    // of the number.
                    Selection.setSelection(spos, requireView().hargaNegoEdt?.text.toString().length - 2)
                    requireView().hargaNegoEdt?.addTextChangedListener(this)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        // The watcher is registered before this setText, so an earlier negotiated price goes
        // through the same formatting and sets sellingPrice.
        if (item != null) {
            if ((item?.sellingPrice ?: 0) < (item?.itemPrice ?: 0)) {
                // Only a price between zero and the unit price counts as an existing negotiation
                // that can be cleared.
                if ((item?.sellingPrice ?: 0) > 0) {
                    requireView().hargaNegoEdt?.setText(item?.sellingPrice.toString())
                    requireView().clearHargaNegoLyt.isVisible = true
                }
            }
        }

        requireView().clearHargaNegoLyt?.setOnClickListener {
            ConfirmationDialog.Builder(requireContext()).setTitle(getString(R.string.dialog_title_delete_negotiable_price))
                .setDescription(getString(R.string.dialog_content_delete_negotiable_price))
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_dialog_default_no))
                .setListener(object :
                    ConfirmationDialog.ConfirmationDialogListener {
                    override fun setOnOkListener() {
                        // Clearing the negotiation saves the unit price back as the selling price,
                        // skipping the PIN step.
                        updateTransaction(item?.itemPrice ?: 0)
                    }

                    override fun setOnCancelListener() {

                    }
                }).build().show()
        }

        requireView().batalBtn?.setOnClickListener {
            dialog?.dismiss()
        }

        requireView().simpanBtn?.setOnClickListener {
            // Reached when the user types just 0, because "0" is below the unit price and passes
            // the formatting unchanged.
            if (sellingPrice == 0) {
                Utils.showToast(
                    requireContext(),
                    getString(R.string.label_nego_error)
                )
            } else {
                if (requireView().hargaNegoEdt.text.toString().isNotEmpty()
                    && sellingPrice != tempSellingPrice
                ) {
                    if (isTabletSize) {
                        // The transaction is written only from the PIN dialog's callback, after it
                        // completes.
                        PINDialogTablet.show(childFragmentManager) {
                            updateTransaction(sellingPrice)
                        }
                    } else {
                        PINDialog.show(childFragmentManager) {
                            updateTransaction(sellingPrice)
                        }
                    }
                } else {
                    dialogCustom(
                        "Terjadi Kesalahan",
                        "Gagal mengatur harga nego, harga nego tidak boleh kosong atau sama dengan harga sebelumnya"
                    )
                }
            }
        }
    }

    fun dialogCustom(title: String, deskripsi: String) {
        DialogCustom.Builder(requireContext())
            .setStatus(false)
            .setTitle(title)
            .setDescription(deskripsi)
            .build()
            .show()
    }

    internal fun updateTransaction(sellingPrice: Int) {
        item!!.apply {
            // Example: qty 3 at 4500 with discount 1000 gives a total of 13500 and a net of 12500;
            // a null id, qty or discount throws here.
            val sellingPriceCount = this.qty!! * sellingPrice
            transactionViewModel.updateQtyTransaction(
                this.id!!,
                this.qty!!,
                sellingPrice,
                this.discount!!,
                sellingPriceCount,
                sellingPriceCount - discount!!
            )
        }
        transactionViewModel.deleteAssignPromo() // hapus promo ketika transaksi diupdate
        // A fresh timestamp always differs from the last value, so observers of dataUpdated are
        // notified on every save.
        transactionViewModel.dataUpdated.value = System.currentTimeMillis()
        // The callback runs before dismissal, while the fragment is still attached.
        callback?.invoke(sellingPrice)
        dialog?.dismiss()
    }
}
