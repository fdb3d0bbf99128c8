/*
 * Runs a withdrawal screen: it loads the store balance and the user's bank accounts through
 * activity-scoped view models, lets the user build an amount, checks it and sends the request. Two
 * amount inputs are wired. The KalkulatorAdapter grid rewrites totalTxt, while NumPadCalculateView
 * types into totalTxtet, whose TextWatcher reformats every change as "Rp x.xxx,-". Submit reads
 * totalTxt when isTablet and totalTxtet otherwise, then checks the amount against
 * withdrawalBalance. Tablets then take the selected bankAccNo and a password in dialogPassword
 * before calling withdrawalViewModel.create, while phones hand the amount to
 * DialogSelectBankFragment. Accounts whose status is not active see a status message instead of
 * the entry controls.
 */
package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Selection
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.math.BigInteger
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.BankAccAdapter
import velrolia.tech.pasarind.adapter.ItemDecorationAlbumColumns
import velrolia.tech.pasarind.adapter.KalkulatorAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.BankAcc
import velrolia.tech.pasarind.database.model.Kalkulator
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.lib.NumPadCalculateView
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.BankAccViewModel
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.WithdrawalViewModel
import timber.log.Timber

/**
 * Keeps the balances, the selected account and both list backings as fields, so the observers and
 * click handlers below share them for the life of the fragment instance.
 */
class WithdrawalFragment : BaseFragment() {

    // outlet view model
    private lateinit var outletViewModel: OutletViewModel
    /**
     * All four view models come from requireActivity() in initObject, so they are the instances of
     * the activity's scope and are shared with other fragments of that activity.
     */
    private lateinit var bankAccViewModel: BankAccViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var withdrawalViewModel: WithdrawalViewModel

    /**
     * adapter drives the digit grid in mRecyclerView over itemList, and bankAccAdapter shows
     * itemListBankAcc in bankAccRv. Both are lateinit and built in initObject, which has to run
     * before initUi attaches them.
     */
    private lateinit var adapter: KalkulatorAdapter
    private lateinit var bankAccAdapter: BankAccAdapter

    /**
     * Read from the R.bool.isTablet resource. It picks which amount view submit reads and whether
     * leftMenuLyt pops the back stack.
     */
    private var isTablet: Boolean = false

    /**
     * Both balances stay null until getStoreBalance gets a SUCCESS. transactionBalance is only
     * displayed. withdrawalBalance is the upper bound in the submit checks, where null counts as
     * 0, so before it loads, any amount that passes the earlier checks fails on exceeded balance.
     */
    private var transactionBalance : Long? = null

    private var withdrawalBalance : Long? = null

    /**
     * Account number of the row last tapped in bankAccRv, null until the first tap. The tablet
     * submit path stops while it is null, and dialogPassword passes it to create.
     */
    private var bankAccNo: String? = null

    /**
     * itemList is filled by generateCalculatorItem. itemListBankAcc is cleared and refilled by
     * loadData on each non-empty result.
     */
    private val itemList = ArrayList<Kalkulator>()
    private val itemListBankAcc = ArrayList<BankAcc>()

    /**
     * Formatted once, when the fragment instance is built, with an unpadded month. currentDate
     * therefore stays fixed while this instance lives, and checkCurrentDate compares it as a plain
     * string.
     */
    @SuppressLint("SimpleDateFormat")
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_withdrawal, parent, false)

    /**
     * Runs after provideYourFragmentView has inflated the view, which is why init can call
     * requireView throughout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * Order matters. initObject builds the view models and adapters, and initData fills the keypad
     * list. eventUi wires listeners and posts the first bank account load. initUi attaches the
     * adapters and starts the balance request.
     */
    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject() {

        this.isTablet = resources.getBoolean(R.bool.isTablet)

        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        bankAccViewModel = ViewModelProvider(requireActivity()).get(BankAccViewModel::class.java)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        withdrawalViewModel =
            ViewModelProvider(requireActivity()).get(WithdrawalViewModel::class.java)

        // Each tap rebuilds the amount from the digits currently shown in totalTxt, so the
        // displayed text is the only state. Example: with totalTxt showing 1,234 in any grouping,
        // the digits are "1234". Tapping 5 gives 12345, tapping the -1 cell gives 123, and tapping
        // C gives 0.
        adapter = KalkulatorAdapter(requireContext(), itemList) { _: Int, item: Kalkulator ->
            var textKalkulator = "0"
            val totalTxt = requireView().findViewById<TextView>(R.id.totalTxt)
            // Strips every non-digit, so the currency prefix and separators written by
            // rupiahFormat are dropped before digits are appended or removed.
            val valTxtInput = totalTxt?.text.toString().replace("[^\\d]".toRegex(), "")

            when {
                item.numericLabel.equals("c", true) -> {
                    // clear data
                    textKalkulator = "0"
                }

                // The "-1" label is the backspace key added last by generateCalculatorItem.
                // Removing the only digit leaves an empty string, which falls back to "0" so
                // toLong does not fail. An empty valTxtInput leaves textKalkulator at "0".
                item.numericLabel.equals("-1", true) -> {
                    if (valTxtInput.isNotEmpty()) {
                        val data = valTxtInput.substring(0, valTxtInput.length - 1)
                        textKalkulator = data.ifEmpty { "0" }
                    }
                }

                else -> {
                    // Appending to "0" gives, for example, "05", which toLong reads as 5, so the
                    // leading zero vanishes on redraw. At 9,999,999, another 9 gives 99,999,999,
                    // which is allowed. One more digit gives 999,999,990, which shows the toast
                    // and returns before the display changes, so the old amount stays.
                    textKalkulator = valTxtInput + item.numericLabel
                    if (textKalkulator.toLong() > 99_999_999L) {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.max_withdraw_message),
                            Toast.LENGTH_LONG
                        ).show()
                        return@KalkulatorAdapter
                    }
                }
            }

            // Redraws through rupiahFormat; the next tap strips this same text back to digits.
            requireView().findViewById<TextView>(R.id.totalTxt)
                ?.text = Utils.rupiahFormat(textKalkulator.toLong())
        }

        // Single selection: every row is cleared before the tapped one is marked, so after a tap
        // only that BankAcc has isSelected true. The full notify redraws all rows with the new
        // state.
        bankAccAdapter =
            BankAccAdapter(requireContext(), itemListBankAcc) { _: Int, item: BankAcc ->
                (0 until itemListBankAcc.size).forEach {
                    itemListBankAcc[it].isSelected = false
                }

                item.isSelected = true
                // Only the number is kept. loadData does not reset it, so after a refresh it still
                // holds the last tapped number.
                bankAccNo = item.accno
                bankAccAdapter.notifyDataSetChanged()
            }
    }

    private fun initData() {

        // Only fills the keypad list. Bank accounts are loaded from eventUi and the balance from
        // initUi.
        generateCalculatorItem()

    }

    /**
     * Observes the balance LiveData for the life of the view. LOADING shows the shared loading
     * dialog, and both SUCCESS and ERROR hide it. A SUCCESS with null data returns right after
     * hiding the dialog, leaving the layouts as they were.
     */
    private fun getStoreBalance() {
        withdrawalViewModel.getTotalSaldoAfterMdr().observe(viewLifecycleOwner, { rsc ->
            if (rsc != null) {
                when (rsc.status) {
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        val data = rsc.data ?: return@observe

                        requireView().findViewById<LinearLayout>(R.id.credentialDetailLayout)
                            ?.visibility = View.VISIBLE

                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            View.GONE
                        requireView().findViewById<NestedScrollView>(R.id.calculatorLyt)
                            ?.visibility = View.VISIBLE

                        // These values feed both the header texts below and the submit checks.
                        // balance only labels the screen; totalWithdrawable sets the limit.
                        transactionBalance = data.balance
                        withdrawalBalance = data.totalWithdrawable

                        // withdrawal balance
                        requireView().findViewById<TextView>(R.id.balanceTxt)
                            ?.text =
                            getString(R.string.withdrawal, Utils.rupiahFormat(transactionBalance ?: 0))
                        requireView().findViewById<TextView>(R.id.totalWithdrawableTxt)
                            ?.text =
                            getString(R.string.withdrawal_balance, Utils.rupiahFormat(withdrawalBalance ?: 0))

                    }

                    // On error, the details and amount entry are hidden and errorLyt is shown.
                    // errorLyt is the same view loadData uses for bank account states, so
                    // whichever callback runs last decides its visibility.
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()

                        requireView().findViewById<LinearLayout>(R.id.credentialDetailLayout)
                            ?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<NestedScrollView>(R.id.calculatorLyt)
                            ?.visibility = View.GONE

                        // For the result code "09" only, errorLyt is swapped for errorLyt2, the
                        // same panel initUi shows for accounts that are not active.
                        if (rsc.code == "09") {
                            requireView().findViewById<NestedScrollView>(R.id.errorLyt2).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility =
                                View.GONE
                        }
                    }

                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                }
            }
        })
    }

    /**
     * The swipe gesture and the first load both call loadData, which refreshes bank accounts only.
     * The balance is requested once, from initUi.
     */
    private fun eventUi() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
            ?.setOnRefreshListener { loadData() }
        // post defers the first load to the view's message queue, so it runs after init has
        // returned and initUi has attached bankAccAdapter.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
            ?.post { loadData() }

        // Removes any fragment already tagged "dialog" and adds the transaction to the activity
        // back stack, so Back closes the add-account dialog rather than this screen.
        requireView().findViewById<FloatingActionButton>(R.id.addBtn)?.setOnClickListener {
            activity?.supportFragmentManager?.apply {
                val ft: FragmentTransaction = beginTransaction()
                val prev = findFragmentByTag("dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                // Create and show the dialog.
                val bankAcc = DialogAddBankAccFragment()
                bankAcc.show(ft, "dialog")
            }
        }

        // initUi makes this button visible for registered and rejected accounts.
        requireView().findViewById<Button>(R.id.upgradeBtn)?.setOnClickListener {
            findNavController().navigate(R.id.upgradeAccountFragment)
        }

        requireView().findViewById<ImageView>(R.id.btnInfo)?.setOnClickListener {
            DialogCustom.Builder(requireContext())
                .setStatus(true)
                .setTitle("INFO")
                .setDescription(getString(R.string.popup_withdrawal))
                .build()
                .show()
        }
    }

    /**
     * Sets status-dependent visibility and wires the keypad grid, the number pad and its
     * formatting watcher, and the bank list. It then starts the balance request and sets the
     * submit rules.
     */
    private fun initUi() {

        if (!isTablet) {
            leftMenuLyt?.setOnClickListener {
                findNavController().popBackStack()
            }
        }

        // For active accounts the info popup shows at most once per stored day. A true flag is
        // reset to whether the stored date equals today, so on a later day it turns false and the
        // popup below shows again, after which the flag and today's date are stored.
        if (UserFunction.instance.popUpWithdrawal) {
            UserFunction.instance.popUpWithdrawal = checkCurrentDate()
        }

        if (!UserFunction.instance.popUpWithdrawal && UserFunction.instance.loginStatusId == Account.AccountStatus.STATUS_ACTIVE.statusId) {
            DialogCustom.Builder(requireContext())
                .setStatus(true)
                .setTitle("INFO")
                .setDescription(getString(R.string.popup_withdrawal))
                .build()
                .show()

            UserFunction.instance.popUpWithdrawal = true
            UserFunction.instance.popUpCurrentDate = currentDate

        }

        // Any status other than active hides the amount entry, balance header, keypads and submit,
        // and shows errorLyt2. The message and the upgrade button then depend on the exact status.
        // A status matching none of the four branches keeps errorTxt2 as the layout sets it.
        if (UserFunction.instance.loginStatusId != Account.AccountStatus.STATUS_ACTIVE.statusId) {
            requireView().findViewById<LinearLayout>(R.id.headerSaldo)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btnInfo)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.totalWithdrawableTxt)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.lytTotal)?.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvTitleAmount)?.visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.bgImg)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.totalTxt)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_min_witdhrawal)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE

            requireView().findViewById<NestedScrollView>(R.id.errorLyt2)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.submitBtn)?.visibility = View.GONE

            requireView().findViewById<NumPadCalculateView>(R.id.vNumPad)?.visibility = View.GONE

            requireView().findViewById<AppBarLayout>(R.id.mAppBar)?.background =
                resources.getDrawable(R.drawable.bg_rectangle_blue, null)

            if (UserFunction.instance.loginStatusId == Account.AccountStatus.STATUS_REGISTERED.statusId) {
                requireView().findViewById<TextView>(R.id.errorTxt2).text =
                    Html.fromHtml(getString(R.string.err_account_not_active))
                requireView().findViewById<Button>(R.id.upgradeBtn)?.visibility = View.VISIBLE

            } else if (UserFunction.instance.loginStatusId == Account.AccountStatus.STATUS_WAITING_VALIDATION.statusId) {
                requireView().findViewById<TextView>(R.id.errorTxt2).text =
                    Html.fromHtml(getString(R.string.err_account_on_validation))
            } else if (UserFunction.instance.loginStatusId == Account.AccountStatus.STATUS_REJECTED.statusId) {
                requireView().findViewById<TextView>(R.id.errorTxt2).text =
                    Html.fromHtml(getString(R.string.err_account_user_rejected))
                requireView().findViewById<Button>(R.id.upgradeBtn)?.visibility = View.VISIBLE

            } else if (UserFunction.instance.loginStatusId == Account.AccountStatus.STATUS_SUSPENDED.statusId) {
                requireView().findViewById<TextView>(R.id.errorTxt2).text =
                    Html.fromHtml(getString(R.string.err_account_user_suspend))
            }
        }

        // set view recycler view
        val spanCount = 3
        // Three columns over twelve keypad items give four rows: 1 to 9, then C, 0 and backspace.
        val layoutManager = GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)

        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // item spacer dekoration
        mRecyclerView?.let {
            val spacing = resources.getDimensionPixelSize(R.dimen.spacer_grid_view)
            it.addItemDecoration(ItemDecorationAlbumColumns(spacing, spanCount))
        }

        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.adapter = adapter

        // Every pad key edits totalTxtet. The watcher below then reformats the result, so these
        // helpers only need to get the digits right.
        requireView().findViewById<NumPadCalculateView>(R.id.vNumPad)
            ?.callback = object : NumPadCalculateView.NumPadListener {
                override fun onNumberPressed(number: String) {
                    insertText(requireView().findViewById(R.id.totalTxtet), number)
                }

                override fun onDeletePressed() {
                    deleteText(requireView().findViewById(R.id.totalTxtet))
                }

                override fun onBackSpacePressed() {
                    backSpaceText(requireView().findViewById(R.id.totalTxtet))
                }
            }

        // Reformats totalTxtet after every change. The pattern accepts only dollar-prefixed text,
        // and the text this watcher writes starts with "Rp", so the reformat branch runs each
        // time. Example: "Rp 1.234,-" with 5 typed at the end becomes "Rp 1.234,-5". Its digits
        // are "12345", formatted as 12,345 and written as "Rp 12.345,-".
        requireView().findViewById<EditText>(R.id.totalTxtet)?.addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val pattern: Pattern =
                    Pattern.compile("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$")
                val matcher: Matcher = pattern.matcher(s.toString())
                if (!matcher.matches()) {
                    Timber.e("A")
                    val input = s.toString().replace("[^\\d]".toRegex(), "")
                    // The watcher detaches itself before writing and reattaches afterwards.
                    // Otherwise its own setTextKeepState would call onTextChanged again and
                    // recurse.
                    requireView().findViewById<EditText>(R.id.totalTxtet).removeTextChangedListener(this)

                    if (input.isNotEmpty()) {
                        // BigInteger keeps a long digit string from overflowing while it is
                        // formatted. US grouping is applied, and the commas are then swapped for
                        // dots.
                        val longval = BigInteger(input)

                        val formatter: DecimalFormat = NumberFormat.getInstance(Locale.US) as DecimalFormat
                        formatter.applyPattern("#,###,###,###")

                        val formattedString: String = formatter.format(longval)

                        //setting text after format to EditText
                        requireView().findViewById<EditText>(R.id.totalTxtet).setTextKeepState("Rp ${formattedString.replace(",", ".")},-")
                    } else {
                        // A cleared field, as after deleteText, shows "Rp 0,-" instead of empty
                        // text.
                        requireView().findViewById<EditText>(R.id.totalTxtet).setTextKeepState("Rp 0,-")
                    }

                    // The cursor moves to the end, so the next insertText appends after ",-" and
                    // backSpaceText cuts from the end.
                    Selection.setSelection(
                        requireView().findViewById<EditText>(R.id.totalTxtet).text, requireView().findViewById<EditText>(R.id.totalTxtet).text.toString().length
                    )

                    requireView().findViewById<EditText>(R.id.totalTxtet).addTextChangedListener(this)
                    return
                }else{
                    Timber.e("D")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        requireView().findViewById<RecyclerView>(R.id.bankAccRv)?.adapter = bankAccAdapter
        requireView().findViewById<RecyclerView>(R.id.bankAccRv)?.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(
                activity,
                androidx.recyclerview.widget.LinearLayoutManager.VERTICAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.bankAccRv)?.itemAnimator =
            androidx.recyclerview.widget.DefaultItemAnimator()

        // Started after all views are wired, so the observer can fill the balance texts and
        // layouts as soon as data arrives.
        getStoreBalance()

        requireView().findViewById<TextView>(R.id.submitBtn)?.setOnClickListener {
            // The tablet checks run in this order: zero, above 99,999,999, below 10,000, above
            // withdrawalBalance, then no bank chosen. With 5,000 entered and a balance of 1,000,
            // the minimum message is the one shown.
            if (isTablet) {
                // The tablet path reads totalTxt, the text written by the grid adapter.
                val value = requireView().findViewById<TextView>(R.id.totalTxt).getIntVal()
                if (value == 0) {
                    DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_withdrawal))
                            .setDescription(getString(R.string.err_dialog_with_drawal_value_cannot_zero)).build().show()

                } else if (value > 99_999_999) {
                    DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_withdrawal))
                            .setDescription(getString(R.string.max_withdraw_message))
                            .build()
                            .show()
                } else if (value < 10000) {
                    DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_withdrawal))
                            .setDescription(getString(R.string.err_dialog_with_drawal_value_minimum_value)).build().show()
                } else if (value > (withdrawalBalance ?: 0)) {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_withdrawal))
                        .setDescription(getString(R.string.err_dialog_with_drawal_value_exceeded_balance))
                            .build()
                            .show()
                } else if (bankAccNo == null) {
                    DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_withdrawal))
                        .setDescription(getString(R.string.err_dialog_empty_bank_id)).build().show()
                } else {
                    // Only here, after bankAccNo has been checked, does dialogPassword run.
                    dialogPassword(value)
                }
            } else {
                // Phones check in a different order: zero, then above withdrawalBalance, then
                // below 10,000. So 5,000 with a balance of 1,000 gets the exceeded-balance message
                // here rather than the minimum one. This path has no 99,999,999 check and no bank
                // check.
                val value = requireView().findViewById<EditText>(R.id.totalTxtet).getIntVal()
                if (value == 0) {

                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_withdrawal))
                        .setDescription(getString(R.string.err_dialog_with_drawal_value_cannot_zero)).build().show()

                } else if (value > (withdrawalBalance ?: 0)) {

                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_withdrawal))
                        .setDescription(getString(R.string.err_dialog_with_drawal_value_exceeded_balance))
                            .build()
                            .show()
                } else if (value < 10000) {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_withdrawal))
                        .setDescription(getString(R.string.err_dialog_with_drawal_value_minimum_value)).build().show()
                } else {
                    // The amount goes to DialogSelectBankFragment under "ARG_WITHDRAWAL" on the
                    // child fragment manager, so bank choice happens in that dialog rather than
                    // through dialogPassword.
                    childFragmentManager.apply {
                        val ft: FragmentTransaction = beginTransaction()
                        val prev = findFragmentByTag("dialog")
                        if (prev != null) {
                            ft.remove(prev)
                        }

                        // Create and show the dialog.
                        val selectBank = DialogSelectBankFragment()
                        val bundle = Bundle()
                        bundle.putInt("ARG_WITHDRAWAL", value)
                        selectBank.arguments = bundle
                        selectBank.show(this, selectBank.tag)
                    }
                }
            }
        }
    }

    /**
     * True only when the date stored with the last popup equals this instance's currentDate
     * string.
     */
    private fun checkCurrentDate(): Boolean {
        Timber.e("currentDate $currentDate popupCD ${UserFunction.instance.popUpCurrentDate}")
        return UserFunction.instance.popUpCurrentDate == currentDate
    }

    /**
     * Replaces the current selection with txt, or inserts at the cursor when nothing is selected.
     * A negative selection value, as when the field has no cursor, is raised to 0. min and max put
     * the ends in order, so a backward selection still works.
     */
    fun insertText(ed: EditText, txt: String) {
        var start = ed.selectionStart.coerceAtLeast(0)
        var end = ed.selectionEnd.coerceAtLeast(0)
        ed.text.replace(start.coerceAtMost(end), start.coerceAtLeast(end), txt, 0, txt.length)
    }

    /**
     * Clears the whole field, and the watcher then writes "Rp 0,-". An already empty field is left
     * alone.
     */
    fun deleteText(ed: EditText) {
        val text = ed.text
        val len = text.length
        if (len > 0) {
            ed.setText("")
        }
    }

    /**
     * Removes up to three characters before the cursor. With the cursor at the end, that drops the
     * last digit plus the ",-" suffix, which the watcher then rebuilds. Example: "Rp 12.345,-"
     * with the cursor at 11 keeps the first 8 characters, "Rp 12.34", which reformats to "Rp
     * 1.234,-". Near the start, the floor of 0 keeps the cut from going negative.
     */
    fun backSpaceText(ed: EditText) {
        val text = ed.text
        val len = text.length
        if (len > 0) {
            val currentText: String = ed.text.toString()
            val preText: String = currentText.substring(0, (ed.selectionStart - 3).coerceAtLeast(0))
            val postText: String = currentText.substring(ed.selectionStart, currentText.length)
            ed.setText(
                StringBuilder("$preText$postText")
            )

        }
    }

    /**
     * Asks for the password, turns it into an auth code with UserFunction.getAuthCode, and sends
     * the withdrawal with the amount and bankAccNo. It is only called from the tablet submit path,
     * after bankAccNo was checked. If the fragment has no context, nothing happens.
     */
    private fun dialogPassword(withdrawalValue: Int) {
        context?.let { context ->
            val dialog = Dialog(context, R.style.AppTheme_dialog_style)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_password)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            val closeLayout = dialog.findViewById<LinearLayout>(R.id.dialog_close)
            val confirmView = dialog.findViewById<TextView>(R.id.confirmTxt)
            val cancelView = dialog.findViewById<TextView>(R.id.batalTxt)
            val bar = dialog.findViewById<ProgressBar>(R.id.progressBar)
            val text = dialog.findViewById<EditText>(R.id.inputPassword)

            closeLayout.setOnClickListener { dialog.dismiss() }

            cancelView.setOnClickListener { dialog.dismiss() }

            // An empty trimmed password shows an error dialog and sends nothing. Each non-empty
            // tap calls create and observes its result on the fragment view's lifecycle.
            confirmView.setOnClickListener {
                val value = text.trim()
                if (value.isNotEmpty()) {
                    val authCode = UserFunction.instance.getAuthCode(value)

                    withdrawalViewModel.create(
                            withdrawalValue,
                            authCode,
                            bankAccNo!!
                    )
                            .observe(viewLifecycleOwner, Observer { rsc ->
                                if (rsc != null) {
                                    when (rsc.status) {
                                        // Closes the dialog, pops this screen and then opens the
                                        // success screen, so Back from there does not return to
                                        // this form.
                                        Resource.Status.SUCCESS -> {
                                            bar.visibility = View.GONE
                                            dialog.dismiss()

                                            findNavController().popBackStack()
                                            findNavController().navigate(R.id.successRequestWithdrawalFragment)
                                        }

                                        // Shows the server message and brings the password field
                                        // back for a retry. The dialog itself stays open.
                                        Resource.Status.ERROR -> {

                                            DialogCustom.Builder(context)
                                                    .setStatus(false)
                                                    .setTitle(getString(R.string.dialog_title_withdrawal))
                                                    .setDescription(rsc.message).build().show()

                                            bar.visibility = View.GONE
                                            text.visibility = View.VISIBLE
                                        }

                                        // While waiting, the progress bar takes the place of the
                                        // password field.
                                        Resource.Status.LOADING -> {
                                            bar.visibility = View.VISIBLE
                                            text.visibility = View.GONE
                                        }
                                    }
                                }
                            })

                } else {

                    DialogCustom.Builder(context)
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_withdrawal))
                            .setDescription(getString(R.string.err_password_empty)).build().show()
                }
            }

            dialog.show()
        }
    }

    /**
     * Builds twelve keys in grid order: 1 to 9, C, 0, then the "-1" backspace key with its icon.
     * The click handler in initObject matches on these exact labels.
     */
    private fun generateCalculatorItem() {
        for (i in 1..9) {
            itemList.add(Kalkulator(i.toString()))
        }

        itemList.add(Kalkulator("C"))
        itemList.add(Kalkulator("0"))
        itemList.add(Kalkulator("-1", R.drawable.calculator_cancel, true))


        // Guards calls made before initObject. Within init the adapter already exists, so the grid
        // is refreshed.
        if (this::adapter.isInitialized)
            adapter.notifyDataSetChanged()
    }

    /**
     * Loads the bank accounts and maps each result to either the list or the shared errorLyt. An
     * empty list shows the empty-box icon and message, null data shows the connection icon with
     * the parser error text, and an ERROR shows the resource message. Every branch except LOADING
     * stops the refresh spinner.
     */
    private fun loadData() {
        bankAccViewModel.getAll().observe(viewLifecycleOwner, Observer { rsc ->
            rsc?.let {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
                            ?.isRefreshing = false

                        val dataSet = it.data
                        dataSet?.let { data ->
                            if (data.isNotEmpty()) {
                                // The list is replaced only when data is non-empty. An empty or
                                // failed result hides bankAccRv but leaves the old items in
                                // itemListBankAcc.
                                itemListBankAcc.clear()
                                itemListBankAcc.addAll(data)
                                bankAccAdapter.notifyDataSetChanged()

                                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                    View.GONE
                                requireView().findViewById<RecyclerView>(R.id.bankAccRv)?.visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                    View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.bankAccRv)?.visibility =
                                    View.GONE
                                requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                                    ?.setImageResource(R.drawable.ic_empty_box)
                                requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                                    getString(R.string.empty_bank_account)
                            }
                        } ?: run {
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.bankAccRv)?.visibility =
                                View.GONE
                            requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                                ?.setImageResource(R.drawable.ic_error_connection)
                            requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                                getString(R.string.json_parser_error)
                        }
                    }
                    Resource.Status.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
                            ?.isRefreshing = false

                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                            ?.setImageResource(R.drawable.ic_error_connection)

                        requireView().findViewById<TextView>(R.id.errorTxt)?.text = it.message

                        // remove data card which exist
                        requireView().findViewById<RecyclerView>(R.id.bankAccRv)?.visibility =
                            View.GONE
                    }
                    Resource.Status.LOADING -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
                            ?.isRefreshing = true

                    }
                }
            } ?: run {
                // A null resource only stops the spinner and leaves the layouts unchanged.
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
                    ?.isRefreshing = false
            }
        })
    }
}
