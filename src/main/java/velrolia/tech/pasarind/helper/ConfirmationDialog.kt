/*
 * Wraps a Dialog built once in the constructor. Builder gathers the texts, the listener and the
 * outside-touch setting, and build() creates the ConfirmationDialog, whose init inflates the
 * layout and wires the buttons; show() only displays it. OK dismisses the dialog and so bypasses
 * the cancel listener, while every cancel path goes through Dialog.cancel. Each close therefore
 * reports at most one of the two callbacks.
 */
package velrolia.tech.pasarind.helper

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.Window
import android.widget.Button
import android.widget.TextView
import velrolia.tech.pasarind.R

/**
 * A yes/no question: title, description (read as HTML, like DialogCustom), an OK and a cancel button.
 * OK reports setOnOkListener; the cancel button, back and (unless setCancelOutside(false)) a touch
 * outside report setOnCancelListener.
 */
class ConfirmationDialog private constructor(
    context: Context,
    title: String?,
    description: String?,
    okText: String?,
    cancelText: String?,
    listener: ConfirmationDialogListener?,
    cancelOutside: Boolean
) {
    private val dialog: Dialog = Dialog(context, R.style.AppTheme_dialog_style)

    init {
        // Must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The views below exist only after the layout is set, so the findViewById calls must
        // follow this line.
        dialog.setContentView(R.layout.dialog_confirmation)
        // Back presses cancel the dialog and so reach setOnCancelListener.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(cancelOutside)

        dialog.findViewById<TextView>(R.id.txtTitle).text = title
        dialog.findViewById<TextView>(R.id.txtDescription).text = Html.fromHtml(description ?: "")
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        btnOk.text = okText
        btnCancel.text = cancelText

        // The listener is optional; with none set, both buttons just close the dialog.
        btnOk.setOnClickListener {
            dialog.dismiss()
            listener?.setOnOkListener()
        }
        // cancel() runs the cancel listener below, so the button, back and an outside touch report alike.
        btnCancel.setOnClickListener {
            dialog.cancel()
        }
        dialog.setOnCancelListener {
            listener?.setOnCancelListener()
        }
    }

    /**
     * Each call shows the same Dialog instance; a fresh one needs another build().
     */
    fun show() {
        dialog.show()
    }

    class Builder(private val context: Context) {
        /**
         * Title and description start empty, and the button texts start as the app's default yes
         * and no strings, so build() works with no setter called.
         */
        private var title: String? = ""
        private var description: String? = ""
        private var okText: String? = context.getString(R.string.btn_dialog_default_yes)
        private var cancelText: String? = context.getString(R.string.btn_dialog_default_no)
        private var listener: ConfirmationDialogListener? = null
        /**
         * True by default: a touch outside the dialog cancels it, like the cancel button.
         */
        private var cancelOutside: Boolean = true

        fun setTitle(_title: String?): Builder {
            title = _title
            return this
        }

        fun setDescription(_description: String?): Builder {
            description = _description
            return this
        }

        fun setOkText(_okText: String?): Builder {
            okText = _okText
            return this
        }

        fun setCancelText(_cancelText: String?): Builder {
            cancelText = _cancelText
            return this
        }

        fun setListener(_listener: ConfirmationDialogListener): Builder {
            listener = _listener
            return this
        }

        fun setCancelOutside(_cancelOutside: Boolean): Builder {
            cancelOutside = _cancelOutside
            return this
        }

        fun build(): ConfirmationDialog {
            return ConfirmationDialog(context, title, description, okText, cancelText, listener, cancelOutside)
        }
    }

    interface ConfirmationDialogListener {
        fun setOnOkListener()
        fun setOnCancelListener()
    }
}
