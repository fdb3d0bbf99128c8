/*
 * Shows a sales summary for one outlet, with the current weekday and date above it. The outlet id
 * comes from the arguments or the saved state, and getSummaryData asks the activity-scoped
 * OutletViewModel for that outlet's summary. A shimmer placeholder is toggled by the resource
 * status, and generateView fills the text views once data arrives. While resumed, a broadcast
 * receiver reloads the summary on order messages. For the login outlet, a tap opens
 * DetailSummaryFragment and the fetched balance is copied into UserFunction.
 */
package velrolia.tech.pasarind.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.facebook.shimmer.ShimmerFrameLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Summary
import velrolia.tech.pasarind.fragment.dialog.DetailSummaryFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel

class SummaryFragment : Fragment() {
    private var summary: Summary? = null
    private var outletId: Int? = null
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var loginViewModel: LoginViewModel
    private var isFirst = true
    /**
     * Copied from the summary in generateView and kept across recreation through the saved-state
     * bundle.
     */
    private var totalAmount = 0

    companion object {
        const val KEY_DATA = "KEY_DATA"
        const val KEY_IS_FIRST = "KEY_IS_FIRST"
        const val KEY_TOTAL_AMOUNT = "KEY_TOTAL_AMOUNT"
        const val OUTLET_ID = "OUTLET_ID"

        /**
         * The id placed in the arguments here is read in onActivityCreated only when no usable id
         * was restored.
         */
        fun newInstance(outletId: Int): SummaryFragment {
            return SummaryFragment().apply {
                val args = Bundle().apply {
                    putInt(OUTLET_ID, outletId)
                }
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getInt returns 0 for a missing key, and onSaveInstanceState writes 0 for a null
        // id, so 0 is treated as unset later on.
        savedInstanceState?.apply {
            summary = getParcelable(KEY_DATA)
            isFirst = getBoolean(KEY_IS_FIRST)
            outletId = getInt(OUTLET_ID)
            totalAmount = getInt(KEY_TOTAL_AMOUNT)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_summary, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both view models are taken from the activity, so this fragment shares their instances
        // with anything else using the same activity.
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

        arguments?.apply {
            // A restored non-zero id wins over the arguments. For example, after newInstance(7)
            // the field is null, so 7 is read from the arguments; after recreation the restored 7
            // is kept as it is.
            if (outletId == null || outletId == 0) {
                outletId = if (containsKey(OUTLET_ID)) {
                    getInt(OUTLET_ID)
                } else {
                    0
                }
            }
        }

        // Locale.US gives English day and month names whatever the device locale is.
        val simpleDayOfWeek: DateFormat = SimpleDateFormat("EEEE", Locale.US)
        val simpleFormat: DateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.US)
        val date: Date = Date()
        val dayAsString: String = simpleDayOfWeek.format(date)
        val dateAsString: String = simpleFormat.format(date)

        requireView().findViewById<TextView>(R.id.currentDayTxt)?.text = dayAsString
        requireView().findViewById<TextView>(R.id.currentDateTxt)?.text = dateAsString

        // This runs here because it needs the view models above and viewLifecycleOwner, which
        // exists only once the view is created.
        getSummaryData(outletId)

        // On the login outlet's page a tap on the figures opens its sales by payment method.
        if (outletId == UserFunction.getInstance().loginOutletId) {
            requireView().findViewById<LinearLayout>(R.id.mNestedScrollView)?.setOnClickListener {
                DetailSummaryFragment.show(childFragmentManager)
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.apply {
            // A null summary or id is saved as null or 0, matching how onCreate and
            // onActivityCreated read them back.
            putParcelable(KEY_DATA, summary)
            putBoolean(KEY_IS_FIRST, isFirst)
            putInt(OUTLET_ID, outletId ?: 0)
            putInt(KEY_TOTAL_AMOUNT, totalAmount)
        }
    }

    /**
     * Reacts only to intents whose extras carry messageType "order"; any other type, or an intent
     * without extras, is ignored.
     */
    private val broadCastFcm: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.extras?.let { bundle ->
                if (bundle.getString("messageType").equals("order")) {
                    // Reloads the summary for the outlet currently shown.
                    getSummaryData(outletId)
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only while the fragment is resumed and paired with the unregister in onPause.
        requireActivity().registerReceiver(broadCastFcm, IntentFilter("RECEIVER_ORDER"))

    }

    override fun onPause() {
        super.onPause()
        // Any exception from unregistering is printed instead of being thrown.
        try {
            requireActivity().unregisterReceiver(broadCastFcm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call observes a new LiveData tied to the view lifecycle, so updates stop once the view
     * is destroyed. A null resource is ignored.
     */
    private fun getSummaryData(outletId: Int? = null) {

        outletViewModel.getOutletSummary(true, outletId).observe(viewLifecycleOwner) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLyt)?.stopShimmer()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLyt)?.visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.mNestedScrollView)?.visibility =
                            View.VISIBLE
                        // The field is replaced even when the data is null; in that case
                        // generateView is skipped and the old text stays on screen.
                        summary = it.data
                        summary?.apply {
                            generateView()
                        }

                    }
                    // On error the content area is shown again with whatever values it last held.
                    Resource.Status.ERROR -> {
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLyt)?.stopShimmer()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLyt)?.visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.mNestedScrollView)?.visibility =
                            View.VISIBLE
                    }
                    // Only the animation starts here; the shimmer's visibility is left unchanged.
                    Resource.Status.LOADING -> {
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLyt)?.startShimmer()
                    }
                }
            }
        }
    }

    /**
     * Hides the placeholder again itself, so it also works if called outside the SUCCESS branch.
     */
    private fun generateView() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLyt)?.stopShimmer()
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLyt)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.mNestedScrollView)?.visibility = View.VISIBLE

        summary?.apply {
            // The !! operators throw NullPointerException when totalAmount, totalProductSold or
            // totalProductRefund is null, while the money fields below fall back to 0.
            this@SummaryFragment.totalAmount = this.totalAmount!!
            requireView().findViewById<TextView>(R.id.totalProductSoldTxt)?.text =
                this.totalProductSold!!.toString()

            requireView().findViewById<TextView>(R.id.totalProductRefundTxt)?.text =
                this.totalProductRefund!!.toString()

            requireView().findViewById<TextView>(R.id.totalOtherTxt)?.text =
                Utils.rupiahFormat(this.totalAmountOther ?: 0)

            requireView().findViewById<TextView>(R.id.totaWithdrawalTxt)?.text =
                Utils.rupiahFormat(this.totalWithdrawal ?: 0)

            requireView().findViewById<TextView>(R.id.emoneyTxt)?.text =
                Utils.rupiahFormat(this.totalBayarindAll ?: 0)

            // Compares the fragment's own outletId, not a field of the summary. storeBalance takes
            // totalBayarind, not the totalBayarindAll shown in emoneyTxt.
            if (outletId != null && outletId == UserFunction.getInstance().loginOutletId) {
                UserFunction.getInstance().storeBalance = this.totalBayarind ?: 0

            }
        }
    }
}
