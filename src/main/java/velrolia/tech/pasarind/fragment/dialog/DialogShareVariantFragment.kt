/*
 * Shows a product header and a vertical list of its variants in a dialog, and hands the variant
 * the user picks for sharing to a caller-supplied function. The companion show method is the entry
 * point: it fills the public lateinit fields directly and shows the fragment under a fixed tag.
 * onActivityCreated then runs init, which builds the list adapter and binds it along with the
 * header views. The header shows the product image cropped to a circle when an image path is
 * given, and otherwise shows text from getInitial on the product name.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.DialogShareVariantAdapter
import velrolia.tech.pasarind.database.model.ProductVariantOutlet
import velrolia.tech.pasarind.extension.getInitial
import velrolia.tech.pasarind.util.UserFunction

class DialogShareVariantFragment : DialogFragment() {

    /**
     * Only show() assigns these. They are not stored in arguments, so a fragment created any other
     * way has them unset and closes before init().
     */
    lateinit var itemListVariant: ArrayList<ProductVariantOutlet>
    lateinit var callback: (ProductVariantOutlet) -> Unit
    lateinit var productName: String
    lateinit var productImage: String
    lateinit var categoryName: String
    /**
     * Created in initObject and read by initUI, so initObject must run first or the lateinit
     * access throws.
     */
    private lateinit var adapter: DialogShareVariantAdapter

    companion object {
        /**
         * productImage defaults to null and is stored as an empty string, which initUI treats as
         * having no image. itemList is assigned by reference, so the adapter works on the caller's
         * list object.
         */
        fun show (
            fm: FragmentManager,
            productName: String,
            productImage: String? = null,
            categoryName: String,
            itemList: ArrayList<ProductVariantOutlet>,
            callback: (ProductVariantOutlet) -> Unit
        ) {
            // Every field is set before show(), so all of them are in place by the time the
            // lifecycle reaches onActivityCreated.
            DialogShareVariantFragment().also {
                it.callback = callback
                it.productName = productName
                it.productImage = productImage.orEmpty()
                it.categoryName = categoryName
                it.itemListVariant = itemList
            }.show(fm, "DIALOG SHARE VARIANT")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_share_variant, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        return Dialog(requireContext(), R.style.DialogFragmentStyleFade)
            .also { it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A recreated dialog has no caller to report to, so it closes itself.
        if (!::callback.isInitialized) {
            dismiss()
            return
        }
        init()
    }

    /**
     * Order matters here: initObject creates the adapter that initUI attaches to the list.
     */
    private fun init() {
        initObject()
        initUI()
        eventUI()
    }

    private fun initObject() {
        // context!! throws if the fragment has no context. It runs from onActivityCreated, where
        // the fragment is attached. The click handler ignores its first argument and forwards only
        // the variant to callback.
        adapter = DialogShareVariantAdapter(
            context = context!!,
            itemList = itemListVariant,
            onItemShareClick = { _, it ->
                if (::callback.isInitialized) callback(it)
            }
        )
    }

    private fun initUI() {
        // The list view is looked up three times, once each for the adapter, the vertical layout
        // manager and the item animator. If the view is missing, all three steps are skipped
        // without error.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.apply {
            this.adapter = this@DialogShareVariantFragment.adapter
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.apply {
            this.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.apply {
            itemAnimator = DefaultItemAnimator()
        }

        requireView().findViewById<TextView>(R.id.productNameTxt)?.apply {
            this.text = productName
        }

        requireView().findViewById<TextView>(R.id.categoryNameTxt)?.apply {
            this.text = categoryName
        }

        // Example: productImage "p/1.jpg" loads the asset URL followed directly by "p/1.jpg" with
        // nothing inserted between them, cropped to a circle, with ic_bag shown until it loads.
        // The initial text is hidden in this case.
        if (productImage.isNotEmpty()) {
            val url = UserFunction.getInstance().assetUrl + productImage
            Glide.with(requireActivity()).load(url)
                .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_bag))
                .into(requireView().findViewById<ImageView>(R.id.thumbImg))

            requireView().findViewById<TextView>(R.id.initialTxt).visibility = TextView.GONE
            requireView().findViewById<ImageView>(R.id.thumbImg).visibility = ImageView.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.initialTxt).visibility = TextView.VISIBLE
            requireView().findViewById<ImageView>(R.id.thumbImg).visibility = ImageView.GONE
            requireView().findViewById<TextView>(R.id.initialTxt).text = productName.getInitial()
        }
    }

    private fun eventUI() {

    }

}
