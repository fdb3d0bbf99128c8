/*
 * Shows the FAQ list in a RecyclerView with pull-to-refresh, and swaps in an empty, parse-error or
 * connection-error panel when there is nothing to list. initObject must run before eventUI,
 * because the refresh callbacks call loadData, which uses the lateinit view model and adapter.
 * loadData observes the view model's getFaq LiveData and maps each Resource status onto the
 * spinner, the list and the error panel.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_faq.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.FaqAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Faq
import velrolia.tech.pasarind.viewmodel.FaqViewModel

class FaqFragment : BaseFragment() {

    /**
     * The adapter is given this same list, which is changed in place, so each change is followed
     * by notifyDataSetChanged.
     */
    private val itemList: ArrayList<Faq> = ArrayList()
    private lateinit var adapter: FaqAdapter
    private lateinit var faqViewModel: FaqViewModel

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_faq, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initObject()
        eventUI()
    }

    private fun initObject() {
        faqViewModel = ViewModelProvider(this).get(FaqViewModel::class.java)
        adapter = FaqAdapter(requireContext(), itemList)
        requireView().mRecyclerView?.adapter = adapter
        requireView().mRecyclerView?.layoutManager = LinearLayoutManager( activity as Context, LinearLayoutManager.VERTICAL, false)
    }

    private fun eventUI() {
        requireView().mSwipeRefreshLayout?.setOnRefreshListener {
            loadData()
        }

        // post queues the first load on the view's message queue, so it runs after
        // onActivityCreated returns rather than inside it.
        requireView().mSwipeRefreshLayout?.post {
            loadData()
        }
    }

    private fun loadData() {
        // The spinner starts at once; a LOADING emission only sets it again, and SUCCESS or ERROR
        // clears it.
        requireView().mSwipeRefreshLayout?.isRefreshing = true
        // Binding the observer to viewLifecycleOwner stops updates once this fragment's view is
        // destroyed, so the requireView calls below only run while a view exists.
        faqViewModel.getFaq().observe(viewLifecycleOwner, Observer { result ->
            if ( result != null ) {
                when ( result.status ) {
                    Resource.Status.SUCCESS -> {
                        requireView().errorLyt?.visibility = View.GONE
                        requireView().mSwipeRefreshLayout?.isRefreshing = false
                        // Old rows are cleared before the null and empty checks, so a null or
                        // empty payload never leaves a stale list behind.
                        itemList.clear()
                        adapter.notifyDataSetChanged()

                        result.data?.let { list ->
                            if ( list.isNotEmpty() ) {
                                itemList.addAll(list)
                                adapter.notifyDataSetChanged()
                                // The list is shown again here because the empty and error
                                // branches hide it.
                                requireView().mRecyclerView?.visibility = View.VISIBLE
                            }
                            else {
                                // An empty but present list gets the empty-box icon and the empty
                                // FAQ text, not an error.
                                requireView().mRecyclerView?.visibility = View.GONE
                                requireView().errorLyt?.visibility = View.VISIBLE
                                requireView().errorIconImg.setImageResource(R.drawable.ic_empty_box)
                                requireView().errorTxt?.text = getString(R.string.empty_faq)
                            }
                        } ?: kotlin.run {
                            // A successful response without a payload is shown as a parse failure
                            requireView().errorLyt?.visibility = View.VISIBLE
                            requireView().errorIconImg.setImageResource(R.drawable.failed_connect_icon)
                            requireView().errorTxt?.text = getString(R.string.json_parser_error)
                        }
                    }
                    Resource.Status.ERROR -> {
                        requireView().mSwipeRefreshLayout?.isRefreshing = false
                        requireView().mRecyclerView?.visibility = View.GONE
                        requireView().errorLyt?.visibility = View.VISIBLE
                        requireView().errorIconImg.setImageResource(R.drawable.ic_error_connection)
                        // The ERROR branch shows the Resource's message text as it is and hides
                        // the list.
                        requireView().errorTxt?.text = result.message
                    }
                    Resource.Status.LOADING -> {
                        requireView().mSwipeRefreshLayout?.isRefreshing = true
                    }
                }
            }
        })
    }

}
