/*
 * Shows the user's inbox as a paged list with date headers, loading each next page from
 * InboxViewModel as the user scrolls and marking an item read when it is tapped. The fields
 * itemList, page, totalPage, isRunning, tmpDate and loadGeneration are shared by the scroll
 * listener, refresh and the loadData observer. onCreate restores saved state, then
 * onActivityCreated runs init, which builds the adapter and starts the first load only on a fresh
 * start. A broadcast receiver registered in onResume calls refresh, which bumps loadGeneration so
 * responses to earlier requests are dropped.
 */
package velrolia.tech.pasarind.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_notification.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.NotificationAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Inbox
import velrolia.tech.pasarind.extension.convertDate
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.InboxViewModel
import velrolia.tech.pasarind.viewmodel.LoginViewModel

import timber.log.Timber

class NotificationFragment : BaseFragment() {

    private lateinit var inboxViewModel: InboxViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var adapter: NotificationAdapter
    /**
     * Taken from the first page's total; the scroll listener only loads while page is at most this
     * value.
     */
    var totalPage = 0
    /**
     * True while a request is in flight, so the scroll listener starts no second load; it starts
     * true so scrolling before the first response loads nothing.
     */
    var isRunning = true
    /**
     * Next page to request; it starts at 1 and goes up by one after each non-empty page.
     */
    var page = 1
    /**
     * Formatted day of the last appended item; it is empty at start and after refresh, so the
     * first item always gets a header.
     */
    private var tmpDate = ""
    /**
     * Bumped on each refresh; each loadData observer compares its own copy with this to spot stale
     * results.
     */
    private var loadGeneration = 0

    /**
     * Saved across recreation so a restored fragment shows its saved list instead of requesting
     * page 1 again.
     */
    private var isFirst = true
    private var errMsg = ""
    /**
     * Inbox items and date header entries in display order; it is passed to the adapter and saved
     * in the bundle.
     */
    private var itemList = ArrayList<Inbox>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey(KEY_ITEM_LIST)){
                itemList = savedInstanceState.getParcelableArrayList(KEY_ITEM_LIST)!!
            }
            isFirst = savedInstanceState.getBoolean(KEY_IS_FIRST)
            page = savedInstanceState.getInt(KEY_PAGE)
            totalPage = savedInstanceState.getInt(KEY_TOTAL_PAGE)
            // A missing message falls back to the empty-notification text.
            errMsg = savedInstanceState.getString(KEY_ERROR_MESSAGE) ?: getString(R.string.empty_notification)
        }

    }
    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
      inflater.inflate(R.layout.fragment_notification, parent, false)

    /**
     * init reads the synthetic view references, so it runs here, after the view exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_ITEM_LIST, itemList)
        outState.putInt(KEY_PAGE, page)
        outState.putInt(KEY_TOTAL_PAGE, totalPage)
        outState.putBoolean(KEY_IS_FIRST, isFirst)
        outState.putString(KEY_ERROR_MESSAGE, errMsg)
    }

    /**
     * initObject builds the list and starts the first load; initData and eventUi have empty
     * bodies, and initUi wires the menu and back button.
     */
    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject() {
        inboxViewModel = ViewModelProvider(requireActivity()).get(InboxViewModel::class.java)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

        // A tap on an "order" item uses objectId as the order id and an "invoice" item uses
        // orderId; any other type, or a null id, does nothing. An unread item is marked READ
        // locally and on the server before navigating to the order detail.
        adapter = NotificationAdapter(requireContext(),itemList, { item ->
            if (item.type.equals("order", true)) {
                item.objectId?.let {
                    if (item.status!! != Inbox.Status.READ.id) {
                       item.status = Inbox.Status.READ.id
                        adapter.notifyDataSetChanged()
                        updateInbox(item.inboxId!!, Inbox.Status.READ.id)
                    }
                    val bundle = Bundle()
                    bundle.putInt("orderId", it)
                    findNavController().navigate(R.id.orderDetailSuccessFragment,bundle)
                }
            }else if (item.type.equals("invoice", true)){
                item.orderId?.let {
                    if (item.status!! != Inbox.Status.READ.id) {
                        item.status = Inbox.Status.READ.id
                        adapter.notifyDataSetChanged()
                        updateInbox(item.inboxId!!, Inbox.Status.READ.id)
                    }
                    val bundle = Bundle()
                    bundle.putInt("orderId", it)
                    findNavController().navigate(R.id.orderDetailSuccessFragment,bundle)
                }
            }
        })

        mRecyclerView.apply {
            val linearLayoutManager = LinearLayoutManager(context)
            layoutManager = linearLayoutManager
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = this@NotificationFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Loads more when the count is within 10 of the first visible position: with
                    // 30 items and position 20 visible, 30 <= 30 loads, but only if no request is
                    // running and page has not passed totalPage.
                    val nextLimit = linearLayoutManager.itemCount
                    val lastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()

                    if (!isRunning && nextLimit <= (lastVisibleItem + Integer.parseInt("10"))){
                        if (page <= totalPage){
                            loadData()
                        }
                    }
                }
            })
        }

        mSwipeRefreshLayout?.setOnRefreshListener {
            refresh()
        }

        // On a fresh start the first load is posted to the message queue; on a restore the saved
        // list or the saved error text is shown with no request.
        if (isFirst){
            isFirst = false
            mSwipeRefreshLayout?.post {
                loadData()
            }
        }else{
            if (itemList.isNotEmpty()){
                mRecyclerView?.visibility = View.VISIBLE
                errorLyt?.visibility = View.GONE
            }else{
                mRecyclerView?.visibility = View.GONE
                errorLyt?.visibility = View.VISIBLE
                errorTxt?.text = errMsg
            }
        }
    }

    /**
     * On success the shared unread counter is lowered by one, never below zero, and pushed to
     * loginViewModel; any other status is ignored.
     */
    private fun updateInbox(inboxId: Int,status: Int){
        inboxViewModel.update(inboxId,status).observe(viewLifecycleOwner, { rst ->
            when(rst?.status){
                Resource.Status.SUCCESS -> {
                    val notRead = UserFunction.getInstance().notReadMessage
                    if (notRead > 0){
                        Timber.e("UPDATE COUNTER : ")
                        UserFunction.getInstance().notReadMessage = (notRead - 1)
                        loginViewModel.notReadMessage.value = UserFunction.getInstance().notReadMessage
                        Timber.e("UPDATE COUNTER : ${UserFunction.getInstance().notReadMessage}")
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * Resets paging and the header tracker and clears the list before loading page 1, so the old
     * and new pages never mix.
     */
    private fun refresh(){
        loadGeneration++
        page = 1
        totalPage = 0
        isRunning = true
        itemList.clear()
        adapter.notifyDataSetChanged()
        tmpDate = ""
        loadData()
    }

    /**
     * Requests the current page and handles each Resource state; error screens are shown only when
     * page 1 fails, so a failed later page leaves the loaded rows as they are.
     */
    internal fun loadData(){
        isRunning = true
        val generation = loadGeneration

        inboxViewModel.search(page).observe(viewLifecycleOwner, { rst ->
            // Results from a request started before the last refresh are ignored.
            if (generation != loadGeneration) return@observe
            rst?.let {
                when(it.status){
                    Resource.Status.SUCCESS -> {
                        isRunning = false
                        mSwipeRefreshLayout?.isRefreshing = false
                        val list = it.data?.data
                        // The server's unread count replaces the local counter; a missing value
                        // counts as 0.
                        val moreNotRead = it.data?.notRead ?: 0
                        UserFunction.getInstance().notReadMessage = moreNotRead
                        loginViewModel.notReadMessage.value = UserFunction.getInstance().notReadMessage
                        list?.let { list ->
                            if (list.isNotEmpty()){
                                // A missing total becomes 0, so page 2 fails the page <= totalPage
                                // check and no further page is loaded.
                                if (page == 1) totalPage = (it.data as ResPagination).total ?: 0
                                mRecyclerView?.visibility = View.VISIBLE
                                errorLyt?.visibility = View.GONE
                                page++
                                for (i in list.indices){
                                    // Insert a date header item whenever the day changes
                                    if (list[i].created.toString().convertDate("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", Locale.US) != tmpDate){
                                        itemList.add(Inbox(NotificationAdapter.DATE_HEADER, list[i].created!!))
                                        adapter.notifyDataSetChanged()
                                    }
                                    itemList.add(list[i])
                                    // Three items, the first two on one day and the third on the
                                    // next, give header, item, item, header, item.
                                    tmpDate = list[i].created.toString().convertDate("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", Locale.US)
                                    adapter.notifyDataSetChanged()
                                }

                            }else{
                                if (page == 1){
                                    errMsg = getString(R.string.empty_notification)
                                    mRecyclerView?.visibility = View.GONE
                                    errorLyt?.visibility = View.VISIBLE;
                                    errorIconImg?.setImageResource(R.drawable.ic_empty_box)
                                    errorTxt?.text = errMsg
                                }
                            }
                        } ?: run {
                            // A successful response without a list counts as a parse failure on
                            // the first page.
                            if (page == 1){
                                errMsg = getString(R.string.json_parser_error)
                                mRecyclerView?.visibility = View.GONE
                                errorLyt?.visibility = View.VISIBLE;
                                errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                                errorTxt?.text = errMsg
                            }
                        }
                    }
                    // isRunning stays set until SUCCESS or ERROR arrives.
                    Resource.Status.LOADING -> {
                        isRunning = true
                    }
                    Resource.Status.ERROR -> {
                        isRunning = false
                        mSwipeRefreshLayout?.isRefreshing = false
                        if (page == 1){
                            errMsg = getString(R.string.failed_connect)
                            mRecyclerView?.visibility = View.GONE
                            errorLyt?.visibility = View.VISIBLE;
                            errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                            errorTxt?.text = errMsg
                        }
                    }
                }
            }?: run {
                // A null resource is handled like a connection failure.
                isRunning = false
                mSwipeRefreshLayout?.isRefreshing = false
                if (page == 1){
                    errMsg = getString(R.string.failed_connect)
                    mRecyclerView?.visibility = View.GONE
                    errorLyt?.visibility = View.VISIBLE;
                    errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                    errorTxt?.text = errMsg
                }
            }
        })
    }

    private fun initUi(){
        setHasOptionsMenu(true)

        leftMenuLyt?.setOnClickListener { findNavController().popBackStack() }

    }

    /**
     * Any broadcast with the action "RECEIVER_NOTIFICATION" reloads the list from page 1 while the
     * fragment is resumed.
     */
    private val fcmBroadCast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refresh()
        }
    }

    override fun onPause() {
        super.onPause()
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // only logged.
        try {
            activity?.unregisterReceiver(fcmBroadCast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the receiver is registered only between resume
        // and pause.
        activity?.registerReceiver(fcmBroadCast,
            IntentFilter("RECEIVER_NOTIFICATION"))
    }
    override fun onDestroy() {
        super.onDestroy()
        try {
            // By this point onPause has usually unregistered the receiver already, so the
            // exception from this second call is caught and logged.
            activity?.unregisterReceiver(fcmBroadCast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun eventUi(){

    }

    private fun initData(){

    }

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    companion object{
        const val KEY_IS_FIRST = "KEY_IS_FIRST"
        const val KEY_ERROR_MESSAGE = "KEY_ERROR_MESSAGE"
        const val KEY_ITEM_LIST = "KEY_ITEM_LIST"
        const val KEY_PAGE = "KEY_PAGE"
        const val KEY_TOTAL_PAGE = "KEY_TOTAL_PAGE"
    }
}
