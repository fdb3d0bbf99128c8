package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.snackbar.Snackbar
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class TransactionFragment: BaseFragment()  {

    private lateinit var customerViewModel: CustomerViewModel
    internal var currentOrder: Order? = null
    private var requestPermission: Boolean = false


    private lateinit var  mViewModel: SplashViewModel
    private var isTabletSize: Boolean = false
    private lateinit var fcmBroadCast: BroadcastReceiver
    private lateinit var productBroadCast: BroadcastReceiver

    lateinit var transactionViewModel: TransactionViewModel
    internal var itemList = ArrayList<TmpTransaction>()


    private fun addItem(item: TmpTransaction){
        val vInflater = layoutInflater
        val viewGroup = mCoordinator as ViewGroup
        val v = vInflater.inflate(R.layout.list_item_shopping_card, viewGroup, false)
        // Items without a sub order go right after the last such item; others go at the end
        val size: Int = if (item.subOrderId == null){
            // Worked example: with [A(no sub order), B(no sub order), C(sub order)], a new item
            // without a sub order gets index 1 + 1 = 2 and lands before C. On an empty list,
            // lastIndex is -1, so the index is 0. This holds only while items without a sub order
            // stay grouped at the front, and this method keeps that grouping.
            itemList.filter { it.subOrderId == null }.lastIndex + 1
        }else{
            itemList.size
        }

        itemList.add(size,item)
        bindHolder(v,item)
        // The tag is the item id, which updateItem and removeItem use to find this card again.
        v.tag = item.id
        val cardList = requireView().findViewById<LinearLayout>(R.id.cardList)
        // The view goes in at the same index as in itemList, so the order of cardList children
        // matches itemList.
        cardList?.addView(v, size)
    }


    /**
     * itemPosition must be the index of this same item in itemList. The card is found by its id
     * tag, and if no card matches, bindHolder gets null and changes nothing.
     */
    private fun updateItem(itemPosition: Int,item: TmpTransaction){
        val cardList = requireView().findViewById<LinearLayout>(R.id.cardList)
        val view = cardList?.findViewWithTag<ViewGroup>(item.id)
        bindHolder(view,item)
        itemList[itemPosition] = item
    }

    /**
     * Only items still in the waiting-list state can be deleted. A null state is refused too.
     */
    private fun removeItem(item: TmpTransaction){
        if ( item.itemState == null || item.itemState != OrderItem.State.STATE_WAITING_LIST.state){
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle(getString(R.string.dialog_title_delete_order))
                .setDescription(getString(R.string.err_dialog_delete_order))
                .build()
                .show()
        }else{
            // With more than one item, only this item's row, list entry and card are removed.
            // Removing the last item instead asks to discard the whole transaction.
            if (itemList.size > 1 ){
                itemList.remove(item)

                transactionViewModel.deleteTmpTransactionById(item.id!!)
                val cardList = requireView().findViewById<LinearLayout>(R.id.cardList)
                val viewTemp = cardList?.findViewWithTag<ViewGroup>(item.id)
                itemList.remove(item)
                if  (viewTemp != null){
                    val cardList2 = requireView().findViewById<LinearLayout>(R.id.cardList)
                    cardList2?.removeView(viewTemp)
                }

            }else{

                ConfirmationDialog.Builder(requireContext())
                    .setTitle(getString(R.string.dialog_title_delete_all_transaction))
                    .setDescription(getString(R.string.dialog_description_delete_all_transaction))
                    .setOkText(getString(R.string.btn_dialog_default_yes))
                    .setCancelText(getString(R.string.btn_dialog_default_no))
                    .setListener(object : ConfirmationDialog.ConfirmationDialogListener{
                        override fun setOnOkListener() {
                            // This clears all temporary rows and the list. If an order exists it
                            // is deleted, otherwise only this item's row is deleted.
                            transactionViewModel.deleteAllTemporary()
                            itemList.clear()
                            currentOrder?.let {
                                deleteOrder(it.id!!)
                            } ?: run {
                                transactionViewModel.deleteTmpTransactionById(item.id!!)
                            }


                        }

                        override fun setOnCancelListener() {
                        }

                    })
                    .build()
                    .show()
            }
        }

    }


    /**
     * Any dialog already tagged DIALOG_TAG is removed in the same transaction, so only one is
     * shown. Adding to the back stack lets Back dismiss it.
     */
    private fun dialogPromo(dialogMode: Int){
        activity?.run {


            supportFragmentManager?.let { fm ->
                val ft = fm.beginTransaction()
                // Create and show the dialog.
                val prev = fm.findFragmentByTag(DIALOG_TAG)
                if (prev != null) ft.remove(prev)

                ft.addToBackStack(null)
                val dialogPromo  = DialogPromoFragment.newInstance(dialogMode)
                dialogPromo.setInterface(ApplyPromoListener(dialogPromo,this@TransactionFragment))

                dialogPromo.show(ft, DIALOG_TAG)
            }

        }
    }


    /**
     * Items not in the waiting-list state only show a message. Others open a dialog for editing.
     */
    private fun clickItem(item: TmpTransaction) {
        if ( item.itemState == null || item.itemState != OrderItem.State.STATE_WAITING_LIST.state){
            Toast.makeText(requireContext(), "This order already process by kitchen", Toast.LENGTH_LONG)
                .show()
            view?.let {
                Snackbar.make(it,"This order already process by kitchen",Snackbar.LENGTH_LONG)
                    .show()
            }


        }else{

            activity?.run {


                supportFragmentManager?.let { fm ->
                    val ft = fm.beginTransaction()
                    // Create and show the dialog.
                    val prev = fm.findFragmentByTag(DIALOG_TAG)
                    if (prev != null) ft.remove(prev)
                    ft.addToBackStack(null)

                    val dialog = DialogDetailTransactionNewFragment.newInstance(item.id!!)
                    dialog.setListener(object :
                        DialogDetailTransactionNewFragment.DialogDetailTransactionNewFragmentInterface {
                        override fun onDelete() {
                            itemList.remove(item)
                            transactionViewModel.deleteTmpTransactionById(item.id!!)
                            val cardList = requireView().findViewById<LinearLayout>(R.id.cardList)
                            val viewTemp = cardList?.findViewWithTag<ViewGroup>(item.id)
                            itemList.remove(item)
                            if  (viewTemp != null){
                                val cardList2 = requireView().findViewById<LinearLayout>(R.id.cardList)
                                cardList2?.removeView(viewTemp)
                            }
                        }

                    })

                    // Items without a product variant open the extra-charges dialog. Only the
                    // detail dialog carries the onDelete listener.
                    if (item.productVariantId == null) {
                        val dialog2 = DialogExtraChargesFragment.newInstance(item.id!!)
                        dialog2.show(ft, DIALOG_TAG)
                    } else {
                        dialog.show(ft, DIALOG_TAG)
                    }
                }

            }

        }


    }



    /**
     * itemView may be null, and then every lookup and setter below is skipped. The subtitle is
     * appended straight onto the title unless the two are equal.
     */
    @SuppressLint("SetTextI18n")
    private fun bindHolder(itemView: View?, item: TmpTransaction){
        val title: TextView? = itemView?.findViewById(R.id.orderName)
        val price: TextView? = itemView?.findViewById(R.id.orderPrice)
        val note: TextView? = itemView?.findViewById(R.id.orderAddOn)
        val trash: LinearLayout? = itemView?.findViewById(R.id.trashIcon)
        val qty: TextView? = itemView?.findViewById(R.id.orderQty)

        when (isTabletSize){
            true -> {
                // Worked example: title "Tea", subtitle "Tea", qty 2 gives "Tea, x 2". Here the
                // name and quantity share one view.
                var billName =  "${item.title ?: ""}"
                val sizeOrColor = item.subtitle
                if ( billName != sizeOrColor ) billName+=sizeOrColor

                val xItem = "x ${item.qty}"
                var concat = "$billName, $xItem"
                val spannableString = SpannableString(concat)
                // The "x qty" part is grey for items with a sub order and accent-coloured
                // otherwise.
                val color: Int = if (item.subOrderId != null){
                    ContextCompat.getColor(requireContext(), R.color.grey500)
                }else{
                    ContextCompat.getColor(requireContext(), R.color.colorAccent)

                }
                val redSpan = ForegroundColorSpan(color)
                spannableString.setSpan(redSpan, concat.indexOf(xItem), concat.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                title?.text = spannableString
                val billPrice: String? = item.subtotalBeforeDiscount?.let { Utils.rupiahFormat(it) }

                price?.text = billPrice

                val desc = item.description ?: ""
                note?.text = if (desc.isEmpty()) "" else desc


                // Items with a sub order are fully greyed. The note is grey in both cases.
                if (item.subOrderId != null){
                    title?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                    price?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                    note?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                }else{
                    title?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                    price?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                    note?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                }

                trash?.setOnClickListener {
                    removeItem(item)
                }

                itemView?.setOnClickListener {
                    clickItem(item)
                }
            }

            // On phones the quantity goes in its own view as "2 x".
            false -> {
                var billName =  "${item.title ?: ""}"
                val sizeOrColor = item.subtitle
                if ( billName != sizeOrColor ) billName+=sizeOrColor
                val billQty ="${item.qty} x"


                title?.text = billName
                qty?.text = billQty
                val billPrice: String? = item.subtotalBeforeDiscount?.let { Utils.rupiahFormat(it) }

                price?.text = billPrice

                val desc = item.description ?: ""
                note?.text = if (desc.isEmpty()) "" else desc

                if (item.subOrderId != null){
                    title?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                    price?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                    note?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                }else{
                    title?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                    price?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                    note?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                }

                trash?.setOnClickListener {
                    removeItem(item)
                }

                itemView?.setOnClickListener {
                    clickItem(item)
                }
            }
        }
    }



    override fun onResume() {
        super.onResume()
        // Both receivers are registered on every resume and unregistered in onDestroyView.
        requireActivity().registerReceiver(fcmBroadCast, IntentFilter("RECEIVER_ORDER"))
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(productBroadCast, IntentFilter("RECEIVER_SERVICE_PRODUCT_RUNNING"))
        val searchEdt = requireView().findViewById<EditText>(R.id.searchEdt)
        searchEdt?.setText("")

        context?.let {
            // The flag is reset before the check, so the permission dialog appears at most once
            // per request.
            if(requestPermission) {
                requestPermission = false
                if(!checkPermission()) {
                    DialogCustom.Builder(it)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(getString(R.string.err_permission_camera))
                        .build()
                        .show()
                    // errType is set before isError, so observers reacting to isError can read
                    // PERMISSION.
                    mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
                    mViewModel.isError().value = true
                }
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that isn't
        // registered. An uninitialized lateinit receiver or view model also throws here. Both
        // cases are caught.
        try {
            customerViewModel.selectedCustomerId.value = null
            customerViewModel.selectedCustomerName.value = null
            requireActivity().unregisterReceiver(fcmBroadCast)
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(productBroadCast)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }


    companion object {
        /**
         * All dialogs in this fragment share this tag, so showing one replaces any other.
         */
        const val DIALOG_TAG = "dialog"
    }



}
