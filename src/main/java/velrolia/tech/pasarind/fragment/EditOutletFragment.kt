/*
 * Lets the user complete the outlets the shared view model reports as incomplete, by entering a
 * phone number and picking an address on a map, and then sends all of them in one update request.
 * The loaded list is kept in listOutlet, and every row edit, map result and save reads or changes
 * those same Outlet objects. createView rebuilds one row per outlet from that list. A map tap
 * stores the row in indexUpdate, fills pickedAddress and pickedLatLng from that outlet, and opens
 * the map screen. When those values change, the observers write them into the outlet at
 * indexUpdate and redraw the rows.
 */
package velrolia.tech.pasarind.fragment

import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.text.Editable
import android.text.TextWatcher
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqUpdateOutlet
import velrolia.tech.pasarind.api.payload.request.UpdateOutlet
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.viewmodel.OutletViewModel

import timber.log.Timber

class EditOutletFragment : BaseFragment() {

    /**
     * Scoped to the activity, so values the map screen puts into pickedAddress and pickedLatLng
     * reach this fragment.
     */
    private lateinit var outletViewModel: OutletViewModel

    private var listOutlet: List<Outlet>? = null
    /**
     * Set after the first non-empty load. While this instance lives it stops the list from loading
     * again, and it stops map results from being applied before there is a list to write into.
     */
    private var isThereStore = false
    /**
     * Row index of the last map tap. The pickedAddress and pickedLatLng observers write into the
     * outlet at this position.
     */
    private var indexUpdate = 0

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_edit_outlet, parent, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)

        if (!isThereStore) {
            outletViewModel.incompleDataOutlet.observe(viewLifecycleOwner, {
                when (it?.status) {
                    Resource.Status.SUCCESS -> {
                        it.data?.let {
                            // The resource's data is a response object whose own data field holds
                            // the outlet list.
                            val incompleField = it.data
                            if (!incompleField.isNullOrEmpty()) {
                                // Addresses start empty and are filled in from the map picker
                                for (i in incompleField.indices) {
                                    incompleField[i].address = ""
                                }
                                listOutlet = incompleField
                                createView(listOutlet)
                                isThereStore = true
                            }
                        }
                    }
                    Resource.Status.ERROR -> {}
                    Resource.Status.LOADING, null -> {}
                }
            })
        }

        // Redrawing rebuilds every row from listOutlet. A phone number typed in a row is kept
        // because the row's watcher and its map tap both copy the number into the list first.
        outletViewModel.pickedAddress.observe(viewLifecycleOwner, {
            if (it != null && isThereStore) {
                listOutlet?.get(indexUpdate)?.address = it
                createView(listOutlet)
            }

        })

        // Only the coordinates are stored here, with no redraw, because the rows do not show
        // coordinates.
        outletViewModel.pickedLatLng.observe(viewLifecycleOwner, {
            if (it != null && isThereStore) {
                listOutlet?.get(indexUpdate)?.lat = it.latitude
                listOutlet?.get(indexUpdate)?.long = it.longitude
            }

        })

        requireView().findViewById<Button>(R.id.updateOutlet)?.setOnClickListener {
            var outletUpdates = ArrayList<UpdateOutlet>()
            listOutlet?.let {
                for (i in it) {
                    var update = UpdateOutlet()
                    // An outlet passes only with both coordinates and a phone number of at least 9
                    // characters. For example, "08123456" (8 characters) fails and "081234567"
                    // passes. Outlets that fail are left out of outletUpdates.
                    if (i.lat != null &&
                        i.long != null &&
                        i.phoneNumber != null &&
                        i.phoneNumber?.length!! >= 9
                    ) {
                        update.apply {
                            // A null id throws here.
                            id = i.id!!
                            storeName = i.storeName
                            outletName = i.name
                            latitude = i.lat
                            longitude = i.long
                            storeAddress = i.address
                            storePhone = i.phoneNumber
                        }
                        outletUpdates.add(update)
                    }
                }
                // Only send when every outlet passed validation
                if (it.size == outletUpdates.size) {
                    // With 3 outlets of which 2 pass, the sizes 3 and 2 differ, so the data_empty
                    // dialog shows and no request is sent.
                    Timber.d("storedata" + outletUpdates)

                    val reqUpdateOutlet = ReqUpdateOutlet(outletUpdates)
                    Timber.d(" Kirim data  " + Gson().toJson(reqUpdateOutlet))
                    // The response is logged. The saved dialog opens once the update succeeds and
                    // its OK leaves this screen; a failure shows its message and the edits stay.
                    // Once saved, the outlets are checked again: with none incomplete left,
                    // wasComplete unlocks the dashboard's drawer.
                    outletViewModel.updateData(reqUpdateOutlet).observeForever {
                        Timber.d(it.toString())
                        if (it?.status == Resource.Status.SUCCESS) {
                            outletViewModel.incompleDataOutlet.observeForever { check ->
                                if (check?.status == Resource.Status.SUCCESS && check.data?.data?.isEmpty() == true) {
                                    outletViewModel.wasComplete.value = true
                                }
                            }
                            // The observer is registered forever, so it can fire after the
                            // fragment is detached. requireContext would then throw, hence the
                            // isAdded check.
                            if (isAdded) {
                                AlertDialog.Builder(requireContext())
                                    .setMessage(getString(R.string.save_data))
                                    .setPositiveButton("OK") { _, _ ->
                                        findNavController().popBackStack()
                                    }.show()
                            }
                        } else if (it?.status == Resource.Status.ERROR && isAdded) {
                            AlertDialog.Builder(requireContext())
                                .setMessage(it.message)
                                .setPositiveButton("OK") { _, _ -> }.show()
                        }
                    }
                } else {
                    AlertDialog.Builder(requireContext())
                        .setMessage(getString(R.string.data_empty))
                        .setPositiveButton("OK") { _, _ ->
                        }.show()
                }
            }
        }
    }

    /**
     * Clears the container and inflates one row per outlet. Each row's listeners capture the index
     * i, so edits in that row go to listOutlet[i]. Rows keep no state of their own: every rebuild
     * takes names, phones and addresses from the list.
     */
    private fun createView(outlettList: List<Outlet>?) {
        requireView().findViewById<LinearLayout>(R.id.addTokoLyt).removeAllViews()
        outlettList?.let {
            for (i in it.indices) {
                // Inflated without a parent and attached to the container at the end of the loop.
                val view = layoutInflater.inflate(R.layout.list_outlet_edit, null)
                view.findViewById<TextInputEditText>(R.id.outletNameTxt).setText(
                    outlettList[i].name
                )
                val phoneNumber = listOutlet?.get(i)?.phoneNumber
                Timber.e("PHONE NUMBER EDT "+phoneNumber)
                if (outlettList[i].phoneNumber != null || outlettList[i].phoneNumber != "") {
                    view.findViewById<AppCompatEditText>(
                        R.id.phoneUpdateEdt
                    ).setText(
                        outlettList[i].phoneNumber
                    )
                }


                view.findViewById<RelativeLayout>(R.id.tapMapsUpdate).setOnClickListener {
                    indexUpdate = i

                    outletViewModel.pickedAddress.value = listOutlet?.get(indexUpdate)?.address
                    // A LatLng is built only when both coordinates exist. If either is null,
                    // pickedLatLng is cleared to null.
                    outletViewModel.pickedLatLng.value = if (listOutlet?.get(indexUpdate)?.long == null ||
                        listOutlet?.get(indexUpdate)?.lat == null
                    ) {
                        null
                    } else {
                        LatLng(
                            listOutlet?.get(indexUpdate)?.lat!!,
                            listOutlet?.get(indexUpdate)?.long!!
                        )
                    }
                    // Saves the typed number before leaving the screen, so it survives the rebuild
                    // that follows the picked address.
                    listOutlet?.get(i)?.phoneNumber =
                        view.findViewById<AppCompatEditText>(R.id.phoneUpdateEdt).text.toString()
                    findNavController().navigate(R.id.mapsFragment)
                }
                // The address watcher is added after this text is set (as the phone watcher is
                // after the phone text), so filling the row does not trigger a write-back into the
                // list.
                view.findViewById<TextView>(R.id.addressUpdateTxt).setText(outlettList[i].address)

                view.findViewById<AppCompatEditText>(R.id.phoneUpdateEdt)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int
                        ) {
                        }

                        override fun onTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int
                        ) {
                        }

                        // Every change is copied into the list, so the save button sees the
                        // current number. The three checks run in order: for an empty field the
                        // first clears the error, but the length check then sets it again. Five
                        // characters show the error, and nine or more clear it.
                        override fun afterTextChanged(p0: Editable?) {
                            listOutlet?.get(i)?.phoneNumber = p0.toString()
                            if (p0.toString().isEmpty()) {
                                view.findViewById<TextInputLayout>(R.id.tilPhoneUpdate).error = ""
                            }
                            if (p0.toString().length >= 9) {
                                view.findViewById<TextInputLayout>(R.id.tilPhoneUpdate).error = ""
                            }
                            if (p0.toString().length < 9) {
                                view.findViewById<TextInputLayout>(R.id.tilPhoneUpdate).error =
                                    getString(R.string.phone_number_can_be_less)
                            }
                        }

                    })
                view.findViewById<TextView>(R.id.addressUpdateTxt)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int
                        ) {
                        }

                        override fun onTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int
                        ) {
                        }

                        // Keeps the outlet's address equal to the text shown in the row.
                        override fun afterTextChanged(p0: Editable?) {
                            listOutlet?.get(i)?.address = p0.toString()
                        }

                    })
                requireView().findViewById<LinearLayout>(R.id.addTokoLyt).addView(view)
            }
        }
    }

}
