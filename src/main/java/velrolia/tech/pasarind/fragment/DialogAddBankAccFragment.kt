/*
 * Shows a full-screen dialog for adding a bank account: it loads the bank list from a
 * BankAccViewModel shared with the host activity, checks the account name, number and chosen bank,
 * then asks the view model to create the account and reacts to its result. The bank list feeds two
 * pickers: a Spinner read at save time on tablets, and a ListUniversalDialog opened from a
 * clickable row whose callback sets bankId directly. Setup runs from onActivityCreated, after the
 * view exists, so every step can use requireView().
 */
package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Bank
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.fragment.dialog.ListUniversalDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.BankAccViewModel

class DialogAddBankAccFragment : DialogFragment() {
    private lateinit var bankAccViewModel: BankAccViewModel
    /**
     * Parallel to bankNameList: index 0 holds an empty id beside the hint text, so a spinner
     * position is also an index into both lists.
     */
    private val bankIdList = ArrayList<String>()
    private val bankNameList = ArrayList<String>()
    var isTablet = false
    private lateinit var bankAdapter: SpinnerAdapter

    /**
     * Items for the ListUniversalDialog picker; unlike the spinner lists, this one has no
     * placeholder entry.
     */
    private val listBank = ArrayList<ListUniversalDialog.Item>()

    /**
     * Bank chosen by the user; null means no bank, and the save button refuses to proceed while it
     * is null.
     */
    private var bankId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_add_bank_acc, container, false)

        val mContext = context
        if (mContext != null) {
            // Runs only when the fragment has a context; the cast requires the inflated layout's
            // root to be a ViewGroup.
            MyApplication.Factory.getInstance().getViewsByTag(mContext, v as ViewGroup)
        }

        return v
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val window: Window = dialog!!.window!!
        window.setGravity(Gravity.CENTER)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)
        //make transparent background
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * initObject must come first because getListBank, called from initData, uses bankAccViewModel.
     */
    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject() {
        // Scoped to the activity rather than this fragment, so the instance outlives the dialog
        // and is shared with anything else in the same activity that asks for it.
        bankAccViewModel = ViewModelProvider(requireActivity()).get(BankAccViewModel::class.java)
    }

    private fun initData() {
        // Decides whether the save handler overwrites bankId from the spinner selection.
        isTablet = resources.getBoolean(R.bool.isTablet)
        getListBank()
    }

    private fun initUi() {

    }

    @SuppressLint("SetTextI18n")
    private fun eventUi() {

        requireView().findViewById<EditText>(R.id.accountNameEdt)?.let {
            (it as TextView).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Any edit, even one that clears the field, turns the save button blue with white
                // text; nothing here turns it back, and empty fields are only caught when save is
                // clicked.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        requireView().findViewById<TextView>(R.id.savedBtn)?.background =
                            resources.getDrawable(R.drawable.bg_rounded_blue, null)
                        requireView().findViewById<TextView>(R.id.savedBtn)?.setTextColor(
                            resources.getColor(
                                R.color.white
                            )
                        )
                    }
                }
            })
        }

        requireView().findViewById<EditText>(R.id.accountNoEdt)?.let {
            (it as TextView).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        requireView().findViewById<TextView>(R.id.savedBtn)?.background =
                            resources.getDrawable(R.drawable.bg_rounded_blue, null)
                        requireView().findViewById<TextView>(R.id.savedBtn)?.setTextColor(
                            resources.getColor(
                                R.color.white
                            )
                        )
                    }
                }
            })
        }

        requireView().findViewById<TextView>(R.id.savedBtn)?.setOnClickListener {
            closeKeyboard()

            // Fields are checked in order (name, number, bank), and only the first failure gets an
            // error dialog before the handler returns.
            val accName = requireView().findViewById<EditText>(R.id.accountNameEdt).trim()
            if (accName.isEmpty()) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_bank_account))
                    .setDescription(getString(R.string.err_dialog_empty_account_name))
                    .build()
                    .show()
                return@setOnClickListener
            }

            val accNo = requireView().findViewById<EditText>(R.id.accountNoEdt).trim()
            if (accNo.isEmpty()) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_bank_account))
                    .setDescription(getString(R.string.err_dialog_empty_account_number))
                    .build()
                    .show()
                return@setOnClickListener
            }

            // On tablets the spinner selection replaces any bankId set by the picker. Position 0
            // maps to the empty placeholder, whose toIntOrNull is null, so the hint counts as no
            // bank; position 2 maps to bankIdList[2], the id of the second bank in the response.
            if (isTablet) {
                val mBankId =
                    bankIdList.getOrNull(requireView().findViewById<Spinner>(R.id.bankSpinner).selectedItemPosition)
                // the first entry is the empty placeholder for the hint
                bankId = mBankId?.toIntOrNull()
            }

            // On other devices bankId stays null until the picker callback sets it, so this branch
            // catches a bank that was never chosen.
            if (bankId == null) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_bank_account))
                    .setDescription(getString(R.string.err_dialog_empty_bank_id))
                    .build()
                    .show()
            } else savedData(bankId!!, accNo, accName)
        }

        requireView().findViewById<LinearLayout>(R.id.closeLyt)?.setOnClickListener {
            dialog?.dismiss()
        }

        requireView().findViewById<TextView>(R.id.cancelBtn)?.setOnClickListener {
            dialog?.dismiss()
        }

        // The picker returns the item built in getListBank; its string id is turned back into the
        // Int that savedData needs, and its name is shown in the row.
        requireView().findViewById<RelativeLayout>(R.id.selectBankSpinner)?.setOnClickListener {
            ListUniversalDialog.show(
                childFragmentManager,
                listBank,
                getString(R.string.hint_bank)
            ) { item ->
                bankId = item.id?.toInt()
                requireView().findViewById<TextView>(R.id.vBankSpinner)?.text = item.name
            }

        }
    }

    @SuppressLint("SetTextI18n")
    private fun getListBank() {
        // Tied to the view lifecycle, so updates stop when the dialog's view is destroyed. Only
        // SUCCESS is handled; a null data payload is ignored, and every successful emission
        // rebuilds both lists from scratch.
        bankAccViewModel.getListBank().observe(viewLifecycleOwner) { res ->
            res?.let {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        val response = it.data ?: return@observe

                        listBank.clear()
                        for (item in response) {
                            // A bank with no name shows as an empty label in the picker.
                            listBank.add(ListUniversalDialog.Item(item.id.toString(), item.name ?: ""))
                        }
                        bankIdList.clear()
                        bankNameList.clear()
                        // Placeholder pair that keeps spinner positions offset by one from
                        // response indices.
                        bankIdList.add("")

                        bankNameList.add(getString(R.string.hint_bank))
                        for (bank in response.indices) {
                            bankIdList.add(response[bank].id!!.toString())
                            bankNameList.add(response[bank].name!!)
                        }

                        bankAdapter =
                            SpinnerAdapter(
                                requireActivity(),
                                android.R.layout.simple_list_item_1,
                                bankIdList,
                                bankNameList
                            )
                        requireView().findViewById<Spinner>(R.id.bankSpinner)?.adapter = bankAdapter
                        // The listener is attached after the adapter, so it drives the adapter's
                        // selected position for this list.
                        requireView().findViewById<Spinner>(R.id.bankSpinner)?.onItemSelectedListener =
                            spinnerListener

                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Created when the fragment is constructed, before getListBank assigns it to the spinner, so
     * bankAdapter is already set by the time its callbacks can run.
     */
    private val spinnerListener = object : AdapterView.OnItemSelectedListener {
        // Passes the position to the adapter; real banks (position above 0) get the normal font
        // colour, while the hint at position 0 keeps its existing colour.
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            bankAdapter.setCurrentSelectedPosition(position)
            view?.let {
                if (position > 0) it.findViewById<TextView>(R.id.vBankSpinner)?.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.edit_text_font_color)
                )
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            // -1 tells the adapter that nothing is selected, and the shown item goes back to the
            // hint colour.
            bankAdapter.setCurrentSelectedPosition(-1)
            requireView().findViewById<Spinner>(R.id.bankSpinner)?.selectedView?.findViewById<TextView>(R.id.vBankSpinner)
                ?.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color)
                )
        }

    }

    @SuppressLint("SetTextI18n")
    private fun savedData(bankId: Int, accNo: String, accName: String) {
        // Each call starts a new create request and observes it for as long as the view lives:
        // LOADING shows the progress bar, SUCCESS hides it and closes the dialog, and ERROR hides
        // it and shows the resource's message.
        bankAccViewModel.create(bankId, accNo, accName)
            .observe(viewLifecycleOwner) { res ->
                res?.let {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                            dialog?.dismiss()
                        }

                        Resource.Status.LOADING -> {
                            requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.VISIBLE
                        }

                        Resource.Status.ERROR -> {
                            requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                            DialogCustom.Builder(requireContext()).setStatus(false)
                                .setTitle(getString(R.string.dialog_title_add_bank_account))
                                .setDescription(res.message)
                                .build().show()
                        }
                    }
                }
            }
    }

    /**
     * The dialog has its own window, so the focused view is taken from the dialog rather than the
     * activity; with no focused view nothing happens, and any exception is printed instead of
     * thrown.
     */
    private fun closeKeyboard() {
        activity?.let {
            try {
                val view = dialog?.currentFocus
                if (view != null) {
                    val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
