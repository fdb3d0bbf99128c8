package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.ceil
import kotlin.math.roundToInt
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import timber.log.Timber

class TransactionFragment : BaseFragment() {

    private lateinit var productOutletViewModel: ProductOutletViewModel
    private var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private var taxPercent = 0
    private var taxValue = 0
    private var totalProduct = 0
    var itemList = ArrayList<TmpTransaction>()

    private var taxItemList = ArrayList<AssignTax>()
    private var taxName = ""
    private lateinit var assignToDiscount: ArrayList<Discount>

    /**
     * Shows exactly one of three layouts. A count of 0 picks the cashier or non-cashier empty
     * layout by account type. Only a non-zero count loads the categories.
     */
    private fun getTotalProductOutlet() {
        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.VISIBLE
        productOutletViewModel.totalProductOutlet.observe(viewLifecycleOwner, {
            requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
            totalProduct = it
            when {
                it == 0 && UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_CASHIER.accountTypeId -> {
                    requireView().findViewById<LinearLayout>(R.id.successLyt)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductLyt)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductCashierLyt)?.visibility = View.VISIBLE
                }
                it == 0 && UserFunction.getInstance().accountTypeId != Account.AccountType.ROLE_CASHIER.accountTypeId -> {
                    requireView().findViewById<LinearLayout>(R.id.successLyt)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductLyt)?.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductCashierLyt)?.visibility = View.GONE
                }
                else -> {
                    requireView().findViewById<LinearLayout>(R.id.successLyt)?.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductLyt)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductCashierLyt)?.visibility = View.GONE
                    setupViewPager()
                }
            }
        })
    }

    private fun setupViewPager() {
        productOutletViewModel.allOutletProductCategory.observe(viewLifecycleOwner, { categories ->
            onProductCategoriesLoaded(categories)
        })
    }

    @SuppressLint("SetTextI18n")
    private fun getTemporaryTransaction() {
        // Each emission first resets to the empty, disabled state; only a non-empty list turns it
        // back on. A null list leaves that reset state but keeps itemList and the rows.
        viewModel.temporaryTransaction.observe(viewLifecycleOwner, {
            Timber.e("OBSERVE DELETE")
            val items = it
            requireView().findViewById<LinearLayout>(R.id.emptyLyt)?.visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView)?.visibility = View.GONE
            requireView().findViewById<Button>(R.id.simpanBtn)?.setBackgroundResource(R.drawable.bg_rounded_grey)
            requireView().findViewById<Button>(R.id.simpanBtn)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<Button>(R.id.simpanBtn)?.isEnabled = false
            requireView().findViewById<Button>(R.id.btnSaveHeader)?.isEnabled = false
            requireView().findViewById<Button>(R.id.bayarBtn)?.setBackgroundResource(R.drawable.bg_rounded_grey)
            requireView().findViewById<Button>(R.id.bayarBtn)?.isEnabled = false
            requireView().findViewById<Button>(R.id.btnPayHeader)?.isEnabled = false

            if (!items.isNullOrEmpty()) {
                Timber.e("D $items")
                requireView().findViewById<LinearLayout>(R.id.emptyLyt)?.visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView)?.visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.simpanBtn)?.setBackgroundResource(R.drawable.bg_rounded_border_green)
                requireView().findViewById<Button>(R.id.simpanBtn)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
                requireView().findViewById<Button>(R.id.simpanBtn)?.isEnabled = true
                requireView().findViewById<Button>(R.id.btnSaveHeader)?.isEnabled = true
                requireView().findViewById<Button>(R.id.bayarBtn)?.setBackgroundResource(R.drawable.bg_rounded_green)
                requireView().findViewById<Button>(R.id.bayarBtn)?.isEnabled = true
                requireView().findViewById<Button>(R.id.btnPayHeader)?.isEnabled = true
                // A non-empty cart brings the bottom sheet back from hidden to collapsed.
                sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED


                // On the first fill every item is appended. Later emissions are matched by id so
                // existing rows are updated in place instead of rebuilt.
                if (itemList.isEmpty()) {
                    for (i in items.indices) {
                        addItem(items[i])
                    }
                } else {
                    for (i in items.indices) {
                        val itemInRecycler = itemList.firstOrNull { items[i].id == it.id }
                        if (itemInRecycler == null) {
                            addItem(items[i])
                        } else {
                            // A row is redrawn only when qty, subtotalAfterDiscount or description
                            // changed; other field changes are not shown.
                            if (itemInRecycler.qty != items[i].qty || itemInRecycler.subtotalAfterDiscount != items[i].subtotalAfterDiscount || itemInRecycler.description != items[i].description) {
                                updateItem(itemList.indexOf(itemInRecycler), items[i])
                            }
                        }
                    }
                    // Removals are collected and applied after the loop, because removing from
                    // itemList while iterating it throws ConcurrentModificationException. An entry
                    // leaves itemList only when its row, tagged with its id, was found in
                    // cardList.
                    val deleteList = arrayListOf<TmpTransaction>()
                    for (i in itemList) {
                        if (items.find { i.id == it.id } == null) {
                            val itemCode = requireView().findViewById<LinearLayout>(R.id.cardList)?.findViewWithTag<ViewGroup>(i.id)
                            if (itemCode != null) {
                                requireView().findViewById<LinearLayout>(R.id.cardList)?.removeView(itemCode)
                                deleteList.add(i)
                            }
                        }
                    }
                    itemList.removeAll(deleteList)
                }

                // A null subtotalAfterDiscount counts as 0. totalTxt is set again further down
                // once discount and tax are known.
                val sum = items.sumOf { it.subtotalAfterDiscount ?: 0 }
                requireView().findViewById<TextView>(R.id.totalTxt)?.text = Utils.rupiahFormat(sum)
                var totalQty = 0
                for (i in items) {
                    totalQty += i.qty
                }
                var discountTotal = 0
                if (assignToDiscount.isNotEmpty()) {
                    val discountView = layoutInflater.inflate(
                        R.layout.list_item_transaction_discount, mCoordinator as ViewGroup, false
                    )
                    discountView?.tag = "discount"
                    val totalDiscountTxt = discountView?.findViewById<TextView>(R.id.totalDiscountTxt)
                    // Type 1 is a fixed amount, type 2 a percentage of the subtotal
                    for (it in assignToDiscount) {
                        // Any other discountType adds nothing. For types 1 and 2, a null
                        // discountValue throws.
                        when(it.discountType) {
                            1 -> {
                                discountTotal += it.discountValue!!.toInt()
                            }
                            2 -> {
                                discountTotal += (it.discountValue!! / 100 * sum).toInt()
                            }
                            else -> {}
                        }
                    }

                    // The old discount row is removed before the new one is added, so cardList
                    // holds at most one.
                    val findDiscountView = requireView().findViewById<LinearLayout>(R.id.cardList)?.findViewWithTag<View>("discount")
                    if (findDiscountView != null)
                        requireView().findViewById<LinearLayout>(R.id.cardList)?.removeView(findDiscountView)

                    // The discount is capped at the subtotal, so amountAfterDiscount never goes
                    // below 0.
                    if (discountTotal >= sum) {
                        totalDiscountTxt?.text = "(${Utils.rupiahFormat(sum)})"
                        Toast.makeText(requireContext(), "Discount telah melebihi harga beli!", Toast.LENGTH_SHORT).show()
                        discountTotal = sum
                    } else
                        totalDiscountTxt?.text = "(${Utils.rupiahFormat(discountTotal)})"

                    // Inserting at itemList.size puts the discount row directly after the product
                    // rows.
                    requireView().findViewById<LinearLayout>(R.id.cardList)?.addView(discountView, itemList.size)
                } else {
                    val findDiscountView = requireView().findViewById<LinearLayout>(R.id.cardList)?.findViewWithTag<View>("discount")
                    if (findDiscountView != null)
                        requireView().findViewById<LinearLayout>(R.id.cardList)?.removeView(findDiscountView)
                }

                val amountAfterDiscount = sum - discountTotal
                var taxAmountTotal = 0

                // Tax rows are rebuilt from scratch on every emission.
                requireView().findViewById<LinearLayout>(R.id.taxList)?.removeAllViews()
                if (taxItemList.size > 0) {
                    val findTaxView = requireView().findViewById<LinearLayout>(R.id.taxList)?.findViewWithTag<View>("tax")
                    for (i in taxItemList.indices) {
                        // Taxes at 0 percent get no row. A null percentage or name throws.
                        if (taxItemList[i].percentage!! > 0) {
                            val taxView = layoutInflater.inflate(
                                R.layout.list_item_shopping_card, mCoordinator as ViewGroup, false
                            )
                            taxView?.tag = "tax"
                            taxName = taxItemList[i].name!!
                            taxPercent = taxItemList[i].percentage!!
                            // Each tax is taken on the discounted amount, not on the sum of
                            // earlier taxes. With two taxes of 10 and 5 percent on 20,000, the
                            // taxes are 2,000 and 1,000.
                            val taxValue = taxPercent.toFloat() / 100 * amountAfterDiscount
                            val cartTitle = taxView?.findViewById<TextView>(R.id.cardTitleTxt)
                            val cartVariant = taxView?.findViewById<TextView>(R.id.cardVariantTxt)
                            val cartPrice = taxView?.findViewById<TextView>(R.id.cardPriceTxt)
                            taxView?.findViewById<LinearLayout>(R.id.cardQtyLyt)?.visibility = View.INVISIBLE
                            val fullText = "Pajak berlaku x 1"
                            val multiColorWord = "x 1"
                            val spannable = SpannableString(fullText)
                            val color: Int = ContextCompat.getColor(requireContext(), R.color.colorAccent)
                            // Only the "x 1" part, from its index to the end of the text, is drawn
                            // in colorAccent.
                            spannable.setSpan(ForegroundColorSpan(color), fullText.indexOf(multiColorWord), fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            cartTitle?.text = spannable
                            cartVariant?.text =  getString(R.string.tax_variant_label, taxName, "$taxPercent%")
                            // The tax is rounded up to a whole rupiah. For example, 10 percent of
                            // 12,345 is 1,234.5, shown as 1,235. The fields taxName, taxPercent
                            // and taxValue end up holding the last tax in the list.
                            this.taxValue = ceil(taxValue.toDouble()).toFloat().roundToInt()
                            cartPrice?.text = Utils.rupiahFormat(this.taxValue)
                            taxAmountTotal += this.taxValue

                            requireView().findViewById<TextView>(R.id.pajakLabelTxt)?.visibility = View.VISIBLE
                            if (findTaxView == null)
                                requireView().findViewById<LinearLayout>(R.id.taxList)?.addView(taxView)
                        }
                    }
                }

                // The main total subtracts the discount. Header and footer below show sum plus
                // tax, without the discount.
                requireView().findViewById<TextView>(R.id.totalTxt)?.text = Utils.rupiahFormat(amountAfterDiscount + taxAmountTotal)
                requireView().findViewById<TextView>(R.id.totalHeader)?.text =  "$totalQty items"
                requireView().findViewById<TextView>(R.id.totalHargaHeader)?.text = Utils.rupiahFormat(sum + taxAmountTotal)
                requireView().findViewById<TextView>(R.id.totalFooter)?.text = "$totalQty items"
                requireView().findViewById<TextView>(R.id.totalHargaFooter)?.text = Utils.rupiahFormat(sum + taxAmountTotal)
            } else if (items != null) {
                requireView().findViewById<LinearLayout>(R.id.emptyLyt)?.visibility = View.VISIBLE
                requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView)?.visibility = View.GONE
                itemList.clear()
                requireView().findViewById<LinearLayout>(R.id.cardList)?.removeAllViews()
                requireView().findViewById<TextView>(R.id.totalTxt)?.text = Utils.rupiahFormat(0)
                requireView().findViewById<TextView>(R.id.totalHeader)?.text = "${itemList.size} items"
                requireView().findViewById<TextView>(R.id.totalFooter)?.text = "${itemList.size} items"
                requireView().findViewById<TextView>(R.id.totalHargaHeader)?.text = Utils.rupiahFormat(0)
                requireView().findViewById<TextView>(R.id.totalHargaFooter)?.text = Utils.rupiahFormat(0)
                sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        })
    }


}
