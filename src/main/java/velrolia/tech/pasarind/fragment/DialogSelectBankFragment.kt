/*
 * Shows a bottom sheet that lists the user's bank accounts, lets one be chosen, and asks the
 * server for a withdrawal of the amount passed in the arguments to that account after a PIN is
 * entered. onViewCreated first reads the arguments, gets the view models and builds the adapter
 * (initObject), then wires the views (initUI), then starts loadData. loadData fills
 * itemListBankAcc, which the adapter also reads. A tap on a row records bankAccNo. The send button
 * uses that number, the amount and a PIN-derived auth code to create the withdrawal.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_dialog_select_bank.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.BankAccAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.BankAcc
import velrolia.tech.pasarind.fragment.dialog.PINDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.lib.RoundedBottomSheetDialogFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.BankAccViewModel
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.WithdrawalViewModel

class DialogSelectBankFragment : RoundedBottomSheetDialogFragment() {

    private lateinit var bankAccViewModel: BankAccViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var bankAccAdapter: BankAccAdapter

    /**
     * The adapter holds this same list object, so loadData changes it in place and then notifies
     * the adapter; if the field were reassigned, the adapter would keep showing the old list.
     */
    private val itemListBankAcc = arrayListOf<BankAcc>()
    /**
     * Set from ARG_WITHDRAWAL in initObject; stays 0 when the fragment has no arguments.
     */
    internal var withdrawal = 0
    /**
     * Null until a row is tapped; the send handler reads it with !!.
     */
    internal var bankAccNo : String? = null
    internal lateinit var withdrawalViewModel: WithdrawalViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_select_bank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObject()
        initUI()
        // The swipe gesture and the first load both call loadData; post waits until the view is
        // attached, so the first load can show the refresh spinner.
        swipe_bank_account_list?.setOnRefreshListener { this.loadData() }
        swipe_bank_account_list?.post { this.loadData() }
    }

    private fun initObject() {
        arguments?.let {
            withdrawal = (it.getInt(ARG_WITHDRAWAL))
        }
        // Scoped to the host activity, so these view model instances are shared with other
        // fragments of that activity and outlive this dialog.
        bankAccViewModel = ViewModelProvider(requireActivity()).get(BankAccViewModel::class.java)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        withdrawalViewModel = ViewModelProvider(requireActivity()).get(WithdrawalViewModel::class.java)
        // The click callback keeps a single selection: it clears isSelected on every item, then
        // marks the tapped one. Tapping row 2 after row 1 leaves only row 2 selected.
        bankAccAdapter =
            BankAccAdapter(
                requireContext(),
                itemListBankAcc
            ) { _, bankAcc ->

                //Reset item
                itemListBankAcc.forEachIndexed { _, item ->
                    item.isSelected = false
                }

                //Set item
                bankAcc.isSelected = true
                if(bankAcc.isSelected) {
                    btn_action_send?.visibility = View.VISIBLE
                }

                bankAccNo = bankAcc.accno

                // A full refresh is needed so the row that was selected before also redraws
                // without its highlight.
                bankAccAdapter.notifyDataSetChanged()
            }
    }

    private fun initUI(){
        // Relies on initObject having already set bankAccAdapter; calling this first would throw
        // on the lateinit field.
        rv_bank_account_list?.adapter = bankAccAdapter
        rv_bank_account_list?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv_bank_account_list?.itemAnimator = DefaultItemAnimator()
        btn_action_add_bank_account?.setOnClickListener {
            // In one transaction, removes any fragment already tagged "dialog" and adds the new
            // one under that tag, so only one of them stays shown; addToBackStack lets Back undo
            // it.
            activity?.supportFragmentManager?.let { it1 ->
                DialogAddBankAccFragment().apply {
                    show(it1.beginTransaction().apply {
                        it1.findFragmentByTag("dialog")?.let { fragment -> remove(fragment) }
                        addToBackStack(null)
                    }, "dialog")
                }
            }
        }

        btn_action_send?.setOnClickListener{
            // The PIN callback gets the typed password; UserFunction turns it into the auth code
            // sent with the amount and account number.
            PINDialog.show(
                childFragmentManager
            ) { password ->

                withdrawalViewModel.create(withdrawal, UserFunction.getInstance().getAuthCode(password), bankAccNo!!).observe(viewLifecycleOwner, Observer {

                    // LOADING shows a blocking loading dialog that SUCCESS and ERROR both hide.
                    // Success closes this sheet and goes to the success screen; error keeps the
                    // sheet open and shows the server message.
                    it?.let {
                        when (it.status) {
                            Resource.Status.SUCCESS -> {
                                Utils.hideLoadingDialog()
                                dialog?.dismiss()
                                dialog?.dismiss()
                                findNavController().navigate(R.id.successRequestWithdrawalFragment)
                            }
                            Resource.Status.ERROR -> {
                                Utils.hideLoadingDialog()
                                DialogCustom.Builder(requireContext())
                                    .setStatus(false)
                                    .setTitle(getString(R.string.dialog_title_withdrawal))
                                    .setDescription(it.message)
                                    .build().show()
                            }
                            Resource.Status.LOADING -> {
                                Utils.showLoadingDialog(requireContext())
                            }
                        }
                    }
                })
            }
        }
    }

    private fun loadData(){
        // SUCCESS has three cases: a non-empty list shows the rows, an empty list shows the empty
        // state with the add button, and null data shows a parse error with the add button hidden.
        bankAccViewModel.getAll().observe(viewLifecycleOwner, Observer {

            it?.let {

                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        swipe_bank_account_list?.isRefreshing = false
                        it.data?.let {bankAccList ->
                            if (bankAccList.isNullOrEmpty()){

                                errorLyt?.visibility = View.VISIBLE
                                btn_action_add_bank_account?.visibility = View.VISIBLE
                                btn_action_send?.visibility = View.GONE
                                rv_bank_account_list?.visibility = View.GONE
                                errorIconImg?.setImageResource(R.drawable.ic_empty_box)
                                errorTxt?.text = getString(R.string.empty_bank_account)

                            }else {
                                // Replaces the whole contents, so the new items carry whatever
                                // isSelected values the fresh objects hold.
                                itemListBankAcc.clear()
                                itemListBankAcc.addAll(bankAccList)
                                bankAccAdapter.notifyDataSetChanged()
                                errorLyt?.visibility = View.GONE
                                rv_bank_account_list?.visibility = View.VISIBLE
                                btn_action_add_bank_account?.visibility = View.VISIBLE
                            }
                        }?: kotlin.run {
                            errorLyt?.visibility = View.VISIBLE
                            btn_action_add_bank_account?.visibility = View.GONE
                            btn_action_send?.visibility = View.GONE
                            rv_bank_account_list?.visibility = View.GONE
                            errorIconImg?.setImageResource(R.drawable.ic_error_connection)

                            errorTxt?.text = getString(R.string.json_parser_error)
                        }
                    }
                    // Hides the add and send buttons as well as the list, so a swipe refresh is
                    // the only way to retry.
                    Resource.Status.ERROR -> {
                        swipe_bank_account_list?.isRefreshing = false
                        errorLyt?.visibility = View.VISIBLE
                        errorIconImg?.setImageResource(R.drawable.ic_error_connection)

                        errorTxt?.text = it.message
                        rv_bank_account_list?.visibility = View.GONE
                        btn_action_add_bank_account?.visibility = View.GONE
                        btn_action_send?.visibility = View.GONE
                    }
                    Resource.Status.LOADING -> {
                        swipe_bank_account_list?.isRefreshing = true
                    }
                }
            }?: kotlin.run {
                swipe_bank_account_list?.isRefreshing = false
            }
        })
    }


    companion object {
        const val ARG_WITHDRAWAL = "ARG_WITHDRAWAL"

        /**
         * Puts the amount into the arguments bundle, which initObject reads back; unlike a plain
         * field, the arguments survive when the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(withdrawal:Int) =
            DialogSelectBankFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_WITHDRAWAL, withdrawal)
                }
            }
    }
}
