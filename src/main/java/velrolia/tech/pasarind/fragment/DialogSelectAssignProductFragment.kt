/*
 * A dialog for picking product variants from a list loaded through OutletViewModel, setting a
 * stock count on each picked one, and handing the picks to a listener. newInstance stores the
 * preselected variants in the arguments. onActivityCreated reads them, wires the list, search box,
 * select-all toggle and buttons, then calls loadData, which copies stock from the preselected
 * entries and marks them checked. Three lists share the same Variant2 objects: itemListOriginal
 * holds everything loaded, itemListDisplay the filtered rows the Adapter shows, and
 * itemListSelected the picks, so isCheck and stock edits made in a row show in all three. Save
 * sorts the picks by name and passes them to the listener set through setInterface.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.util.Locale

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_dialog_select_assign_product.view.*
import kotlinx.android.synthetic.main.list_item_assign_product.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Variant2
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.OutletViewModel

class DialogSelectAssignProductFragment : DialogFragment() {

    /**
     * Receives the picked variants on save; while it is null, saving only dismisses the dialog.
     */
    private var mCallBack: DialogSelectAssignProductFragmentListener? = null

    fun setInterface(_mCallBack: DialogSelectAssignProductFragmentListener) {
        mCallBack = _mCallBack
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Resets the keyword on each view creation, so its observer, once registered, takes the
        // unfiltered branch and shows the full list.
        keyword.value = ""
        return inflater.inflate(R.layout.fragment_dialog_select_assign_product, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // A plain Dialog built with the fade style; the result of the super call is discarded.
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)

        val window = dialog.window
        if (window != null) {
            // A transparent window background leaves only the inflated layout visible instead of
            // the default dialog frame.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null)
                // The window sizes itself to its content rather than to the theme's default dialog
                // width.
                window.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
        }

        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    companion object {
        private const val ARG_SELECTED_PRODUCT = "ARG_SELECTED_PRODUCT"

        @JvmStatic
        fun newInstance(selectedProducts: ArrayList<Variant2>): DialogSelectAssignProductFragment {
            return DialogSelectAssignProductFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_SELECTED_PRODUCT, selectedProducts)
                }
            }
        }
    }

    /**
     * Rows the Adapter shows; the Adapter keeps this very list, so it is changed with clear and
     * addAll instead of being replaced.
     */
    private var itemListDisplay: ArrayList<Variant2> = arrayListOf()
    /**
     * Every variant from the last successful load, used to restore the list when the search is
     * cleared.
     */
    private var itemListOriginal: ArrayList<Variant2> = arrayListOf()
    /**
     * Preselected variants read from the arguments; only their ids and stock values are used.
     */
    private var argItemListSelected: ArrayList<Variant2> = arrayListOf()
    /**
     * Current picks; this list is sorted and passed to onSave as is.
     */
    private var itemListSelected: ArrayList<Variant2> = arrayListOf()
    private lateinit var outletViewModel: OutletViewModel
    /**
     * Mirrors the select-all checkbox; checkCheckAllOrNot sets it and the select-all click flips
     * it.
     */
    private var selectAll = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model is scoped to this fragment, so it lasts as long as the dialog.
        outletViewModel = ViewModelProvider(this).get(OutletViewModel::class.java)


        val args = arguments
        if (args != null && args.containsKey(ARG_SELECTED_PRODUCT)) {
            // A key that is present but holds null makes the !! throw here.
            argItemListSelected = args.getParcelableArrayList<Variant2>(ARG_SELECTED_PRODUCT)!!
        }

        // A row tap flips isCheck; picks are added only when no pick has the same id, and removed
        // through remove, which relies on Variant2 equality.
        requireView().mRecyclerView?.let { v ->
            v.adapter =
                Adapter(requireContext(), itemListDisplay) { position, item ->
                    item.isCheck = !item.isCheck
                    if (item.isCheck) {
                        if (itemListSelected.none { it.id == item.id }) {
                            itemListSelected.add(item)
                        }
                    } else {
                        itemListSelected.remove(item)
                    }

                    requireView().mRecyclerView?.adapter?.notifyItemChanged(position)
                    // Re-checks the select-all box after each toggle, e.g. checking the last
                    // unchecked row turns it on.
                    checkCheckAllOrNot()

                }
            // With no item animator, notifyItemChanged redraws the tapped row without a change
            // animation.
            v.itemAnimator = null
            v.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // Loading starts only when the list view exists, since it sits inside this let.
            loadData()
        }


        requireView().savedBtn?.setOnClickListener {
            // An empty selection shows an error dialog and keeps the picker open.
            if (itemListSelected.size == 0) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.select_product))
                    .setDescription(getString(R.string.err_dialog_empty_selected_product))
                    .build().show()
                return@setOnClickListener
            }

            if (itemListSelected.size > 1) {
                // compareValues orders a null name before any non-null name.
                itemListSelected.sortWith(Comparator { o, o1 ->
                    return@Comparator compareValues(o.name, o1.name)
                })
            }
            mCallBack?.onSave(itemListSelected)
            dialog?.dismiss()
        }

        requireView().cancelBtn?.setOnClickListener { dialog?.dismiss() }

        requireView().searchEdt?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // q stores every edit, including empty text, for the clear button to read.
                    if (s.toString().also { lastEdit -> q = lastEdit }
                            .isNotEmpty()) {
                        // Each non-empty edit stamps the time and posts a check idleMin later;
                        // with idleMin at 500 the check's threshold is lastTextEdit itself, so it
                        // passes once the clock has moved past the last stamp.
                        lastTextEdit = System.currentTimeMillis()
                        Handler().postDelayed(Runnable {
                            if (view != null && System.currentTimeMillis() > lastTextEdit + idleMin - 500) {
                                requireView().searchEdt?.let {
                                    // Setting keyword notifies its observer, which does the
                                    // filtering; the Handler posts to the main looper, where this
                                    // watcher runs.
                                    keyword.value = requireView().searchEdt.trim()
                                    if (keyword.value != lastKeywords && (keyword.value?.isNotEmpty() == true)) {
                                        // alreadyQueried and lastKeywords only track repeated
                                        // keywords; filtering already ran when keyword was set
                                        // just above.
                                        alreadyQueried = if (!alreadyQueried) {
                                            lastKeywords = keyword.value!!
                                            true
                                        } else {
                                            false
                                        }
                                    } else {
                                        alreadyQueried = false
                                    }
                                }
                            } else {
                                alreadyQueried = false
                            }

                        }, idleMin)

                        // The search icon turns into a close icon while there is text.
                        requireView().searchDrawable?.apply { setImageResource(R.drawable.ic_close_black_24dp) }

                    } else {
                        // Clearing the text resets keyword at once, with no delay, so the full
                        // list comes back right away.
                        keyword.value = ""
                        requireView().searchDrawable?.apply {
                            setImageResource(R.drawable.search_icon)
                        }
                        alreadyQueried = false
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })


        requireView().searchDrawableLyt?.apply {
            setOnClickListener {
                // Clearing works only when there is text; setText("") runs the watcher's empty
                // branch, which resets the filter.
                if (q.isNotEmpty()) {
                    requireView().searchEdt?.setText("")
                    requireView().searchEdt?.clearFocus()
                    hideKeyboard()
                }
            }
        }

        keyword.observe(this, Observer { key ->
            if (key != null && key.isNotEmpty()) {
                // Keys of one or two characters leave the list as it is; for "abc" a row stays if
                // its name or productName contains it, compared in lower case under Locale.US.
                if (key.length > 2) {
                    var q = itemListOriginal.filter {
                        (it.name!!.toLowerCase(Locale.US).indexOf(key.toLowerCase(Locale.US)) > -1
                                || it.productName!!.toLowerCase(Locale.US)
                            .indexOf(key.toLowerCase(Locale.US)) > -1)
                    }

                    //filtered
                    if (q.isNotEmpty()) {
                        // When nothing matches, the display keeps whatever it showed before.
                        itemListDisplay.clear()
                        itemListDisplay.addAll(q)
                        requireView().mRecyclerView?.adapter?.notifyDataSetChanged()
                    }
                }
            } else {
                // No filter: restore the original list
                if (itemListDisplay != itemListOriginal) {
                    // ArrayList equality compares elements, so the restore is skipped when the
                    // display already holds the same items in the same order.
                    itemListDisplay.clear()
                    itemListDisplay.addAll(itemListOriginal)
                    requireView().mRecyclerView?.adapter?.notifyDataSetChanged()
                }
            }
        })

        requireView().checkAllLyt?.apply {
            setOnClickListener {

                // Clearing the search first restores the full list through the watcher and keyword
                // observer, so the loop below unchecks every loaded item, not only filtered ones.
                if (selectAll) {
                    requireView().checkImgAll?.setImageResource(R.drawable.ic_check_box_outline_blank_black_50dp)
                    requireView().checkImgAll?.setColorFilter(
                        ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    requireView().searchEdt?.setText("")
                    for (item in itemListDisplay) {
                        item.isCheck = false
                    }
                    itemListSelected.clear()
                } else {
                    requireView().checkImgAll?.setImageResource(R.drawable.ic_check_box_black_24dp)
                    requireView().checkImgAll?.setColorFilter(
                        ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    // Removing the displayed items first stops them from being added twice;
                    // selections hidden by the current filter stay.
                    itemListSelected.removeAll(itemListDisplay)
                    // Select-all picks only the rows shown, so with a filter active only the
                    // matches are added.
                    for (item in itemListDisplay) {
                        item.isCheck = true
                        itemListSelected.add(item)

                    }
                }
                requireView().mRecyclerView?.adapter?.notifyDataSetChanged()
                // The flag flips after the view and the lists are updated.
                selectAll = !selectAll
            }
        }


    }

    fun selector(p: Variant2): String {
        return p.name.toString()
    }

    private val idleMin: Long = 500
    /**
     * Holds the search keyword; every assignment notifies the observer, even when the value is the
     * same.
     */
    private var keyword = MutableLiveData<String>().apply {
        value = "john sample"
    }
    /**
     * Last raw search text, including untrimmed spaces.
     */
    private var q: String = ""
    private var lastTextEdit: Long = 0
    private var lastKeywords = ""
    private var alreadyQueried = false


    /**
     * Hides the soft keyboard for whatever view has focus in the activity; with no focused view
     * nothing happens, and exceptions are only printed.
     */
    private fun hideKeyboard() {
        try {
            val view = activity?.currentFocus
            val token: IBinder? = view?.windowToken
            if (token != null) {
                val input = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                (input as InputMethodManager).hideSoftInputFromWindow(
                    token,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Implemented by the host to receive the picks on save.
     */
    interface DialogSelectAssignProductFragmentListener {
        fun onSave(products: ArrayList<Variant2>)
    }

    private fun loadData() {
        // The picks are rebuilt from the arguments on each successful load.
        itemListSelected.clear()
        // Only SUCCESS changes anything; on ERROR or LOADING the list stays empty.
        outletViewModel.getVariantAllOutlet().observe(this, Observer<Resource<*>> { resource ->
            when (resource?.status) {
                Resource.Status.ERROR -> {
                }
                Resource.Status.LOADING, null -> {
                }
                Resource.Status.SUCCESS -> {
                    val items: List<Variant2>? = resource.data as List<Variant2>?
                    items?.let {

                        if (items.isNotEmpty()) {


                            for (i in items.indices) {
                                // Limited variants (unlimited == 0) take the stock of the
                                // preselected entry with the same id, e.g. 5 for a preselected id
                                // 7 with stock 5, or the default stock when no entry matches;
                                // other variants get null.
                                items[i].stock =
                                    if (items[i].unlimited == 0)
                                        argItemListSelected.firstOrNull { it.id == items[i].id }?.stock
                                            ?: UserFunction.getInstance().defaultStock
                                    else null
                            }

                            // Preselected ids missing from the loaded list are dropped from the
                            // picks.
                            for (i in argItemListSelected) {
                                var v = items.firstOrNull { it.id == i.id }
                                v?.let {
                                    it.isCheck = true
                                    itemListSelected.add(it)
                                }
                            }

                            // Display and original are separate lists holding the same objects.
                            itemListDisplay.clear()
                            itemListDisplay.addAll(items)
                            itemListOriginal.clear()
                            itemListOriginal.addAll(items)
                            requireView().mRecyclerView?.adapter?.notifyDataSetChanged()

                            // If every loaded variant was preselected, select-all starts checked.
                            checkCheckAllOrNot()
                        }
                    }

                }
            }
        })
    }

    private fun checkCheckAllOrNot() {
        // all() is true on an empty list, so an empty display shows select-all as checked.
        if (itemListDisplay.all { it.isCheck }) {
            selectAll = true
            requireView().checkImgAll?.setImageResource(R.drawable.ic_check_box_black_24dp)
            requireView().checkImgAll?.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        } else {
            selectAll = false
            requireView().checkImgAll?.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp)
            requireView().checkImgAll?.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        }
    }


    /**
     * Binds each Variant2 to a row with a checkbox, image and stock counter, and reports taps
     * through onItemClick.
     */
    class Adapter(
        private val context: Context,
        private val itemList: List<Variant2>,
        private val onItemClick: ((Int, Variant2) -> Unit)? = null
    ) : RecyclerView.Adapter<Adapter.DefaultViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
            val v =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_assign_product, parent, false)
            return DefaultViewHolder(v)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
            // The bind-time position is passed on and captured by the click listeners.
            holder.bindItem(position, itemList[position], onItemClick)
        }

        inner class DefaultViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView),
            LayoutContainer {
            /**
             * Kept per holder so that a rebind can remove the watcher left by the previous item.
             */
            private var stockWatcher: TextWatcher? = null

            fun bindItem(
                itemPosition: Int,
                item: Variant2,
                onItemClick: ((Int, Variant2) -> Unit)? = null
            ) {

                containerView.productNameTxt?.let { it.text = item.productName }
                containerView.variantNameTxt?.let { it.text = item.name }

                // The stock counter shows only for checked limited variants; checked unlimited
                // ones (unlimited == 1) show the unlimited label instead.
                if (item.isCheck) {
                    containerView.checkImg?.setImageResource(R.drawable.ic_check_box_black_24dp)
                    if (item.unlimited == 1) {
                        containerView.counterLyt?.visibility = View.GONE
                        containerView.unlimitedTxt?.visibility = View.VISIBLE
                    } else {
                        containerView.counterLyt?.visibility = View.VISIBLE
                        containerView.unlimitedTxt?.visibility = View.GONE
                    }
                } else {
                    containerView.checkImg?.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp)
                    containerView.counterLyt?.visibility = View.GONE
                    containerView.unlimitedTxt?.visibility = View.GONE
                }

                if (item.productImage.isNullOrEmpty()) {
                    // Without a product image, the local bag drawable is drawn at 200 by 200 with
                    // a centre crop and rounded corners.
                    Glide.with(context).load(R.drawable.ic_bag).override(200, 200)
                        .apply(
                            RequestOptions().transforms(
                                CenterCrop(),
                                RoundedCorners(
                                    context.resources.getDimensionPixelSize(
                                        R.dimen.corner_radius
                                    )
                                )
                            )
                                .placeholder(R.drawable.ic_bag)
                        )
                        .into(containerView.thumbImg)
                } else {

                    // productImage is a path appended to the asset base URL.
                    val imgUrl = UserFunction.getInstance().getAssetUrl() + item.productImage
                    Glide.with(context)
                        .load(imgUrl)
                        .override(200, 200)
                        .apply(
                            RequestOptions().transforms(
                                CenterCrop(),
                                RoundedCorners(
                                    context.resources.getDimensionPixelSize(
                                        R.dimen.corner_radius
                                    )
                                )
                            )
                                .placeholder(R.drawable.ic_bag)
                        )
                        .into(containerView.thumbImg)


                }

                // The row and its checkbox run the same callback.
                containerView.clickLyt?.setOnClickListener { onItemClick?.invoke(itemPosition, item) }

                containerView.checkImg?.setOnClickListener {
                    onItemClick?.invoke(itemPosition, item)
                }

                // The watcher of the item this row showed before goes first, so setText and later
                // typing reach only this item.
                stockWatcher?.let { containerView.stockEdt?.removeTextChangedListener(it) }
                containerView.stockEdt?.setText(item.stock.toString())
                stockWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (s != null) {
                            val rawValue = s.toString().trim()
                            // Non-digit characters are stripped, e.g. "1a2" becomes 12; if nothing
                            // is left, the stock stays as it was.
                            val value = rawValue.replace("[^\\d]".toRegex(), "")
                            if (value.isNotEmpty()) {
                                item.stock = value.toInt()
                            }
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                }
                containerView.stockEdt?.addTextChangedListener(stockWatcher)

                containerView.plusLyt?.setOnClickListener {
                    // A null stock becomes 1, otherwise it goes up by one; notifyDataSetChanged
                    // rebinds every row, so the field shows the new value.
                    item.stock = if (item.stock == null) 1 else item.stock?.plus(1)
                    notifyDataSetChanged()
                }

                containerView.minusLyt?.setOnClickListener {
                    item.stock?.let {
                        // Stock never goes below 0, and a null stock is left unchanged.
                        if (it > 0) {
                            item.stock = item.stock?.minus(1)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
