/*
 * Lets the user pick a nearby Bluetooth printer, pair it if needed, save it, and then leave the
 * screen. onViewCreated builds the permission list, wires up the device list and calls
 * bluetoothScanning. That method checks permissions, location and the adapter before
 * getListPrinterPaired registers bluetoothReceiver and starts discovery. bluetoothReceiver fills
 * itemList from found devices, decides whether to bond after a UUID fetch, and registers
 * pairBluetooth when a scan ends with results. pairBluetooth saves the printer and starts its
 * service once a bond completes. Permission answers arrive through the activity-scoped
 * SplashViewModel, and onResume continues the flow after the user returns from a settings screen.
 */
package velrolia.tech.pasarind.ui.printer

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.snackbar.Snackbar
import java.util.Locale
import java.util.UUID
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.PrinterAdapter
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.database.model.RequestPermission
import velrolia.tech.pasarind.fragment.BaseFragment
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import timber.log.Timber

/**
 * Holds the adapter, device lists, flags and permission list shared by the scan, permission and
 * pairing steps. The receivers it registers are attached to the activity, not the fragment.
 */
class AddBluetoothPrinterFragment : BaseFragment() {
    /**
     * Set only in bluetoothScanning, after permissions and location pass. It stays null when the
     * device has no Bluetooth, and the list click handler then does nothing.
     */
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Scoped to the activity through requireActivity, so this fragment reads the same requestCode
     * and grantResults that the activity's ViewModel holds.
     */
    private lateinit var mViewModel: SplashViewModel

    /**
     * Set when the user is sent to the location settings screen. Nothing here clears it, so every
     * later onResume rechecks location.
     */
    private var manualyTurnOnGps: Boolean = false

    /**
     * Set just before opening a permission settings screen. onResume clears it and runs one
     * permission check when the user comes back.
     */
    private var requestMannualy = false
    /**
     * The same list object is handed to PrinterAdapter, so the adapter shows whatever this list
     * holds. It keeps only named devices that BluetoothHelper accepts as printers, with at most
     * one entry per address.
     */
    private var itemList = arrayListOf<BluetoothDevice>()
    private var discoverBluetooth = arrayListOf<BluetoothDevice>()
    /**
     * Permissions checked before every scan, in request order. permissionResult pairs grantResults
     * with this list by index, so the order here must stay the same as the array built in
     * requestPermission.
     */
    private val permissionList = arrayListOf<RequestPermission>()

    /**
     * Supplies the layout in which the loading, success and error panels used throughout are
     * looked up.
     */
    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_add_bluetooth_printer, parent, false)

    /**
     * Starts in the loading state, fills the permission list, wires the list and buttons, then
     * scans at once. The permission list has to be filled before bluetoothScanning runs, because
     * checkPermission reads it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = ViewModelProvider(requireActivity())[SplashViewModel::class.java]
        requireView().findViewById<ConstraintLayout>(R.id.loadingLyt).visibility = View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.successLyt).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility = View.GONE

        // Both location permissions are asked for on every API level. Their titles and shared
        // description feed the dialogs in permissionResult.
        permissionList.addAll(
            arrayListOf(
                RequestPermission(
                    permissionName = Manifest.permission.ACCESS_COARSE_LOCATION,
                    title = getString(R.string.access_coarse_location),
                    description = getString(R.string.permission_bluetooth_desc),
                ),
                RequestPermission(
                    permissionName = Manifest.permission.ACCESS_FINE_LOCATION,
                    title = getString(R.string.access_fine_location),
                    description = getString(R.string.permission_bluetooth_desc),
                ),
            )
        )
        // From Android 12 the scan and connect permissions are runtime permissions, so they are
        // added only there. On older levels the list has two entries; from Android 12 it has four.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList.addAll(
                arrayListOf(
                    RequestPermission(
                        permissionName = Manifest.permission.BLUETOOTH_SCAN,
                        title = getString(R.string.bluetooth),
                        description = getString(R.string.permission_bluetooth_desc),
                    ),
                    RequestPermission(
                        permissionName = Manifest.permission.BLUETOOTH_CONNECT,
                        title = getString(R.string.bluetooth),
                        description = getString(R.string.permission_bluetooth_desc),
                    ),
                )
            )
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // The first lambda argument is ignored; only the tapped device is used.
            adapter = PrinterAdapter(requireContext(), itemList) { _, bluetoothDevice ->
                mBluetoothAdapter?.let {
                    // A bonded device with cached UUIDs is saved straight away, using its first
                    // advertised UUID. Other devices first fetch their UUIDs over SDP. That answer arrives as
                    // ACTION_UUID in bluetoothReceiver and may lead to createBond, and the final
                    // result comes through pairBluetooth.
                    if (bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED && !bluetoothDevice.uuids.isNullOrEmpty()) {
                        // The first cached entry becomes the stored UUID. It is uppercased with
                        // Locale.US so it has the same form as the UUID saved in pairBluetooth.
                        val printerUuid = bluetoothDevice.uuids[0].uuid

                        // storeId falls back to 0 when there is no login session, no store, or no
                        // store id.
                        val printer = Printer.new(
                            name = bluetoothDevice.name,
                            addressOrUrl = bluetoothDevice.address,
                            printerUUID = printerUuid.toString().uppercase(Locale.US),
                            storeId = UserFunction.getInstance().loginSession?.store?.id?.toLong()
                                ?: 0L
                        )
                        // Saves the printer, starts the printer service for it, then leaves this
                        // screen.
                        printerViewModel.insertNew(printer)

                        BluetoothHelper.getInstance().startPrinterService(requireContext(), printer)
                        // this@apply is the RecyclerView, so the NavController is found from the
                        // view tree rather than from the fragment.
                        this@apply.findNavController().popBackStack()
                    } else {
                        bluetoothDevice.fetchUuidsWithSdp()
                        // The loading dialog is hidden by pairBluetooth on the next broadcast it
                        // receives, or by bluetoothReceiver when the UUIDs lead to no bond.
                        Utils.showLoadingDialog(requireContext())
                    }
                }
            }
        }

        // The refresh button and the right menu both restart the whole check-and-scan sequence,
        // not just discovery.
        requireView().findViewById<Button>(R.id.refreshBtn).setOnClickListener {
            bluetoothScanning()
        }
        requireView().findViewById<LinearLayout>(R.id.rightMenuLyt).setOnClickListener {
            bluetoothScanning()
        }
        // The first scan starts as soon as the view is ready. It may instead end in a permission
        // request, the enable-Bluetooth prompt or the location dialog.
        bluetoothScanning()

        // Pops this screen without saving anything.
        leftMenuLyt?.setOnClickListener {
            findNavController().popBackStack()
        }

        // 8331 is the request code passed in requestPermission. Only answers carrying that code
        // reach permissionResult.
        mViewModel.requestCode.observe(viewLifecycleOwner) {
            if (it == 8331) {
                permissionResult()
            }
        }

    }

    /**
     * Runs the checks in order: permissions, then location services, then whether an adapter
     * exists and is switched on. A failed check hands off to a request or a dialog, and that path
     * can call this method again. For example, the enable prompt returns through
     * onResultRequestBluetooth, and location settings return through onResume. Discovery starts
     * only when every check passes.
     */
    @SuppressLint("MissingPermission")
    private fun bluetoothScanning() {
        Timber.e("MASUK BLUETOOTH SCANING")
        // Hides any earlier error before the checks run again.
        requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility = View.GONE
        if (!checkPermission()) {
            requestPermission()
        } else if (checkLocationIsEnabled()) {
            val bluetoothManager =
                requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            // The adapter is fetched again on each pass and kept for the click handler, discovery
            // and onDestroy.
            mBluetoothAdapter = bluetoothManager.adapter

            if (mBluetoothAdapter == null) {
                // Device does not support Bluetooth
                requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.errorTxt).text =
                    getString(R.string.bluetooth_not_available)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility =
                    View.GONE
            } else if (!mBluetoothAdapter!!.isEnabled) {
                // The system enable dialog answers through onResultRequestBluetooth, which rescans
                // only if the adapter then reports as enabled.
                val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                onResultRequestBluetooth.launch(enableBluetoothIntent)
            } else {
                getListPrinterPaired()
            }
        } else {
            // Location services are off, so the user is asked to open location settings.
            buildAlertMessageNoGps()
        }
    }

    /**
     * Starts a fresh discovery rather than reading bonded devices. It cancels any running
     * discovery, empties both lists, registers bluetoothReceiver and calls startDiscovery. It
     * assumes mBluetoothAdapter is non-null, which bluetoothScanning ensures before calling it.
     */
    @SuppressLint("MissingPermission")
    private fun getListPrinterPaired() {
        requireView().findViewById<ConstraintLayout>(R.id.loadingLyt).visibility = View.VISIBLE
        // Any discovery still running is cancelled before the lists are emptied and discovery
        // starts again.
        if (mBluetoothAdapter!!.isDiscovering) {
            mBluetoothAdapter!!.cancelDiscovery()
        }
        itemList.clear()
        discoverBluetooth.clear()
        // Tells the adapter that its shared list was emptied, so the old rows disappear.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()

        // The filter's first action is a custom string. The four system actions added after it are
        // the ones bluetoothReceiver handles.
        val filter = IntentFilter("RECEIVER_BLUE_TOOTH_SCANING").apply {
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothDevice.ACTION_UUID)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }

        // Registered on the activity, so onDestroy has to unregister it through the activity as
        // well.
        requireActivity().registerReceiver(bluetoothReceiver, filter)
        mBluetoothAdapter?.startDiscovery()
    }

    /**
     * Created as a field initializer because the Activity Result API needs launchers registered
     * before the fragment is started. Every answer hides the loading panel.
     */
    private val onResultRequestBluetooth =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            requireView().findViewById<ConstraintLayout>(R.id.loadingLyt).visibility = View.GONE
            // The adapter is checked again even on RESULT_OK, and only an enabled adapter leads to
            // a rescan. Any other outcome shows the Bluetooth-off error.
            if (result.resultCode == Activity.RESULT_OK) {
                if (mBluetoothAdapter?.isEnabled == true) {
                    bluetoothScanning()
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.errorTxt).text =
                        getString(R.string.bluetooth_err_off)
                    requireView().findViewById<NestedScrollView>(R.id.successLyt).visibility =
                        View.GONE
                }
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.errorTxt).text =
                    getString(R.string.bluetooth_err_off)
                requireView().findViewById<NestedScrollView>(R.id.successLyt).visibility = View.GONE
            }
        }

    /**
     * Returns false at the first permission not granted, so true means every entry is granted. An
     * empty list would also return true.
     */
    private fun checkPermission(): Boolean {
        permissionList.forEach {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    it.permissionName
                ) != PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Requests every entry at once, including ones already granted. The answer comes back to this
     * screen through the requestCode observer.
     */
    private fun requestPermission() = ActivityCompat.requestPermissions(
        requireActivity(),
        permissionList.map { it.permissionName }.toTypedArray(), 8331
    )

    /**
     * Offers the system location settings. OK sets manualyTurnOnGps so onResume rechecks on
     * return. Cancel shows the error panel and hides the loading panel.
     */
    private fun buildAlertMessageNoGps() {
        ConfirmationDialog.Builder(requireContext())
            .setTitle(getString(R.string.alert_turn_on_gps))
            .setDescription(getString(R.string.turn_on_gps))
            .setOkText(getString(R.string.btn_dialog_default_yes))
            .setCancelText(getString(R.string.btn_dialog_default_no))
            .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                override fun setOnOkListener() {
                    manualyTurnOnGps = true
                    requireActivity().startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }

                override fun setOnCancelListener() {
                    requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility =
                        View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.loadingLyt).visibility =
                        View.GONE
                }

            }).build().show()
    }

    /**
     * From API 28 LocationManager reports the state directly. Older levels read LOCATION_MODE from
     * secure settings, treating a missing value as off, so any other mode counts as enabled.
     */
    private fun checkLocationIsEnabled(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager =
                requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.isLocationEnabled
        } else {
            Settings.Secure.getInt(
                requireContext().contentResolver,
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
            ) != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    /**
     * Runs on DISCOVERY_STARTED. It shows loading, hides the results, the error and the right
     * menu, and empties both lists so the new scan starts from nothing.
     */
    private fun showLoadingPrinter() {
        requireView().findViewById<ConstraintLayout>(R.id.loadingLyt).visibility = View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.successLyt).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.rightMenuLyt).visibility = View.GONE
        itemList.clear()
        discoverBluetooth.clear()
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * Handles the four scan broadcasts. FOUND grows itemList, UUID decides whether to bond, and
     * FINISHED shows either the error panel or the list, registering pairBluetooth in the second
     * case.
     */
    @SuppressLint("MissingPermission")
    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Timber.e("BLUETOOTH ACTION: $action")

            when (action) {
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    showLoadingPrinter()
                    Timber.e("BLUETOOTH - SCANNING")
                }

                BluetoothDevice.ACTION_FOUND -> {

                    Timber.e("BLUETOOTH - FOUND")

                    // The device extra is checked for presence and non-null value before it is
                    // read again as a BluetoothDevice.
                    if (intent.hasExtra(BluetoothDevice.EXTRA_DEVICE) &&
                        intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) != null
                    ) {
                        val bluetoothDevice =
                            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                        bluetoothDevice?.let { device ->
                            if (device.name != null && !itemList.any { it.address == device.address }) {
                                if (BluetoothHelper.getInstance().isAPrinter(device)) {
                                    itemList.add(device)
                                }
                            }
                        }
                    }
                }

                BluetoothDevice.ACTION_UUID -> {
                    // Fixed UUID compared here and in pairBluetooth. Both sides are uppercased
                    // before comparing.
                    val uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
                    val bluetoothDevice =
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    val uuidExtra =
                        intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID)

                    if (uuidExtra != null) {
                        // Only the first UUID in the answer is compared. When it matches,
                        // createBond starts pairing, and the result comes back as
                        // ACTION_BOND_STATE_CHANGED in pairBluetooth.
                        if (uuidExtra[0].toString().uppercase(Locale.US) == uuid.toString()
                                .uppercase(Locale.US)
                        ) {
                            Timber.e("BLUETOOTH - PRINTER UUID ${bluetoothDevice?.name} IS ${uuidExtra[0]}")
                            bluetoothDevice?.createBond()
                        } else {
                            Timber.e("BLUETOOTH - ${bluetoothDevice?.name} IS NOT PRINTER UUID IS ${uuidExtra[0]}")
                            Snackbar.make(
                                requireView().findViewById<CoordinatorLayout>(R.id.parentLyt),
                                getString(R.string.bluetooth_err_paired),
                                Snackbar.LENGTH_LONG
                            ).show()
                            // No bond follows, so pairBluetooth won't close the loading dialog.
                            Utils.hideLoadingDialog()
                            // On a mismatch the screen switches from loading to the error panel.
                            requireView().findViewById<ConstraintLayout>(R.id.loadingLyt).visibility =
                                View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility =
                                View.VISIBLE
                        }
                    } else {
                        // No UUID array came back for the device, so the user sees the pairing
                        // error and the loading dialog closes.
                        Timber.e("BLUETOOTH - CANNOT GET UUID ${bluetoothDevice?.name}")
                        Snackbar.make(
                            requireView().findViewById<CoordinatorLayout>(R.id.parentLyt),
                            getString(R.string.bluetooth_err_paired),
                            Snackbar.LENGTH_LONG
                        ).show()
                        Utils.hideLoadingDialog()
                    }
                }

                // Discovery is over, so the loading panel goes away. What shows next depends on
                // whether any printer was kept.
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    Timber.e("BLUETOOTH - FINISHED")
                    requireView().findViewById<ConstraintLayout>(R.id.loadingLyt).visibility =
                        View.GONE
                    if (itemList.isEmpty()) {
                        requireView().findViewById<NestedScrollView>(R.id.successLyt).visibility =
                            View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.rightMenuLyt).visibility =
                            View.GONE
                    } else {
                        // pairBluetooth is registered only when there is a list to tap, so bond
                        // changes are watched only after a scan that found printers.
                        val filter2 =
                            IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                        requireActivity().registerReceiver(pairBluetooth, filter2)
                        requireView().findViewById<NestedScrollView>(R.id.successLyt).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.rightMenuLyt).visibility =
                            View.VISIBLE
                    }
                }
            }

        }
    }

    /**
     * Hides the loading dialog on every broadcast it receives. On a bond change, it saves the
     * device only if the device carries the fixed UUID and has just moved from bonding to bonded.
     */
    @SuppressLint("MissingPermission")
    private val pairBluetooth: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Utils.hideLoadingDialog()
            when (intent.action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val bluetoothDevice =
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                    // Below API 31 there is no runtime connect permission. From API 31 on it must
                    // be granted before the device's name and uuids are read.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) == PERMISSION_GRANTED
                    ) {
                        if (bluetoothDevice != null && bluetoothDevice.uuids != null) {
                            // Searches all of the device's cached UUIDs for the fixed one, and
                            // gives null when it is absent. The UUID step in bluetoothReceiver, by
                            // contrast, looks only at index 0.
                            val printerUuid = bluetoothDevice.uuids.firstOrNull { it.uuid.toString().uppercase(Locale.US) == "00001101-0000-1000-8000-00805F9B34FB" }?.uuid

                            // A null printerUuid becomes the text "null" here. That never equals
                            // the fixed UUID, so the not-a-printer branch runs.
                            if (printerUuid.toString()
                                    .uppercase(Locale.US) == "00001101-0000-1000-8000-00805F9B34FB"
                            ) {

                                // Missing state extras default to ERROR. ERROR matches neither
                                // transition below, so it falls through to the last branch.
                                val previousBondState = intent.getIntExtra(
                                    BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                                    BluetoothDevice.ERROR
                                )

                                val bondState = intent.getIntExtra(
                                    BluetoothDevice.EXTRA_BOND_STATE,
                                    BluetoothDevice.ERROR
                                )

                                // Only a fresh bond, BONDING to BONDED, saves the printer. Devices
                                // already bonded with cached UUIDs are saved by the click handler
                                // instead.
                                if (bondState == BluetoothDevice.BOND_BONDED && previousBondState == BluetoothDevice.BOND_BONDING) {
                                    val printer = Printer.new(
                                        name = bluetoothDevice.name,
                                        addressOrUrl = bluetoothDevice.address,
                                        printerUUID = printerUuid.toString()
                                            .uppercase(Locale.US),
                                        storeId = UserFunction.getInstance().loginSession?.store?.id?.toLong()
                                            ?: 0L
                                    )
                                    printerViewModel.insertNew(printer)

                                    BluetoothHelper.getInstance()
                                        .startPrinterService(requireContext(), printer)

                                    findNavController().popBackStack()
                                } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED) {
                                    Snackbar.make(
                                        requireView().findViewById<CoordinatorLayout>(R.id.parentLyt),
                                        getString(R.string.bluetooth_err_paired),
                                        Snackbar.LENGTH_LONG
                                    ).show()
                                } else {
                                    // Any other transition ends here and reports the device as not
                                    // a printer, for example BONDING to NONE after the user
                                    // refuses pairing.
                                    Snackbar.make(
                                        requireView().findViewById<CoordinatorLayout>(R.id.parentLyt),
                                        getString(
                                            R.string.bluetooth_err_not_printer,
                                            bluetoothDevice.name
                                        ),
                                        Snackbar.LENGTH_LONG
                                    ).show()
                                }

                            } else {
                                Timber.e("BLUETOOTH - PAIRED FAILED UUID NOT PRINTER!!")
                                Snackbar.make(
                                    requireView().findViewById<CoordinatorLayout>(R.id.parentLyt),
                                    getString(R.string.bluetooth_err_not_printer, bluetoothDevice.name),
                                    Snackbar.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            Timber.e("BLUETOOTH - PAIRED FAILED UUID NULL!!")
                            Snackbar.make(
                                requireView().findViewById<CoordinatorLayout>(R.id.parentLyt),
                                getString(R.string.bluetooth_err_not_printer, "printer"),
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks grantResults in step with permissionList by index. At the first denial it marks that
     * entry, shows one dialog, and leaves the let block, so scanning does not start. Each grant
     * marks its entry. For example, with results GRANTED, DENIED, GRANTED, GRANTED, entry 0 is
     * marked granted, entry 1 opens the dialog, and entries 2 and 3 are left as they were. If
     * nothing is denied, or the array is empty, scanning starts.
     */
    private fun permissionResult() {
        var showError = false

        mViewModel.grantResults.value?.let {
            if (it.isNotEmpty()) {
                it.forEachIndexed { index, _ ->
                    if (it[index] == PERMISSION_DENIED) {
                        showError = true
                        permissionList[index].granted = false
                        // When no rationale is expected, OK opens the app's permission settings.
                        // Otherwise OK repeats the system request.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                requireActivity(),
                                permissionList[index].permissionName
                            )
                        ) {
                            ConfirmationDialog.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_read_phone_state))
                                .setDescription(
                                    "${permissionList[index].title}, ${permissionList[index].description}. Berikan hak akses ini?"
                                )
                                .setOkText(getString(R.string.btn_dialog_default_yes))
                                .setCancelText(getString(R.string.btn_dialog_default_no))
                                .setListener(object :
                                    ConfirmationDialog.ConfirmationDialogListener {
                                    override fun setOnOkListener() {
                                        directToAllowedPermissionManualy()
                                    }

                                    override fun setOnCancelListener() {
                                        // Cancel sets the LiveData returned by isError to true,
                                        // without scanning.
                                        mViewModel.isError().value = true
                                    }

                                }).build().show()
                        } else {
                            ConfirmationDialog.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_read_phone_state))
                                .setDescription(
                                    "${permissionList[index].title}, ${permissionList[index].description}. Berikan hak akses ini?"
                                )
                                .setOkText(getString(R.string.btn_dialog_default_yes))
                                .setCancelText(getString(R.string.btn_dialog_default_no))
                                .setListener(object :
                                    ConfirmationDialog.ConfirmationDialogListener {
                                    override fun setOnOkListener() {
                                        requestPermission()
                                    }

                                    override fun setOnCancelListener() {
                                        mViewModel.isError().value = true
                                    }

                                }).build().show()
                        }
                        return@let
                    }

                    if (it[index] == PERMISSION_GRANTED) {
                        permissionList[index].granted = true
                        // Moves straight on to the next index.
                        return@forEachIndexed
                    }
                }
            }

            if (!showError) {
                bluetoothScanning()
            }
        }
    }

    /**
     * Runs only while the fragment has a context. On MIUI, Utils opens its own permission screen;
     * elsewhere this app's details page in system settings opens. requestMannualy makes onResume
     * recheck when the user returns.
     */
    private fun directToAllowedPermissionManualy() {
        context?.let {
            requestMannualy = true
            if (Utils.isMIUI()) {
                Utils.applyMiuiPermission(it)
            } else {
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", requireActivity().packageName, null)
                    )
                )
            }
        }

    }

    /**
     * Runs on every resume, including the return from either settings screen. Permissions are
     * rechecked first, then location; both checks can run in the same resume.
     */
    override fun onResume() {
        super.onResume()
        if (requestMannualy) {
            // Cleared before the check, so one return from settings triggers exactly one recheck.
            requestMannualy = false
            if (!checkPermission()) {
                requestPermission()
            } else {
                bluetoothScanning()
            }
        }

        if (manualyTurnOnGps) {
            if (checkLocationIsEnabled()) {
                bluetoothScanning()
            } else {
                // Location is still off, so the error panel is shown and loading is hidden.
                requireView().findViewById<ConstraintLayout>(R.id.errorLyt).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.loadingLyt).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Unregisters both receivers from the activity and stops discovery. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, for example pairBluetooth
     * after a scan that found no printer, and the catch absorbs it.
     */
    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        super.onDestroy()
        try {
            requireActivity().unregisterReceiver(bluetoothReceiver)
            requireActivity().unregisterReceiver(pairBluetooth)
            // Cancelling discovery needs the scan permission from API 31; on older levels it is
            // called directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.BLUETOOTH_SCAN
                ) == PERMISSION_GRANTED
            ) {
                mBluetoothAdapter?.cancelDiscovery()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
