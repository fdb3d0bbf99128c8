/*
 * Shows a form for editing an existing discount: its name, an amount in rupiah or as a percentage,
 * and the outlets it applies to. When an item is passed in, onActivityCreated loads it through the
 * activity-scoped DiscountViewModel, and setView fills the form. Two text watchers take turns
 * formatting the value field, chosen by the rupiah and percent toggles, which also set
 * discountType. On submit the inputs are checked in a fixed order, then sendingData sends the
 * update and tells listeners to refresh before leaving the screen.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.extension.trimDigitsTo
import velrolia.tech.pasarind.fragment.DialogSelectOutletFragment.DialogSelectOutletFragmentListener
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.DiscountViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel

class EditDiscountFragment : BaseFragment() {

  companion object {
    const val ARG_EDIT_ITEM = "ARG_EDIT_ITEM"

    @JvmStatic
    fun newInstance(editItem: Discount?) =
      EditDiscountFragment().apply {
        // The bundle gets ARG_EDIT_ITEM only for a non-null item, so onActivityCreated can use
        // containsKey to tell whether an item was given.
        arguments = Bundle().apply {
          if (editItem != null) {
            putParcelable(ARG_EDIT_ITEM, editItem)
          }
        }
      }
  }

  private lateinit var outletViewModel: OutletViewModel
  private lateinit var discountViewModel: DiscountViewModel
  private var editItem: Discount? = null
  /**
   * Holds the outlets currently chosen, filled by the select-outlet dialog's onSave or by setView,
   * and sent as ids from sendingData.
   */
  var assignToStore: ArrayList<Outlet> = ArrayList()

  /**
   * These three hold the values sendingData sends. The submit handler sets the name and value, and
   * the toggles set discountType, which also decides which text watcher is attached.
   */
  private var discountName: String = ""
  private var discountValue: Int = 0
  /**
   * Starts as rupiah to match the watcher attached first in onActivityCreated.
   */
  private var discountType: Int = Discount.TYPE_RUPIAH

  override fun provideYourFragmentView(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_edit_discount, parent, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // The item must be read before settingToolbar, which puts the item's name into the toolbar
    // title.
    if (arguments != null && arguments!!.containsKey(ARG_EDIT_ITEM)) {
      editItem = arguments!!.getParcelable(ARG_EDIT_ITEM)
    }

    // Both view models come from the activity, so they are shared with other fragments of the same
    // activity; the shouldRefresh flag set after a save depends on this.
    outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
    discountViewModel = ViewModelProvider(requireActivity()).get(DiscountViewModel::class.java)

    settingToolbar()

    requireView().findViewById<EditText>(R.id.discountValueEdt)
      ?.addTextChangedListener(rupiahTextWatcher)

    // The toggle does nothing if rupiah is already active. Otherwise it restyles both halves and
    // switches watchers.
    requireView().findViewById<TextView>(R.id.rupiahLyt)?.setOnClickListener {

      if (discountType == Discount.TYPE_RUPIAH) return@setOnClickListener

      requireView().findViewById<TextView>(R.id.percentLyt)
        ?.setBackgroundResource(R.drawable.bg_rounded_white_right_corner)
      requireView().findViewById<TextView>(R.id.percentLyt)
        ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
      requireView().findViewById<TextView>(R.id.rupiahLyt)
        ?.setBackgroundResource(R.drawable.bg_rounded_blue_left_corner)
      requireView().findViewById<TextView>(R.id.rupiahLyt)
        ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

      discountType = Discount.TYPE_RUPIAH
      // Both watchers are removed before the field is cleared, so the empty text is not
      // reformatted to "Rp 0,-" or "%". The matching watcher is attached only afterwards, so the
      // field stays empty until the user types.
      requireView().findViewById<EditText>(R.id.discountValueEdt)
        ?.removeTextChangedListener(percentTextWacther)
      requireView().findViewById<EditText>(R.id.discountValueEdt)
        ?.removeTextChangedListener(rupiahTextWatcher)
      requireView().findViewById<EditText>(R.id.discountValueEdt)?.setText("")
      requireView().findViewById<EditText>(R.id.discountValueEdt)
        ?.addTextChangedListener(rupiahTextWatcher)
    }

    // Mirrors the rupiah toggle: it restyles the halves, sets TYPE_PERCENT, clears the field with
    // no watcher attached, then attaches the percent watcher.
    requireView().findViewById<TextView>(R.id.percentLyt)?.setOnClickListener {

      if (discountType == Discount.TYPE_PERCENT) return@setOnClickListener

      requireView().findViewById<TextView>(R.id.percentLyt)
        ?.setBackgroundResource(R.drawable.bg_rounded_blue_right_corner)
      requireView().findViewById<TextView>(R.id.percentLyt)
        ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
      requireView().findViewById<TextView>(R.id.rupiahLyt)
        ?.setBackgroundResource(R.drawable.bg_rounded_white_left_corner)
      requireView().findViewById<TextView>(R.id.rupiahLyt)
        ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))

      discountType = Discount.TYPE_PERCENT
      requireView().findViewById<EditText>(R.id.discountValueEdt)
        ?.removeTextChangedListener(percentTextWacther)
      requireView().findViewById<EditText>(R.id.discountValueEdt)
        ?.removeTextChangedListener(rupiahTextWatcher)
      requireView().findViewById<EditText>(R.id.discountValueEdt)?.setText("")
      requireView().findViewById<EditText>(R.id.discountValueEdt)
        ?.addTextChangedListener(percentTextWacther)
    }

    requireView().findViewById<RelativeLayout>(R.id.assignToStoreLyt)?.setOnClickListener {

      val fragmentManager = fragmentManager
      if (fragmentManager != null) {
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        // Any dialog already shown under the "dialog" tag is removed in the same transaction, so
        // only one outlet picker is open at a time.
        val prev: Fragment? = fragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
          ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialog = DialogSelectOutletFragment.newInstance(assignToStore)
        dialog.setInterface(object : DialogSelectOutletFragmentListener {
          override fun onSave(itemOutlet: ArrayList<Outlet>) {
            // The shared list's contents are replaced, not the list itself, so the same list
            // object stays in use for sendingData.
            assignToStore.clear()
            assignToStore.addAll(itemOutlet)

            var text = ""
            itemOutlet.forEach {
              text += "${it.name}, "
            }

            requireView().findViewById<TextView>(R.id.assignStoreNameTxt)?.let {
              // Drops the trailing ", " from the joined names. For outlets "A" and "B", "A, B, "
              // becomes "A, B".
              it.text = text.substring(0, text.length - 2)
            }
            Toast.makeText(
              requireContext(), getString(
                R.string.size_outlet_selected,
                itemOutlet.size.toString()
              ), Toast.LENGTH_SHORT
            ).show()
          }
        })
        dialog.show(ft, "dialog")
      }
    }

    requireView().findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
      // The values are read on each tap, so the fields always hold what is currently on screen.
      discountName = requireView().findViewById<EditText>(R.id.discountNameEdt).trim()
      // The value is only read when the field has text. Otherwise discountValue is reset to 0.
      if (requireView().findViewById<EditText>(R.id.discountValueEdt)?.text.toString().isNotEmpty()){
        discountValue = requireView().findViewById<EditText>(R.id.discountValueEdt).getIntVal()
      } else {
        discountValue = 0
      }

      // The checks run in order: name, then a value above zero, then at least one outlet. Only the
      // first failure is shown, and sendingData runs only when all three pass.
      if (discountName.isEmpty()) {
        DialogCustom.Builder(requireContext())
          .setStatus(false)
          .setTitle(getString(R.string.page_add_discount))
          .setDescription(getString(R.string.err_dialog_empty_discount_name))
          .build()
          .show()
        return@setOnClickListener
      } else if (discountValue <= 0) {
        DialogCustom.Builder(requireContext())
          .setStatus(false)
          .setTitle(getString(R.string.page_add_discount))
          .setDescription(getString(R.string.err_dialog_empty_discount_value))
          .build()
          .show()
        return@setOnClickListener
      } else if (assignToStore.isEmpty()) {
        DialogCustom.Builder(requireContext())
          .setStatus(false)
          .setTitle(getString(R.string.page_add_discount))
          .setDescription(getString(R.string.err_dialog_empty_assign_store))
          .build()
          .show()
        return@setOnClickListener
      } else {
        sendingData()
      }
    }

    // Loading and pull-to-refresh are wired only when an item was passed in. Both reload by the
    // same id.
    editItem?.let { item ->
      loadData(item.id!!)
      requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener {
        loadData(item.id!!)
      }
    }
  }

  private fun loadData(id: Int) {
    // The spinner is turned off on every emission, including LOADING, because the observer resets
    // it before looking at the status.
    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = true

    discountViewModel.view(id).observe(viewLifecycleOwner, { response ->

      requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false

      response?.let {
        when (response.status) {
          Resource.Status.SUCCESS -> {
            requireView().findViewById<NestedScrollView>(R.id.successLyt)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
            // The loaded data replaces the item taken from the arguments, so setView and
            // sendingData use the server's copy.
            editItem = response.data
            setView()
          }
          // The error layout hides the form and shows the response's message with a connection
          // icon.
          Resource.Status.ERROR -> {
            requireView().findViewById<NestedScrollView>(R.id.successLyt)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.errorTxt)?.text = response.message
            requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
          }
          Resource.Status.LOADING -> {}
        }
      }
    })
  }

  private fun setView() {
    requireView().findViewById<EditText>(R.id.discountNameEdt)?.setText(editItem!!.name)

    // The toggle is clicked before the value is set, so its handler clears the field and attaches
    // the matching watcher first. If the type is already active, the click returns early and the
    // attached watcher already matches.
    if (editItem!!.discountType == Discount.TYPE_RUPIAH) {
      requireView().findViewById<TextView>(R.id.rupiahLyt)?.performClick()
    } else if (editItem!!.discountType == Discount.TYPE_PERCENT){
      requireView().findViewById<TextView>(R.id.percentLyt)?.performClick()
    }

    val discountValue = editItem!!.discountValue!!.toInt()
    // Setting the text passes it through the watcher now attached. For example, 15000 in rupiah
    // shows as "Rp 15.000,-" and 20 in percent shows as "20%".
    requireView().findViewById<EditText>(R.id.discountValueEdt)?.setText(discountValue.toString())

    // The outlet list and its label are changed only when the item has a non-empty list; otherwise
    // the current selection stays.
    if (editItem!!.assignToStore != null) {
      if (editItem!!.assignToStore!!.isNotEmpty()) {
        assignToStore.clear()
        assignToStore.addAll(editItem!!.assignToStore!!)
        var assignStoreName = ""
        editItem!!.assignToStore?.forEach {
          assignStoreName += "${it.name}, "
        }
        assignStoreName =
          if (assignStoreName.length >= 2) assignStoreName.substring(0, assignStoreName.length - 2) else assignStoreName
        requireView().findViewById<TextView>(R.id.assignStoreNameTxt)?.text =
          assignStoreName
      }
    }

  }

  private fun sendingData() {
    // The loading dialog stays up through LOADING emissions and is hidden only on SUCCESS or
    // ERROR.
    Utils.Factory.showLoadingDialog(requireContext())

    val listId: ArrayList<Int> = ArrayList()
    assignToStore.forEach {
      listId.add(it.id!!)
    }

    discountViewModel.update(
      editItem!!.id!!,
      discountName,
      discountValue,
      discountType,
      listId
    ).observe(
      viewLifecycleOwner,
      { response ->
        response?.let {
          when (response.status) {
            Resource.Status.SUCCESS -> {
              Utils.Factory.hideLoadingDialog()
              // Setting shouldRefresh on the activity-scoped view model lets the previous screen
              // notice the change after popBackStack.
              discountViewModel.shouldRefresh.value = true
              findNavController().popBackStack()
            }
            Resource.Status.ERROR -> {
              Utils.Factory.hideLoadingDialog()
              val msg = response.message
              DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle(getString(R.string.page_edit_discount))
                .setDescription(msg)
                .build()
                .show()
            }
            Resource.Status.LOADING -> {}
          }
        }
      })
  }


  /**
   * Settings and helper function
   */

  // Keeps the value as "<number>%" and caps it at 100
  private val percentTextWacther: TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(
      s: CharSequence?,
      start: Int,
      count: Int,
      after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
      // The "%" is stripped first, so "12%" plus a typed "5" is handled as "125".
      var value = s.toString().replace("%", "")

      // The watcher detaches itself while it rewrites the field, so its own setTextKeepState does
      // not call it again; it attaches itself again at the end.
      requireView().findViewById<EditText>(R.id.discountValueEdt)
        ?.removeTextChangedListener(this)
      if (value.isNotEmpty()) {
        if (value.substring(0, 1) != "0") {
          // Only the last character is removed, which covers one keystroke past the limit. Typing
          // "5" after "10" gives "105", which becomes "10%".
          if (value.toFloat() > 100F) {
            Toast.makeText(
              context,
              "Discount cannot greater than 100%",
              Toast.LENGTH_SHORT
            ).show()
            value = value.substring(0, value.length - 1)
          }

          requireView().findViewById<EditText>(R.id.discountValueEdt)
            ?.setTextKeepState("${value}%")
        } else {
          // A value that starts with "0" loses that leading zero, so a lone "0" becomes empty and
          // the field shows just "%".
          value = value.substring(1)
          requireView().findViewById<EditText>(R.id.discountValueEdt)
            ?.setTextKeepState("${value}%")
        }
      } else {
        requireView().findViewById<EditText>(R.id.discountValueEdt)
          ?.setTextKeepState("%")
      }

      // The cursor is placed just before the trailing "%", so new digits go in front of it.
      if (requireView().findViewById<EditText>(R.id.discountValueEdt)?.text.toString().isNotEmpty()) {
        Selection.setSelection(
          requireView().findViewById<EditText>(R.id.discountValueEdt)?.text as Spannable?
          , requireView().findViewById<EditText>(R.id.discountValueEdt)?.text.toString().length - 1
        )
      }
      requireView().findViewById<EditText>(R.id.discountValueEdt)
        ?.addTextChangedListener(this)
    }
  }

  // Formats the digits as "Rp 1.234,-", limited to seven digits
  private val rupiahTextWatcher: TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(
      s: CharSequence?,
      start: Int,
      count: Int,
      after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
      // All non-digits are removed, including the "Rp", dots and ",-" added earlier, so each pass
      // starts from the bare number.
      var cost = "" + s.toString().replace("[^\\d]".toRegex(), "")
      requireView().findViewById<EditText>(R.id.discountValueEdt)
        ?.removeTextChangedListener(this)
      if (cost.isNotEmpty()) {
        // Digits past the seventh are cut off. Typing "12345678" keeps "1234567", which shows as
        // "Rp 1.234.567,-".
        cost = cost.trimDigitsTo(9999999)
        val parsed = cost.toLong()
        // The US locale groups with commas, which are then turned into dots. 1500 formats as
        // "1,500" and shows as "Rp 1.500,-".
        val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
        formatter.applyPattern("#,###,###,###")
        val formatted: String =
          formatter.format(parsed)
        requireView().findViewById<EditText>(R.id.discountValueEdt)
          ?.setTextKeepState("Rp ${formatted.replace(",", ".")},-")
      } else {
        // An empty field shows "Rp 0,-" instead of blank text.
        requireView().findViewById<EditText>(R.id.discountValueEdt)
          ?.setTextKeepState("Rp 0,-")
      }
      // The cursor is placed just before the trailing ",-", so typing adds digits to the number.
      Selection.setSelection(
        requireView().findViewById<EditText>(R.id.discountValueEdt)?.text as Spannable?
        , requireView().findViewById<EditText>(R.id.discountValueEdt)?.text.toString().length - 2
      )
      requireView().findViewById<EditText>(R.id.discountValueEdt)
        ?.addTextChangedListener(this)
    }
  }


  private fun settingToolbar() {
    // The toolbar must be a Toolbar, and the host activity an AppCompatActivity, or these casts
    // throw.
    val mToolbar = mToolbar as Toolbar
    (this.activity as AppCompatActivity).apply {
      setSupportActionBar(mToolbar)
    }
    (this.activity as AppCompatActivity).supportActionBar?.apply {
      setDisplayShowHomeEnabled(true)
      setDisplayHomeAsUpEnabled(true)
    }
    // The title uses the name from the arguments, or "" when no item was passed. It is not updated
    // after loadData.
    val discountName = editItem?.let { it.name.toString() } ?: ""
    (this.activity as AppCompatActivity).supportActionBar?.apply {
     title = getString(R.string.page_edit_discount, discountName)
    }
    // Turns on this fragment's options menu callbacks, which the Up button set above goes through.
    setHasOptionsMenu(true)
  }
}
