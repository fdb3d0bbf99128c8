/*
 * Shows a paged list of discounts with search, swipe-to-refresh, edit navigation and confirmed
 * delete. onActivityCreated builds the adapter over itemList, and refresh resets paging and calls
 * loadData, which observes discountViewModel.search and appends each non-empty result into that
 * same list. A scroll listener requests further pages while isRunning is false and page <=
 * totalPage, and a debounced TextWatcher turns typing into refresh(keyword). Paging state is
 * written in onSaveInstanceState and read back in onCreate, and the activity-scoped shouldRefresh
 * flag decides whether a recreated view reuses the list or reloads it.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_discount.*
import kotlinx.android.synthetic.main.list_item_discount.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.DiscountViewModel

class DiscountFragment : BaseFragment() {

    private lateinit var discountViewModel: DiscountViewModel

    /**
     * The adapter keeps this exact instance, so refresh and loadData change it in place and then
     * notify; onCreate may replace it from the bundle, which is safe only because the adapter is
     * built later, in onActivityCreated.
     */
    private var itemList: ArrayList<Discount> = arrayListOf()
    /**
     * True while a search request is in flight. It starts true, so the scroll listener requests
     * nothing before the first response arrives.
     */
    var isRunning: Boolean = true
    /**
     * Next page number: 1 before any data, raised by one after each non-empty result. totalPage
     * stays 0 until the first page supplies its total, which also blocks scroll loading until
     * then.
     */
    var page = 1
    var totalPage = 0
    private var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_ITEM_LIST)) {
                // When the key is absent the field keeps its empty list. The getBoolean and getInt
                // calls below fall back to false and 0 for missing keys.
                itemList = savedInstanceState.getParcelableArrayList<Discount>(KEY_ITEM_LIST)!!
            }
            isFirst = savedInstanceState.getBoolean(KEY_IS_FIRST)
            page = savedInstanceState.getInt(KEY_PAGE)
            isRunning = savedInstanceState.getBoolean(KEY_IS_RUNNING)
            totalPage = savedInstanceState.getInt(KEY_TOTAL_PAGE)
        }
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_discount, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so the ViewModel and its shouldRefresh value outlive this
        // fragment's view and are shared with other fragments of the same activity.
        discountViewModel = ViewModelProvider(requireActivity()).get(DiscountViewModel::class.java)

        addBtn?.setOnClickListener {
            findNavController().navigate(R.id.addDiscountFragment)
        }

        mRecyclerView?.apply {
            val layoutManager = LinearLayoutManager(context)

            adapter = DiscountAdapter(requireContext(), itemList,
                onItemEdit = { _, data ->
                    val bundle = Bundle().apply {
                        // The tapped discount travels to the edit destination as a Parcelable
                        // under this key.
                        putParcelable("ARG_EDIT_ITEM", data)
                    }
                    findNavController().navigate(R.id.editDiscountFragment, bundle)
                },
                onItemDelete = { _, data ->
                    ConfirmationDialog.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_delete_discount))
                        .setDescription(getString(R.string.dialog_content_delete_discount))
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            override fun setOnOkListener() {
                                // Runs only after the user confirms; cancel does nothing.
                                delete(data)
                            }

                            override fun setOnCancelListener() {}
                        }).build().show()
                }
            )

            this.layoutManager = layoutManager
            (mRecyclerView?.itemAnimator as SimpleItemAnimator).apply {
                supportsChangeAnimations = false
            }

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val totalItemCount: Int = layoutManager.itemCount
                    // Adding 100 means a load fires once the first visible row is within 100 of
                    // the item count. With 30 items, 30 <= 0 + 100 holds on any scroll; with 250
                    // items it holds only once row 150 is first visible.
                    val firstVisibleItem: Int = layoutManager.findFirstVisibleItemPosition() + 100

                    // Load the next page once the list nears its end and no request is running
                    if (!isRunning) {
                        // With totalPage 3, loads happen while page is 2 or 3; after the third
                        // non-empty page, page becomes 4 and scrolling stops loading.
                        if (totalItemCount <= firstVisibleItem && page <= totalPage) {
                            loadData(keyword)
                        }
                    }

                }
            })
        }

        mSwipeRefreshLayout?.apply {
            setOnRefreshListener {
                refresh()
            }
        }

        // Reuses the retained list only after the first load and when no refresh was requested.
        // The !! makes this throw if shouldRefresh holds null.
        if (!isFirst && !discountViewModel.shouldRefresh.value!!) {

            if (itemList.isNotEmpty()) {
                successLyt?.visibility = View.VISIBLE
            }

            // A saved true isRunning means a request had not finished; its observer was tied to
            // the old view, so the load is started again.
            if (isRunning) {
                loadData(keyword)
            }

        } else {
            // post runs the first refresh on the next main-thread pass, after the layout is
            // attached. isFirst is cleared there, so later view recreations can take the reuse
            // branch.
            mSwipeRefreshLayout?.post {
                isFirst = false
                refresh()
            }

        }
    }

    /**
     * The parameter shadows the keyword field. Calls with no argument, from swipe-to-refresh and
     * delete, load with an empty keyword; they do not reset the field, which later scroll loads
     * still pass.
     */
    private fun refresh(keyword: String = "") {
        page = 1
        totalPage = 0
        isRunning = true

        itemList.clear()
        mRecyclerView?.adapter?.notifyDataSetChanged()
        loadData(keyword)
    }

    /**
     * Each call observes a new LiveData from search, bound to viewLifecycleOwner, so updates
     * arriving after the view is destroyed are not delivered.
     */
    private fun loadData(keyword: String = "") {

        isRunning = true

        discountViewModel.search(keyword).observe(
            viewLifecycleOwner,
            Observer {
                it?.let { resource ->
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            isRunning = false
                            mSwipeRefreshLayout?.isRefreshing = false

                            // A null payload shows the empty state; an empty list shows it only on
                            // page 1, and on later pages it changes nothing and leaves page
                            // unchanged.
                            resource.data?.data?.let { list ->
                                if (list.isNotEmpty()) {
                                    if (page == 1) {
                                        // The total is read only from the first page; later pages
                                        // do not change the limit.
                                        totalPage = resource.data?.total ?: 0
                                    }

                                    itemList.addAll(list)

                                    mRecyclerView?.adapter?.notifyDataSetChanged()

                                    page += 1

                                    successLyt?.visibility = View.VISIBLE
                                    errorLyt?.visibility = View.GONE
                                } else if (page == 1) {
                                    successLyt?.visibility = View.GONE
                                    errorLyt?.visibility = View.VISIBLE

                                    errorIconImg?.setImageResource(R.drawable.ic_empty_box)
                                    errorTxt?.text = getString(R.string.empty_discount)
                                }
                            } ?: run {
                                successLyt?.visibility = View.GONE
                                errorLyt?.visibility = View.VISIBLE

                                errorIconImg?.setImageResource(R.drawable.ic_empty_box)
                                errorTxt?.text = getString(R.string.empty_discount)
                            }
                        }

                        Resource.Status.LOADING -> {
                            // The spinner appears only for the first page; later pages load
                            // without it.
                            mSwipeRefreshLayout?.isRefreshing = page == 1
                        }

                        Resource.Status.ERROR -> {

                            isRunning = false

                            // On later pages an error keeps the loaded rows visible and only stops
                            // the spinner and the running flag.
                            if (page == 1) {
                                successLyt?.visibility = View.GONE
                                errorLyt?.visibility = View.VISIBLE

                                errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                                errorTxt?.text = resource.message
                            }

                            mSwipeRefreshLayout?.isRefreshing = false
                        }
                    }
                }
                    ?: run {
                        // Reached only when the emitted value is null, because the let block
                        // otherwise yields Unit.
                        mSwipeRefreshLayout?.isRefreshing = false
                        isRunning = false

                        if (page == 1) {
                            successLyt?.visibility = View.GONE
                            errorLyt?.visibility = View.VISIBLE

                            errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                            errorTxt?.text = getString(R.string.failed_connect)
                        }
                    }
            }
        )

    }

    /**
     * Shows a blocking loading dialog, then observes the delete result: success shows a
     * confirmation and reloads from page 1, error shows the server message, and LOADING is
     * ignored. item.id!! throws if the discount has no id.
     */
    fun delete(item: Discount) {

        Utils.Factory.showLoadingDialog(requireContext())

        discountViewModel.delete(item.id!!).observe(viewLifecycleOwner, Observer {
            it?.let { resource ->
                when (resource.status) {
                    Resource.Status.SUCCESS -> {

                        Utils.Factory.hideLoadingDialog()
                        DialogCustom.Builder(requireContext())
                            .setStatus(true)
                            .setTitle(getString(R.string.dialog_title_delete_discount))
                            .setDescription(getString(R.string.dialog_content_success_delete_discount))
                            .build().show()

                        refresh()

                    }
                    Resource.Status.ERROR -> {
                        Utils.Factory.hideLoadingDialog()

                        val errorString = resource.message

                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_delete_discount))
                            .setDescription(errorString)
                            .build().show()
                    }
                    else -> {
                    } // Do nothing
                }
            }
        })
    }

    /**
     * Does nothing when no view has focus; any exception is printed and swallowed.
     */
    private fun hideKeyboard() {
        try {
            val windowToken = activity?.currentFocus?.windowToken
            windowToken?.let {
                val inputManager: InputMethodManager =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the same five keys that onCreate reads, so paging continues where it stopped after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
            KEY_ITEM_LIST,
            itemList
        )
        outState.putBoolean(KEY_IS_FIRST, isFirst)
        outState.putInt(KEY_PAGE, page)
        outState.putBoolean(KEY_IS_RUNNING, isRunning)
        outState.putInt(KEY_TOTAL_PAGE, totalPage)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag makes the next onActivityCreated reuse itemList unless something sets
        // it true before then.
        discountViewModel.shouldRefresh.value = false
        searchEdt?.apply {
            // Removed here because onResume adds it again; skipping this would register the
            // watcher twice.
            removeTextChangedListener(searchTextWatcher)
        }
    }

    /**
     * Latest search text as seen by the watcher; the clear button acts only when it is non-empty.
     */
    private var q = ""
    override fun onResume() {
        super.onResume()
        searchEdt?.apply {
            addTextChangedListener(searchTextWatcher)
        }
        searchDrawableLyt?.setOnClickListener {
            if (q.isNotEmpty()) {
                // Setting empty text triggers the watcher's empty branch, which resets the keyword
                // and reloads.
                searchEdt?.setText("")
                searchEdt?.clearFocus()
                hideKeyboard()
            }
        }
    }

    /**
     * Holds a reference to the fragment's list, not a copy, so it relies on the fragment to notify
     * it after every change.
     */
    class DiscountAdapter(
        private val context: Context,
        private val itemList: List<Discount>,
        private val onItemEdit: ((Int, Discount) -> Unit)? = null,
        private val onItemDelete: ((Int, Discount) -> Unit)? = null
    ) :
        RecyclerView.Adapter<DiscountAdapter.DefaultViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_discount,
                parent,
                false
            )
            // Explicit params make each row fill the RecyclerView's width.
            val lp = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            view.layoutParams = lp
            return DefaultViewHolder(view)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(
            holder: DefaultViewHolder,
            position: Int
        ) {
            holder.bindItem(
                itemPosition = position,
                item = itemList[position],
                onItemEdit = onItemEdit,
                onItemDelete = onItemDelete
            )
        }

        inner class DefaultViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {

            /**
             * Chooses the icon and value label by discount type and installs click listeners. The
             * listeners capture itemPosition as it was at bind time.
             */
            fun bindItem(
                itemPosition: Int,
                item: Discount,
                onItemEdit: ((Int, Discount) -> Unit)? = null,
                onItemDelete: ((Int, Discount) -> Unit)? = null
            ) {

                when (item.discountType) {
                    // Rupiah discounts get their own icon; every other type uses the generic one,
                    // both loaded at 100 by 100 and center-cropped.
                    Discount.TYPE_RUPIAH -> {
                        Glide.with(context)
                            .load(R.drawable.discount_rp)
                            .override(100, 100)
                            .centerCrop()
                            .into(containerView.thumbImg)
                    }
                    else -> {
                        Glide.with(context)
                            .load(R.drawable.discount_icon)
                            .override(100, 100)
                            .centerCrop()
                            .into(containerView.thumbImg)
                    }
                }

                containerView.discountNameTxt?.apply {
                    text = item.name
                }

                containerView.discountValueTxt?.apply {
                    // Both branches use the same label resource. Rupiah passes the value through
                    // rupiahFormat, with null as 0; other types truncate the value and append a
                    // percent sign, so 15.5 becomes "15%", and a null value throws.
                    text = when (item.discountType) {
                        Discount.TYPE_RUPIAH -> {
                            context.getString(
                                R.string.discount_percent_label,
                                Utils.Factory.rupiahFormat(item.discountValue?.toInt() ?: 0)
                            )
                        }
                        else -> {
                            context.getString(
                                R.string.discount_percent_label,
                                "${item.discountValue!!.toInt()}%"
                            )
                        }
                    }
                }


                // Listeners are replaced on every bind, so a recycled row never calls back with an
                // older item.
                containerView.editImg?.setOnClickListener {
                    onItemEdit?.invoke(itemPosition, item)
                }

                containerView.deleteImg?.setOnClickListener {
                    onItemDelete?.invoke(itemPosition, item)
                }
            }
        }
    }

    /**
     * Debounce state: alreadyQueried is set true only just before a search and reset on each edit,
     * and lastKeywords stops the same keyword from being searched twice in a row.
     */
    private var alreadyQueried = false
    private val idleMin = 1000L
    private var lastTextEdit: Long = 0
    private var lastKeywords = ""
    private var keyword: String = ""
    /**
     * Each non-empty edit posts its own delayed check rather than cancelling earlier ones. An
     * empty result reloads right away.
     */
    private val searchTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            s?.let {
                q = s.toString()
                if (q.isNotEmpty()) {
                    lastTextEdit = System.currentTimeMillis()
                    alreadyQueried = false

                    // Search only after typing has paused for about idleMin
                    val handler = Handler()
                    val runnable = Runnable {
                        // The check passes when more than 500 ms have passed since the last edit.
                        // Keys at 0 and 300 ms: the first check, at 1000, passes (1000 > 800) and
                        // searches the latest text; the second, at 1300, finds the same keyword
                        // and stops. Keys at 0 and 600: the check at 1000 fails (1000 > 1100 is
                        // false), and the one at 1600 searches.
                        if (System.currentTimeMillis() > lastTextEdit + idleMin - 500) {
                            searchEdt?.let {
                                keyword = it.trim()
                                // The keyword is read from the field through the trim extension
                                // and searched only if it is non-empty and differs from the last
                                // one searched.
                                if (keyword != lastKeywords && keyword.isNotEmpty()) {
                                    if (!alreadyQueried) {
                                        alreadyQueried = true
                                        lastKeywords = keyword
                                        refresh(keyword)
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
                    // Handler() binds to the current thread's looper, here the main thread that
                    // delivers text changes.
                    handler.postDelayed(runnable, idleMin)

                    // While there is text, the icon becomes a close icon, matching the clear
                    // action in onResume.
                    searchDrawable?.setImageResource(R.drawable.ic_close_black_24dp)
                } else {
                    // Clearing the text reloads right away with no delay. lastKeywords is reset, so
                    // typing the previous keyword again searches it.
                    keyword = ""
                    lastKeywords = ""
                    refresh()
                    // The search icon returns once the text is cleared.
                    searchDrawable?.setImageResource(R.drawable.search_icon)
                    alreadyQueried = false
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {

        }
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate.
     */
    companion object {
        const val KEY_PAGE = "KEY_PAGE"
        const val KEY_IS_RUNNING = "KEY_IS_RUNNING"
        const val KEY_TOTAL_PAGE = "KEY_TOTAL_PAGE"
        const val KEY_ITEM_LIST = "KEY_ITEM_LIST"
        const val KEY_IS_FIRST = "KEY_IS_FIRST"
    }
}
