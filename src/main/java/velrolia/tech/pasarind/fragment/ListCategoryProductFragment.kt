/*
 * Shows the product categories as a refreshable list and lets the user pick, edit, delete or add a
 * category. Once the activity exists, initObject builds the view models and the adapter and initUI
 * then wires the toolbar, the RecyclerView and the swipe refresh. loadData fetches the categories
 * through ProductViewModel and refills itemList, the list the adapter holds. Picking a row or
 * saving a new category writes the choice into the activity-scoped ProductOutletViewModel and then
 * navigates to addNewProductFragment, which can read it there. Edit, delete and add open dialogs,
 * and a successful change reloads the list.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_list_category_product.*

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.CategoryProductListAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Category
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductViewModel

import timber.log.Timber

class ListCategoryProductFragment : BaseFragment() {

    companion object {
        /**
         * Argument key for an integer ArrayList; if the key is present, initObject reads the list
         * with a non-null assertion, so a key holding no list throws.
         */
        const val ARG_SELECTED_CATEGORY_ID = "ARG_SELECTED_CATEGORY_ID"
    }

    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var productViewModel: ProductViewModel
    private lateinit var adapter: CategoryProductListAdapter
    /**
     * This same instance is handed to the adapter, so loadData changes it in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private var itemList = ArrayList<Category>()
    /**
     * Reused holder that is cleared and given exactly one category before it is posted to
     * selectedCategoryList, so the same list object is posted each time.
     */
    private var itemListBundle = ArrayList<Category>()
    private var isTablet = false
    /**
     * Starts empty and is replaced only when the arguments carry ARG_SELECTED_CATEGORY_ID.
     */
    private var selectedCategoryId = arrayListOf<Int>()

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_list_category_product, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initObject must run before initUI, because initUI hands the lateinit adapter to the
        // RecyclerView and would throw UninitializedPropertyAccessException if it were not yet
        // set.
        initObject()
        initUI()
        eventUI()
    }

    private fun initObject() {
        // Both view models are scoped to the activity, so other fragments in the same activity get
        // these same instances and can read what this fragment stores in them.
        productViewModel = ViewModelProvider(requireActivity()).get(ProductViewModel::class.java)
        productOutletViewModel = ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)

        isTablet = resources.getBoolean(R.bool.isTablet)
        val args = arguments
        if (args != null && args.containsKey(ARG_SELECTED_CATEGORY_ID)) {
            selectedCategoryId = args.getIntegerArrayList(ARG_SELECTED_CATEGORY_ID)!!
        }

        // The adapter takes three row callbacks, in this order: pick the category, edit it, delete
        // it.
        adapter = CategoryProductListAdapter(requireContext(), itemList, { _, item ->
            itemListBundle.clear()
            itemListBundle.add(item)

            // Both values are set before navigate so that addNewProductFragment finds the chosen
            // id and list already in place when it opens.
            productOutletViewModel.selectedCategoryId.value = item.id
            productOutletViewModel.selectedCategoryList.value = itemListBundle
            findNavController().navigate(R.id.addNewProductFragment)
        }, { _, item ->
            activity?.supportFragmentManager?.apply {
                beginTransaction().apply {
                    // Any fragment still tagged "dialog" is removed in the same transaction that
                    // shows the new one, so only one dialog is shown at a time; addToBackStack
                    // lets Back undo the transaction.
                    val prev = findFragmentByTag("dialog")
                    if (prev != null) {
                        remove(prev)
                    }
                    addToBackStack(null)

                    // The edit path passes 2 together with the row's id and label, while the add
                    // path in onOptionsItemSelected passes 1 and two nulls.
                    val dialog = DialogAddProductCategoryFragment.newInstance(2, item.id, item.label)
                    dialog.setInterface(object : DialogAddProductCategoryFragment.DialogAddProductCategoryFragmentListener {
                        override fun onLoad() {
                            loadData()
                            // context!! throws if the callback fires after the fragment has been
                            // detached.
                            Utils.grabDataService(context!!)
                        }

                        override fun onCancel() {
                        }

                        override fun onSave(defaultCategoryId: Int, selectedCategory: List<Category>) {
                        }

                    })
                    // show with a transaction adds the dialog under the tag "dialog" and commits
                    // the transaction built above.
                    dialog.show(this, "dialog")
                }
            }
        }, { _, item ->
            requireContext().let {
                ConfirmationDialog.Builder(it)
                        .setTitle(getString(R.string.dialog_title_delete_category_product))
                        .setDescription(getString(R.string.dialog_content_delete_category_product))
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            override fun setOnOkListener() {
                                // Nothing is deleted unless the user confirms; cancelling does
                                // nothing.
                                deleteCategoryProduct(item)
                            }

                            override fun setOnCancelListener() {
                            }
                        }).build().show()
            }
        })
    }

    private fun deleteCategoryProduct(item: Category) {
        // Each delete starts a new LiveData observation tied to the view lifecycle. LOADING opens
        // the loading dialog, and SUCCESS or ERROR closes it.
        productViewModel.deleteCategorySingle(item.id.toString()).observe(viewLifecycleOwner, Observer { resource ->
            if (resource != null) when (resource.status) {
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()

                    // After a successful delete the list is fetched again so the removed row
                    // disappears.
                    loadData()
                    Utils.grabDataService(context!!)
                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
                    // The error dialog shows the message carried by the failed Resource.
                    DialogCustom.Builder(context!!)
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_delete_category_product))
                            .setDescription(resource.message)
                            .build().show()
                }
                Resource.Status.LOADING -> {
                    Utils.showLoadingDialog(requireContext())
                }
            }
        })
    }

    private fun initUI() {
        // mToolbar is cast to the AppCompat Toolbar so it can become the activity's support action
        // bar.
        val toolbar: Toolbar = mToolbar as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        setHasOptionsMenu(true) //to allow adding menu icon to the action bar

        // On a tablet the title and up arrow go on the support action bar. On a phone the layout's
        // own back area pops the nav back stack and the titleToolbar view shows the title.
        if (isTablet) {
            (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                title = getString(R.string.page_list_category_product)
            }
        } else {
            leftMenuLyt?.apply {
                setOnClickListener {
                    findNavController().popBackStack()
                }
            }
            requireView().findViewById<TextView>(R.id.titleToolbar)?.apply {
                text = getString(R.string.page_list_category_product)
            }
        }

        MyApplication.getInstance().getViewsByTag(requireContext(), view as ViewGroup)

        mRecyclerView?.adapter = adapter
        mRecyclerView?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mRecyclerView?.itemAnimator = DefaultItemAnimator()

        // Pulling to refresh reloads the list. post queues the first load on the view's message
        // queue, so it runs after this setup has returned.
        mSwipeRefreshLayout?.apply {
            setOnRefreshListener {
                loadData()
            }
            post {
                loadData()
            }
        }
    }

    private fun eventUI() {

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val menuItem: MenuItem?
        if (isTablet) {
            // Group, id and order are all 1; onOptionsItemSelected matches this item by id 1.
            // Html.fromHtml turns &nbsp; into a non-breaking space in front of the label. A tablet
            // also gets an icon, while a phone shows text only.
            menuItem = menu.add(1, 1, 1, Html.fromHtml("&nbsp; ${getString(R.string.dialog_title_add_category)}"))
            menuItem.setIcon(R.drawable.ic_add_white_24dp)
        } else {
            menuItem = menu.add(1, 1, 1, Html.fromHtml("&nbsp; ${getString(R.string.add_toolbar_menu)}")) // set "add" in title menu
        }
        menuItem.apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true for every item id, so the super implementation is never called; only id 1 does
     * any work.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                activity?.supportFragmentManager?.apply {
                    beginTransaction().apply {
                        val prev = findFragmentByTag("dialog")
                        if (prev != null) {
                            remove(prev)
                        }
                        addToBackStack(null)

                        // The add path passes 1 and nulls because no category exists yet.
                        val dialog = DialogAddProductCategoryFragment.newInstance(1, null, null)
                        dialog.setInterface(object : DialogAddProductCategoryFragment.DialogAddProductCategoryFragmentListener {
                            override fun onCancel() {
                            }

                            override fun onLoad() {
                                loadData()
                            }

                            override fun onSave(defaultCategoryId: Int, selectedCategory: List<Category>) {
                                // onSave navigates only when toUpdateProduct is set. It takes
                                // selectedCategory[0], so an empty list would throw
                                // IndexOutOfBoundsException.
                                if (productOutletViewModel.toUpdateProduct) {
                                    itemListBundle.clear()
                                    itemListBundle.add(selectedCategory[0])

                                    productOutletViewModel.selectedCategoryId.value = defaultCategoryId
                                    productOutletViewModel.selectedCategoryList.value = itemListBundle
                                    findNavController().navigate(R.id.addNewProductFragment)
                                }
                            }
                        })
                        dialog.show(this, "dialog")
                    }
                }
            }
        }
        return true
    }

    private fun loadData() {
        Timber.wtf("addCategorySingle loadData")
        // Every call adds a new observer to the LiveData returned by getAllCategory(true). LOADING
        // shows the refresh spinner and the other statuses stop it.
        productViewModel.getAllCategory(true).observe(viewLifecycleOwner, Observer { resource ->
            if (resource != null) when (resource.status) {
                Resource.Status.SUCCESS -> {
                    mSwipeRefreshLayout?.isRefreshing = false
                    resource.data?.let {
                        // For example, three categories hide the error layout and show three rows,
                        // an empty list shows the empty-box message, and null data shows the
                        // parser error.
                        if (it.isNotEmpty()) {
                            errorLyt?.visibility = View.GONE
                            mRecyclerView?.visibility = View.VISIBLE
                            // The list is replaced as a whole and the full data set is reported
                            // changed, so no row-level animations run.
                            itemList.clear()
                            itemList.addAll(it)
                            adapter.notifyDataSetChanged()
                        } else {
                            errorLyt?.visibility = View.VISIBLE
                            mRecyclerView?.visibility = View.GONE
                            errorIconImg?.setImageResource(R.drawable.ic_empty_box)
                            errorTxt?.text = getString(R.string.empty_category)
                        }
                    } ?: kotlin.run {
                        // no data at all: the response could not be parsed
                        errorLyt?.visibility = View.VISIBLE
                        mRecyclerView?.visibility = View.GONE
                        errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                        errorTxt?.text = getString(R.string.json_parser_error)
                    }
                }
                Resource.Status.LOADING -> {
                    mSwipeRefreshLayout?.isRefreshing = true
                }
                Resource.Status.ERROR -> {
                    // A failed request hides the list and shows the connection-failure icon and
                    // text in the error layout.
                    mSwipeRefreshLayout.isRefreshing = false
                    errorLyt.visibility = View.VISIBLE
                    mRecyclerView.visibility = View.GONE
                    errorIconImg.setImageResource(R.drawable.ic_error_connection)
                    errorTxt.text = getString(R.string.failed_connect)
                }
            }
        })
    }
}
