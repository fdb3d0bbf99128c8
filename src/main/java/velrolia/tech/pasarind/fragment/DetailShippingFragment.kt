/*
 * Shows the shipping details of one order. It reads the order id from its arguments, asks the
 * activity-shared OrderViewModel for the order, and fills the delivery code, method, courier,
 * tracking timeline and footer from the shipping part of the result. Loading starts at setup and
 * again on each swipe-to-refresh, and the refresh spinner follows the Resource status. While the
 * fragment is resumed, a broadcast receiver reloads the data when an invoice broadcast names the
 * invoice of the order on screen. The invoice id remembered from the last successful load links
 * these two paths.
 */
package velrolia.tech.pasarind.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.TimelineDeliveryAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Shipping
import velrolia.tech.pasarind.database.model.Tracking
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import timber.log.Timber

class DetailShippingFragment : BaseFragment() {

    companion object {
        const val ARG_ORDER_ID = "ARG_ORDER_ID"
        const val ARG_SHIPPING = "ARG_SHIPPING"
    }

    private lateinit var orderViewModel: OrderViewModel
    /**
     * Set from the arguments; Bundle.getInt returns 0 for a missing key, so this is null only when
     * there are no arguments at all.
     */
    private var orderId: Int? = null
    private var shipping: Shipping? = null
    /**
     * Filled from the last successful load and compared against incoming invoice broadcasts; while
     * it is still null, every broadcast is ignored.
     */
    private var invoiceId: Int? = null

    private var url: String? = null
    private var itemList: ArrayList<Tracking> = ArrayList()

    override fun provideYourFragmentView(
        inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_detail_shipping, parent, false)

    /**
     * Setup runs here, after the view exists, because every step below looks views up through
     * requireView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        initObject()
        initUI()
        eventUI()
        loadData()
    }


    private fun initObject() {
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        orderId = arguments?.getInt(ARG_ORDER_ID)
    }

    private fun initUI() {}

    private fun eventUI() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.apply {
            setOnRefreshListener {
                loadData()
            }
        }

        // Posting to the refresh layout queues one more load after layout, so on first display
        // loadData runs twice: directly from init and from this post.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.post {
            loadData()
        }

        requireView().findViewById<LinearLayout>(R.id.leftMenuLyt)?.setOnClickListener {
            findNavController().popBackStack()
        }

        // Opens the tracking URL stored by the last successful load in whatever app handles
        // ACTION_VIEW for it.
        requireView().findViewById<Button>(R.id.btnTracking)?.setOnClickListener {
            activity?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
            )
        }
    }


    /**
     * Does nothing when orderId is null. Each call observes the LiveData returned by detail with
     * the view lifecycle owner, so the observer is removed once the view is destroyed.
     */
    private fun loadData() {
        orderId?.let { orderId ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                true
            orderViewModel.detail(orderId).observe(viewLifecycleOwner) {
                // A null Resource gives a null status and falls into the empty else branch,
                // leaving the spinner as it was.
                when (it?.status) {
                    Resource.Status.SUCCESS -> {
                        it.data?.let { data ->

                            Timber.e("DATA ORDER ${Gson().toJson(data)}")
                            invoiceId = data.invoice?.id
                            shipping = data.shipping
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                                false
                            shipping?.let { shipping ->
                                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                                    false

                                val detail = shipping.detail
                                requireView().findViewById<TextView>(R.id.tvDeliveryCode)?.text =
                                    shipping.code
                                requireView().findViewById<TextView>(R.id.tvDeliveryMethod)?.text =
                                    detail?.displayDeliveryMethod.toString()
                                requireView().findViewById<TextView>(R.id.tvDeliveryCourier)?.text =
                                    if (!detail?.driverName.isNullOrEmpty()) "${detail?.driverName}, ${detail?.driverPhone}" else "Driver Belum Tersedia"
                                url = shipping.trackingUrl
                                itemList = shipping.trackingWaypoint as ArrayList<Tracking>
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                                    .apply {
                                        layoutManager = LinearLayoutManager(context)
                                        adapter = TimelineDeliveryAdapter(context, itemList)
                                    }

                                // The footer is hidden for a null or empty tracking URL and shown
                                // for any other value.
                                if (url.isNullOrEmpty()) {
                                    requireView().findViewById<LinearLayout>(R.id.footerLyt)?.visibility =
                                        View.GONE
                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.footerLyt)?.visibility =
                                        View.VISIBLE
                                }

                            }
                        }
                    }
                    Resource.Status.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                            false
                    }
                    Resource.Status.LOADING -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                            true
                    }
                    else -> {}
                }
            }
        }
    }


    /**
     * Registered only between onResume and onPause, so broadcasts sent while the fragment is
     * paused are not seen.
     */
    private val fcmBroadCastInvoice: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null) {
                if (extras.containsKey("invoiceId")) {
                    val invoiceId = extras.getInt("invoiceId")
                    if (this@DetailShippingFragment.invoiceId != null && invoiceId == this@DetailShippingFragment.invoiceId) {
                        // Handler() binds to the looper of the calling thread, here the main
                        // thread that runs onReceive, and the reload runs 100 ms later.
                        Handler().postDelayed(Runnable {
                            loadData()
                        }, 100)
                    }
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.registerReceiver(
            fcmBroadCastInvoice,
            IntentFilter("RECEIVER_INVOICE")
        )
    }

    override fun onPause() {
        super.onPause()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch absorbs that.
        try {
            activity?.unregisterReceiver(fcmBroadCastInvoice)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // By now onPause has normally already unregistered the receiver, so this call usually
        // throws, and the exception is caught and printed.
        try {
            activity?.unregisterReceiver(fcmBroadCastInvoice)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
