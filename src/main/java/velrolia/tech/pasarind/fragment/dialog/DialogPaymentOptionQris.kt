/*
 * Centered dialog that shows a QRIS code for one order. newInstance puts the order id in the
 * arguments. onViewCreated reads it, asks the activity-scoped InvoiceViewModel to create a QR for
 * it, and observes the result with the view lifecycle. On success it loads the image from the
 * asset base URL plus the returned path, shows the store name, and wires the share button to the
 * listener given through setInterface. Any other status leaves the view as it was inflated.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqGetQr
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel

class DialogPaymentOptionQris : DialogFragment() {

    /**
     * Set from the arguments in onViewCreated. getInt yields 0 when the key is absent, so this
     * stays null only when there are no arguments, and then no QR request is made.
     */
    var orderId: Int? = null
    private lateinit var invoiceViewModel: InvoiceViewModel
    /**
     * If setInterface has not been called, taps on the share button do nothing.
     */
    private var callback: DialogPaymentOptionQrisListener? = null
    fun setInterface(dialogPaymentOptionQrisListener: DialogPaymentOptionQrisListener) {
        callback = dialogPaymentOptionQrisListener
    }
    /**
     * Id from a successful response's data. It stays null if the response has no data.
     */
    private var invoidId: Int? = null

    interface DialogPaymentOptionQrisListener {

        fun onShare(qrUrl: String, orderId: Int)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_payment_option_qris, container, false)
        this.context?.let {
            // The cast requires the inflated layout root to be a ViewGroup.
            MyApplication.getInstance()?.getViewsByTag(it, view as ViewGroup)
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // The window background is made transparent, so only the layout's own background is
        // visible.
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Sized to wrap its content and centered. Tapping outside the dialog closes it.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog!!.window!!.setGravity(Gravity.CENTER)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    companion object {
        const val ARG_ORDER_ID = "ARG_ORDER_ID"

        @JvmStatic
        fun newInstance(_orderId: Int): DialogPaymentOptionQris {
            return DialogPaymentOptionQris().apply {
                arguments = Bundle().apply {
                    putInt(ARG_ORDER_ID, _orderId)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The view model comes from the activity, so it is shared with other fragments of that
        // activity rather than tied to this dialog.
        invoiceViewModel =
            ViewModelProvider(requireActivity()).get(InvoiceViewModel::class.java)

        arguments?.let {
            orderId = it.getInt(ARG_ORDER_ID)
        }


        // Keeps the fragment under one name for the lambdas below, where dialog.dialog is the
        // Dialog that is shown.
        val dialog = this

        view.findViewById<TextView>(R.id.closeBtn).setOnClickListener {
            dialog.dialog?.dismiss()
        }

        orderId?.let {

            // The pixel sizes come from dimension resources and are passed to Glide's override,
            // which sets the size the image is loaded at.
            val qrWidth =
                requireActivity().resources.getDimensionPixelOffset(
                    R.dimen.qr_store_width
                )
            val qrHeight =
                requireActivity().resources.getDimensionPixelOffset(
                    R.dimen.qr_store_height
                )
            // Only SUCCESS changes the view. Loading and error emissions fall into the empty else
            // branch.
            invoiceViewModel.create(ReqGetQr(it)).observe(dialog.viewLifecycleOwner) { response->
                response?.let {

                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            invoidId = it.data?.id
                            it.data?.let {
                                it.url?.let {

                                    // The returned path is appended directly to the asset base
                                    // with no separator added, so any needed slash must come from
                                    // one of the two parts.
                                    val shareUrl =
                                        UserFunction.getInstance().assetUrl + it

                                    // Disk and memory caching are both turned off, so each display
                                    // fetches the image again.
                                    Glide.with(requireActivity())
                                        .load(shareUrl)
                                        .override(qrWidth, qrHeight)
                                        .apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                                        .into(requireView().findViewById<ImageView>(R.id.qrImg))

                                    val buttonShare = requireView().findViewById<TextView>(R.id.shareBtn)
                                    buttonShare.setOnClickListener {

                                        // Passes the full share URL and the order id, using 0 if
                                        // the id is null.
                                        callback?.let { callbackDialog ->
                                            callbackDialog.onShare(shareUrl, this.orderId?: 0)

                                        }
                                    }

                                }
                            }

                            // These run on success even when the data or its url is null, so the
                            // store name and the close button are still set up.
                            val storeNameTextView = requireView().findViewById<TextView>(R.id.storeNameTxt)
                            storeNameTextView.text = UserFunction.getInstance().loginStoreName.orEmpty()

                            val buttonOK = requireView().findViewById<TextView>(R.id.closeBtn)
                            // Replaces the earlier close listener with one that does the same
                            // dismissal.
                            buttonOK.setOnClickListener {
                                dialog.dialog?.dismiss()
                            }
                        }
                        else -> {}
                    }

                }
            }

        }
    }


}
