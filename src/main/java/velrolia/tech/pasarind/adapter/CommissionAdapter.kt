/*
 * Shows one editable commission row per role and writes the user's edits straight back into the
 * ResCommission objects held in itemList. A switch sets type "1" with the discount label or type
 * "2" with the rupiah label, and each toggle resets the value to "0". A TextWatcher copies typed
 * text into the item's value. Tapping the field opens the InputCommissionValue dialog, whose
 * result is put into the field and so passes through the same watcher. The context must be an
 * AppCompatActivity, since the dialog needs its fragment manager.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_commission.view.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.response.ResCommission
import velrolia.tech.pasarind.fragment.dialog.InputCommissionValue
import velrolia.tech.pasarind.toEditable

class CommissionAdapter(private val context: Context, internal val itemList: List<ResCommission>,
                        private val onItemClick: ((Int, ResCommission) -> Unit)? = null
) : RecyclerView.Adapter<CommissionAdapter.DefaultViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_commission, parent, false))
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * The watcher is kept per holder so the one from the previous binding can be removed.
         * Otherwise a recycled view would keep writing edits into items it no longer shows.
         */
        private var commissionWatcher: TextWatcher? = null

        fun bindItem(
            itemPosition: Int,
            item: ResCommission,
            onItemClick: ((Int, ResCommission) -> Unit)? = null) {

            containerView.tvRole?.text = item.nameRole

            // The old listener is cleared first so that setting isChecked during binding does not
            // fire the toggle handler and reset the value to "0". A type other than "1" or "2"
            // leaves the switch in its state from the previous binding.
            containerView.valueSwitcher?.setOnCheckedChangeListener(null)
            if (item.type == "1") {
                containerView.valueSwitcher?.isChecked = true
                containerView.valueSwitcher?.text = context.getString(R.string.label_value_discount)
            } else if (item.type == "2"){
                containerView.valueSwitcher?.isChecked = false
                containerView.valueSwitcher?.text = context.getString(R.string.label_value_rupiah)
            }
            // The toggle handler writes to itemList[layoutPosition] rather than the captured item.
            // Its "0" text then passes through the watcher added below, which stores "0" as the
            // value.
            containerView.valueSwitcher?.setOnCheckedChangeListener{ _, active ->
                if (active) {
                    containerView.valueSwitcher?.text = context.getString(R.string.label_value_discount)
                    itemList[layoutPosition].type = "1"
                    containerView.etCommissionRole?.text = "0"
                } else {
                    containerView.valueSwitcher?.text = context.getString(R.string.label_value_rupiah)
                    itemList[layoutPosition].type = "2"
                    containerView.etCommissionRole?.text = "0"
                }
            }
            // The old watcher must come off before the text is set, or loading item.value would be
            // written into the previously bound item.
            commissionWatcher?.let { containerView.etCommissionRole?.removeTextChangedListener(it) }
            containerView.etCommissionRole?.text = item.value
            commissionWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null) {
                        // Only the null case writes to the captured item, while the other branches
                        // write to the item at the current layoutPosition.
                        item.value = null
                    } else {
                        if (s.isNotEmpty()) {
                            if (s.toString().isNotEmpty()) {
                                itemList[layoutPosition].value = s.toString()
                            }
                        } else {
                            // Cleared input falls back to zero
                            containerView.etCommissionRole?.setTextKeepState("0")
                            // setTextKeepState triggers afterTextChanged again with "0". That call
                            // takes the non-empty branch and stores "0" once more, so the loop
                            // ends there.
                            itemList[layoutPosition].value = "0"
                        }
                    }
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
            containerView.etCommissionRole?.addTextChangedListener(commissionWatcher)
            // The current switch label is passed to the dialog. Its result goes through the
            // watcher into the item, and the cast throws ClassCastException if context is not an
            // AppCompatActivity.
            containerView.etCommissionRole?.setOnClickListener {
                InputCommissionValue.show(
                    (context as AppCompatActivity).supportFragmentManager,
                    containerView.valueSwitcher?.text.toString(),
                    {
                        containerView.etCommissionRole.text = it.toEditable()
                    }
                )
            }
        }
    }
}
