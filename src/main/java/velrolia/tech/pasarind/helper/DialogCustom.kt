/*
 * Builds and shows an alert dialog with a title, an HTML description, a status icon and one
 * confirm button, and reports either the button tap or a cancel to a listener. Callers use the
 * constructor directly or fill in the Builder, whose build() passes the collected values to the
 * private constructor. All the views are filled in once, in init, so title, text, status and
 * button label are fixed at construction. The click and cancel handlers read the listener field
 * only when they fire, so setListener can still swap it afterwards.
 */
package velrolia.tech.pasarind.helper

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R

class DialogCustom(
    context: Context,
    title: String? = "",
    description: String? = "",
    status: Boolean = false,
    private var listener: DialogCustomListener? = null,
    positiveButton: String? = ""
) {
    /**
     * The dialog is created as soon as the object is, so the context must be one that can show
     * dialogs.
     */
    private val dialog: Dialog = Dialog(context, R.style.AppTheme_dialog_style)

    private constructor(builder: Builder) : this(
        builder.getContext(),
        builder.getTitle(),
        builder.getDescription(),
        builder.getStatus(),
        builder.getListener(),
        builder.getPositiveButton()
    )

    init {
        dialog.window
        // Must run before setContentView, because Android rejects a window feature request once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_alert)
        // Both the back key and a touch outside the dialog cancel it, which runs the cancel
        // handler set below.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val fragmentContainer = dialog.findViewById<ViewGroup>(R.id.fragment_container)
        val txtTitle = dialog.findViewById<TextView>(R.id.txtTitle)
        val txtDescription = dialog.findViewById<TextView>(R.id.txtDescription)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        val circle = dialog.findViewById<LinearLayout>(R.id.circle)
        val status_icon = dialog.findViewById<ImageView>(R.id.status_icon)

        txtTitle.text = title
        // The description is parsed as HTML, so tags are rendered and a literal '<' in plain text
        // needs escaping.
        txtDescription.text = Html.fromHtml(description)

        // When status is false, the orange circle and close icon replace the layout's own images;
        // when it is true, they are left as in the layout. The button background is the same
        // either way.
        if(!status){
            circle.setBackgroundResource(R.drawable.circle_orange)
            status_icon.setImageResource(R.drawable.close_icon_dialog)
            btnOk.setBackgroundResource(R.drawable.bg_rounded_blue)
        }else{
            btnOk.setBackgroundResource(R.drawable.bg_rounded_blue)
        }

        btnOk.text = positiveButton
        // dismiss() is used instead of cancel(), so tapping OK calls only setOnOkListener and
        // never the cancel callback.
        btnOk.setOnClickListener {
            dialog.dismiss()
            listener?.setOnOkListener()
        }
        dialog.setOnCancelListener { dialogInterface ->
            dialogInterface.dismiss()
            listener?.setOnCancelListener()
        }

        val myApplication = MyApplication.getInstance()
        myApplication.getViewsByTag(context, fragmentContainer)
    }

    /**
     * Takes effect for later taps as well, since the handlers look up the field each time they
     * run.
     */
    fun setListener(mCallBack: DialogCustomListener) {
        listener = mCallBack
    }
    fun show(): DialogCustom? {
        dialog.show()
        return null
    }

    /**
     * Defaults are an empty title and description, status false, no listener, and the text_done
     * string as the button label.
     */
    class Builder(context: Context) {

        private var context: Context = context
        private var title:String = ""
        private var description:String = ""
        private var listener: DialogCustomListener? = null
        private var status:Boolean = false
        /**
         * The string is read when the Builder is created, so the context must already be able to
         * resolve resources.
         */
        private var positiveButton:String = context.getString(R.string.text_done)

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

        fun getListener(): DialogCustomListener? {
            return listener
        }

        fun getPositiveButton(): String {
            return positiveButton
        }

        fun setTitle(_title: String): Builder {
            title = _title
            return this
        }

        fun setDescription(_description: String): Builder {
            description = _description
            return this
        }

        fun setListener(_listener: DialogCustomListener): Builder {
            listener = _listener
            return this
        }

        fun setStatus(_status: Boolean): Builder {
            status = _status
            return this
        }

        fun setPositiveButton(_positiveButton: String): Builder {
            positiveButton = _positiveButton
            return this
        }

        fun build(): DialogCustom {
            // Only constructs the dialog; the caller still has to call show() to display it.
            return DialogCustom(this)
        }
    }

    /**
     * setOnOkListener runs after the dialog closes from the button, and setOnCancelListener runs
     * after a back-key or outside-touch cancel.
     */
    interface DialogCustomListener {
        fun setOnOkListener()
        fun setOnCancelListener()
    }
}
