/*
 * Lists the products of one category and lets the user lower a product's quantity. newInstance
 * stores the category id as a string argument. onActivityCreated parses that id, binds a
 * ProductAdapter over itemList, and observes the category's products from the activity-scoped
 * ProductViewModel. Each non-empty successful result replaces the list. The minus handler records
 * the decrease in the view model, lowers the row's local qty, redraws that row and tells the
 * listener set through setListener.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ProductAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Product
import velrolia.tech.pasarind.viewmodel.ProductViewModel

private const val ARG_CATEGORY_ID = "categoryId"

class ProductListFragment : Fragment() {
    private lateinit var productViewModel: ProductViewModel
    /**
     * Must hold an integer string by the time onActivityCreated runs, because toInt throws on ""
     * or non-numeric text.
     */
    private var categoryId: String = ""
    /**
     * Passed to the adapter and changed in place; each change is followed by a notify call so the
     * list redraws.
     */
    private val itemList = ArrayList<Product>()
    private lateinit var adapter: ProductAdapter
    /**
     * Optional. While it is null, minus clicks are not reported to anyone.
     */
    private var mCallBack: ProductListFragmentInterface? = null

    interface ProductListFragmentInterface {
        fun onItemClick()
        fun onMinusClick()
    }
    fun setListener(callback: ProductListFragmentInterface) {
        mCallBack = callback
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        productViewModel = ViewModelProvider(requireActivity()).get(ProductViewModel::class.java)

        arguments?.apply {
            categoryId = getString(ARG_CATEGORY_ID) ?: ""
        }

        // Item clicks are ignored here; only the minus callback does any work.
        adapter = ProductAdapter(requireContext(), itemList, { _, _ ->

        }, { pos, item ->
            productViewModel.decreaseTransaction(item.id!!.toString(), item.sellingPrice!!.toString())
            // Mirrors the view model decrease locally; for example, a qty of 3 shows 2 after one
            // tap.
            itemList[pos].qty = item.qty - 1
            adapter.notifyItemChanged(pos)
            mCallBack?.onMinusClick()
        })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.adapter = adapter
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.itemAnimator = DefaultItemAnimator()
        }

        productViewModel.getListProductByCategory(categoryId.toInt()).observe(viewLifecycleOwner) { resource ->
            resource?.let { res ->
                when(res.status) {
                    Resource.Status.SUCCESS -> {
                        val data = res.data
                        // A null or empty result leaves the previously shown products in place.
                        if(data?.isNotEmpty() == true) {
                            // The list is cleared and then refilled, with a notify after each
                            // step, so the adapter never keeps rows from the old list.
                            itemList.clear()
                            adapter.notifyDataSetChanged()
                            for (i in data.indices) {
                                itemList.add(data[i])
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                    else -> {}
                }

            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(categoryId: String) =
            ProductListFragment().apply {
                // The id travels as a string and is converted to an Int only when products are
                // loaded.
                arguments = Bundle().apply {
                    putString(ARG_CATEGORY_ID, categoryId)
                }
            }
    }
}
