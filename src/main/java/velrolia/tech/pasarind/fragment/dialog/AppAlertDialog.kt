package velrolia.tech.pasarind.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import velrolia.tech.pasarind.R

/**
 * A message with a title and an OK button (the dialog_alert layout). OK closes it and runs okAction;
 * cancelable lets Back or a touch outside close it too.
 */
class AppAlertDialog : DialogFragment() {

    private var okAction: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_alert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.txtTitle).text = arguments?.getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.txtDescription).text = arguments?.getString(ARG_BODY)
        view.findViewById<Button>(R.id.btnOk).setOnClickListener {
            dismiss()
            okAction?.invoke()
        }
    }

    companion object {
        const val TAG = "AppAlertDialog"
        private const val ARG_TITLE = "title"
        private const val ARG_BODY = "body"

        fun show(fm: FragmentManager, title: String?, body: String?, cancelable: Boolean = true, okAction: (() -> Unit)? = null) {
            val dialog = AppAlertDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_BODY, body)
            }
            dialog.isCancelable = cancelable
            dialog.okAction = okAction
            dialog.show(fm, TAG)
        }
    }
}
