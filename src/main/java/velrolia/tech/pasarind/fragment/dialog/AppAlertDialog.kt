package velrolia.tech.pasarind.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import velrolia.tech.pasarind.R

/**
 * A message with a title and one button; the button (and, when cancelable, Back) closes it and calls the callback.
 */
class AppAlertDialog : DialogFragment() {

    private var title: String? = null
    private var message: String? = null
    private var onClose: (() -> Unit)? = null

    companion object {
        fun show(fm: FragmentManager, title: String?, message: String?, cancelable: Boolean, onClose: (() -> Unit)? = null) {
            AppAlertDialog().apply {
                this.title = title
                this.message = message
                this.onClose = onClose
                this.isCancelable = cancelable
            }.show(fm, "AppAlertDialog")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_app_alert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.alertTitleTxt).apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.alertMessageTxt).text = message
        view.findViewById<TextView>(R.id.alertOkBtn).setOnClickListener {
            dismiss()
            onClose?.invoke()
        }
    }
}
