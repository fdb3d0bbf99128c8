/*
 * Shows and edits one line of a pending transaction in a dialog, then saves it or deletes it.
 * onViewCreated reads the transactionId argument set by newInstance and observes its detail
 * through the activity-scoped TransactionViewModel. For each non-null item it wires text watchers
 * and buttons around a few shared fields: sellingPrice, qty, discountRupiah and subtotal. Every
 * watcher rewrites its own field's text with the listener removed, updates those fields and
 * recomputes the subtotal label. Saving goes through updateTransaction, sometimes after a PIN
 * prompt. Deletion goes through a confirmation dialog and is allowed only for items in the
 * waiting-list state.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.Context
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
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_dialog_detail_transaction_new.*
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.TmpTransactionDao
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.extension.getInitial
import velrolia.tech.pasarind.extension.trimDigitsTo
import velrolia.tech.pasarind.fragment.dialog.PINDialog
import velrolia.tech.pasarind.fragment.dialog.PreviewImageDialog
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.TransactionViewModel
import timber.log.Timber
import kotlin.math.roundToInt

class DialogDetailTransactionNewFragment : DialogFragment() {
    private var mCallBack: DialogDetailTransactionNewFragmentInterface? = null

    interface DialogDetailTransactionNewFragmentInterface {
        fun onDelete()
    }

    private lateinit var transactionViewModel: TransactionViewModel
    private var transactionId = 0

    /**
     * Unit price used in every subtotal. It starts as the stored selling price and is replaced by
     * whatever is typed into hargaNegoEdt.
     */
    private var sellingPrice = 0
    /**
     * Discount amount as loaded from the database. The save button compares it with discountRupiah
     * to detect whether the discount was edited.
     */
    private var discountDb = 0
    var itemPrice = 0
    var qty = 0
    private var subtotal = 0
    var discountRupiah = 0
    var discountPercent = 0f

    /**
     * Snapshot of the loaded price and quantity, taken before any field is edited, so the save
     * button can tell which values the user changed.
     */
    private var tempSellingPrice = 0
    private var tempQty: Int = 0
    private var description: String? = null

    private var isTabletSize = false

    /**
     * Resolved when the fragment is constructed, through the application instance and a non-null
     * assertion on the database singleton.
     */
    private val tmpTransactionDao = AppDatabase.getInstance(MyApplication.instance)!!.tmpTransactionDao()

    fun setListener(callback: DialogDetailTransactionNewFragmentInterface) {
        mCallBack = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is passed to MyApplication.getViewsByTag only when the fragment has a
        // context. It is then returned unchanged.
        val view = inflater.inflate(R.layout.fragment_dialog_detail_transaction_new, container, false)

        val context = context
        context?.let {
            MyApplication.instance.getViewsByTag(it, view as ViewGroup)
        }

        return view
    }

    /**
     * The dialog from super is discarded and replaced by one with the custom style. Its window
     * background is made transparent so only the layout's own drawing is visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val mDialog = Dialog(requireContext(), R.style.DialogFragmentStyle)
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return mDialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isTabletSize = resources.getBoolean(R.bool.isTablet)

        // Scoped to the activity, so this dialog shares the view model instance with the hosting
        // screen.
        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)

        arguments?.let {
            // A missing argument leaves transactionId at 0, which is then queried as-is.
            transactionId = it.getInt("transactionId")
        }

        // Everything below runs on each non-null emission of the detail LiveData. The watchers and
        // click listeners are attached inside this block, so they capture this emission's item.
        transactionViewModel.getDetailTransaction(transactionId).observe(viewLifecycleOwner) { item ->
            if (item != null) {
                sellingPrice = item.sellingPrice ?: 0
                qty = item.qty ?: 0
                // Loaded into itemPrice but not read again in the shown code. The harga nego
                // watcher and the initial fill read item.itemPrice directly.
                itemPrice = item.itemPrice?.toInt() ?: 0
                discountDb = item.discount?.toInt() ?: 0
                description = item.description

                tempSellingPrice = sellingPrice
                tempQty = qty

                qtyEdt?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    // Normalises the quantity text and recomputes the subtotal. For example, "05"
                    // has length 2 and a leading zero, so it becomes "5", and "00" becomes "0".
                    // The listener is detached first so these setText calls do not re-enter this
                    // method.
                    override fun afterTextChanged(s: Editable?) {
                        var ss = s.toString()
                        ss = ss.replace("[^\\d]".toRegex(), "")

                        qtyEdt?.removeTextChangedListener(this)

                        when {
                            ss.length == 2 && ss == "00" -> {
                                qtyEdt?.setText("0")
                            }
                            ss.length == 2 -> {
                                if (ss.substring(0, 1) == "0") qtyEdt?.setText(qtyEdt?.text.toString().substring(1))
                            }
                        }

                        // Empty digits mean quantity 0 and an empty field. Otherwise qty is parsed
                        // from the field after the leading-zero trim above.
                        if (s.toString().replace("[^\\d]".toRegex(), "").isEmpty()) {
                            qty = 0
                            qtyEdt?.setText("")
                        } else {
                            qty = qtyEdt?.text.toString().toInt()
                        }

                        // With sellingPrice 10000, qty 3 and discountRupiah 2000, the subtotal is
                        // 28000. A quantity of 0 is priced as a single unit, giving 8000.
                        subtotal = if (qty == 0) {
                            sellingPrice - discountRupiah
                        } else {
                            sellingPrice * qty - discountRupiah
                        }

                        subtotalTxt?.text = Utils.rupiahFormat(subtotal)

                        qtyEdt?.addTextChangedListener(this)
                        // Puts the cursor at the end of the text so further typing appends digits.
                        Selection.setSelection(qtyEdt?.text as Spannable?, qtyEdt?.text.toString().length)
                    }
                })

                // A fixed discount amount would no longer match the new total, so both discount
                // fields are cleared before the quantity changes. The setText then fires the
                // quantity watcher, which recomputes the subtotal.
                plusLyt?.setOnClickListener {
                    discountRupiah = 0
                    discountRpEdt?.setText("")
                    discountPercentEdt?.setText("")
                    qty++
                    qtyEdt?.setText(qty.toString())
                    clearFocus()
                }

                minusLyt?.setOnClickListener {
                    // The quantity does not go below zero. At 0 the tap is ignored and the
                    // discount is left as is.
                    if (qty > 0) {
                        discountRupiah = 0
                        discountRpEdt?.setText("")
                        discountPercentEdt?.setText("")
                        qty--
                        qtyEdt?.setText(qty.toString())
                        clearFocus()
                    }
                }

                hargaNegoEdt?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    // Handles the negotiated unit price. Any edit clears both discount fields and
                    // discountRupiah first, so a discount has to be entered again after the price
                    // changes.
                    override fun afterTextChanged(s: Editable?) {
                        discountRupiah = 0
                        discountRpEdt?.setText("")
                        discountPercentEdt?.setText("")

                        // Text matching the dollar-amount pattern is left untouched. Everything
                        // else is reduced to its digits and reformatted as "Rp 1.234,-".
                        if (!s.toString().matches("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$".toRegex())) {
                            var ss = s.toString()
                            ss = ss.replace("[^\\d]".toRegex(), "")

                            hargaNegoEdt?.removeTextChangedListener(this)

                            if (ss.isNotEmpty()) {
                                // Digits too long for a Long become Long.MAX_VALUE, so they always
                                // fall into the limit branch below.
                                var nilai = ss.toLongOrNull() ?: Long.MAX_VALUE
                                val hargaSatuan = item.itemPrice?.toInt() ?: 0
                                // A value above 9999999 or at or above the item's unit price loses
                                // its last typed digit and is passed through trimDigitsTo. For
                                // example, with a unit price of 50000, typing "5" after "Rp
                                // 12.000,-" gives digits "120005", which are cut to "12000". Only
                                // the price check shows a toast. If the cut leaves nothing, nilai
                                // keeps its untrimmed value.
                                if (nilai > 9999999 || nilai >= hargaSatuan) {
                                    if (nilai >= hargaSatuan) Toast.makeText(requireContext(), "Harga nego tidak dapat melebihi harga satuan", Toast.LENGTH_SHORT).show()
                                    ss = ss.substring(0, ss.length - 1).trimDigitsTo(9999999)
                                    if (ss.isNotEmpty()) nilai = ss.toLong()
                                }
                                // Groups digits in threes with US commas, which are then swapped
                                // for dots. For example, 12000 becomes "12,000", then "Rp
                                // 12.000,-".
                                val formatter: DecimalFormat = NumberFormat.getInstance(Locale.US) as DecimalFormat
                                formatter.applyPattern("#,###,###,###")
                                val formattedString: String = formatter.format(nilai)

                                //setting text after format to EditText
                                hargaNegoEdt?.setTextKeepState("Rp " + formattedString.replace(",", ".") + ",-")
                                // sellingPrice is read back from the displayed text's digits, so
                                // it always equals what the field shows.
                                sellingPrice = hargaNegoEdt?.text.toString().replace("[^\\d]".toRegex(), "").toInt()
                            } else {
                                // An emptied field shows "Rp 0,-" and restores the item's own unit
                                // price as sellingPrice.
                                hargaNegoEdt?.setTextKeepState("Rp 0,-")
                                sellingPrice = item.itemPrice?.toInt() ?: 0
                            }

                            // Places the cursor just before the trailing ",-", so typed digits
                            // land inside the number.
                            Selection.setSelection(hargaNegoEdt?.text as Spannable?, hargaNegoEdt?.text.toString().length - 2)

                            // Computed without any discount, since the discount was cleared at the
                            // start of this handler.
                            subtotal = sellingPrice * qty
                            subtotalTxt?.text = Utils.rupiahFormat(subtotal)
                            itemPriceTxt?.text = "@${Utils.rupiahFormat(sellingPrice)}"

                            hargaNegoEdt?.addTextChangedListener(this)
                        }
                    }
                })

                // The clear button is shown only while the price field has focus.
                hargaNegoEdt?.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        clearHargaNegoLyt?.visibility = View.VISIBLE
                    } else {
                        clearHargaNegoLyt?.visibility = View.GONE
                    }
                }

                clearHargaNegoLyt?.setOnClickListener {
                    // Clearing the text runs the price watcher, which shows "Rp 0,-" and restores
                    // the unit price.
                    hargaNegoEdt?.setText("")
                    clearFocus()
                }

                discountRpEdt?.addTextChangedListener (object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    // Handles the fixed discount amount. It is formatted like the negotiated price
                    // and must stay below sellingPrice * qty.
                    override fun afterTextChanged(s: Editable?) {
                        if (!s.toString().matches("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$".toRegex())) {
                            var ss = s.toString()
                            ss = ss.replace("[^\\d]".toRegex(), "")

                            discountRpEdt?.removeTextChangedListener(this)

                            if (ss.isNotEmpty()) {
                                var nilai = ss.toLongOrNull() ?: Long.MAX_VALUE
                                subtotal = sellingPrice * qty
                                // A discount at or above the line total loses its last digit,
                                // repeatedly, until it falls below the total. For example, with a
                                // total of 30000, typing "45000" is cut to "4500". This branch
                                // reformats the text, re-attaches the listener and returns early
                                // without assigning discountRupiah or refreshing subtotalTxt.
                                if (subtotal - nilai <= 0) {
                                    Toast.makeText(context, "Harga diskon tidak dapat melebihi harga item", Toast.LENGTH_SHORT).show()
                                    ss = ss.substring(0, ss.length - 1)
                                    while (ss.isNotEmpty() && subtotal - (ss.toLongOrNull() ?: Long.MAX_VALUE) <= 0) {
                                        ss = ss.substring(0, ss.length - 1)
                                    }
                                    if (ss.isNotEmpty()) nilai = ss.toLong()
                                    val formatter: DecimalFormat =
                                        NumberFormat.getInstance(Locale.US) as DecimalFormat
                                    formatter.applyPattern("#,###,###,###")
                                    val formattedString: String = formatter.format(nilai)

                                    //setting text after format to EditText
                                    discountRpEdt?.setTextKeepState("Rp " + formattedString.replace(",", ".") + ",-")
                                    Selection.setSelection(discountRpEdt?.text as Spannable?, discountRpEdt?.text.toString().length - 2)
                                    discountRpEdt?.addTextChangedListener(this)
                                    return
                                } else {
                                    val formatter: DecimalFormat =
                                        NumberFormat.getInstance(Locale.US) as DecimalFormat
                                    formatter.applyPattern("#,###,###,###")
                                    val formattedString: String = formatter.format(nilai)

                                    //setting text after format to EditText
                                    discountRpEdt?.setTextKeepState("Rp " + formattedString.replace(",", ".") + ",-")
                                    // Once within the limit, the amount becomes the active
                                    // discount. For example, 3000 against 3 × 10000 gives a
                                    // subtotal of 27000.
                                    discountRupiah = nilai.toString().toInt()

                                    subtotal = (sellingPrice * qty) - discountRupiah
                                    subtotalTxt?.text =
                                        Utils.rupiahFormat(subtotal)
                                }
                            } else {
                                // An empty field shows "Rp 0,-" and removes the discount entirely.
                                discountRpEdt?.setTextKeepState("Rp 0,-")
                                discountRupiah = 0

                                subtotal = sellingPrice * qty
                                subtotalTxt?.text =
                                    Utils.rupiahFormat(subtotal)
                            }


                            Selection.setSelection(discountRpEdt?.text as Spannable?, discountRpEdt?.text.toString().length - 2)
                            discountRpEdt?.addTextChangedListener(this)
                        }
                    }
                })

                discountPercentEdt?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    // Handles the percentage discount. The "%" suffix is stripped, the number is
                    // normalised, the "%" is re-appended, and the percentage is converted into an
                    // amount stored in discountRupiah.
                    override fun afterTextChanged(s: Editable?) {
                        var ss = s.toString().replace("%", "")
                        discountPercentEdt?.removeTextChangedListener(this)

                        if (ss.isNotEmpty()) {
                            // A leading dot gets a zero prefix, so ".5" is treated as "0.5".
                            if (ss.startsWith(".")) ss = "0$ss"
                            if (ss.substring(0, 1) != "0") {
                                // Values of 100 or more lose their last typed character. For
                                // example, "105" becomes "10".
                                if (ss.toFloat() >= 100) {
                                    Toast.makeText(context, "Diskon tidak dapat melebihi atau 100%", Toast.LENGTH_SHORT).show()
                                    ss = ss.substring(0, ss.length - 1)
                                }

                                discountPercentEdt?.setTextKeepState("$ss%")
                            } else if (ss.substring(0, 1) == "0") {
                                // With a leading zero and no dot, a decimal point is inserted, so
                                // "05" becomes "0.5". With a dot present, the text is capped at
                                // four characters, so "0.255" becomes "0.25".
                                if (ss.indexOf(".") < 0) {
                                    if (ss.length > 1) ss = "0." + ss.substring(1)
                                } else {
                                    if (ss.length > 4) ss = ss.substring(0, ss.length-1)
                                }
                                discountPercentEdt?.setTextKeepState("$ss%")
                            }

                            if (ss.isNotEmpty()) discountPercent = ss.toFloat()
                        } else {
                            discountPercent = 0f
                            discountPercentEdt?.setTextKeepState("%")
                        }

                        // The percentage is applied to sellingPrice * qty, or to one unit when qty
                        // is 0, and rounded. For example, 12.5% of 10000 × 3 gives 3750.
                        val nilai = if (qty > 0) {
                            (discountPercent / 100) * (sellingPrice.toFloat() * qty)
                        } else {
                            (discountPercent / 100) * sellingPrice.toFloat()
                        }.roundToInt()

                        discountRupiah = nilai
                        subtotal = sellingPrice * qty - discountRupiah
                        subtotalTxt?.text =
                            Utils.rupiahFormat(subtotal)

                        // The cursor goes just before the trailing "%".
                        if (discountPercentEdt?.text.toString().isNotEmpty())
                            Selection.setSelection(discountPercentEdt?.text as Spannable?, discountPercentEdt?.text.toString().length-1)
                        discountPercentEdt?.addTextChangedListener(this)
                    }
                })

                // Switches to amount entry. The raw discountRupiah digits are written into the
                // field, and the amount watcher then reformats them as "Rp …,-".
                discountRpTxt?.setOnClickListener {
                    discountRpTxt?.setBackgroundResource(R.drawable.circle_accent)
                    discountPercentTxt?.setBackgroundResource(R.drawable.circle_grey)
                    discountRpEdt?.setText(discountRupiah.toString())
                    discountRpEdt?.visibility = View.VISIBLE
                    discountPercentEdt?.visibility = View.GONE
                    discountRpEdt?.isFocusable = true
                    if (discountRpEdt.length() >= 2) Selection.setSelection(discountRpEdt?.text as Spannable?, discountRpEdt?.text.toString().length - 2)
                    discountRpEdt?.requestFocus()
                }

                discountPercentTxt?.setOnClickListener {
                    discountRpTxt?.setBackgroundResource(R.drawable.circle_grey)
                    discountPercentTxt?.setBackgroundResource(R.drawable.circle_accent)
                    // Converts the current discount amount back into a percentage with one
                    // decimal. German symbols are used with the separator forced to '.'. For
                    // example, 3750 of 30000 gives "12.5". A zero total falls back to the unit
                    // price as the base.
                    val totalHarga = sellingPrice * qty
                    val percent = if (totalHarga > 0) {
                        (discountRupiah.toFloat() / totalHarga) * 100
                    } else {
                        (discountRupiah.toFloat() / sellingPrice) * 100
                    }

                    val df = DecimalFormat("0.0", DecimalFormatSymbols(Locale.GERMAN).also { it.decimalSeparator = '.' })
                    val result: String = df.format(percent)

                    discountPercentEdt?.setText(result)
                    discountRpEdt?.visibility = View.GONE
                    discountPercentEdt?.visibility = View.VISIBLE
                    discountPercentEdt?.isFocusable = true
                    if (discountPercentEdt.length() >= 1) Selection.setSelection(discountPercentEdt?.text as Spannable?, discountPercentEdt?.text.toString().length - 1)
                    discountPercentEdt?.requestFocus()
                }

                // The URL is built before the empty check, and the preview click below uses it
                // either way.
                val url = UserFunction.instance.assetUrl + item.productImage

                // Items without an image show the title's initial instead. Otherwise the image is
                // loaded center-cropped with rounded corners, using a placeholder while it loads.
                if (item.productImage.isNullOrEmpty()) {
                    initialTxt.visibility = View.VISIBLE
                    productImg.visibility = View.GONE
                    initialTxt.text = item.title?.getInitial()
                } else {
                    Glide.with(requireActivity())
                        .load(url)
                        .apply(
                            RequestOptions()
                                .transform(
                                    CenterCrop(),
                                    RoundedCorners(requireActivity().resources.getDimensionPixelSize(R.dimen.corner_radius))
                                )
                                .placeholder(R.drawable.default_image_2))
                        .into(productImg)
                    initialTxt.visibility = View.GONE
                    productImg.visibility = View.VISIBLE
                }

                productImg?.setOnClickListener {
                    (activity)?.supportFragmentManager?.let {  manager ->
                        val ft = manager.beginTransaction()
                        // An existing fragment tagged "dialog" is removed in the same transaction,
                        // so only one preview is shown at a time. The transaction is added to the
                        // back stack, so back closes the preview.
                        val prev = manager.findFragmentByTag("dialog")
                        if (prev != null) {
                            ft.remove(prev)
                        }
                        ft.addToBackStack(null)

                        val fragment = PreviewImageDialog()
                        val bundle = Bundle().apply { putString("ARG_IMAGE_URL", url) }
                        fragment.arguments = bundle
                        fragment.show(ft, "dialog")
                    }
                }

                productNameOriginalTxt?.text = item.title
                productNameDiscountTxt?.text = item.subtitle
                itemPriceTxt?.text = "@${Utils.rupiahFormat(sellingPrice)}"
                // These setText calls fire the watchers attached above, which recompute
                // sellingPrice, qty, discountRupiah and the subtotal. The discount is set last
                // because the price watcher clears both discount fields.
                qtyEdt?.setText(qty.toString())
                // A negotiated price is prefilled only when the stored selling price is above zero
                // and below the item's unit price.
                if (item.sellingPrice != null && item.sellingPrice!! < item.itemPrice!!.toInt() && item.sellingPrice!! > 0) hargaNegoEdt?.setText(item.sellingPrice.toString())
                discountRpEdt?.setText(discountDb.toString())
                if (!description.isNullOrEmpty()) descriptionEdt?.setText(description)

                batalBtn?.setOnClickListener {
                    dialog?.dismiss()
                }

                simpanBtn?.setOnClickListener {
                    // A quantity of zero is treated as a delete request, through the delete
                    // button's handler.
                    if (qty == 0) hapusBtn?.performClick()
                    else {
                        // Only the quantity changed: save without asking for the PIN
                        if (qty != tempQty && sellingPrice == tempSellingPrice && discountRupiah == discountDb) {
                            updateTransaction(item)
                        } else {
                            // A changed price or discount asks for a PIN first, but only when the
                            // price field has text. Otherwise it saves directly.
                            if (hargaNegoEdt.text.toString().isNotEmpty()) {
                                PINDialog.show(childFragmentManager) {
                                    updateTransaction(item)
                                }
                            } else {
                                updateTransaction(item)
                            }
                        }

                        Timber.e("SELLING PRICE $sellingPrice, TEMP SELLING PRICE $tempSellingPrice")
                    }
                }

                hapusBtn?.setOnClickListener {
                    // Only items in the waiting-list state may be deleted. Any other state,
                    // including a null state, shows an error dialog instead.
                    if (item.itemState == null || item.itemState != OrderItem.State.STATE_WAITING_LIST.state) {
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_delete_order))
                            .setDescription(getString(R.string.err_dialog_delete_order))
                            .build().show()
                    } else {
                        ConfirmationDialog.Builder(requireContext())
                            .setTitle(getString(R.string.dialog_title_delete_all_transaction))
                            .setDescription(getString(R.string.dialog_content_delete_product))
                            .setOkText(getString(R.string.btn_dialog_default_yes))
                            .setCancelText(getString(R.string.btn_dialog_default_no))
                            .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                                override fun setOnOkListener() {
                                    // Deletes through the view model, then calls the DAO's count
                                    // query, then closes this dialog.
                                    transactionViewModel.deleteTmpTransactionById(tmpTransactionId = item.transactionId)

                                    tmpTransactionDao.getCountTemporaryTransaction()

                                    dialog?.dismiss()
                                }

                                override fun setOnCancelListener() {

                                }
                            })
                            .build().show()
                    }
                }
            }
        }
    }

    /**
     * Shows a dialog with status false, using the given title and description.
     */
    fun dialogCustom(title: String, deskripsi: String) {
        DialogCustom.Builder(requireContext())
            .setStatus(false)
            .setTitle(title)
            .setDescription(deskripsi)
            .build().show()
    }

    /**
     * Writes the edited line through the view model, then closes the dialog. The before-discount
     * value is qty * sellingPrice and the after-discount value subtracts discountRupiah. For
     * example, 3 × 10000 = 30000 before and 26250 after a 3750 discount. The description is
     * trimmed first.
     */
    private fun updateTransaction(item: TmpTransactionDao.DetailTransaction) {
        transactionViewModel.updateTransaction(
            transactionId = item.transactionId,
            qty = qty,
            sellingPrice = sellingPrice,
            discount = discountRupiah,
            beforeDiscount = qty * sellingPrice,
            afterDiscount = (qty * sellingPrice) - discountRupiah,
            description = descriptionEdt?.text.toString().trim()
        )

        dialog?.dismiss()
    }

    /**
     * Hides the soft keyboard for whichever view has focus in the dialog window, then clears focus
     * from the price, discount and description fields. The quantity field is not included. Nothing
     * happens once the fragment is detached from its activity.
     */
    private fun clearFocus() {
        activity?.let {
            try {
                val view: View? = dialog?.currentFocus
                view?.let { v ->
                    val imm =
                        it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            discountRpEdt.clearFocus()
            discountPercentEdt.clearFocus()
            hargaNegoEdt.clearFocus()
            descriptionEdt.clearFocus()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(transactionId: Int): DialogDetailTransactionNewFragment = DialogDetailTransactionNewFragment().apply {
            arguments = Bundle().apply {
                putInt("transactionId", transactionId)
            }
        }
    }
}
