/*
 * Shows a full-screen dialog that lists one product's variants, lets the user change each
 * variant's quantity, and turns the result into temporary transaction rows on save. Arguments
 * packed by newInstance are read into fields, then the activity-scoped view models and the adapter
 * are built, the click handlers are wired, and the variant list is observed into itemList. A tap
 * on an adapter row switches into edit mode, which hides the list and shows a quantity field for
 * that variant. The editMode flag and editItem, shared between the adapter callback and both
 * buttons, decide whether cancel and save act on one variant or on the whole dialog.
 */
package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_dialog_variant.*

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.DialogVariantAdapter
import velrolia.tech.pasarind.database.dao.ProductVariantOutletDao.VariantOutlet
import velrolia.tech.pasarind.extension.initial
import velrolia.tech.pasarind.extension.intVal
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductVariantOutletViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

import timber.log.Timber

class DialogVariantFragment : DialogFragment() {

    private lateinit var variantViewModel : ProductVariantOutletViewModel
    private lateinit var productOutletViewModel : ProductOutletViewModel
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var adapter: DialogVariantAdapter
    /**
     * Stays null if the argument is absent, in which case initUi observes nothing and the list
     * stays empty.
     */
    private var productId : Int? = null
    private var productName : String? = null
    private var productImage : String? = null
    private var categoryName : String? = null
    private var isSospay : Boolean = false
    /**
     * True while qtyEdt is shown for a single variant; it changes what batalLyt and savedBtn do.
     */
    private var editMode : Boolean = false
    /**
     * Handed to the adapter by reference, so initUi refills this same list in place rather than
     * replacing it.
     */
    private val itemList = ArrayList<VariantOutlet>()
    private var editItem : VariantOutlet? = null

    companion object {

        const val ARG_PRODUCT_ID : String = "ARG_PRODUCT_ID"
        const val ARG_PRODUCT_NAME : String = "ARG_PRODUCT_NAME"
        const val ARG_PRODUCT_IMAGE : String = "ARG_PRODUCT_IMAGE"
        const val ARG_CATEGORY_NAME : String = "ARG_CATEGORY_NAME"
        const val ARG_IS_SOSPAY : String = "ARG_IS_SOSPAY"

        /**
         * A null isSospay is stored as false, and productImage may be stored as null.
         */
        @JvmStatic
        fun newInstance(productId : Int,productName : String, productImage : String?, categoryName : String, isSospay : Boolean?) =
            DialogVariantFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PRODUCT_ID,productId)
                    putString(ARG_PRODUCT_NAME, productName)
                    putString(ARG_PRODUCT_IMAGE, productImage)
                    putString(ARG_CATEGORY_NAME, categoryName)
                    putBoolean(ARG_IS_SOSPAY, isSospay ?: false)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_variant, container, false)
        // Only runs while the fragment has a context; the inflated root is passed to the
        // application's getViewsByTag.
        context?.let { MyApplication.getInstance().getViewsByTag(it, view as ViewGroup) }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) : Dialog {
        super.onCreateDialog(savedInstanceState)
        // A dialog with a transparent window background, so only the inflated layout's own
        // background shows.
        val dialog  = Dialog(requireContext(), R.style.DialogFragmentStyleFade)
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Sized here because the dialog window exists by onStart; MATCH_PARENT on both axes makes
        // the dialog fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup runs here, after the view exists, because the synthetic view references used by
        // init need an inflated layout.
        init()
    }

    private fun init(){
        // Order matters: initData sets isSospay before initObject gives it to the adapter, and
        // initObject creates the adapter and view models that eventUi and initUi use.
        initData()
        initObject()
        eventUi()
        initUi()
    }

    private fun initObject() {
        // Scoped to the host activity, so these view models are shared with other fragments of
        // that activity.
        variantViewModel = ViewModelProvider(requireActivity()).get(ProductVariantOutletViewModel::class.java)
        productOutletViewModel = ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)

        adapter =  DialogVariantAdapter(requireContext(), itemList, isSospay) { v, variant ->
            mRecyclerView.isVisible = false
            qtyEdt?.isVisible = true
            editMode = true
            editItem = variant
            // A variant with no quantity yet is shown as 0 in the edit field.
            qtyEdt?.setText((variant.qty ?: 0).toString())
        }
    }

    private fun initData(){
        arguments?.let {
            if (it.containsKey(ARG_PRODUCT_ID)) {
                productId = it.getInt(ARG_PRODUCT_ID)
            }
            if (it.containsKey(ARG_PRODUCT_NAME)) {
                productName = it.getString(ARG_PRODUCT_NAME)
            }
            if (it.containsKey(ARG_CATEGORY_NAME)) {
                categoryName = it.getString(ARG_CATEGORY_NAME)
            }
            if (it.containsKey(ARG_PRODUCT_IMAGE)) {
                productImage = it.getString(ARG_PRODUCT_IMAGE)
            }
            if (it.containsKey(ARG_IS_SOSPAY)) {
                isSospay = it.getBoolean(ARG_IS_SOSPAY)
            }
        }
    }

    private fun eventUi() {
        batalLyt?.setOnClickListener {
            // Outside edit mode this closes the dialog without saving anything; in edit mode it
            // only returns to the list, leaving the variant's qty unchanged.
            if (!editMode) dialog?.dismiss() else {
                editMode = false
                mRecyclerView.isVisible = true
                qtyEdt?.isVisible = false
            }
        }

        savedBtn?.setOnClickListener {
            if (!editMode) {
                for (i in 0 until itemList.size) {
                    // Each variant is synced by its qty: null, 0 or negative deletes its temporary
                    // transaction by variant id. For example, qty 3 adds a temporary transaction
                    // with quantity 3, and qty 0 deletes it.
                    val qty = itemList[i].qty
                    if (qty == null) {
                        transactionViewModel.deleteTmpTransactionByVariantId(itemList[i].id)
                    } else {
                        if (qty > 0) {
                            transactionViewModel.addNewTmpTransactionByQty(
                                itemList[i].productId, itemList[i].id,
                                itemList[i].categoryId, itemList[i].productName, itemList[i].name, "",
                                itemList[i].sellingPrice, itemList[i].productImage, qty
                            )
                        } else {
                            transactionViewModel.deleteTmpTransactionByVariantId(itemList[i].id)
                        }
                    }
                }
                dialog?.dismiss()
            } else {
                // In edit mode save only stores the typed value on editItem and redraws the list;
                // nothing reaches the transaction view model until save is pressed again outside
                // edit mode.
                editMode = false
                editItem?.qty = qtyEdt?.intVal
                adapter.notifyDataSetChanged()
                mRecyclerView.isVisible = true
                qtyEdt?.isVisible = false
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun initUi(){
        // Each emission of the variant list replaces itemList completely, so variants missing from
        // a newer list do not linger.
        productId?.let { psId ->
            variantViewModel.getListVariantByProductId(psId).observe(viewLifecycleOwner, Observer { list->
                list?.let {
                    Timber.e("TRANSAKSI VARIANT"+Gson().toJson(list))
                    itemList.clear()
                    adapter.notifyDataSetChanged()

                    itemList.addAll(list)
                    adapter.notifyDataSetChanged()
                }
            })
        }
        mRecyclerView?.adapter   = adapter
        mRecyclerView?.layoutManager  = LinearLayoutManager(activity as Context, RecyclerView.VERTICAL, false)
        // Turning off change animations keeps the full notifyDataSetChanged redraws from
        // cross-fading rows.
        mRecyclerView?.itemAnimator = DefaultItemAnimator()
        (mRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        productNameTxt?.text = productName ?: ""
        categoryNameTxt?.text = categoryName ?: ""

        // Without an image path the product's initial is shown in place of the thumbnail.
        if (productImage.isNullOrEmpty()) {
            initialTxt.visibility = View.VISIBLE
            thumbImg.visibility = View.GONE
            initialTxt.text = productName?.initial
        } else {
            // The stored image value is appended directly to assetUrl, so it is treated as a path
            // relative to that base; Glide crops it to a circle and shows ic_bag until it loads.
            val url = UserFunction.getInstance().assetUrl + productImage
            Glide.with(requireActivity())
                .load(url)
                .apply(RequestOptions()
                    .circleCrop()
                    .placeholder(R.drawable.ic_bag))
                .into(thumbImg)
            initialTxt.visibility = View.GONE
            thumbImg.visibility = View.VISIBLE
        }
    }

}
