package velrolia.tech.pasarind.fragment

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SelectedOutletAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.fragment.dialog.DialogSelectProductUnit
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.OutletViewModel

class AddNewProductFragment : BaseFragment() {

    private lateinit var outletViewModel: OutletViewModel
    private lateinit var adapterOutlet: SelectedOutletAdapter
    private var itemListOutlet = arrayListOf<Outlet>()
    private var tooltip: SimpleTooltip? = null
    private var currentProductId: Int? = null
    private var currentSelectedOutlet = arrayListOf<Outlet>()
    private var isAssign: Boolean = false
    private var hasRecipe: Boolean = false

    /**
     * The keyboard is hidden first, using the focused view's token, because that token is still
     * known before focus is cleared. Errors from the input service are printed and ignored so the
     * fields are still cleared.
     */
    private fun clearFocus() {
        lifecycleActivity?.let {
            try {
                val currentFocus = it.currentFocus
                if (currentFocus != null) {
                    val windowToken = currentFocus.windowToken
                    val inputMethodManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                    inputMethodManager.hideSoftInputFromWindow(
                            windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // requireView throws if the fragment has no view, so call this only while the view exists.
        requireView().findViewById<EditText>(R.id.productNameEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.capitalPriceEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.sellingPriceEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.skuEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.descriptionEdt)?.clearFocus()
    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction, so only one
     * unit picker is open at a time. The back-stack entry lets Back close it. Nothing happens when
     * there is no activity.
     */
    private fun selectUnitDialog() {
        val fm = lifecycleActivity?.supportFragmentManager
        fm?.let {
            val ft = it.beginTransaction()
            val prev: Fragment? = it.findFragmentByTag("DialogSelectProductUnit")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            val newDialogFragment: DialogFragment = DialogSelectProductUnit.newInstance()
            newDialogFragment.show(ft, "DialogSelectProductUnit")
        }
    }

    /**
     * This only builds the tooltip and does not show it. Any touch, inside or outside, closes it.
     */
    private fun createTooltip() {
        tooltip = SimpleTooltip.Builder(context)
                .anchorView(requireView().findViewById<LinearLayout>(R.id.minimumStockInfo))
                .text("Batas minimum stock yang harus tersedia")
                .gravity(Gravity.TOP)
                .animated(false)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(true)
                .showArrow(false)
                .contentView(R.layout.layout_tooltips, R.id.tooltipTxt)
                .build()
    }

    private fun getListOutlet() {
        outletViewModel.search().observe(viewLifecycleOwner, { obj: Resource<ResPagination<Outlet>>? ->
            obj?.let {
                when (obj.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        obj.data?.let { it5 ->
                            it5.data?.let { mData ->
                                if (mData.isNotEmpty()) {
                                    // Each fetched outlet is matched by id against the saved
                                    // selection. If an outlet appears there more than once, the
                                    // last match wins. Outlets with no match keep the values sent
                                    // by the server.
                                    for (i in mData.indices) {
                                        // When editing a product, keep the outlet state already chosen for it
                                        if (currentProductId != null) {
                                            for (e in currentSelectedOutlet.indices) {
                                                if (currentSelectedOutlet[e].id == mData[i].id) {
                                                    mData[i].isCheck = currentSelectedOutlet[e].isCheck
                                                    mData[i].stock = currentSelectedOutlet[e].stock
                                                    mData[i].isAssign = currentSelectedOutlet[e].isAssign
                                                }
                                            }
                                        } else {
                                            // A new product starts with every outlet checked and
                                            // given the user's default stock.
                                            mData[i].isCheck = true
                                            mData[i].stock = UserFunction.getInstance().getDefaultStock()
                                        }
                                    }
                                    // The list is cleared and refilled in place, so the same list
                                    // object is kept and only its contents change.
                                    itemListOutlet.clear()
                                    itemListOutlet.addAll(mData)
                                    // The recipe flag is passed to the adapter before the redraw
                                    // so rows are drawn with the current value.
                                    adapterOutlet.setHasReceipt(hasRecipe)
                                    adapterOutlet.notifyDataSetChanged()

                                    // This runs only after the list has been refilled, so the
                                    // count uses the merged check state.
                                    calculateCheckStore()
                                    requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.GONE
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.VISIBLE

                                    var checkedCount = 0
                                    for (i in mData.indices) {
                                        if (mData[i].isCheck) checkedCount++
                                    }
                                    // The switch is only ever turned on here. If nothing is
                                    // checked it keeps whatever state it already had.
                                    if (checkedCount > 0) {
                                        requireView().findViewById<SwitchCompat>(R.id.outletListSwitch)?.isChecked = true
                                    }
                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                                    requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_empty_box)
                                    requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.empty_outlet)
                                }
                            } ?: run {
                                requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                                requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_error_connection)
                                requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.json_parser_error)
                            }
                        } ?: run {
                            requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                            requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_error_connection)
                            requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.json_parser_error)
                        }
                    }
                    Resource.Status.ERROR -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                        requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_error_connection)
                        requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.failed_connect)
                    }
                    // Loading only shows the spinner. The list and error views stay as they were
                    // until the final status arrives.
                    Resource.Status.LOADING -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.VISIBLE
                    }
                }
            } ?: run {
                requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
            }
        })
    }

}
