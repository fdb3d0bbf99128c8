/*
 * Lists the printers saved for the logged-in store, starts a connection service for each one, and
 * updates each row's status from connection broadcasts. The adapter shares itemList, which
 * loadData rebuilds on each LiveData emission before calling connectPrinter per printer to mark
 * rows as loading. The receiver, registered only between onResume and onPause, later marks
 * matching rows connected and hides any loading dialog. Tapping a row opens its settings by
 * address. The print action test-prints over an already connected socket, or starts the connection
 * service again behind a loading dialog.
 */
package velrolia.tech.pasarind.ui.printer

import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.response.PrinterResponse
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.fragment.BaseFragment
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.ui.printer.adapter.PrinterStoreAdapter
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import timber.log.Timber

class PrinterIndexFragment : BaseFragment() {

    /**
     * This is the same list instance the adapter receives, so it is changed in place with clear
     * and addAll; reassigning it would leave the adapter showing the old list.
     */
    private var itemList: ArrayList<Printer> = ArrayList()

    /**
     * Keeps the last observed LiveData so a refresh can detach its observer first; otherwise each
     * swipe would add one more observer and every emission would call connectPrinter once per
     * observer.
     */
    private var printerLiveData: LiveData<*>? = null

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_printer_index, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up the RecyclerView
        with(requireView().findViewById<RecyclerView>(R.id.mRecyclerView)) {
            // Set the layout manager
            layoutManager = LinearLayoutManager(context)
            //remove change animation
            val animator = itemAnimator as SimpleItemAnimator
            // Without change animations, rows do not flash on the frequent notifyDataSetChanged
            // calls made by status updates.
            animator.supportsChangeAnimations = false
            // Set the adapter
            adapter = PrinterStoreAdapter(requireContext(), itemList, { _, item ->
                val bundle = Bundle().apply {
                    // Only the address is passed, so the settings screen has to find the printer
                    // by address.
                    putString("ARG_PRINTER_ADDRESS", item.address)
                }
                findNavController().navigate(R.id.printerSettingsFragment, bundle)
            }, { _, printer ->
                printOut(printer)
            })
        }

        //add click listeners
        requireView().findViewById<Button>(R.id.addBtn).setOnClickListener {
            findNavController().navigate(R.id.addBluetoothPrinterFragment)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
            .setOnRefreshListener {
                // reload data
                loadData()
            }
        // The posted block runs the first load once the layout is attached, after the refresh
        // listener above is set.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).post {
            // reload data
            loadData()
        }
        requireView().findViewById<TextView>(R.id.addPrinter).setOnClickListener {
            findNavController().navigate(R.id.addBluetoothPrinterFragment)
        }
        // leftMenuLyt comes from BaseFragment; when it is null the back action is simply not
        // wired.
        leftMenuLyt?.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * Checks run in order: no Bluetooth hardware, then Bluetooth off, each showing an error dialog
     * and returning before any socket lookup.
     */
    private fun printOut(printer: Printer) {
        //check bluetooth turned on
        val bluetoothAdapter =
            (requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        if (bluetoothAdapter == null) {
            // Device doesn't support Bluetooth
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle(getString(R.string.dialog_title_err_empty_printer))
                .setDescription(getString(R.string.err_printer_device_not_supported_bluetooth))
                .build().show()
            return
        }

        if (!bluetoothAdapter.isEnabled) {
            // Bluetooth is disabled
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle(getString(R.string.dialog_title_err_empty_printer))
                .setDescription(getString(R.string.err_printer_bluetooth_is_off))
                .build().show()
            return
        }

        // BluetoothHelper's shared socket list is matched by address, not by Printer equality, so
        // a row object from the database still finds its socket.
        val bluetoothPrinter =
            BluetoothHelper.getInstance().printerSocket.find { it.printer.address == printer.address }
        bluetoothPrinter?.apply {
            // A live socket prints at once with no loading dialog; the null argument is passed as
            // PrinterOrderHelper's second parameter.
            if (socket.isConnected) {
                //do print
                PrinterOrderHelper(
                    requireActivity(), null, socket
                ).testPrint()
            } else {
                // The dialog stays up until the receiver gets its next broadcast on
                // RECEIVER_CONNECT_PRINTER, whatever printer it is for.
                Utils.showLoadingDialog(requireContext())
                BluetoothHelper.getInstance().startPrinterService(requireContext(), this.printer)
            }

        } ?: run {
            // No socket is known for this address, so the service is started with the tapped row's
            // Printer.
            Utils.showLoadingDialog(requireContext())
            BluetoothHelper.getInstance().startPrinterService(requireContext(), printer)
        }
    }

    private fun loadData() {
        // Set refreshing state to true to show progress indicator
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true

        // With no login session nothing is observed, so the spinner set just above keeps spinning.
        UserFunction.getInstance().loginSession?.apply {
            printerLiveData?.removeObservers(viewLifecycleOwner)
            // A missing store or store id falls back to 0L, which queries printers for store id 0.
            printerViewModel.findByStoreId(store?.id?.toLong() ?: 0L)
                .also { printerLiveData = it }
                .observe(viewLifecycleOwner) { itemData ->
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing =
                        false
                    //clear list
                    itemList.clear()
                    // Clearing first means a null emission leaves an empty list while both layouts
                    // keep their previous visibility.
                    notifyDataSetChanged()
                    //continue
                    itemData?.apply {
                        if (isNotEmpty()) {
                            // hide empty data
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility = View.GONE
                            //update list
                            itemList.addAll(this)
                            notifyDataSetChanged()
                            //connect to printer
                            this.forEach {
                                // Every emission restarts the service for every printer, so any
                                // change to the store's printers reconnects all of them.
                                connectPrinter(it)
                            }
                        } else {
                            // clear and hide list
                            requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
                        }
                    }
                }
        }
    }

    private fun connectPrinter(printer: Printer) {
        try {
            // If startPrinterService throws IllegalStateException, the status update below is
            // skipped, the row keeps its old status and a toast names the printer.
            BluetoothHelper.getInstance().startPrinterService(requireContext(), printer)
            //update list
            itemList.find { it.address == printer.address }?.apply {
                // itemList holds the objects from the emission, so the address match finds the
                // same row and marks it loading until a broadcast arrives.
                status = Printer.STATUS_LOADING
            }
            notifyDataSetChanged()
        } catch (e: IllegalStateException) {
            Toast.makeText(
                requireContext(), "Gagal terhubung ke printer ${printer.name}", Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Every list change goes through here, so updates that arrive while the view is gone only
     * change itemList; the next loadData rebuilds it anyway.
     */
    private fun notifyDataSetChanged() {
        // The safe calls skip notification when the view (gone while another screen is on top) or the
        // RecyclerView cannot be found.
        view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.apply {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        // Registered on every resume and unregistered on every pause.
        super.onResume()
        // Register the receiver to listen for printer connection events
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(receiverConnectPrinter, IntentFilter("RECEIVER_CONNECT_PRINTER"))
    }

    override fun onPause() {
        // Unregistering before super.onPause mirrors the registration in onResume, so broadcasts
        // received while paused are not delivered to this fragment.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(receiverConnectPrinter)
        super.onPause()
    }

    /*
    * print RECEIVER Handler*/
    private val receiverConnectPrinter = object : BroadcastReceiver() {
        // Fires for each connection result while the fragment is resumed; rows are matched with ==
        // on Printer, unlike the address matches elsewhere.
        override fun onReceive(context: Context, intent: Intent) {
            // The dialog is hidden before the extra is checked, so even a broadcast without a
            // response dismisses it.
            Utils.hideLoadingDialog()
            Timber.e("DAPAT BROADCAST DARI Connect Printer Worker")

            // Intents without ARG_CONNECT_PRINTER, or with a null parcel, change no row.
            if (intent.hasExtra("ARG_CONNECT_PRINTER")) {
                val printerResponse =
                    intent.extras?.getParcelable<PrinterResponse>("ARG_CONNECT_PRINTER")
                Timber.e("RESPONSE:" + Gson().toJson(printerResponse))
                printerResponse?.apply {
                    // Both outcomes end with STATUS_CONNECTED. Only code 1 also sets on to true.
                    if (code != 1) {
                        try {
                            // For example, a response with code 0 for a printer equal to a listed
                            // row marks that row connected and leaves isOn unchanged.
                            itemList.find { it == printerResponse.printer }?.apply {
                                status = Printer.STATUS_CONNECTED
                            }
                            notifyDataSetChanged()
                            return
                        } catch (e: Exception) {
                            e.printStackTrace()
                            itemList.find { it == printerResponse.printer }?.apply {
                                status = Printer.STATUS_DISCONNECTED
                            }
                            notifyDataSetChanged()
                            return
                        }
                    } else {
                        // Code 1 sets isOn before the status, so after the single refresh below
                        // the row shows both the on flag and the connected status.
                        itemList.find { it == printerResponse.printer }?.apply {
                            isOn = true
                        }
                        itemList.find { it == printerResponse.printer }?.apply {
                            status = Printer.STATUS_CONNECTED
                        }
                        notifyDataSetChanged()
                    }
                }
            }

        }
    }
}
