/*
 * Shows the receipt for one order passed in the fragment arguments. It fills in the header,
 * totals, tax rows and a list of items that are not cancelled, and lets the user share the receipt
 * as a JPEG or send it to a Bluetooth printer. onViewCreated runs init, which calls initObject,
 * initData, eventUi and initUi in that order. Sharing and printing both go through
 * createImageBill, which draws parentLyt into a bitmap file. printBill then sends that image to
 * the socket held by OrderViewModel, and printText and printNewLine write to the outputStream that
 * printBill sets.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_bill_preview.*
import kotlinx.android.synthetic.main.list_item_tax_order.view.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.BillPreviewAdapter
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.extension.convertDate
import velrolia.tech.pasarind.helper.Printer
import velrolia.tech.pasarind.helper.PrinterCommands
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel
import timber.log.Timber

class BillPreviewFragment : BaseFragment() {

    /**
     * Read from ARG_ORDER in initData; while it stays null, initUi leaves every order-dependent
     * view unbound.
     */
    private var currentOrder: Order? = null
    /**
     * Set by printBill from the printer socket; printText and printNewLine assert it is non-null,
     * so they are only called after printBill has checked it.
     */
    private var outputStream: OutputStream? = null
    /**
     * When true, initUi schedules printBill once the receipt views are bound.
     */
    private var printOut = false
    /**
     * The adapter holds this same list, so initUi adds rows here and then notifies the adapter
     * instead of passing a new list.
     */
    private var itemList: ArrayList<OrderItem> = ArrayList()
    private lateinit var adapter: BillPreviewAdapter
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var orderViewModel: OrderViewModel
    /**
     * Copied from OrderViewModel.currentPrinter each time printBill runs, so it follows whatever
     * printer is current at that moment.
     */
    private var btsocket: BluetoothSocket? = null
    /**
     * Payment method label from the arguments; the value "Kas Bayarind" swaps the text for an
     * image in initUi.
     */
    var payMethod = ""

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_bill_preview, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * initData must run before initUi, which reads currentOrder, printOut and payMethod.
     * initObject must create the adapter before initUi fills itemList and attaches it.
     */
    private fun init() {
        this.initObject()
        this.initData()
        this.eventUi()
        this.initUi()
    }

    /**
     * Returns true only when both external storage write and camera are granted; the share button
     * checks this before building the image.
     */
    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks for both permissions in one request; the share tap that triggered the request does not
     * go on to share.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(), arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
            ), 64207
        )
    }

    /**
     * The view models come from the activity, so they share state such as the current account and
     * printer with other screens of the same activity. itemList is a field and can outlive a
     * re-created view, so it is cleared here to keep rows from being added twice.
     */
    private fun initObject() {
        transactionViewModel =
            ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        itemList.clear()
        adapter = BillPreviewAdapter(requireContext(), itemList)
        mRecyclerView?.layoutManager = LinearLayoutManager(mRecyclerView?.context)
        (mRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    private fun initData() {
        // ARG_ORDER and PRINT_OUT are read only when present, so currentOrder and printOut keep
        // their defaults otherwise.
        arguments?.let {
            if (it.containsKey(ARG_ORDER)) {
                currentOrder = it.getParcelable(ARG_ORDER)
            }
            if (it.containsKey(PRINT_OUT)) {
                printOut = it.getBoolean(PRINT_OUT)
            }
            // newInstance always stores this key, with an empty string by default; arguments built
            // without it would throw on this assertion.
            payMethod = it.getString("payMethod")!!
        }
    }

    private fun initUi() {
        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title =
            getString(R.string.page_bill_preview)

        if (payMethod == "Kas Bayarind") {
            paymentMethodTxt.visibility = View.GONE
            paymentMethodImg?.visibility = View.VISIBLE
        } else {
            paymentMethodTxt.text = payMethod
        }

        currentOrder?.let {
            dateTxt?.text = "${it.created}".convertDate(
                "yyyy-MM-dd HH:mm:ss",
                "dd MMM yyyy, HH:mm",
                Locale.US
            )
            timeTxt?.text =
                "${it.created}".convertDate("yyyy-MM-dd HH:mm:ss", "HH:mm", Locale.US)

            if (it.invoice == null) {
                invoiceIdTxt?.text = "-"
            } else {
                invoiceIdTxt?.text = "${it.invoice?.id}"
            }

            // total is asserted non-null. With total 50000 and totalDiscount 5000, the discount
            // row shows "- " plus 5000 and the subtotal shows 45000. A null discount hides both
            // rows, but a zero discount still shows them.
            totalBeforeDiscountTxt?.text = Utils.rupiahFormat(it.total!!)
            val intDisc = it.totalDiscount
            if (intDisc == null) {
                discountLyt?.visibility = View.GONE
                subtotalLyt?.visibility = View.GONE
            } else {
                discountValueTxt?.text = "- " + Utils.rupiahFormat(intDisc)
                discountLyt?.visibility = View.VISIBLE
                subtotalLyt?.visibility = View.VISIBLE
                subtotalValueTxt?.text = Utils.rupiahFormat(it.total!!.minus(intDisc))
            }

            // Cleared first so that binding again does not stack duplicate tax rows.
            taxLyt?.removeAllViews()
            if (it.tax != null) {
                Timber.e("TAX LIST ${Gson().toJson(it.tax)}")
                // Only taxes with a positive rate get a row, labelled with the name and the rate
                // plus "%", such as "10%". A zero-rate tax hides the layout only while no row has
                // been added yet, and a later positive tax shows it again.
                for (i in it.tax!!.indices) {
                    if (it.tax!![i].taxValue!!.toInt() > 0) {
                        taxLyt?.visibility = View.VISIBLE
                        val viewTax =
                            layoutInflater.inflate(
                                R.layout.list_item_tax_order,
                                mCoordinator,
                                false
                            )
                        viewTax.tax_name.text = getString(
                            R.string.tax_variant_label, it.tax!![i].taxName, "${
                                it.tax!![i].taxValue
                            }%"
                        )
                        viewTax.tax_value.text =
                            Utils.rupiahFormat(it.tax!![i].taxAmount!!.toInt())
                        taxLyt?.addView(viewTax)
                    } else if (taxLyt?.childCount == 0) {
                        taxLyt?.visibility = View.GONE
                    }
                }
            }

            // A missing grand total shows the fixed text "Rp 0,-", while a missing payment or
            // change below leaves the field blank.
            if (it.grandTotal == null) {
                grandTotalTxt?.text = "Rp 0,-"
            } else {
                grandTotalTxt?.text = Utils.rupiahFormat(it.grandTotal!!)
            }

            if (it.totalPayment == null) {
                customerPaymentTxt?.text = ""
            } else {
                customerPaymentTxt?.text = Utils.rupiahFormat(it.totalPayment!!)
            }

            if (it.paymentChange == null) {
                paymentChangeTxt?.text = ""
            } else {
                paymentChangeTxt?.text = Utils.rupiahFormat(it.paymentChange!!)
            }

            // Displaying Order Items in Recycler view //
            it.subOrder?.let { subOrders ->
                for (i in subOrders.indices) {
                    // Items from every sub-order are flattened into one list in sub-order order,
                    // skipping those in the cancelled state. Each kept item is rebuilt through the
                    // OrderItem constructor from the fields listed.
                    subOrders[i].items?.let { items ->
                        for (j in items.indices) {
                            if (items[j].itemState != OrderItem.State.STATE_CANCELLED.state) {
                                val itemToAdd = OrderItem(
                                    id = items[j].id,
                                    subOrderId = items[j].subOrderId,
                                    productVariantId = items[j].productVariantId,
                                    title = items[j].title,
                                    subtitle = items[j].subtitle,
                                    notes = items[j].notes,
                                    basicPrice = items[j].basicPrice,
                                    sellingPrice = items[j].sellingPrice,
                                    requestQuantity = items[j].requestQuantity,
                                    rejectedQuantity = items[j].rejectedQuantity,
                                    approvedQuantity = items[j].approvedQuantity,
                                    subtotalBeforeDiscount = items[j].subtotalBeforeDiscount,
                                    totalDiscount = items[j].totalDiscount,
                                    subtotalAfterDiscount = items[j].subtotalAfterDiscount,
                                    discountDetail = items[j].discountDetail,
                                    itemState = items[j].itemState
                                )
                                itemList.add(itemToAdd)
                            }
                        }
                    }
                }
                // The adapter is notified only when subOrder is non-null; otherwise the list stays
                // empty.
                adapter.notifyDataSetChanged()
            }

            if (printOut) {
                // Posting with a short delay lets printing run after the current pass, once
                // parentLyt has been measured; createImageBill sizes its bitmap from those
                // measured dimensions.
                Handler().postDelayed({ printBill() }, 100)
            }

            // The issuer row is shown only when the order carries a jalin entry, and it shows its
            // issuer name.
            if (it.jalin == null) {
                issuerLyt.visibility = View.GONE
            } else {
                issuerLyt.visibility = View.VISIBLE
                issuerNameTxt.text = it.jalin?.issuerName
            }
        }

        // Observed for as long as the view lives. The store sets the store and outlet names and
        // the account sets the cashier name, each only when present.
        loginViewModel.currenAccount.observe(viewLifecycleOwner, { data ->
            data?.let {
                it.store?.let {
                    storeNameTxt?.text = it.storeName
                    outletNameTxt?.text = it.outletName
                }
            }
            data?.let {
                it.account?.let {
                    cashierNameTxt?.text = it.name
                }
            }
        })

        // Attached after itemList has been filled above, so the first layout already has the order
        // items.
        mRecyclerView?.adapter = adapter

        // Without permissions the tap only triggers a request. Otherwise it renders a fresh image
        // file each time and offers it as image/jpeg through a chooser.
        shareBtn?.setOnClickListener {
            if (!checkPermission()) {
                requestPermission()
            } else {
                val imageFile = createImageBill()
                if (imageFile != null) {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    /*Sdk 24 or greater, the scheme must be contentUri not fileUri*/
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Lets the app picked in the chooser read the content URI from the
                        // FileProvider.
                        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        val contentUri = FileProvider.getUriForFile(
                            requireContext(),
                            "velrolia.tech.pasarind.fileprovider",
                            imageFile
                        )
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    } else {
                        // On versions below N a plain file URI is passed instead of a content URI.
                        val uri = Uri.parse("file://" + imageFile.absolutePath)
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    }
                    shareIntent.type = "image/jpeg"
                    startActivity(Intent.createChooser(shareIntent, "SHARE"))
                }
            }
        }
    }

    /**
     * Does nothing when no printer socket is current. Otherwise it renders the receipt to a file,
     * decodes it, converts it with Printer.decodeBitmap and sends SELECT_BIT_IMAGE_MODE, then the
     * image bytes, then a line feed, and finally flushes.
     */
    private fun printBill() {
        btsocket = orderViewModel.currentPrinter.value
        if (btsocket != null) {
            // A failure to get the stream leaves outputStream null, so the later write is skipped
            // while the flush becomes a no-op.
            outputStream = try {
                btsocket!!.outputStream
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
            // If the image cannot be written, printing stops here before anything is sent to the
            // printer.
            val imageFile = createImageBill() ?: return
            val myBitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
            try {
                if (myBitmap != null && outputStream != null) {
                    val bs: ByteArray = Printer.decodeBitmap(myBitmap)
                    outputStream!!.write(PrinterCommands.SELECT_BIT_IMAGE_MODE)
                    printText(bs)
                }
                outputStream?.flush()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The bitmap is sized from parentLyt's measured width and height. The background is drawn
     * first, then the view itself, so the JPEG matches what is on screen. Each call writes a new
     * file named by the current time in milliseconds.
     */
    private fun createImageBill(): File? {
        val parentLyt = parentLyt
        val specWidth: Int = parentLyt.measuredWidth
        val specHeight: Int = parentLyt.measuredHeight
        val bitmap =
            Bitmap.createBitmap(specWidth, specHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bgDrawable = parentLyt.background
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        } else {
            canvas.drawColor(Color.TRANSPARENT)
        }
        parentLyt.draw(canvas)
        val packageName = requireActivity().packageName
        val exportDir =
            File(Environment.getExternalStorageDirectory(), "$packageName/image")
        // mkdirs creates any missing parent folders so that the FileOutputStream below can open
        // the file.
        if (!exportDir.exists()) {
            exportDir.mkdirs()
        }
        // Builds the same folder as exportDir from a string, adding a millisecond timestamp so
        // that successive calls get distinct names.
        val file = File(
            Environment.getExternalStorageDirectory().path
                    + "/" + requireActivity().packageName + "/image/"
                    + System.currentTimeMillis() + ".jpg"
        )
        try {
            val out = FileOutputStream(file)
            // Compressed at JPEG quality 100; this file is the one both sharing and printing read
            // back.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed write returns null. The share button then does nothing, and printBill
            // stops without printing.
            return null
        }
        return file
    }

    /**
     * Sends a single FEED_LINE command; an IOException is printed and swallowed.
     */
    private fun printNewLine() {
        try {
            outputStream!!.write(PrinterCommands.FEED_LINE)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the raw bytes, then a line feed. Errors are printed and not passed on, so printBill
     * still goes on to flush.
     */
    private fun printText(msg: ByteArray) {
        try {
            outputStream!!.write(msg)
            printNewLine()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun eventUi() {}

    companion object {

        const val ARG_ORDER = "ARG_ORDER"
        const val PRINT_OUT = "PRINT_OUT"

        /**
         * Packs the order, the print flag and the payment method into the arguments; the payment
         * method uses the literal key "payMethod" that initData reads.
         */
        @JvmStatic
        fun newInstance(order: Order, _printOut: Boolean = false, _payMethod: String = ""): BillPreviewFragment =
            BillPreviewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_ORDER, order)
                    putBoolean(PRINT_OUT, _printOut)
                    putString("payMethod", _payMethod)
                }
            }
    }

}
