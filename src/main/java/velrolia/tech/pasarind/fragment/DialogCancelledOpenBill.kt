/*
 * newInstance parcels the order into the fragment arguments, and onViewCreated reads it back and
 * binds the name and total. Submit runs cancelBill, which observes the LiveData from
 * OrderViewModel.cancelOrder. On SUCCESS it sets the two refresh flags and dismisses. On ERROR it
 * keeps the dialog open and shows the message.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.OrderViewModel

/**
 * Cancels an open bill: shows the order's name and total and, on confirm, cancels it with the
 * reason typed in (may be empty). On success the bill lists and an open order detail refresh
 * through the activity-scoped OrderViewModel, and the dialog closes.
 */
class DialogCancelledOpenBill : DialogFragment() {

    /**
     * This model must be scoped to the activity. A model scoped to this fragment would be a
     * separate instance, and the refresh flags would never reach the bill screens.
     */
    private lateinit var orderViewModel: OrderViewModel
    /**
     * This is null when the arguments lack the order. The name then shows "-", the total shows
     * empty text, and submit does nothing.
     */
    private var order: Order? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_cancelled_open_bill, container, false)

    /**
     * Uses the app dialog style and sets a transparent window background, so only the inflated
     * layout's own background is drawn.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyle)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        order = arguments?.getParcelable(ARG_ORDER)

        view.findViewById<TextView>(R.id.orderNameTxt).text = order?.orderName ?: "-"
        // Shows grandTotal (JSON key totalAmount), not total; a null grandTotal leaves the text
        // empty.
        view.findViewById<TextView>(R.id.totalTxt).text = order?.grandTotal?.let { Utils.rupiahFormat(it) } ?: ""

        view.findViewById<Button>(R.id.btnCancel).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.btnSubmit).setOnClickListener { cancelBill() }
    }

    private fun cancelBill() {
        // Returns without a request or any message when there is no order or it has no id.
        val orderId = order?.id ?: return
        val loadingLyt = requireView().findViewById<LinearLayout>(R.id.loadingLyt)
        // Input is trimmed, and an empty reason is still sent.
        val reason = requireView().findViewById<EditText>(R.id.reasonEdt).text.toString().trim()

        // The observer is tied to viewLifecycleOwner, so it stops receiving once the dialog's view
        // is destroyed.
        orderViewModel.cancelOrder(orderId, UserFunction.getInstance().loginAccountId, reason)
            .observe(viewLifecycleOwner) { res ->
                when (res?.status) {
                    Resource.Status.LOADING -> loadingLyt.visibility = View.VISIBLE
                    Resource.Status.SUCCESS -> {
                        loadingLyt.visibility = View.GONE
                        orderViewModel.shouldRefreshListBills.value = true
                        orderViewModel.shouldRefreshDetailBills.value = true
                        dismiss()
                    }
                    // The dialog stays open on error so the cancel can be tried again; a null
                    // message gives an empty description.
                    Resource.Status.ERROR -> {
                        loadingLyt.visibility = View.GONE
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_cancel_bill))
                            .setDescription(res.message ?: "")
                            .build().show()
                    }
                    else -> {}
                }
            }
    }

    companion object {
        private const val ARG_ORDER = "ARG_ORDER"

        /**
         * Passing the order through arguments rather than a field lets it survive the fragment
         * being recreated.
         */
        @JvmStatic
        fun newInstance(order: Order): DialogCancelledOpenBill = DialogCancelledOpenBill().apply {
            arguments = Bundle().apply { putParcelable(ARG_ORDER, order) }
        }
    }
}
