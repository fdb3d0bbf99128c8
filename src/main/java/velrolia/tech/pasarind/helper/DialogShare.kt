/*
 * Shows a dialog with a title, an HTML description and two actions, copy and share, and forwards
 * each tap to a DialogShareListener. A Builder collects the values and passes them to the private
 * constructor, and init inflates dialog_share and wires the views once. Copy closes the dialog
 * before calling back. Share leaves it open, so the share callback can run again on each tap.
 * Cancelling with the back key or an outside touch closes the dialog without calling the listener,
 * because no cancel handler is set.
 */
package velrolia.tech.pasarind.helper

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R

class DialogShare(
    context: Context,
    title: String? = "",
    description: String? = "",
    status: Boolean = false,
    private var listener: DialogShareListener? = null
) {
    private val dialog: Dialog = Dialog(context, R.style.AppTheme_dialog_style)

    private constructor(builder: Builder) : this(
        builder.getContext(),
        builder.getTitle(),
        builder.getDescription(),
        builder.getStatus(),
        builder.getListener()
    )

    init {
        dialog.window
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Follows requestWindowFeature on purpose, because the feature request has to come before
        // any content is added.
        dialog.setContentView(R.layout.dialog_share)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val fragmentContainer = dialog.findViewById<ViewGroup>(R.id.fragment_container)
        val txtTitle = dialog.findViewById<TextView>(R.id.txtTitle)
        val txtDescription = dialog.findViewById<TextView>(R.id.txtDescription)
        val txtBtnCopy = dialog.findViewById<TextView>(R.id.btnCopy)
        val txtBtnShare = dialog.findViewById<TextView>(R.id.btnShare)

        txtTitle.text = title
        // Parsed as HTML, so markup in the description is rendered rather than shown as text.
        txtDescription.text = Html.fromHtml(description)

        // The dialog is dismissed before the callback runs, so the listener sees it already
        // closed.
        txtBtnCopy.setOnClickListener {
            dialog.dismiss()
            listener?.onCopyListener()
        }

        // No dismiss here, so the dialog stays on screen after a share tap.
        txtBtnShare.setOnClickListener { listener?.onShareListener() }

        val myApplication = MyApplication.getInstance()
        myApplication.getViewsByTag(context, fragmentContainer)
    }

    /**
     * The tap handlers read the field when they fire, so a listener set here applies to later
     * taps.
     */
    fun setListener(mCallBack: DialogShare.DialogShareListener) {
        listener = mCallBack
    }
    fun show(): DialogShare? {
        dialog.show()
        return null
    }

    /**
     * Defaults are an empty title and description, status false and no listener; nothing is read
     * from resources.
     */
    class Builder(context: Context) {

        private var context: Context = context
        private var title:String = ""
        private var description:String = ""
        private var listener: DialogShareListener? = null
        private var status:Boolean = false

        fun getContext(): Context {
            return context
        }

        fun setContext(context: Context) {
            this.context = context
        }

        fun getTitle(): String {
            return title
        }

        fun getDescription(): String {
            return description
        }

        fun getStatus(): Boolean {
            return status
        }

        fun getListener(): DialogShareListener? {
            return listener
        }

        fun setTitle(_title: String): Builder {
            title = _title
            return this
        }

        fun setDescription(_description: String): Builder {
            description = _description
            return this
        }

        fun setListener(_listener: DialogShareListener): Builder {
            listener = _listener
            return this
        }

        fun setStatus(_status: Boolean): Builder {
            status = _status
            return this
        }

        /**
         * Only constructs the dialog; show() must be called to display it.
         */
        fun build(): DialogShare {
            return DialogShare(this)
        }
    }

    interface DialogShareListener {
        fun onCopyListener()
        fun onShareListener()
    }
}
