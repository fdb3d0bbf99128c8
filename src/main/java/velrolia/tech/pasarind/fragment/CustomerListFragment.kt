/*
 * Shows the customer list from CustomerViewModel in a swipe-to-refresh RecyclerView, and lets the
 * user search it, add customers, and either edit a customer or pick one. Tablets get a four-column
 * grid, while phones get a vertical list with a custom toolbar title and an options menu.
 * onActivityCreated wires the toolbar, the adapter and every listener, then posts loadData.
 * loadData observes getAllCustomer and copies each successful result into itemList, the list the
 * adapter draws from. Search text reaches the activity-scoped ViewModel through searchKeyword, and
 * in mode 1 a tapped customer goes back through selectedCustomerId and selectedCustomerName.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.CustomerListAdapter
import velrolia.tech.pasarind.adapter.ItemDecorationAlbumColumns
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Customer
import velrolia.tech.pasarind.viewmodel.CustomerViewModel

class CustomerListFragment : BaseFragment()  {

    /**
     * The adapter is given this same instance, so every change is made in place and followed by
     * notifyDataSetChanged; replacing the list object would leave the adapter showing the old one.
     */
    private var itemList: ArrayList<Customer> = arrayListOf()
    /**
     * Assigned in onActivityCreated, so refresh and loadData must not run before that or the
     * lateinit access throws.
     */
    private lateinit var adapter: CustomerListAdapter
    lateinit var customerViewModel: CustomerViewModel
    /**
     * Trimmed search text that the delayed search runnable reads from the field when it fires.
     */
    var keyword = ""
    /**
     * Raw text from the latest afterTextChanged; the clear button only acts when this is
     * non-empty.
     */
    private var q = ""
    /**
     * Time of the latest non-empty edit in milliseconds, which each delayed runnable compares
     * against the clock.
     */
    var lastTextEdit: Long = 0
    /**
     * Delay before a posted search check runs; the check itself only needs 500 ms since the last
     * edit (idleMin - 500).
     */
    val idleMin = 1000L
    /**
     * Last keyword sent to the ViewModel, so an unchanged keyword is not sent again by the later
     * runnables.
     */
    var lastKeywords = ""
    var alreadyQueried: Boolean = false
    /**
     * Read from ARG_MODE; getInt gives 0 when the key is absent. Mode 1 makes a row tap pick the
     * customer and go back, any other value opens the edit dialog.
     */
    private var mode: Int = 0
    private var firstResult: Boolean = true


    companion object {
        /**
         * Argument key whose value becomes mode.
         */
        const val ARG_MODE = "mode"
    }
    /**
     * Empties the list and notifies first, so old rows disappear while loadData fetches again.
     */
    fun refresh() {
        itemList.clear()
        adapter.notifyDataSetChanged()
        loadData()
    }

    public override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_customer_list, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The isTablet resource boolean chooses between the action-bar toolbar and grid layout, or
        // the custom title and list layout.
        val isTablet = resources.getBoolean(R.bool.isTablet)
        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
        arguments?.let {
            mode = it.getInt(ARG_MODE)
        }
        if (isTablet) {
            (activity as AppCompatActivity?)!!.supportActionBar
                ?.setDisplayShowHomeEnabled(true)
            (activity as AppCompatActivity?)!!.supportActionBar
                ?.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity?)!!.supportActionBar
                ?.setTitle(getString(R.string.customer))
        } else {
            val titleToolbar = requireView().findViewById<TextView>(R.id.titleToolbar)
            titleToolbar?.text = getString(R.string.customer)
            setHasOptionsMenu(true)

            // Mode 1 only takes effect on phones: the left menu icon becomes a back arrow that
            // pops the navigation stack.
            if(mode == 1) {
                val menuIconImg = requireView().findViewById<ImageView>(R.id.menuIconImg)
                menuIconImg?.setImageResource(R.drawable.back_icon)
                leftMenuLyt?.setOnClickListener {
                    findNavController().popBackStack()
                }
            }
        }
        MyApplication.getInstance().getViewsByTag(requireContext(),requireView() as ViewGroup)

        // Scoped to the activity, so the selection and search keyword written here can be read by
        // other fragments of the same activity.
        customerViewModel = ViewModelProvider(requireActivity()).get(CustomerViewModel::class.java)
        // Row click callback: position is not used; the branch depends only on mode.
        adapter = CustomerListAdapter(requireContext(), itemList) { position, customer ->
            activity?.let { act ->
                act.supportFragmentManager?.let { manager ->
                    if(mode == 1) {
                        // Picker mode writes both id and name before popping back, so the previous
                        // screen can read both from the shared ViewModel.
                        customerViewModel.selectedCustomerId.value = customer.id
                        customerViewModel.selectedCustomerName.value = customer.name
                        findNavController().popBackStack()
                    }
                    else {
                        // Any fragment already tagged "dialog" is removed in the same transaction,
                        // so only one add/edit dialog is shown at a time.
                        val ft: FragmentTransaction = manager.beginTransaction()
                        val prev: Fragment? = manager.findFragmentByTag("dialog")

                        if (prev != null) {
                            ft.remove(prev)
                        }
                        ft.addToBackStack(null)
                        val fragment = DialogAddCustomer()

                        val bundle = Bundle()
                        // Mode 1 tells DialogAddCustomer to edit; a null customer id is sent as 0.
                        bundle.putInt("mode", 1)
                        bundle.putInt("customerId", customer.id ?: 0)
                        bundle.putString("customerName", customer.name)
                        bundle.putString("customerEmail", customer.email)
                        bundle.putString("customerPhone", customer.phone)

                        fragment.show(ft, "dialog")

                        // When the dialog reports onRefresh, the list is cleared and reloaded so
                        // the edit shows up.
                        fragment.setInterface(object : DialogAddCustomer.DialogAddCustomerListener {
                            override fun onCancel() {
                            }

                            override fun onRefresh() {
                                refresh()
                            }
                        })

                        fragment.arguments = bundle
                    }
                }
            }
        }

        if (isTablet) {
            requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.adapter = adapter
            // Four columns here must match the span count of 4 given to ItemDecorationAlbumColumns
            // below, so the spacing lines up.
            requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.layoutManager = GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.setHasFixedSize(true)
            requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.itemAnimator = DefaultItemAnimator()

            requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.addItemDecoration(ItemDecorationAlbumColumns(resources.getDimensionPixelSize(R.dimen.spacer_grid_view_20dp), 4))
        } else {
            requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.adapter = adapter
            requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.itemAnimator = DefaultItemAnimator()
        }

        // A pull-to-refresh gesture reloads the data through refresh.
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_customer)?.setOnRefreshListener {
            refresh()
        }

        // Posted to run after the current message, so loadData starts once the view is attached
        // and its LOADING state can show the spinner.
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_customer)?.post {
            loadData()
        }

        requireView().findViewById<FloatingActionButton?>(R.id.btn_add_customer)?.setOnClickListener{
            showDialogAddCustomer()
        }

        // Debounces the search: each non-empty edit posts a check idleMin later. Example: edits at
        // 0 and 300 ms; the first check runs at 1000, 1000 > 300+500, so the current text is sent.
        // The second check at 1300 finds the keyword equal to lastKeywords and sends nothing.
        requireView().findViewById<AutoCompleteTextView?>(R.id.searchEdt)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                s?.let {
                    q = s.toString()
                    if(q.isNotEmpty()) {
                        lastTextEdit = System.currentTimeMillis()
                        alreadyQueried = false
                        val handler = Handler()
                        // Only search once typing has been idle long enough
                        val runnable = Runnable {
                            // Runs only if at least 500 ms have passed since the latest edit. With
                            // an edit at 700, the check posted at 0 runs at 1000, which is below
                            // 1200, so it skips and the check posted at 700 decides.
                            if (System.currentTimeMillis() > (lastTextEdit + idleMin - 500)) {
                                // The view may already be gone when the delayed runnable fires, so
                                // it is checked before requireView is used.
                                if (view?.findViewById<AutoCompleteTextView?>(R.id.searchEdt) != null) {
                                    keyword = requireView().findViewById<AutoCompleteTextView?>(R.id.searchEdt)?.text.toString().trim()

                                    if (keyword != lastKeywords && keyword.isNotEmpty()) {
                                        // A fresh edit resets alreadyQueried, so only one check
                                        // per burst of typing sends the keyword.
                                        if (!alreadyQueried) {
                                            alreadyQueried = true
                                            lastKeywords = keyword
                                            customerViewModel.searchKeyword.value = keyword
                                        } else {
                                            alreadyQueried = false
                                        }
                                    } else {
                                        alreadyQueried = false
                                    }
                                }
                            } else {
                                alreadyQueried = false
                            }
                        }
                        handler.postDelayed(runnable, idleMin)

                        // Non-empty text switches the search icon to a close icon, which the clear
                        // button below relies on.
                        requireView().findViewById<AppCompatImageView?>(R.id.searchDrawable)?.setImageResource(R.drawable.ic_close_black_24dp)

                    }else{ // empty keyword

                        // Clearing the text resets the search at once, with no delay, and empties
                        // lastKeywords so typing the same word again searches again.
                        customerViewModel.searchKeyword.value = ""
                        lastKeywords = ""
                        requireView().findViewById<AppCompatImageView?>(R.id.searchDrawable)?.setImageResource(R.drawable.search_icon)
                        alreadyQueried = false
                    }
                }
            }

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        requireView().findViewById<LinearLayout?>(R.id.searchDrawableLyt)?.setOnClickListener {
            // setText("") runs the watcher's empty branch, which resets the keyword and icon; then
            // focus and the keyboard are dropped.
            if(q.isNotEmpty()){ // clear text on the aucompletes
                requireView().findViewById<AutoCompleteTextView?>(R.id.searchEdt)?.setText("")
                requireView().findViewById<AutoCompleteTextView?>(R.id.searchEdt)?.clearFocus()
                hideKeyboard()
            }
        }
    }

    /**
     * Uses the window token of whichever view has focus; with no focused view nothing is hidden,
     * and any exception is only printed.
     */
    private fun hideKeyboard() {
        try {
            val view = activity?.currentFocus
            val input = view?.windowToken
            if (input != null) {
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(input, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Observes with viewLifecycleOwner, so updates stop when the fragment's view is destroyed.
     */
    private fun loadData() {
        customerViewModel.getAllCustomer().observe(viewLifecycleOwner, Observer { result ->
            if (result != null) {
                when (result.status) {
                    Resource.Status.SUCCESS -> {
                        run {
                            requireView().findViewById<LinearLayout?>(R.id.lyt_error_customer_list)?.visibility = GONE
                            requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_customer)?.isRefreshing = false
                            // The list is cleared on every success, so null or empty data leaves
                            // no stale rows behind.
                            itemList.clear()
                            adapter.notifyDataSetChanged()

                            val res = result.data
                            res?.let { list ->
                                if (list.isNotEmpty()) {
                                    itemList.clear()
                                    adapter.notifyDataSetChanged()
                                    itemList.addAll(list)
                                    adapter.notifyDataSetChanged()
                                    requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.visibility = VISIBLE
                                    requireView().findViewById<LinearLayout?>(R.id.lyt_error_customer_list)?.visibility = GONE
                                } else {
                                    requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.visibility = GONE
                                    requireView().findViewById<LinearLayout?>(R.id.lyt_error_customer_list)?.visibility = VISIBLE
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_error_customer_list)?.setImageResource(R.drawable.ic_empty_box)
                                    // An empty result during a search shows the not-found text
                                    // with the keyword; otherwise it shows the general empty
                                    // message.
                                    if (customerViewModel.searchKeyword.value!!.isNotEmpty()) {
                                        requireView().findViewById<TextView?>(R.id.tv_error_customer_list)?.text = getString(R.string.search_customer_not_found, customerViewModel.searchKeyword.value)
                                    } else {
                                        requireView().findViewById<TextView?>(R.id.tv_error_customer_list)?.text = getString(R.string.empty_customer)
                                    }
                                }
                            } ?: kotlin.run {
                                requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.visibility = GONE
                                requireView().findViewById<LinearLayout?>(R.id.lyt_error_customer_list)?.visibility = VISIBLE
                                requireView().findViewById<AppCompatImageView?>(R.id.iv_error_customer_list)?.setImageResource(R.drawable.ic_empty_box)
                                requireView().findViewById<TextView?>(R.id.tv_error_customer_list)?.text = getString(R.string.empty_customer)
                            }
                        }
                    }
                    // On failure the spinner stops, the list is hidden, and the error layout shows
                    // the result's message with the connection icon.
                    Resource.Status.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_customer)?.isRefreshing = false
                        requireView().findViewById<RecyclerView?>(R.id.rv_customer_list)?.visibility = GONE
                        requireView().findViewById<AppCompatImageView?>(R.id.iv_error_customer_list)?.setImageResource(R.drawable.ic_error_connection)
                        requireView().findViewById<LinearLayout?>(R.id.lyt_error_customer_list)?.visibility = VISIBLE
                        requireView().findViewById<TextView?>(R.id.tv_error_customer_list)?.text = result.message
                    }
                    // LOADING only turns the spinner on; SUCCESS and ERROR turn it off again.
                    Resource.Status.LOADING -> {
                        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_customer)?.isRefreshing = true
                    }
                    else -> {
                    }
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Group, item id and order are all 1; onOptionsItemSelected matches on item id 1. Only the
        // phone path calls setHasOptionsMenu(true), so the item appears only on phones.
        val menuItem: MenuItem = menu.add(1, 1, 1, getString(R.string.add_toolbar_menu))
        context?.getDrawable(R.drawable.ic_save_white_24dp)?.setTint(ContextCompat.getColor(requireContext().applicationContext,
            R.color.white
        ))
        // Shown in the bar with its title when there is room, otherwise it goes to the overflow
        // menu.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Item 1 opens the same add dialog as the floating action button.
            1 -> {
                showDialogAddCustomer()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }




    /**
     * Opens DialogAddCustomer in mode 0 with no customer fields, using the same "dialog" tag and
     * single-dialog rule as the edit path; its onRefresh reloads the list.
     */
    private fun showDialogAddCustomer() {
        activity?.let { act ->
            act.supportFragmentManager?.let { manager ->

                val ft: FragmentTransaction = manager.beginTransaction()
                val prev: Fragment? = manager.findFragmentByTag("dialog")

                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)
                val fragment = DialogAddCustomer()

                val bundle = Bundle()
                bundle.putInt("mode", 0)
                fragment.show(ft, "dialog")

                fragment.setInterface(object : DialogAddCustomer.DialogAddCustomerListener {
                    override fun onCancel() {
                    }

                    override fun onRefresh() {
                        refresh()
                    }
                })

                fragment.arguments = bundle
            }
        }
    }
}
