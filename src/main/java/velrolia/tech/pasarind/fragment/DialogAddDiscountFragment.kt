/*
 * Shows a dialog listing the discounts that DiscountViewModel.listPerOutlet() returns, and
 * pre-checks those whose ids match the discounts passed to newInstance. newInstance puts that
 * preselection in the arguments. onActivityCreated reads it, attaches an adapter backed by the
 * shared itemList and starts loadData, which fills the list once the observed resource succeeds.
 * Tapping a row flips that discount's isCheck flag and rebinds the row. Save gathers every checked
 * item and passes it to the listener from setInterface, then dismisses; if setInterface was never
 * called, the selection is not delivered.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.DiscountViewModel

class DialogAddDiscountFragment : DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(
            selectedOutlet: ArrayList<Discount>
        ): DialogAddDiscountFragment {
            val fragment = DialogAddDiscountFragment()

            val args = Bundle()
            // The same key is read back in onActivityCreated, so both sites must use
            // ARG_SELECTED_ITEM.
            args.putParcelableArrayList(ARG_SELECTED_ITEM, selectedOutlet)

            fragment.arguments = args

            return fragment
        }

        private const val ARG_SELECTED_ITEM = "ARG_SELECTED_ITEM"
    }

    private lateinit var discountViewModel: DiscountViewModel

    private var mCallBack: DialogAddDiscountFragmentListener? = null
    /**
     * The adapter holds this exact list instance, so it is only changed in place (clear, addAll)
     * and each change is followed by a notify call; assigning a new list would leave the adapter
     * showing the old one.
     */
    private val itemList = ArrayList<Discount>()
    /**
     * The listener receives this same instance, which the next Save clears and refills.
     */
    private val itemListSelected: ArrayList<Discount> = arrayListOf()
    /**
     * Only the ids of these discounts are used, to decide which loaded items start checked.
     */
    private var argItemSelected: ArrayList<Discount> = arrayListOf()

    interface DialogAddDiscountFragmentListener {
        fun onSave(itemSelected: ArrayList<Discount>)
    }

    fun setInterface(_mCallBack: DialogAddDiscountFragmentListener) {
        this.mCallBack = _mCallBack
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_dialog_select_discount, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is discarded; the returned one uses the fade style, and its transparent
        // window background lets the layout's own background show.
        super.onCreateDialog(savedInstanceState)
        return Dialog(requireContext(), R.style.DialogFragmentStyleFade).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onStart() {
        super.onStart()
        // Size and gravity are applied here because the dialog's window exists by onStart; both
        // dimensions wrap the content, centred on screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let {
            if (it.containsKey(ARG_SELECTED_ITEM)) {
                // If the key is present but holds null, the !! throws.
                argItemSelected = it.getParcelableArrayList(ARG_SELECTED_ITEM)!!
            }
        }

        discountViewModel = ViewModelProvider(this).get(DiscountViewModel::class.java)

        // Both the adapter setup and loadData run only when the RecyclerView is found.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let { p ->
            p.adapter = SelectDiscountAdapter(requireContext(), itemList) { i, item ->
                item.isCheck = !item.isCheck
                // Only the tapped row is rebound, so its check icon and background switch without
                // redrawing the others.
                p.adapter?.notifyItemChanged(i)
            }
            p.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            p.itemAnimator = DefaultItemAnimator()

            loadData()
        }

        requireView().findViewById<TextView>(R.id.savedBtn)?.setOnClickListener {
            // Clearing first keeps items from an earlier Save out of the result; the order follows
            // itemList.
            itemListSelected.clear()
            itemList.forEach {
                if (it.isCheck)
                    itemListSelected.add(it)
            }
            mCallBack?.onSave(itemListSelected)
            dialog?.dismiss()
        }

        requireView().findViewById<TextView>(R.id.cancelBtn)?.setOnClickListener {
            dialog?.dismiss()
        }
    }

    private fun loadData() {
        itemList.clear()
        // Notifying right after the clear keeps the adapter count in step with the now-empty list
        // before any data arrives.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.notifyDataSetChanged()

        // The observer is tied to this fragment's lifecycle; LOADING and ERROR change nothing, so
        // the list stays empty until a SUCCESS arrives.
        discountViewModel.listPerOutlet().observe(this, Observer { resource ->
            resource?.let {
                when (it.status) {
                    Resource.Status.LOADING -> {

                    }
                    Resource.Status.ERROR -> {

                    }
                    Resource.Status.SUCCESS -> {
                        // A SUCCESS without data ends handling of this emission.
                        val res = it.data ?: return@Observer

                        // For each preselected discount, the first loaded item with the same id is
                        // marked checked before the items are added, and ids with no match are
                        // ignored. For example, preselected ids 2 and 5 against loaded ids 1, 2, 3
                        // check only id 2. An empty result adds nothing.
                        if (res.isNotEmpty()) {
                            // selected item
                            argItemSelected.forEach { selected ->
                                res.find { if (it.id == selected.id) true else false }
                                    ?.let { discount ->
                                        discount.isCheck = true
                                    }
                            }

                            itemList.addAll(res)
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
    }

    private fun getTotalItemCheck(): Int {
        var count = 0
        itemList.forEach {
            if (it.isCheck)
                count++
        }
        return count
    }

    /**
     * The adapter keeps a reference to the caller's list, not a copy, so it shows whatever that
     * list holds when notified.
     */
    class SelectDiscountAdapter(
        private val context: Context,
        private val itemList: List<Discount>,
        private val onItemCheck: ((Int, Discount) -> Unit)? = null
    ) : RecyclerView.Adapter<SelectDiscountAdapter.DefaultViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
            return DefaultViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_select_discount,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int = itemList.size

        override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
            holder.bindItem(position, itemList[position], onItemCheck)
        }

        inner class DefaultViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {

            /**
             * Every visual state is set on each bind, in both branches, because rows are recycled
             * and would otherwise keep a previous item's icon or background.
             */
            fun bindItem(itemPosition: Int, item: Discount, onItemCheck: ((Int, Discount) -> Unit)? = null) {
                containerView.findViewById<TextView>(R.id.discountNameTxt)?.text = item.name

                if (item.isCheck) {
                    containerView.findViewById<AppCompatImageView>(R.id.checkImg)
                        ?.setImageResource(R.drawable.ic_check_box_black_50dp)
                    containerView.setBackgroundColor(Color.parseColor("#80ecf8ff"))
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.checkImg)
                        ?.setImageResource(R.drawable.ic_check_box_outline_blank_black_50dp)
                    containerView.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                }

                // Both branches use discount_percent_label: TYPE_RUPIAH formats the integer value
                // through Utils.rupiahFormat, treating null as 0. Any other type shows the integer
                // value followed by "%", and there a null value makes the !! throw.
                containerView.findViewById<TextView>(R.id.discountValueTxt)
                    ?.text = if (item.discountType == Discount.TYPE_RUPIAH) {
                    context.getString(
                        R.string.discount_percent_label,
                        Utils.rupiahFormat(item.discountValue?.toInt() ?: 0)
                    )
                } else context.getString(
                    R.string.discount_percent_label,
                    "${item.discountValue!!.toInt()}%"
                )

                // The click passes back the position captured at this bind, which the dialog uses
                // for notifyItemChanged.
                if (onItemCheck != null)
                    containerView.setOnClickListener {
                        onItemCheck(itemPosition, item)
                    }
            }
        }
    }
}
