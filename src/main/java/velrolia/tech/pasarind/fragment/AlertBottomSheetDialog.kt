package velrolia.tech.pasarind.fragment

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import velrolia.tech.pasarind.R

/**
 * A notice shown from the bottom of the screen: a title, a description and one button that closes it
 * (TransactionFragment: paying an F&B order without a table).
 */
class AlertBottomSheetDialog private constructor(private val builder: Builder) {

    fun show() {
        val dialog = BottomSheetDialog(builder.context)
        dialog.setContentView(R.layout.dialog_alert)
        dialog.findViewById<TextView>(R.id.txtTitle)?.text = builder.title
        dialog.findViewById<TextView>(R.id.txtDescription)?.text = builder.description
        dialog.findViewById<Button>(R.id.btnOk)?.let { ok ->
            builder.okText?.let { ok.text = it }
            ok.setOnClickListener { dialog.dismiss() }
        }
        dialog.show()
    }

    class Builder(val context: Context) {
        var title: String? = null
        var description: String? = null
        var okText: String? = null

        fun setTitle(title: String?): Builder = apply { this.title = title }
        fun setDescription(description: String?): Builder = apply { this.description = description }
        fun setOkText(okText: String?): Builder = apply { this.okText = okText }
        fun show() = AlertBottomSheetDialog(this).show()
    }
}
