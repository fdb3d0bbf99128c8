/*
 * Presents a full-screen dialog with two tabs, the open bills and the cancelled orders for an
 * optional table, plus a search field and new-bill buttons. onActivityCreated reads the arguments,
 * builds the pager and tabs, connects the search field to the activity-scoped OrderViewModel
 * through an idle-delay check, and binds the new-bill buttons according to whether the login
 * session has a cashier log. Taps on items in the open-bills list and on the new-bill buttons
 * dismiss this dialog and reach the host's DialogListBillFragmentListener 100 ms later. Without a
 * cashier log, the new-bill buttons lead through an alert to a child open-cashier dialog; a
 * successful save there rebinds the buttons.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.tabs.TabLayout

import java.util.Locale

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.CustomViewPager
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.OrderViewModel

private const val STORE_TABLE_ID = "storeTableId"
private const val STORE_TABLE_NAME = "storeTableName"

class DialogListBillFragment : DialogFragment() {

    /**
     * Set only through setListener and not kept across recreation. When it is null, item and
     * new-bill taps still dismiss the dialog but report nothing.
     */
    private var mCallBack: DialogListBillFragmentListener? = null
    /**
     * Nothing in this class changes it, so the pager always opens on the first tab.
     */
    private var currentTabIndex = 0
    private var storeTableId : Int? = null
    private var storeTableName : String? = null
    /**
     * A value of 1 disables and hides the new-bill controls and is passed on to ListBillFragment;
     * any other value leaves them shown.
     */
    private var onlyFromBayarind: Int = 0
    /**
     * Parallel to fragmentTitleList: index i of each list describes the same page, and the adapter
     * reads both by position.
     */
    private val fragmentList = ArrayList<Fragment>()
    private val fragmentTitleList = ArrayList<String>()
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    lateinit var orderViewModel: OrderViewModel

    /**
     * Last trimmed search text read by the idle-check runnable; q, below, holds the raw text from
     * the most recent edit.
     */
    var keyword = ""
    private var q = ""
    /**
     * Time of the most recent non-empty edit. Each pending runnable compares it with the clock to
     * tell whether typing has paused.
     */
    var lastTextEdit: Long = 0
    val idleMin = 1000L
    /**
     * Reset to false on every edit; set to true only when a keyword has just been pushed to the
     * ViewModel.
     */
    var alreadyQueried = false
    /**
     * The keyword last sent to searchKeyword, so the same text is not sent twice in a row.
     */
    var lastKeywords = ""


    fun setListener(_mCallBack: DialogListBillFragmentListener) {
        mCallBack = _mCallBack
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_list_bill, container, false)

        context?.let { context ->
            MyApplication.getInstance().getViewsByTag(context, view as ViewGroup)
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is discarded; a plain Dialog with the app's style is returned instead.
        super.onCreateDialog(savedInstanceState)

        val dialog = Dialog(requireContext(),
            R.style.DialogFragmentStyle
        )

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onStart() {
        super.onStart()
        //change dialog width
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Because the ViewModel is scoped to the activity, these values outlive this dialog;
        // resetting them means the next opening starts with no search and no refresh request.
        orderViewModel.shouldRefreshListBills.value = null
        orderViewModel.searchKeyword.value = ""
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)

        arguments?.let { args ->

            if (args.containsKey(ARG_TABLE_ID)) {
                storeTableId = args.getInt(ARG_TABLE_ID)
            }

            storeTableName = args.getString(ARG_TABLE_NAME)

            if (args.containsKey(ARG_ONLY_FROM_BAYARIND)) {

                onlyFromBayarind = args.getInt(ARG_ONLY_FROM_BAYARIND)
            }
        }

        // The pager is built before the tab layout, because the tabs are created from the
        // adapter's page titles.
        setupViewPager()
        requireView().findViewById<LinearLayout>(R.id.leftMenuLyt)?.setOnClickListener {
            dialog?.dismiss()
        }

        //cancel button
        requireView().findViewById<Button>(R.id.tutupBtn)?.setOnClickListener{
            dialog?.dismiss()
        }

        // Only the controls are disabled and hidden here; checkOpenCloseCashier still attaches
        // their click listeners.
        if (onlyFromBayarind == 1) {
            requireView().findViewById<Button>(R.id.newBillBtn)?.isEnabled = false
            requireView().findViewById<TextView>(R.id.newBill)?.visibility = View.GONE
        }

        requireView().findViewById<EditText>(R.id.searchEdt)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.let { keyword ->
                    q = keyword

                    if (q.isNotEmpty()) {

                        // Each edit records its time and posts its own runnable to run 1000 ms
                        // later, so one burst of typing can leave several runnables pending.
                        lastTextEdit = System.currentTimeMillis()
                        alreadyQueried = false

                        // query only once typing has been idle long enough
                        val runnable = Runnable {
                            // A runnable proceeds only if no edit happened in the last 500 ms.
                            // Example: edits at t=0 and t=700 post runnables for t=1000 and
                            // t=1700. At 1000, the check 1000 > 700+1000-500=1200 fails, so that
                            // runnable does nothing; at 1700 it passes, and the search runs once.
                            if (System.currentTimeMillis() > lastTextEdit + idleMin - 500) {

                                // The field is read again when the runnable runs, so the search
                                // uses the latest text. If the view is gone because the dialog
                                // closed, nothing happens.
                                view?.findViewById<EditText>(R.id.searchEdt)?.let {

                                    this@DialogListBillFragment.keyword = it.trim()

                                    // If the trimmed text equals lastKeywords, only the flag is
                                    // cleared. This keeps a later runnable that also passes the
                                    // time check from sending the same keyword again.
                                    if (this@DialogListBillFragment.keyword != lastKeywords && this@DialogListBillFragment.keyword.isNotEmpty()) {

                                        if (!alreadyQueried){
                                            alreadyQueried = true
                                            lastKeywords = this@DialogListBillFragment.keyword
                                            orderViewModel.searchKeyword.value = this@DialogListBillFragment.keyword

                                        } else {

                                            // A different keyword that arrives while the flag is
                                            // set is not sent; the flag is cleared so that the
                                            // next runnable that passes the checks can send it.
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

                        // Handler() is created on the main thread inside the text callback, so the
                        // runnable also runs on the main thread.
                        Handler().postDelayed(runnable, idleMin)
                        // The close icon marks that the search-icon area now clears the field (see
                        // searchDrawableLyt below).
                        requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)?.setImageResource(R.drawable.ic_close_black_24dp)
                    } else {
                        // Emptying the field clears the search at once, with no idle delay, and
                        // resets the flag and lastKeywords.
                        orderViewModel.searchKeyword.value = ""
                        requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)?.setImageResource(R.drawable.search_icon)
                        alreadyQueried = false
                        lastKeywords = ""
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

        })

        requireView().findViewById<LinearLayout>(R.id.searchDrawableLyt)?.setOnClickListener {
            // Setting the text to "" triggers afterTextChanged's empty branch, which clears the
            // ViewModel keyword and restores the search icon.
            if (q.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.searchEdt)?.setText("")
                requireView().findViewById<EditText>(R.id.searchEdt)?.clearFocus()
                hideKeyboard(requireView().findViewById<EditText>(R.id.searchEdt))
            }
        }

        checkOpenCloseCashier()
    }

    fun checkOpenCloseCashier(){
        // With no login session, no new-bill listener is attached at all.
        UserFunction.getInstance().loginSession?.let { loginSession ->
            // check if open cashier or not
            if(loginSession.cashierLog != null) {
                requireView().findViewById<TextView>(R.id.newBill)?.setOnClickListener{
                    // The callback is posted 100 ms after dismiss rather than being called inside
                    // the click handler.
                    dialog?.dismiss()
                    Handler().postDelayed({
                        mCallBack?.newOrder()
                    }, 100)
                }

                requireView().findViewById<Button>(R.id.newBillBtn)?.setOnClickListener{
                    dialog?.dismiss()
                    Handler().postDelayed({
                        mCallBack?.newOrder()
                    }, 100)
                }
            }else{
                // Without a cashier log, either new-bill control shows the alert, and no order is
                // started.
                requireView().findViewById<TextView>(R.id.newBill)?.setOnClickListener{
                    showAlertDialogOpenCashier()
                }

                requireView().findViewById<Button>(R.id.newBillBtn)?.setOnClickListener{
                    showAlertDialogOpenCashier()
                }

            }
        }
    }

    private fun showAlertDialogOpenCashier() {
        val builder = DialogCustom.Builder(requireContext())
            .setStatus(false)
            .setTitle(getString(R.string.dialog_title_open_cashier).toUpperCase(Locale.US))
            .setDescription(getString(R.string.err_dialog_must_open_cashier))
            .setListener(object : DialogCustom.DialogCustomListener {
                // OK and cancel both open the open-cashier dialog, so every path out of the alert
                // leads there.
                override fun setOnOkListener() {
                    openDialogOpenCashier()
                }

                override fun setOnCancelListener() {
                    openDialogOpenCashier()
                }
            })
            .setPositiveButton(resources.getString(R.string.btn_dialog_ok))
            .build()
        builder.show()
    }

    private fun openDialogOpenCashier(){
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        // Any earlier open-cashier dialog with the same tag is removed in the same transaction, so
        // only one is shown at a time.
        val prev = fm.findFragmentByTag("dialogOpenCashier")
        if (prev != null) {
            ft.remove(prev)
        }

        // Placing the transaction on the child back stack lets Back pop the open-cashier dialog.
        ft.addToBackStack(null)

        // Create and show the dialog.

        val dialogOpenCashierFragment = DialogOpenCashierFragment.newInstance()
        dialogOpenCashierFragment.setInterface(object : DialogOpenCashierFragment.DialogOpenCashierListener{
            override fun onSuccessSave(cashierLog: CashierLog) {
                val loginSession = UserFunction.getInstance().loginSession
                loginSession?.let {
                    it.cashierLog = cashierLog
                }
                // Saves the session again after setting the cashier log on it. The following
                // checkOpenCloseCashier call rebinds the new-bill controls, so the next tap starts
                // an order.
                UserFunction.getInstance().setLoginSession(loginSession)
                dialogOpenCashierFragment.dismiss()
                checkOpenCloseCashier()
            }

            override fun onFailedSave(errorMsg: String) {
                // The listeners are left unchanged, so the next new-bill tap shows the alert
                // again.
                Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_LONG).show()
                dialogOpenCashierFragment.dismiss()
            }
        })

        // show(ft, tag) adds the dialog to the prepared transaction and commits it, so ft must not
        // be committed elsewhere.
        dialogOpenCashierFragment.show(ft, "dialogOpenCashier")
    }

    private fun hideKeyboard(view: View) {
        try {

            val windowToken = view.windowToken
            // A view that is not attached has no window token, and in that case nothing is hidden.
            windowToken?.let {
                val inputManager = requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    windowToken, InputMethodManager.HIDE_NOT_ALWAYS
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupViewPager() {
        // The lists are cleared first so that calling this again does not duplicate pages.
        fragmentList.clear()
        fragmentTitleList.clear()

        val listBill = ListBillFragment.newInstance(storeTableId, 1, onlyFromBayarind)
        listBill.setListener(object : ListBillFragment.Listener {
            override fun onItemInfo(itemPosition: Int, item: Order) {
                dialog?.dismiss()
                Handler().postDelayed({
                    mCallBack?.onItemInfo(itemPosition, item)
                }, 100)
            }

            override fun onItemClick(itemPosition: Int, item: Order) {
                // The list's tap is forwarded to the host only after this dialog is dismissed and
                // 100 ms have passed, the same as for new-bill taps.
                dialog?.dismiss()
                Handler().postDelayed({
                    mCallBack?.onItemClick(itemPosition, item)
                }, 100)
            }
        })

        fragmentList.add(listBill)
        fragmentTitleList.add("Open Bills")
        fragmentList.add(ListCancelledOrderFragment.newInstance(storeTableId))
        fragmentTitleList.add(getString(R.string.tab_cancelled_bills))

        viewPagerAdapter = childFragmentManager.let { ViewPagerAdapter(it) }
        requireView().findViewById<CustomViewPager>(R.id.viewPager)?.adapter = viewPagerAdapter

        requireView().findViewById<CustomViewPager>(R.id.viewPager)?.pageMargin = 20
        // A limit of 2 covers both pages, so the pager keeps the unselected page in memory instead
        // of destroying it.
        requireView().findViewById<CustomViewPager>(R.id.viewPager)?.offscreenPageLimit = 2
        requireView().findViewById<CustomViewPager>(R.id.viewPager)?.currentItem = currentTabIndex
        requireView().findViewById<CustomViewPager>(R.id.viewPager)?.setPagingEnabled(false)

        // This must run after the adapter is set: setupWithViewPager creates one tab per page from
        // getPageTitle.
        setupTabLayout()
    }
    private fun setupTabLayout() {
        context?.let { context ->
            requireView().findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(requireView().findViewById<CustomViewPager>(R.id.viewPager), true)
            requireView().findViewById<TabLayout>(R.id.tabLayout)?.addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // The cast assumes every tab already has the LinearLayout custom view set in
                    // the loop below.
                    val layout = tab.customView as LinearLayout

                    //change the background color of selected tab
                    layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))

                    //change the text style and color of selected tab
                    val tabTitleTxt = layout.findViewById<TextView>(R.id.tabTitleTxt)
                    tabTitleTxt.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tabTitleTxt.typeface = MyApplication.getRobotoBold()

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val layout = tab.customView as LinearLayout

                    //change the background color of un selected tab
                    layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

                    //change the text style and color of un selected tab
                    val tabTitleTxt = layout.findViewById<TextView>(R.id.tabTitleTxt)
                    tabTitleTxt.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    tabTitleTxt.typeface = MyApplication.getRobotoLight()
                }

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

            // Replaces each tab's default view with an inflated layout that shows the same title.
            // The selected tab is styled with the primary color and bold font, and the others with
            // white and light, matching the listener above.
            for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {

                val tabFilter =
                    LayoutInflater.from(activity).inflate(
                        R.layout.tab_text_layout_2,
                        requireView().findViewById<LinearLayout>(R.id.parentTabLyt),
                        false
                    ) as LinearLayout
                val tabTitleTxt = tabFilter.findViewById<TextView>(R.id.tabTitleTxt)
                tabTitleTxt.text = requireView().findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(i)?.text.toString()

                if (i == requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
                    //change the background color of selected tab
                    tabFilter.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))

                    tabTitleTxt.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tabTitleTxt.typeface = MyApplication.getRobotoBold()
                } else {
                    //change the background color of un selected tab
                    tabFilter.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

                    tabTitleTxt.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    tabTitleTxt.typeface = MyApplication.getRobotoLight()
                }

                tabFilter.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)

                requireView().findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(i)?.customView = tabFilter
            }

            // Marks the selected tab's custom view as selected so that it starts in the selected
            // state.
            requireView().findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)?.customView?.isSelected = true
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED and the
     * other stops at STARTED. Pages come from fragmentList, so that list must be filled before the
     * adapter is attached.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return fragmentTitleList[position]
        }
    }

    /**
     * Implemented by the host and passed in with setListener. Each method is called 100 ms after
     * this dialog is dismissed.
     */
    interface DialogListBillFragmentListener {
        fun newOrder()
        fun onItemInfo(itemPosition: Int, item: Order)
        fun onItemClick(itemPosition: Int, item: Order)
    }

    companion object {

        const val ARG_TABLE_ID = "storeTableId"
        const val ARG_TABLE_NAME = "storeTableName"
        const val ARG_ONLY_FROM_BAYARIND = "ARG_ONLY_FROM_BAYARIND"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment DialogListBillFragment.
         */
        @JvmStatic
        fun newInstance(
            storeTableId: Int? = null,
            storeTableName : String? = null,
            onlyFromBayarind: Int = 0): DialogListBillFragment =
            DialogListBillFragment().apply {
                val args = Bundle()
                // The id is written only when it is non-null, matching the containsKey check that
                // leaves storeTableId null otherwise.
                storeTableId?.let {
                    args.putInt(ARG_TABLE_ID, it)
                }
                args.putString(ARG_TABLE_NAME, storeTableName)
                args.putInt(ARG_ONLY_FROM_BAYARIND, onlyFromBayarind)
                arguments = args
            }
    }
}
