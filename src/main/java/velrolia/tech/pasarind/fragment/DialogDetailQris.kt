/*
 * Shows one JalinPayment in a dialog. newInstance puts the payment into the fragment's arguments,
 * and onCreateDialog supplies a dialog with a see-through window. onCreateView inflates the detail
 * layout into that dialog, and onViewCreated reads the payment back from the arguments to fill the
 * text fields. Build it only through newInstance, since the arguments are the one place the
 * payment is read from.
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
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.JalinPayment
import velrolia.tech.pasarind.util.Utils

/**
 * The detail of one QRIS payment from the QRIS history: payer, issuer, amount, time and reference
 * number (RRN). Closes on its button.
 */
class DialogDetailQris : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_detail_qris, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The window's default background is replaced with a transparent one, so only the inflated
        // layout is drawn.
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyle)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when the dialog was made without newInstance; every text field then falls back to
        // "-" and the amount to 0.
        val jalin: JalinPayment? = arguments?.getParcelable(ARG_JALIN)

        view.findViewById<TextView>(R.id.customerNameTxt).text = jalin?.customerName ?: "-"
        view.findViewById<TextView>(R.id.issuerNameTxt).text = jalin?.issuer ?: "-"
        view.findViewById<TextView>(R.id.transactionAmountTxt).text = Utils.rupiahFormat(jalin?.transactionAmount ?: 0L)
        view.findViewById<TextView>(R.id.dateTxt).text = jalin?.date ?: "-"
        view.findViewById<TextView>(R.id.rrnTxt).text = jalin?.rrn ?: "-"
        view.findViewById<Button>(R.id.btnClose).setOnClickListener { dismiss() }
    }

    companion object {
        private const val ARG_JALIN = "ARG_JALIN"

        @JvmStatic
        fun newInstance(jalin: JalinPayment): DialogDetailQris = DialogDetailQris().apply {
            // The FragmentManager keeps the arguments and restores them when it recreates the
            // dialog, so the payment is still there after a rotation.
            arguments = Bundle().apply { putParcelable(ARG_JALIN, jalin) }
        }
    }
}
