/*
 * Shows a list of DeleteReason items in a RecyclerView, choosing one of two row layouts from each
 * item's viewType: the value 1 gets a plain text row and any other value gets a row with an
 * editable text field. onBindViewHolder sends each position to the matching holder, which reads
 * the item's isSelected flag to choose background and text colour. Taps on either row kind report
 * the bound position and item through onItemClick, and typing in the editable row reports its text
 * through onTextChangeListener. The adapter never changes an item itself, so the caller must
 * update isSelected and rebind before the colours change.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_cancel_order_lyt.view.*
import kotlinx.android.synthetic.main.list_item_cancel_order_lyt_others.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.DeleteReason

/**
 * Both callbacks are optional; when they are null, taps and typing do nothing beyond the focus
 * handling. The context is used for colour lookups and for the input method service.
 */
class DeleteReasonAdapter(private val context: Context, private val itemList: List<DeleteReason>,
                          private val onItemClick: ((Int, DeleteReason) -> Unit)? = null,
                          private val onTextChangeListener: ((String) -> Unit)? = null):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Compared with DeleteReason.viewType in onCreateViewHolder; only this exact value gives
         * the plain row, so a viewType of 0 or 2 both get the input row.
         */
        const val VIEW_TYPE_DEFAULT = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_DEFAULT -> DefaultViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_cancel_order_lyt, parent, false))
            else -> InputTypeViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_cancel_order_lyt_others, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * A holder of any other class would be left unbound, but onCreateViewHolder only creates these
     * two.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is DefaultViewHolder -> {
                holder.bindItem(position, itemList[position], onItemClick)
            }
            is InputTypeViewHolder -> {
                holder.bindItem(position, itemList[position], onItemClick, onTextChangeListener)
            }
        }
    }

    /**
     * The value comes straight from the data, so the owner of the list decides which rows are
     * editable.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].viewType
    }

    inner class DefaultViewHolder(override val containerView: View):
            RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem(itemPosition: Int, item: DeleteReason, onItemClick: ((Int, DeleteReason) -> Unit)? = null){
            containerView.reasonTxt.text = item.reason

            // The click reports the position and item from this bind, and binding the row again
            // replaces both.
            containerView.reasonTxt.setOnClickListener {
                onItemClick?.invoke(itemPosition, item)
            }

            // The first row uses a header-style off background and the others use the default one,
            // while a selected row looks the same at any position: position 0 selected gets
            // bg_rectangle_blue with white text.
            if(itemPosition == 0) {
                when(item.isSelected) {
                    true -> {
                        containerView.reasonTxt.setBackgroundResource(R.drawable.bg_rectangle_blue)
                        containerView.reasonTxt.setTextColor(ContextCompat.getColor(context, R.color.white))
                    }
                    false -> {
                        containerView.reasonTxt.setBackgroundResource(R.drawable.delete_reason_header_off)
                        containerView.reasonTxt.setTextColor(ContextCompat.getColor(context, R.color.black))
                    }
                }
            }
            else {
                when(item.isSelected) {
                    true -> {
                        containerView.reasonTxt.setBackgroundResource(R.drawable.bg_rectangle_blue)
                        containerView.reasonTxt.setTextColor(ContextCompat.getColor(context, R.color.white))
                    }
                    false -> {
                        containerView.reasonTxt.setBackgroundResource(R.drawable.delete_reason_default_off)
                        containerView.reasonTxt.setTextColor(ContextCompat.getColor(context, R.color.black))
                    }
                }
            }
        }
    }

    inner class InputTypeViewHolder(override val containerView: View):
            RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Holds the watcher added on the previous bind so it can be removed; without that, a
         * recycled holder would pile up watchers and report each edit once per past bind.
         */
        private var textWatcher: TextWatcher? = null

        fun bindItem(itemPosition: Int, item: DeleteReason, onItemClick: ((Int, DeleteReason) -> Unit)? = null,
                     onTextChangeListener: ((String) -> Unit)? = null){

            // A tap first reports the item, then enables touch focus and posts the focus request
            // and keyboard call so they run after the current touch event has been handled.
            containerView.reasonEdt.setOnClickListener {
                onItemClick?.invoke(itemPosition, item)

                it.apply {
                    isFocusableInTouchMode = true
                    post {
                        requestFocus()
                        val imm = this@DeleteReasonAdapter.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                    }
                }
            }

            // Losing focus reverses the tap: touch focus is switched off again and the keyboard is
            // hidden, so the next tap goes through the click listener again.
            containerView.reasonEdt.setOnFocusChangeListener { _, hasFocus ->
                if(!hasFocus) {
                    containerView.reasonEdt.apply {
                        isFocusableInTouchMode = false
                        val imm = this@DeleteReasonAdapter.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(windowToken, 0)
                    }
                }
            }

            textWatcher?.let { containerView.reasonEdt.removeTextChangedListener(it) }
            val watcher = object: TextWatcher{
                override fun afterTextChanged(editable: Editable?) {
                    // Sends the full text after each edit, not only the changed part.
                    onTextChangeListener?.invoke(editable.toString())
                }
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            }
            textWatcher = watcher
            containerView.reasonEdt.addTextChangedListener(watcher)

            // Here the colour goes on the whole parentLyt rather than on the text field, and
            // position makes no difference.
            when(item.isSelected) {
                true -> {
                    containerView.parentLyt.setBackgroundResource(R.drawable.delete_reason_footer_on)
                    containerView.reasonEdt.setTextColor(ContextCompat.getColor(context, R.color.white))
                }
                false -> {
                    containerView.parentLyt.setBackgroundResource(R.drawable.delete_reason_footer_off)
                    containerView.reasonEdt.setTextColor(ContextCompat.getColor(context, R.color.black))
                }
            }
        }
    }
}
