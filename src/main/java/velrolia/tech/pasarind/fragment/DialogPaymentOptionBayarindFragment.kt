/*
 * Shows a centred dialog that loads a payment QR image for an order and lets the user send the
 * invoice to a phone number or share a payment link. The order id comes from the arguments;
 * onActivityCreated gets the activity-scoped InvoiceViewModel, requests the barcode and wires both
 * buttons. Both buttons go through sendInvoice, and an empty phone string is what selects the
 * share branch. The share dialog needs invoidId, which only a successful barcode response sets.
 * mCallback is notified only when the phone-number confirmation is closed.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import kotlin.jvm.JvmStatic
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqGetQr
import velrolia.tech.pasarind.extension.copyText
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.DialogShare
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel

class DialogPaymentOptionBayarindFragment: DialogFragment() {
    private lateinit var invoiceViewModel: InvoiceViewModel
    /**
     * Stays null when arguments are missing; the send button then reports an empty order and the
     * share button does nothing.
     */
    var orderId: Int? = null
    /**
     * Set through setInterface; called only after the phone-number success dialog is closed, never
     * on the share path.
     */
    internal var mCallback: DialogPaymentOptionBayarindFragmentListener? = null
    /**
     * Id from the barcode response; the share dialog in sendInvoice is shown only when this is
     * non-null.
     */
    private var invoidId: Int? = null
    /**
     * Payment link from the latest successful invoice call; it is overwritten on each success.
     */
    private var sharePayment : String?= null
    companion object {
        const val ARG_ORDER_ID = "ARG_ORDER_ID"

        @JvmStatic
        fun newInstance(_orderId: Int) =
                DialogPaymentOptionBayarindFragment().apply {
                    // Passing the id through arguments rather than a field lets the framework
                    // restore it when it recreates the fragment.
                    arguments = Bundle().apply {
                        putInt(ARG_ORDER_ID, _orderId)
                    }
                }
    }
    fun setInterface(callBack: DialogPaymentOptionBayarindFragmentListener){
        mCallback = callBack
    }

    interface DialogPaymentOptionBayarindFragmentListener{
        fun onSuccess()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_payment_option_bayarind, container, false)

        // The cast assumes the inflated root of this layout is a ViewGroup.
        context?.let { MyApplication.instance.getViewsByTag(it, view as ViewGroup) }

        return view
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The superclass dialog is discarded; the one built here with DialogFragmentStyle is used
        // instead.
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyle)
        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        return dialog
    }
    override fun onStart() {
        super.onStart()
        // The size is set in onStart because the dialog window exists by then; it wraps the layout
        // rather than filling the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
        // Tapping outside cancels the dialog.
        dialog!!.setCanceledOnTouchOutside(true)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the same InvoiceViewModel instance is shared with the host
        // activity.
        invoiceViewModel = ViewModelProvider(requireActivity()).get(InvoiceViewModel::class.java)

        arguments?.let {
            // getInt returns 0 if the key is absent from a non-null bundle, so orderId is then 0
            // rather than null.
            orderId = it.getInt(ARG_ORDER_ID)
        }

        orderId?.let {
            // Observing with viewLifecycleOwner stops updates once this dialog's view is
            // destroyed.
            invoiceViewModel.createBarcode(ReqGetQr(it)).observe(viewLifecycleOwner, { data ->
                run {
                    data?.let {
                        when (it.status) {
                            Resource.Status.LOADING -> {}
                            Resource.Status.SUCCESS -> {
                                // Recorded even when the barcode field is null, so sharing can
                                // still work without a QR image.
                                invoidId =  it.data?.id
                                it.data?.barcode?.let { url ->
                                    val gambarQR = UserFunction.instance.assetUrl + url
                                    val sharingQrBtn = requireView().findViewById<Button>(R.id.sharingQr)
                                    // The share button is revealed only after a barcode URL
                                    // arrives.
                                    sharingQrBtn?.visibility = View.VISIBLE
                                    // Both disk and memory caching are off, so the image is
                                    // fetched again each time even if the URL is unchanged.
                                    Glide.with(requireActivity())
                                        .load(gambarQR)
                                        .apply(
                                            RequestOptions()
                                                .centerCrop()
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .skipMemoryCache(true)
                                        )
                                        .into(requireView().findViewById<ImageView>(R.id.qrImage))
                                }
                            }
                            Resource.Status.ERROR -> {
                                DialogCustom.Builder(requireContext())
                                    .setStatus(false)
                                    .setTitle(getString(R.string.err_dialog_title_bayar))
                                    .setDescription(it.message).build()
                                    .show()
                            }
                        }
                    }
                }
            })
        }

        requireView().findViewById<Button>(R.id.kirimTagihanBtn)?.setOnClickListener {
            // Trimming makes a number of only spaces count as empty.
            var noHp = requireView().findViewById<EditText>(R.id.noHpEdt)?.text.toString().trim()
            orderId?.let { orderId ->
                if (noHp.isEmpty()){
                    DialogCustom.Builder(requireContext())
                        .setTitle(getString(R.string.err_dialog_title_bayar))
                        .setDescription(getString(R.string.err_not_telp_empty)).build()
                        .show()
                }else{
                    sendInvoice(orderId, noHp,false)
                }
            } ?: run{
                // Reached only when orderId is null.
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.err_dialog_title_bayar))
                    .setDescription(getString(R.string.empty_order)).build()
                    .show()
            }
        }


        // An empty phone string with the share flag makes sendInvoice open the share dialog
        // instead of the phone confirmation.
        requireView().findViewById<Button>(R.id.sharingQr)?.setOnClickListener {
            orderId?.let { orderId ->
                sendInvoice(orderId, "",true)
            }
        }
    }

    /**
     * Observes createInvoiceByNoHp for the view's lifecycle and drives the loading dialog, the
     * send button state and the result dialogs from each status.
     */
    private fun sendInvoice(orderId:Int,noHp:String,isShareSocialMedia:Boolean){
        invoiceViewModel.createInvoiceByNoHp(orderId, noHp, isShareSocialMedia).observe(viewLifecycleOwner) { resource ->
            resource?.let {
                when (it.status) {
                    Resource.Status.LOADING -> {
                        // Only the send button is disabled while loading; the share button stays
                        // enabled.
                        requireView().findViewById<Button>(R.id.kirimTagihanBtn).isEnabled = false
                        Utils.showLoadingDialog(requireContext())
                    }
                    Resource.Status.ERROR -> {
                        // The loading dialog is hidden and the button re-enabled in both ERROR and
                        // SUCCESS, so neither stays stuck after a finished request.
                        Utils.hideLoadingDialog()
                        requireView().findViewById<Button>(R.id.kirimTagihanBtn).isEnabled = true
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.err_dialog_title_bayar))
                            .setDescription(resource.message).build()
                            .show()
                    }
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        requireView().findViewById<Button>(R.id.kirimTagihanBtn).isEnabled = true
                        Utils.grabDataService(requireContext())
                        // Stored before branching, so it reflects this response even on the phone
                        // path.
                        this.sharePayment = resource.data?.socialPaymentUrl
                        // The branch depends on noHp, not on isShareSocialMedia: a phone number
                        // always gets the confirmation dialog.
                        if (noHp.isNotEmpty()){
                            DialogCustom.Builder(requireContext())
                                .setStatus(true)
                                .setTitle(getString(R.string.success_send_invoice))
                                .setDescription(getString(R.string.success_send_invoice_nohp, noHp))
                                .setListener(object : DialogCustom.DialogCustomListener {
                                    override fun setOnOkListener() {
                                        // OK and cancel act the same: close this payment dialog,
                                        // then notify the listener.
                                        dialog?.dismiss()
                                        mCallback?.onSuccess()
                                    }

                                    override fun setOnCancelListener() {
                                        dialog?.dismiss()
                                        mCallback?.onSuccess()
                                    }
                                }).build()
                                .show()
                        }else{
                            // The share dialog appears only when both the barcode id and a payment
                            // URL exist; otherwise a successful call shows nothing.
                            invoidId?.let { id ->
                                sharePayment?.let { urlPayment ->
                                    DialogShare.Builder(requireContext())
                                        .setStatus(true)
                                        .setTitle(getString(R.string.label_invoice_share))
                                        .setDescription(urlPayment)
                                        .setListener(object : DialogShare.DialogShareListener {
                                            override fun onCopyListener() {
                                                // Copies the URL to the clipboard under the label
                                                // "Link Copied", then confirms with a separate
                                                // dialog.
                                                urlPayment.copyText(this@DialogPaymentOptionBayarindFragment.context!!, "Link Copied")
                                                DialogCustom.Builder(requireContext())
                                                    .setStatus(true)
                                                    .setTitle(getString(R.string.label_share_invoice))
                                                    .setDescription(getString(R.string.label_copy_link)).build()
                                                    .show()
                                            }

                                            override fun onShareListener() {
                                                val intent = Intent()
                                                intent.apply {
                                                    action = Intent.ACTION_SEND
                                                    // The subject carries the barcode id, for example id
                                                    // 57 gives "INVOICE 57".
                                                    putExtra(Intent.EXTRA_SUBJECT, "INVOICE $id")
                                                    putExtra(Intent.EXTRA_TEXT, urlPayment)
                                                    type = "text/plain"
                                                }
                                                // Wrapping the intent in a chooser makes the user
                                                // pick the target app each time.
                                                startActivity(Intent.createChooser(intent, "SHARE INVOICE"))
                                            }
                                        }).build().show()
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}
