/*
 * Finds nearby and bonded Bluetooth devices and opens an RFCOMM socket to the one the user picks,
 * then hands that socket to an activity-scoped order view model. Setup runs initObject, initData,
 * eventUi and initUi in that order, and initUi asks for coarse location permission before
 * scanningBluetooth runs. scanningBluetooth either asks the user to turn Bluetooth on or starts
 * discovery and reloads the bonded list. Discovered devices reach itemList through mReceiver with
 * bonded ones removed, while itemListPaired mirrors the adapter's bonded set. Tapping an unbonded
 * device starts bonding and rescans a second later; tapping a bonded one connects on a worker
 * thread and shares mbtSocket with that thread.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.UUID

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.PrinterAdapter
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

import timber.log.Timber

class PrinterListFragment : BaseFragment() {
    /**
     * Obtained from the activity's ViewModelProvider, so its currentPrinter value is shared with
     * every fragment of the same activity that asks for it.
     */
    private lateinit var orderViewModel: OrderViewModel

    private lateinit var mViewModel: SplashViewModel

    /**
     * The callback rescans only when the permission is granted; a denial leaves both lists as they
     * are and shows no error panel.
     */
    private val reqPermPrint = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        if (it) {
            scanningBluetooth()
        }
    }

    /**
     * Receives the answer from the system enable-Bluetooth screen; only RESULT_OK re-enters
     * scanningBluetooth, and any other result shows the error panel.
     */
    private val reqEnableBluetooth = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            scanningBluetooth()
        } else {
            val errMsg = getString(R.string.err_failed_connect_bluetooth)
            showErrorBluetooth(errMsg)
        }
    }
    /**
     * Stays null until scanningBluetooth runs; both click handlers do nothing while it is null.
     */
    private var mBluetoothAdapter: android.bluetooth.BluetoothAdapter? = null

    /**
     * Holds discovered devices that are not bonded; PrinterAdapter gets this same list object, so
     * it is changed in place and followed by notifyDataSetChanged instead of being reassigned.
     */
    private var itemList = ArrayList<BluetoothDevice>()
    /**
     * Holds bonded devices and is shared the same way with adapterPaired.
     */
    private var itemListPaired = ArrayList<BluetoothDevice>()
    /**
     * Holds the current RFCOMM socket: it is closed before each bond or connect attempt, set by
     * the connect thread, and reset to null when connecting fails.
     */
    private var mbtSocket: BluetoothSocket? = null
    private lateinit var adapter: PrinterAdapter
    private lateinit var adapterPaired: PrinterPairedAdapter

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_printer_list,
            parent,
            false
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Order matters: initObject builds the adapters and view models that initData and initUi use,
     * and initUi runs last because it may start scanning, which needs the adapters.
     */
    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initUi() {
        val mToolbar: Toolbar? = mToolbar as Toolbar
        if (mToolbar != null) {
            (activity as AppCompatActivity?)!!.setSupportActionBar(mToolbar)
        }
        if ((activity as AppCompatActivity).supportActionBar != null) {
            (activity as AppCompatActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        if ((activity as AppCompatActivity).supportActionBar != null) {
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(
                true
            )
        }
        if ((activity as AppCompatActivity).supportActionBar != null) {
            (activity as AppCompatActivity).supportActionBar!!.title =
                getString(R.string.page_device_list)
        }

        // Gives the available-devices list a vertical layout; change animations are turned off
        // next so repeated full refreshes redraw rows without the crossfade.
        requireView().findViewById<RecyclerView?>(R.id.mRecyclerView)?.apply {
            val layoutManager = LinearLayoutManager(
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.context
            )
            this.layoutManager = layoutManager
        }
        (requireView().findViewById<RecyclerView?>(R.id.mRecyclerView)?.itemAnimator as (SimpleItemAnimator)).supportsChangeAnimations =
            false

        requireView().findViewById<RecyclerView?>(R.id.mRecyclerView)?.adapter = adapter

        //BLUETOOTH
        ///LIST BONDED
        requireView().findViewById<RecyclerView?>(R.id.listPaired)?.apply {
            this.layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().findViewById<RecyclerView?>(R.id.listPaired)?.adapter = adapterPaired

        // Scanning is gated on coarse location; when it is missing, the reqPermPrint callback
        // resumes scanningBluetooth once the user grants it.
        if (!checkPermission()) {
            reqPermPrint.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        } else {
            scanningBluetooth()
        }
    }

    /**
     * Has three outcomes: no adapter shows the error panel, a disabled adapter launches the enable
     * request whose callback re-enters this method, and an enabled adapter starts discovery and
     * reloads the bonded list. It is also rerun by the refresh button, the swipe gesture and the
     * delay after bonding.
     */
    private fun scanningBluetooth() {
        mBluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter == null) {
            val errMsg = getString(R.string.err_failed_connect_bluetooth)
            showErrorBluetooth(errMsg)
        } else {
            if (!mBluetoothAdapter!!.isEnabled) {
                val enableIntent = Intent(
                    android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE
                )
                reqEnableBluetooth.launch(enableIntent)
            } else {
                bluetoothScanning()
                getListPaired()
            }
        }
    }

    /**
     * The button and the swipe gesture both rerun the whole scan path; the swipe spinner is
     * cleared later, either by mReceiver when a device is found or by getListPaired.
     */
    private fun eventUi() {
        requireView().findViewById<Button?>(R.id.refreshBtn)?.setOnClickListener {
            scanningBluetooth()
        }
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_printer_list)
            ?.setOnRefreshListener {
                scanningBluetooth()
            }
    }

    private fun initData() {
        // Writes PERMISSION into the activity-scoped SplashViewModel's errType.
        mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
    }

    private fun initObject() {
        mViewModel = ViewModelProvider(requireActivity())[SplashViewModel::class.java]
        orderViewModel = ViewModelProvider(requireActivity())[OrderViewModel::class.java]
        // Tapping an unbonded device asks for a bond; on true the device leaves itemList, a
        // loading dialog shows for 1000 ms, and the rescan that follows moves the device into the
        // bonded list if bonding has finished by then.
        adapter = PrinterAdapter(requireContext(), itemList) { _, item ->
            if (mBluetoothAdapter != null) {
                mbtSocket?.close()
                if (createBond(item)) {
                    itemList.remove(item)
                    adapter.notifyDataSetChanged()
                    Utils.showLoadingDialog(requireContext())
                    Handler(Looper.getMainLooper()).postDelayed({
                        Utils.hideLoadingDialog()
                        scanningBluetooth()
                    }, 1000)
                }
            }
        }

        // Tapping a bonded device closes any earlier socket, shows the loading dialog and cancels
        // a running discovery, so the scan does not compete with the connection attempt.
        adapterPaired = PrinterPairedAdapter(requireContext(), itemListPaired, { _, item ->
            if (mBluetoothAdapter != null) {
                mbtSocket?.close()
                Utils.showLoadingDialog(requireContext())
                if (mBluetoothAdapter!!.isDiscovering) {
                    mBluetoothAdapter!!.cancelDiscovery()
                }
                Timber.e("device ${item.uuids}")
                // Runs on the main thread and only receives the failure message from the worker
                // thread, turning its MESSAGE text into a toast followed by a fixed error dialog.
                val handler = object : Handler(Looper.getMainLooper()) {
                    override fun handleMessage(msg: Message) {
                        val data: Bundle? = msg.data
                        data?.let {
                            val msgToast = it.getString("MESSAGE")
                            if (msgToast != null) {
                                activity?.let { context ->
                                    Toast.makeText(context, msgToast, Toast.LENGTH_LONG).show()

                                    val mDialog = DialogCustom.Builder(context)
                                        .setStatus(false)
                                        .setTitle(getString(R.string.print_bill))
                                        .setDescription(
                                            "Tidak dapat mengenali perangkat bluetooth, " +
                                                    "mohon pastikan Anda memilih perangkat yang benar atau " +
                                                    "coba restart koneksi blutooth device Anda dengan cara " +
                                                    "mematikan koneksi bluetooth kemudian nyalakan kembali."
                                        )
                                        .build()
                                    mDialog.show()
                                }
                            }
                        }
                    }
                }

                // Collects text from each failure branch of the worker thread and becomes part of
                // the message passed to the handler.
                var msgErr = ""

                val thread = Thread {
                    // Clears currentPrinter before connecting, so the old socket is not left
                    // published while the new attempt runs.
                    orderViewModel.currentPrinter.postValue(null)
                    try {
                        Timber.e("PRINT : 1")
                        // Serial Port Profile UUID
                        val deviceUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
                        Timber.i("BLUETOOTH : uuid $deviceUUID")
                        Timber.i("BLUETOOTH : Item $item")
                        deviceUUID?.also { uuid ->
                            Timber.i("PRINT : 2")
                            mbtSocket = item.createRfcommSocketToServiceRecord(deviceUUID)
                            mbtSocket?.also { socket ->
                                Timber.i("PRINT : 3")
                                // connect() blocks until it connects or throws IOException, which
                                // is why this whole sequence runs on its own thread.
                                socket.connect()

                                // postValue is used because this runs on the worker thread; the
                                // navigation back is posted to the main looper for the same
                                // reason.
                                orderViewModel.currentPrinter.postValue(mbtSocket)
                                Handler(Looper.getMainLooper()).post {
                                    findNavController().popBackStack()
                                }
                            } ?: run {
                                Timber.i("PRINT : 4")
                                msgErr += " mbtSocket is null "
                                Timber.i("BLUETOOTH : mbtSocket is null")
                            }
                        } ?: run {
                            msgErr += " uuid is null "
                            Timber.i("PRINT : 5")
                            Timber.i("BLUETOOTH : uuid is null")
                        }
                    } catch (e: IOException) {

                        e.printStackTrace()
                        Timber.e("PRINT : 6")
                        // A null exception message adds nothing; for example, a message of
                        // "timeout" makes the handler's text "Cannot establish
                        // connection:timeout".
                        msgErr += e.message ?: ""
                        try {
                            Timber.e("PRINT : 7")
                            mbtSocket?.close()
                            mbtSocket = null
                        } catch (e: IOException) {
                            Timber.e("PRINT : 8")
                            msgErr += e.message
                            e.printStackTrace()
                        } finally {
                            Timber.e("PRINT : 9")
                            // Only this IOException path sends a message, so the toast and dialog
                            // appear only when creating or connecting the socket throws.
                            val msg = handler.obtainMessage()
                            val bundle = Bundle()
                            bundle.putString("MESSAGE", "Cannot establish connection:$msgErr")
                            msg.data = bundle
                            msg.sendToTarget()
                        }
                    } finally {
                        Timber.e("PRINT : 10")
                        // The outer finally hides the loading dialog after every outcome, whether
                        // the connection succeeded or failed.
                        Utils.hideLoadingDialog()
                    }
                }
                thread.start()
            }
        }, delete = {
            if (removeBond(it)) {
                // A successful unbond clears currentPrinter, drops the device from the bonded list
                // and restarts discovery, so the device can show up again as available.
                orderViewModel.currentPrinter.postValue(null)
                itemListPaired.remove(it)
                adapterPaired.notifyDataSetChanged()
                bluetoothScanning()
            }
        })
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    private fun createBond(btDevice: BluetoothDevice): Boolean {
        val cl = Class.forName("android.bluetooth.BluetoothDevice")
        val method = cl.getMethod("createBond")
        return method.invoke(btDevice) as Boolean
    }

    /**
     * Calls removeBond by name through reflection; true means the platform accepted the request to
     * unbond.
     */
    private fun removeBond(btDevice: BluetoothDevice): Boolean {
        val cl: Class<*> = Class.forName("android.bluetooth.BluetoothDevice")
        val method = cl.getMethod("removeBond")
        return method.invoke(btDevice) as Boolean
    }

    /**
     * Reports only whether coarse location is granted.
     */
    private fun checkPermission(): Boolean {
        val permission = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        return if (permission == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            false
        }
    }

    /**
     * Replaces the available-devices list and its spinner with the error panel and text;
     * hideErrorBluetooth undoes each of these four changes.
     */
    private fun showErrorBluetooth(errMsg: String) {
        requireView().findViewById<LinearLayout?>(R.id.errorLyt)?.visibility = View.VISIBLE
        requireView().findViewById<TextView?>(R.id.errorTxt)?.text = errMsg
        requireView().findViewById<ProgressBar?>(R.id.loadingPgr)?.visibility = View.GONE
        requireView().findViewById<RecyclerView?>(R.id.mRecyclerView)?.visibility = View.GONE
    }

    private fun hideErrorBluetooth() {
        requireView().findViewById<LinearLayout?>(R.id.errorLyt)?.visibility = View.GONE
        requireView().findViewById<TextView?>(R.id.errorTxt)?.text = ""
        requireView().findViewById<ProgressBar?>(R.id.loadingPgr)?.visibility = View.GONE
        requireView().findViewById<RecyclerView?>(R.id.mRecyclerView)?.visibility = View.VISIBLE
    }

    /**
     * Registers mReceiver for found-device and discovery-finished broadcasts, then starts
     * discovery on the default adapter.
     */
    private fun bluetoothScanning() {
        val filter = IntentFilter(android.bluetooth.BluetoothDevice.ACTION_FOUND)
        val filter1 = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        requireActivity().registerReceiver(mReceiver, filter)
        requireActivity().registerReceiver(mReceiver, filter1)

        android.bluetooth.BluetoothAdapter.getDefaultAdapter().startDiscovery()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            requireActivity().unregisterReceiver(mReceiver)
        } catch (e: IllegalArgumentException) {
            // Receiver was never registered
        }
    }

    /**
     * For each found device it hides the error panel, stops the swipe spinner, adds the device
     * unless its address is already listed, and then strips bonded devices, which List.remove
     * matches through BluetoothDevice equality on the address.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action
            if (android.bluetooth.BluetoothDevice.ACTION_FOUND == action) {
                hideErrorBluetooth()
                requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_printer_list)?.let {
                    it.isRefreshing = false
                }
                val device =
                    intent.getParcelableExtra<android.bluetooth.BluetoothDevice>(android.bluetooth.BluetoothDevice.EXTRA_DEVICE)
                device?.let {
                    // For example, if the same device is reported twice during one discovery,
                    // contains returns true the second time and itemList is left unchanged.
                    if (!contains(it)) {
                        itemList.add(it)
                    }
                    itemListPaired.forEach { item ->
                        itemList.remove(item)
                    }
                    adapter.notifyDataSetChanged()
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                // The end of discovery only hides the progress bar of the available list; the
                // lists themselves are kept.
                requireView().findViewById<ProgressBar?>(R.id.vProgressAvailable)?.let {
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Matches by address rather than by instance, since each ACTION_FOUND broadcast carries its
     * own BluetoothDevice object.
     */
    private fun contains(item: BluetoothDevice): Boolean {
        itemList.forEach {
            if (it.address == item.address) {
                return true
            }
        }
        return false
    }

    /**
     * Clears and refills itemListPaired from the adapter's bonded set; it is only called from
     * scanningBluetooth's enabled branch, where mBluetoothAdapter has just been set. An empty set
     * leaves the list empty.
     */
    fun getListPaired() {
        hideErrorBluetooth()
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_printer_list)?.let {
            it.isRefreshing = false
        }
        itemListPaired.clear()
        adapterPaired.notifyDataSetChanged()
        val bondedDevices = mBluetoothAdapter!!.bondedDevices
        try {
            if (bondedDevices.size > 0) {
                bondedDevices.forEach {
                    itemListPaired.add(it)
                    adapterPaired.notifyDataSetChanged()

                }
            }
        } catch (e: Exception) {
            Timber.e("_ERROR $e")
        }
    }

    /**
     * Adapter for bonded devices; both callbacks are optional, and every row shows a delete icon
     * that passes the device to delete.
     */
    class PrinterPairedAdapter(
        private val context: Context,
        private val itemList: List<BluetoothDevice>,
        private val onItemClick: ((Int, BluetoothDevice) -> Unit?)? = null,
        private val delete: ((BluetoothDevice) -> Unit?)? = null,
    ) : RecyclerView.Adapter<PrinterPairedAdapter.DefaultViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_printer, parent, false)
            // Replaces the inflated row's layout params so each row fills the list's width and
            // wraps its height.
            val params =
                RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            view.layoutParams = params
            return DefaultViewHolder(view)
        }

        override fun getItemCount(): Int = itemList.size

        override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
            val item = itemList[position]
            holder.bindItem(position, item, onItemClick, delete)
        }

        inner class DefaultViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {
            /**
             * The click passes the position from bind time; it stays current because every list
             * change here calls notifyDataSetChanged, which rebinds all rows.
             */
            fun bindItem(
                pos: Int,
                item: BluetoothDevice,
                onItemClick: ((Int, BluetoothDevice) -> Unit?)? = null,
                delete: ((BluetoothDevice) -> Unit?)? = null,
            ) {
                // Printer icon only for devices of the printer class
                if (item.bluetoothClass.toString() == "140680") {
                    containerView.findViewById<ImageView?>(R.id.printImg)?.visibility = View.VISIBLE
                } else {
                    containerView.findViewById<ImageView?>(R.id.printImg)?.visibility = View.GONE
                }
                // Falls back to the unknown string when the device name is null or empty.
                containerView.findViewById<TextView>(R.id.printerNameTxt).text =
                    if (item.name.isNullOrEmpty()) context.getString(R.string.unknown) else item.name
                containerView.findViewById<TextView>(R.id.addressTxt).text = item.address
                containerView.setOnClickListener {
                    onItemClick?.invoke(pos,item)
                }
                // The delete icon is always shown, since every row in this adapter is a bonded
                // device that can be unbonded.
                containerView.findViewById<ImageView?>(R.id.delete)?.visibility = View.VISIBLE
                containerView.findViewById<ImageView?>(R.id.delete)?.setOnClickListener {
                    delete?.invoke(item)
                }
            }
        }

    }
}
