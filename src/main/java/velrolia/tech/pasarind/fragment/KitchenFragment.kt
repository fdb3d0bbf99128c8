/*
 * Shows and updates the kitchen's order list through an OrderViewModel shared with the activity.
 * onActivityCreated wires the adapter, the list, the swipe and the done button, then loads.
 * loadData swaps the contents of itemList, which the adapter holds by reference. markDone sends
 * the ids of ticked items and reloads on success. Tick state lives in the isCheck flags of the
 * Kitchen and OrderItem objects themselves, so what counts as ticked is whatever the objects now
 * in itemList say.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.KitchenAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Kitchen
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.OrderViewModel

/**
 * The kitchen account's home (destination R.id.kitchen): the orders sent to the kitchen, one card per order with
 * its items. A tap on an item, or "select all" on a card, ticks it; the done button marks the ticked items as
 * ready to be delivered and loads the list again.
 */
class KitchenFragment : BaseFragment() {
    private lateinit var orderViewModel: OrderViewModel
    /**
     * The adapter gets this same list object; it is only cleared and refilled, never replaced, so
     * the adapter keeps seeing the current orders.
     */
    private val itemList = ArrayList<Kitchen>()
    private lateinit var adapter: KitchenAdapter

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_kitchen, parent, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.titleToolbar).text = getString(R.string.title_kitchen)

        // Scoped to the activity, so the view model outlives this fragment's view and is shared
        // with other fragments of the same activity.
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)

        // Select all flips the card's flag and copies it to the items that can be ticked; for a
        // card with items A, B and a cancelled C, it ticks A and B and leaves C as it was.
        adapter = KitchenAdapter(requireContext(), itemList,
            onItemClick = { _, item, order ->
                if (canTick(item)) {
                    item.isCheck = !item.isCheck
                    // The list has one row per order, so ticking one item redraws the whole order
                    // card.
                    adapter.notifyItemChanged(itemList.indexOf(order))
                }
            },
            onCheckAll = { position, order ->
                order.isCheck = !order.isCheck
                order.item.filter { canTick(it) }.forEach { it.isCheck = order.isCheck }
                adapter.notifyItemChanged(position)
            })
        val list = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeKitchen).setOnRefreshListener { loadData() }
        requireView().findViewById<View>(R.id.doneBtn).setOnClickListener { markDone() }

        // The first load runs only after the adapter is attached, because a result updates both
        // the adapter and the list.
        loadData()
    }

    /** Items already on their way or cancelled show no tick. */
    private fun canTick(item: OrderItem) =
        item.itemState != OrderItem.State.STATE_DELIVERING.state && item.itemState != OrderItem.State.STATE_CANCELLED.state

    /**
     * Each call observes a fresh LiveData; a pending result, or a null one, counts as loading and
     * keeps the swipe spinner on.
     */
    private fun loadData() {
        orderViewModel.kitchenListOrder().observe(viewLifecycleOwner) { res ->
            val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeKitchen)
            val emptyTxt = requireView().findViewById<TextView>(R.id.emptyTxt)
            when (res?.status) {
                Resource.Status.SUCCESS -> {
                    swipe.isRefreshing = false
                    itemList.clear()
                    res.data?.let { itemList.addAll(it) }
                    adapter.notifyDataSetChanged()
                    emptyTxt.visibility = if (itemList.isEmpty()) View.VISIBLE else View.GONE
                    emptyTxt.text = getString(R.string.text_empty_kitchen)
                }
                Resource.Status.ERROR -> {
                    swipe.isRefreshing = false
                    // The old orders are dropped on failure, so the message is not shown beside
                    // stale cards.
                    itemList.clear()
                    adapter.notifyDataSetChanged()
                    emptyTxt.visibility = View.VISIBLE
                    emptyTxt.text = res.message
                }
                else -> swipe.isRefreshing = true
            }
        }
    }

    private fun markDone() {
        // Gathers ticked item ids across every card; order 1 with items 4 (ticked) and 5, and
        // order 2 with item 9 (ticked), gives [4, 9].
        val ids = itemList.flatMap { it.item }.filter { it.isCheck }.map { it.id }
        // With nothing ticked, no request is sent.
        if (ids.isEmpty()) return
        orderViewModel.updateOrderItem(ids, OrderItem.State.STATE_DELIVERING.state).observe(viewLifecycleOwner) { res ->
            when (res?.status) {
                Resource.Status.SUCCESS -> loadData()
                // On failure there is no reload, so the ticks stay as they were and done can be
                // pressed again.
                Resource.Status.ERROR -> {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.title_kitchen))
                        .setDescription(res.message)
                        .build().show()
                }
                else -> {}
            }
        }
    }
}
