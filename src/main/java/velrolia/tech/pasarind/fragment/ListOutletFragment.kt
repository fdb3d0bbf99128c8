/*
 * Shows a searchable, pull-to-refresh list of outlets and opens the add-outlet screen when a row,
 * the add button or the phone menu item is tapped. onActivityCreated sets up the toolbar for
 * tablet or phone, gets the activity-scoped OutletViewModel and LoginViewModel, binds the
 * RecyclerView to itemList, and wires refresh, search and clear actions. Search text is debounced
 * and written into outletViewModel.searchKeyword. loadData observes the LiveData from
 * outletViewModel.search() and switches the spinner, list and error layouts by resource status.
 * onDestroy blanks searchKeyword, since the view models are scoped to the activity and outlive
 * this fragment.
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
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.OutletAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import timber.log.Timber

class ListOutletFragment : BaseFragment() {

    private lateinit var adapter: OutletAdapter
    /**
     * The list handed to OutletAdapter at construction; loadData refills this same object in place
     * and then calls notifyDataSetChanged.
     */
    private val itemList = arrayListOf<Outlet>()
    private lateinit var loginViewModel: LoginViewModel
    lateinit var outletViewModel: OutletViewModel

    /**
     * Time in milliseconds of the latest non-empty edit, compared by each delayed search runnable
     * to tell whether typing went on after it was posted.
     */
    var lastTextEdit: Long = 0
    var keyword: String = ""
    /**
     * Set when a debounced runnable has pushed a keyword; reset on every edit and whenever a
     * runnable declines to search.
     */
    var alreadyQueried = false
    /**
     * Raw text of the search field from the last afterTextChanged call; the clear button acts only
     * when it is non-empty.
     */
    private var q = ""
    val idleMin = 1000L // idle time before searching, in milliseconds
    /**
     * Last keyword sent to searchKeyword, so a later runnable with the same trimmed text does not
     * send it again.
     */
    var lastKeywords = ""
    private var firstResult = true

    private var mode: Int? = null
    private var outletIdLogin: Int? = null
    /**
     * LiveData currently observed by loadData, kept so the next refresh can detach its observer
     * before observing a new one.
     */
    private var searchData: LiveData<*>? = null

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_list_outlet, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val isTablet = resources.getBoolean(R.bool.isTablet)

        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)

        if (isTablet) {
            /**
             * show home/up navigation and title if tablet
             */
            (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(
                true
            )
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(
                true
            )
            (activity as AppCompatActivity).supportActionBar?.title =
                getString(R.string.page_outlet)
        } else {
            /**
             * set title toolbar if phone
             */
            requireView().findViewById<TextView>(R.id.titleToolbar)?.text =
                getString(R.string.page_outlet)
            // Only phones get the options menu, so the add item from onCreateOptionsMenu appears
            // only in the phone layout.
            setHasOptionsMenu(true)
        }

        MyApplication.getInstance().getViewsByTag(
            requireContext(),
            requireView() as ViewGroup
        )

        // Both view models come from requireActivity(), so their state is shared with other
        // fragments of the same activity and survives this fragment.
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

        // mode stays null when the argument is absent; only the value 1 changes behaviour below.
        arguments?.let {
            if (it.containsKey(ARG_MODE)) {
                mode = it.getInt(ARG_MODE)
            }
        }
        // With mode 1 the left toolbar icon becomes a back arrow and pops the navigation back
        // stack.
        if (mode == 1) {
            requireView().findViewById<ImageView>(R.id.leftMenuIcon)
                ?.setImageResource(R.drawable.back_icon)
            leftMenuLyt?.setOnClickListener {
                findNavController().popBackStack()
            }
        }

        // The row click passes the outlet id and outletIdLogin; outlet.id!! throws if a listed
        // outlet has no id, and outletIdLogin is still null if the account has not emitted yet.
        adapter = OutletAdapter(requireContext(), itemList) { _, outlet ->
            val bundle = bundleOf(
                "ARG_OUTLET_ID" to outlet.id!!,
                "ARG_OUTLET_ID_LOGIN" to outletIdLogin
            )
            Timber.d("LOGIN ID AJA $outletIdLogin")

            /**
             * open the selected outlet
             */
            findNavController().navigate(R.id.addOutletFragment, bundle)
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
            DefaultItemAnimator()

        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
            ?.setOnRefreshListener { loadData() }
        // Posting defers the first load until the layout has been set up, so the refresh spinner
        // that loadData turns on can be shown; pull-to-refresh calls the same method.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.post { loadData() }

        /**
         * add outlet on click
         */
        requireView().findViewById<FloatingActionButton>(R.id.addBtn)?.setOnClickListener {
            findNavController().navigate(R.id.addOutletFragment)
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)
            ?.addTextChangedListener(object : TextWatcher {
                // Debounce: each non-empty edit stamps lastTextEdit and posts its own runnable
                // 1000 ms later. A runnable searches only if now is past lastTextEdit + 500. Edits
                // at 0 and 700 ms: the first runnable fires at 1000, its threshold is 1200, so it
                // skips; the second fires at 1700 and searches. Edits at 0 and 300: both pass, but
                // the second finds keyword equal to lastKeywords and does nothing.
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        q = s.toString()
                        if (q.isNotEmpty()) {
                            lastTextEdit = System.currentTimeMillis()
                            alreadyQueried = false
                            val handler = Handler()
                            val runnable = Runnable {
                                if (System.currentTimeMillis() > lastTextEdit + idleMin - 500) {
                                    // The runnable can fire after the fragment's view is gone, so
                                    // the field is looked up again and the search is skipped when
                                    // it is missing.
                                    if (view?.findViewById<AutoCompleteTextView>(R.id.searchEdt) != null) {
                                        keyword = requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt).trim()
                                        if (keyword != lastKeywords && keyword.isNotEmpty()) {
                                            if (!alreadyQueried) {
                                                alreadyQueried = true
                                                lastKeywords = keyword
                                                outletViewModel.searchKeyword.value = keyword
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
                            requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)
                                ?.setImageResource(R.drawable.ic_close_black_24dp)
                        } else {
                            lastKeywords = ""
                            outletViewModel.searchKeyword.value = ""
                            requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)
                                ?.setImageResource(R.drawable.search_icon)
                            alreadyQueried = false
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

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })

        requireView().findViewById<LinearLayout>(R.id.searchDrawableLyt)?.setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty string, which resets the
            // keyword and icon through the branch above.
            if (q.isNotEmpty()) {
                requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.setText("")
                requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.clearFocus()
                hideKeyboard()
            }
        }

        /**
         * check incomplete data outlet
         */
        checkIncompleteOutletData()
    }

    /**
     * Maps the incompleDataOutlet result onto wasComplete: a non-empty list or an error sets it to
     * null, an empty list sets it to true. Loading and any other status, and a null page or list,
     * leave it unchanged.
     */
    private fun checkIncompleteOutletData() {
        val resourceObserver = Observer<Resource<ResPagination<Outlet>>?> {
            it?.let { resource ->
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        resource.data?.let { dataOutlet ->
                            dataOutlet.data?.let { data ->
                                if (data.isNotEmpty()) {
                                    outletViewModel.wasComplete.value = null
                                } else {
                                    outletViewModel.wasComplete.value = true
                                }
                            }
                        }

                    }
                    Resource.Status.ERROR -> {
                        outletViewModel.wasComplete.value = null
                    }
                    else -> {
                    }
                }

            }
        }
        outletViewModel.incompleDataOutlet.observe(viewLifecycleOwner, resourceObserver)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val item = menu.add(
            Menu.FIRST,
            Menu.FIRST,
            Menu.FIRST,
            getString(R.string.add_toolbar_menu)
        )
        // Item id Menu.FIRST is the value matched in onOptionsItemSelected.
        context?.getDrawable(R.drawable.ic_save_white_24dp)
            ?.setTint(resources.getColor(R.color.white))
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            Menu.FIRST -> {
                findNavController().navigate(R.id.addOutletFragment)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; nothing happens when no view is
     * focused or it has no window token, and exceptions are only printed.
     */
    private fun hideKeyboard() {
        try {
            val view = activity?.currentFocus
            view?.windowToken?.let { token ->
                val inputManager =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    token,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun loadData() {

        // Removing earlier observers first keeps repeated refreshes from stacking duplicate
        // observers on the same LiveData; the account's store id is kept for the row-click bundle.
        loginViewModel.currenAccount.removeObservers(viewLifecycleOwner)
        loginViewModel.currenAccount.observe(viewLifecycleOwner, {
            it?.let { account ->
                account.store?.let { store ->
                    outletIdLogin = store.id
                }
            }

        })
        val resourceObserver = Observer<Resource<ResPagination<Outlet>>?> {
            it?.let { resource ->
                when (resource.status) {
                    Resource.Status.LOADING -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                            true
                    }
                    // A successful result with a list replaces the rows and shows the success
                    // layout; a successful result whose list is null is shown like an error.
                    Resource.Status.SUCCESS -> {
                        resource.data?.data?.let { data ->
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                                false
                            itemList.clear()
                            itemList.addAll(data)
                            adapter.notifyDataSetChanged()

                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.successLyt)?.visibility =
                                View.VISIBLE
                        } ?: run {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                                false
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.successLyt)?.visibility =
                                View.GONE
                        }
                    }
                    Resource.Status.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                            false
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.successLyt)?.visibility =
                            View.GONE
                    }
                }
            } ?: run {
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                    false
            }
        }
        // Each call asks search() for a LiveData and detaches the observer from the previous one,
        // so only the newest request updates the screen.
        searchData?.removeObservers(viewLifecycleOwner)
        val data = outletViewModel.search()
        data.observe(viewLifecycleOwner, resourceObserver)
        searchData = data
    }

    /**
     * reset search keyword
     */
    override fun onDestroy() {
        super.onDestroy()
        // The guard covers a fragment destroyed before onActivityCreated assigned outletViewModel;
        // without the reset, the activity-scoped keyword would carry over to the next time this
        // list opens.
        if (this::outletViewModel.isInitialized)
            outletViewModel.searchKeyword.value = ""
    }

    companion object {
        /**
         * Argument key read into mode; the value 1 selects the back-navigation toolbar.
         */
        const val ARG_MODE = "mode"
    }
}
