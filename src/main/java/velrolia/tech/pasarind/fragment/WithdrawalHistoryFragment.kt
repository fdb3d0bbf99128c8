/*
 * Loads the user's withdrawal history from WithdrawalViewModel and shows it in a RecyclerView,
 * grouped by day, with pull-to-refresh. init runs once the activity is created: it gets the
 * activity-scoped ViewModel and the adapter, wires the swipe gesture and the first load, and then
 * attaches the adapter to the list. loadData observes the ViewModel's Resource. On success it
 * rebuilds itemList, putting a date header before each new day and a footer after each day's last
 * entry. On an empty result, an error or a missing payload it hides the list and shows the error
 * layout with a message and icon.
 */
package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.WithdrawalHistoryAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Withdrawal
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.WithdrawalViewModel

class WithdrawalHistoryFragment : BaseFragment() {
    private lateinit var withdrawalViewModel: WithdrawalViewModel
    /**
     * Handed to the adapter in initObject and rebuilt in place on each successful load, never
     * replaced.
     */
    private var itemList: ArrayList<Withdrawal> = arrayListOf()
    private lateinit var adapter: WithdrawalHistoryAdapter
    /**
     * The formatted day ("dd MMM yyyy") of the last entry added, used to detect where a new day
     * starts. It is reset to "" before each rebuild, so the first entry always gets a header.
     */
    private var tmpDate: String = ""

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_withdrawal_history, parent, false)
    }

    /**
     * init uses requireView, so it must run after the view exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * initObject must come first, because loadData uses withdrawalViewModel and adapter. The first
     * load is posted rather than run at once, so initUi has attached the adapter before any data
     * arrives.
     */
    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject() {
        // The ViewModel is scoped to the host activity, so it outlives this fragment's view.
        withdrawalViewModel =
            ViewModelProvider(requireActivity()).get(WithdrawalViewModel::class.java)
        adapter = WithdrawalHistoryAdapter(requireContext(), itemList)
    }

    private fun initData() {

    }

    private fun eventUi() {
        // Every pull-to-refresh calls loadData again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
            ?.setOnRefreshListener {
                loadData()
            }

        // Posting delays the first load until the layout's message queue runs, which lets the
        // refresh spinner appear.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.post {
            loadData()
        }
    }

    private fun initUi() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
            DefaultItemAnimator()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadData() {
        // Observing with viewLifecycleOwner ends delivery when the fragment's view is destroyed,
        // so requireView inside the callback has a view.
        withdrawalViewModel.getAll().observe(viewLifecycleOwner) {
            it?.let { resource ->
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false
                        // The old rows are cleared and the adapter notified before the new rows
                        // are added.
                        itemList.clear()
                        adapter.notifyDataSetChanged()
                        tmpDate = ""
                        resource.data?.apply {
                            this.data?.run {
                                if (this.isNotEmpty()) {
                                    // Each entry may get a header before it and a footer after it.
                                    // Example, entries A and B on 01 May and C on 02 May: A
                                    // differs from "" so a header is added, then A; the next entry
                                    // B has the same day, so no footer. B gets no header, and
                                    // since C's day differs a footer follows. C gets a header, and
                                    // being last it gets a footer. Result: header, A, B, footer,
                                    // header, C, footer.
                                    for ((index, _) in this.withIndex()) {
                                        // The header row is built from the entry's entryTime, so
                                        // the adapter can format the day from it.
                                        if (Utils.timestampToDate(this[index].entryTime.toString(), "dd MMM yyyy") != tmpDate) {
                                            itemList.add(
                                                Withdrawal(
                                                    WithdrawalHistoryAdapter.VIEW_TYPE_DATE,
                                                    this[index].entryTime.toString()
                                                )
                                            )
                                        }
                                        itemList.add(this[index])
                                        tmpDate =
                                            Utils.timestampToDate(
                                                this[index].entryTime.toString(),
                                                "dd MMM yyyy"
                                            )

                                        // A footer follows the last entry, or any entry whose next
                                        // entry falls on a different day.
                                        if (index + 1 <= this.size) {
                                            if (index + 1 == this.size) {
                                                itemList.add(Withdrawal(WithdrawalHistoryAdapter.VIEW_TYPE_FOOTER))
                                            } else if (index + 1 < this.size) {
                                                if (Utils.timestampToDate(this[index + 1].entryTime.toString(), "dd MMM yyyy") != tmpDate) {
                                                    itemList.add(Withdrawal(WithdrawalHistoryAdapter.VIEW_TYPE_FOOTER))
                                                }
                                            }
                                        }
                                    }

                                    // A non-empty result shows the list and hides the error
                                    // layout.
                                    requireView().findViewById<LinearLayout>(R.id.errorLyt)
                                        ?.visibility = View.GONE
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                                        ?.visibility = View.VISIBLE
                                    // Gives this branch a non-null result, so the `?: run`
                                    // fallback below does not also run after a successful list.
                                    Unit
                                } else {
                                    // An empty list is shown as the empty-withdrawal message with
                                    // the empty-box icon.
                                    requireView().findViewById<LinearLayout>(R.id.errorLyt)
                                        ?.visibility = View.VISIBLE
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                                        ?.visibility = View.GONE
                                    requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                                        getString(R.string.empty_withdrawal)

                                    requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.apply {
                                        setImageResource(R.drawable.ic_empty_box)
                                    }
                                }
                            } ?: run {
                                // Runs when the payload has no data list, and shows the
                                // parser-error message.
                                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                    View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                                    View.GONE
                                requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                                    getString(R.string.json_parser_error)

                                requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.apply {
                                    setImageResource(R.drawable.ic_error_connection)
                                }
                            }
                        } ?: run {
                            // Runs when the Resource succeeded but carries no data object, and
                            // shows the same parser-error view.
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                                getString(R.string.json_parser_error)

                            requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.apply {
                                setImageResource(R.drawable.ic_error_connection)
                            }
                        }
                    }

                    // On error the spinner stops and the Resource's own message is shown in the
                    // error layout.
                    Resource.Status.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.errorTxt)?.text = resource.message

                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.apply {
                            setImageResource(R.drawable.ic_error_connection)
                        }
                    }

                    // While loading, only the spinner is turned on, and the current list and error
                    // views stay as they are.
                    Resource.Status.LOADING -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = true
                    }
                }
            }
        }
    }
}
