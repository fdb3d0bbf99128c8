/*
 * Shows a one-button alert. show() puts the title, the body and the error flag into arguments,
 * keeps the OK action on the instance, and adds the dialog to the given FragmentManager under TAG.
 * onCreateView inflates the alert layout, and onViewCreated reads the arguments back to fill and
 * style it.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import velrolia.tech.pasarind.R

/**
 * An alert shown through a FragmentManager: title, body (read as HTML, like DialogCustom) and one OK button, on
 * DialogCustom's layout. isError gives the failure style. OK closes the alert, then runs okAction.
 */
class AppAlertDialog : DialogFragment() {

    /**
     * A lambda cannot go into a Bundle, so the action lives only on the instance; a dialog that
     * the FragmentManager recreates has it null, and OK then only closes.
     */
    private var okAction: (() -> Unit)? = null

    companion object {
        const val TAG = "AppAlertDialog"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_BODY = "ARG_BODY"
        private const val ARG_IS_ERROR = "ARG_IS_ERROR"

        fun show(
            fm: FragmentManager,
            title: String,
            body: String?,
            isError: Boolean = false,
            okAction: (() -> Unit)? = null
        ) {
            val dialog = AppAlertDialog()
            dialog.okAction = okAction
            dialog.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_BODY, body)
                putBoolean(ARG_IS_ERROR, isError)
            }
            dialog.show(fm, TAG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_alert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.txtTitle).text = arguments?.getString(ARG_TITLE)
        // A null body becomes empty text; the body is read as HTML, so markup such as <b> is
        // rendered and a bare < or & may not show as typed.
        view.findViewById<TextView>(R.id.txtDescription).text = Html.fromHtml(arguments?.getString(ARG_BODY) ?: "")
        // Missing arguments count as no error, so the default style stays.
        if (arguments?.getBoolean(ARG_IS_ERROR) == true) {
            view.findViewById<LinearLayout>(R.id.circle).setBackgroundResource(R.drawable.circle_orange)
            view.findViewById<ImageView>(R.id.status_icon).setImageResource(R.drawable.close_icon_dialog)
        }
        val btnOk = view.findViewById<Button>(R.id.btnOk)
        // The button's background and label are set here on every alert, error or not.
        btnOk.setBackgroundResource(R.drawable.bg_rounded_blue)
        btnOk.text = getString(R.string.text_done)
        btnOk.setOnClickListener {
            dismiss()
            okAction?.invoke()
        }
    }
}
