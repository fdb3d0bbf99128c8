/*
 * Shows employees from EmployeeViewModel in a RecyclerView, as a four-column grid on tablets or a
 * single list on phones, with swipe-to-refresh, an add button and a delayed search field.
 * onActivityCreated sets up the toolbar, adapter, listeners and search watcher, then posts the
 * first loadData call. loadData subscribes to a fresh employeeOutlet() LiveData and turns each
 * SUCCESS, ERROR or LOADING result into list content, an empty state or an error panel. The search
 * field writes into the view model's searchKeyword only after typing pauses; clearing it resets at
 * once. itemList is shared with the adapter, and the view model belongs to the activity, so
 * onDestroy resets its keyword.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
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
import velrolia.tech.pasarind.adapter.EmployeeAdapter
import velrolia.tech.pasarind.adapter.ItemDecorationAlbumColumns
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Employee
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.viewmodel.EmployeeViewModel

/**
 * A simple [Fragment] subclass.
 */
class ListEmployeeFragment : BaseFragment() {

    /**
     * The adapter holds this same list object; loadData changes it in place and then notifies the
     * adapter, so the reference must never be replaced.
     */
    private val itemList = ArrayList<Employee>()
    private lateinit var adapter: EmployeeAdapter
    lateinit var employeeViewModel: EmployeeViewModel
    /**
     * Set true when a delayed check sends a keyword, and false when a check finds nothing new,
     * finds typing still going on, or the field is cleared.
     */
    var alreadyQueried = false
    /**
     * Time in milliseconds of the latest non-empty edit; each delayed search callback compares
     * against it to tell whether typing went on after it was posted.
     */
    var lastTextEdit = 0L
    var keyword = ""
    private var q = ""
    /**
     * The current subscription, kept so the next loadData can detach its observer before
     * subscribing again; otherwise old and new observers would both update the views.
     */
    private var employeeData: LiveData<Resource<List<Employee>>>? = null
    /**
     * Delay before a search callback runs. Example: a key at t=0 posts a callback for t=1000,
     * which goes ahead only if 1000 > lastTextEdit + 500. If another key came at t=700, the check
     * is 1000 > 1200 and fails, and the callback posted at 700 sends the search at 1700.
     */
    val idleMin = 1000L

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_list_employee, parent, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This resource flag picks both the toolbar style and the list layout further down.
        val isTablet = resources.getBoolean(R.bool.isTablet)
        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)

        // Tablets use the action bar title with an up arrow; phones fill a custom title view and
        // turn on the options menu, so onCreateOptionsMenu adds the add item.
        if (isTablet){
            (activity as AppCompatActivity).supportActionBar?.apply {
                setDisplayShowHomeEnabled(true)
                setDisplayHomeAsUpEnabled(true)
                title = getString(R.string.page_employee)
            }
        } else {
            requireView().findViewById<TextView>(R.id.titleToolbar)?.text = getString(R.string.page_employee)
            setHasOptionsMenu(true)
        }

        MyApplication.getInstance().getViewsByTag(requireContext(), requireView() as ViewGroup)

        // A tapped row opens the edit screen with the employee id under ARG_EMPLOYEE_ID; item.id!!
        // throws if an employee has no id.
        adapter = EmployeeAdapter(requireContext(), itemList) { _, item ->
            val bundle = Bundle()
            bundle.putInt("ARG_EMPLOYEE_ID", item.id!!)
            findNavController().navigate(R.id.addEmployeeFragment, bundle)
        }

        // Scoped to the activity, so the same instance and its searchKeyword outlive this fragment
        // and are shared with other fragments of that activity.
        employeeViewModel = ViewModelProvider(requireActivity()).get(EmployeeViewModel::class.java)

        // The grid's column count of 4 must match the count passed to ItemDecorationAlbumColumns
        // so that spacing lines up with the columns.
        if (isTablet) {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
                GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
                DefaultItemAnimator()

            val spacingInPixels = resources.getDimensionPixelSize(R.dimen.spacer_grid_view_20dp)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.addItemDecoration(
                ItemDecorationAlbumColumns(spacingInPixels, 4)
            )
        } else {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
                LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
                DefaultItemAnimator()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
            ?.setOnRefreshListener {
                loadData()
            }

        // Runs the first load on a later main-thread pass rather than inline; the refresh listener
        // above covers later pull-down reloads.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.post { loadData() }

        requireView().findViewById<FloatingActionButton>(R.id.addBtn)?.setOnClickListener {
            findNavController().navigate(R.id.addEmployeeFragment)
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)
            ?.addTextChangedListener(object : TextWatcher {
                // Only afterTextChanged acts; the other two callbacks are required by TextWatcher
                // and left empty.
                override fun afterTextChanged(value: Editable?) {
                    if (value != null) {
                        q = value.toString()
                        if (q.isNotEmpty()) {
                            lastTextEdit = System.currentTimeMillis()
                            // Searches once the user has stopped typing for a while
                            Handler().postDelayed({
                                // The handler callback is not cancelled when the view goes away,
                                // so the view != null test stops it from touching a destroyed
                                // view; requireView() would throw there.
                                if (view != null && System.currentTimeMillis() > lastTextEdit + idleMin - 500) {
                                    if (requireView()
                                            .findViewById<AutoCompleteTextView>(R.id.searchEdt) != null
                                    ) {
                                        // Reads the field again through the trim extension, so
                                        // what counts is the text when the delay ends, not the
                                        // value that started it.
                                        keyword =
                                            requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)
                                                .trim()
                                        // A search is sent only for a non-empty keyword that
                                        // differs from lastKeywords.
                                        if (keyword != lastKeywords && keyword.isNotEmpty()) {
                                            if (!alreadyQueried) {
                                                alreadyQueried = true
                                                lastKeywords = keyword
                                                employeeViewModel.searchKeyword.value = keyword
                                            } else {
                                                alreadyQueried = true
                                                lastKeywords = keyword
                                                employeeViewModel.searchKeyword.value = keyword
                                            }
                                        } else {
                                            alreadyQueried = false
                                        }
                                    }
                                } else {
                                    alreadyQueried = false
                                }
                            }, idleMin)
                            requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)
                                ?.setImageResource(R.drawable.ic_close_black_24dp)
                        } else {
                            // Clearing the field resets the search at once, without the delay, and
                            // re-arms alreadyQueried and lastKeywords.
                            employeeViewModel.searchKeyword.value = ""
                            requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)
                                ?.setImageResource(R.drawable.search_icon)
                            alreadyQueried = false
                            lastKeywords = ""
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
            })

        // Acts only when there is text; setText("") fires the watcher's empty branch, which clears
        // searchKeyword and lastKeywords and resets the icon.
        requireView().findViewById<LinearLayout>(R.id.searchDrawableLyt)?.setOnClickListener {
            if (q.isNotEmpty()) {
                requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.setText("")
                requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.clearFocus()
                hideKeyboard()
            }
        }

    }

    /**
     * Last keyword sent to the view model, so the same trimmed text is not sent twice in a row.
     */
    var lastKeywords = ""

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Group 1, id 1, order 1; onOptionsItemSelected matches the literal id 1, so both places
        // must stay in step.
        val item = menu.add(1, 1, 1, getString(R.string.add_toolbar_menu))
        context?.getDrawable(R.drawable.ic_save_white_24dp)?.setTint(resources.getColor(R.color.white))
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1 -> {
                findNavController().navigate(R.id.addEmployeeFragment)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Needs the window token of the focused view; with nothing focused it does nothing, and any
     * exception is only printed.
     */
    private fun hideKeyboard() {
        try {
            val token: IBinder? = activity?.currentFocus?.windowToken
            if (token != null) {
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the spinner, empties the list and re-subscribes; the observer below turns the spinner
     * off again on SUCCESS or ERROR.
     */
    private fun loadData() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = true

        itemList.clear()

        // Removes the earlier observer before a new LiveData is taken, so each refresh leaves a
        // single active observer.
        employeeData?.removeObservers(viewLifecycleOwner)
        employeeData = employeeViewModel.employeeOutlet()
        employeeData!!.observe(viewLifecycleOwner, Observer { resource ->
            when (resource?.status) {
                Resource.Status.SUCCESS -> {
                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false
                    // Null data on SUCCESS is shown as a parse error; an empty list is shown as an
                    // empty state instead.
                    resource.data?.let {
                        // Cleared again here because LiveData may send several results, and each
                        // one replaces the list rather than adding to it.
                        itemList.clear()
                        if (it.isNotEmpty()) {
                            itemList.addAll(it)
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                                .setImageResource(R.drawable.ic_empty_box)
                            // Picks the empty message from the current keyword, e.g. "ann" gives
                            // search_employee_not_found filled with "ann", while "" gives
                            // empty_employee; the !! throws if searchKeyword holds null.
                            if (employeeViewModel.searchKeyword.value!!.isNotEmpty()) {
                                requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                                    getString(
                                        R.string.search_employee_not_found,
                                        employeeViewModel.searchKeyword.value
                                    )
                            } else {
                                requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                                    getString(R.string.empty_employee)
                            }

                        }
                        // Called after every change to itemList, including the empty case, so the
                        // adapter never shows rows that were removed.
                        adapter.notifyDataSetChanged()
                    } ?: run {
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                            .setImageResource(R.drawable.failed_connect_icon)
                        requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                            getString(R.string.json_parser_error)
                    }

                }

                // Hides the list and shows the resource's message in the error panel.
                Resource.Status.ERROR -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                        .setImageResource(R.drawable.ic_error_connection)
                    requireView().findViewById<TextView>(R.id.errorTxt)?.text = resource.message
                }

                // Keeps the spinner on while the result is pending; any other or null status is
                // ignored.
                Resource.Status.LOADING -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = true
                }

                else -> {
                }
            }
        })
    }

    /**
     * Because the view model outlives this fragment, the keyword is reset so a later screen starts
     * with an empty search; the isInitialized check covers a fragment destroyed before
     * onActivityCreated ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::employeeViewModel.isInitialized)
            employeeViewModel.searchKeyword.value = ""
    }

}
