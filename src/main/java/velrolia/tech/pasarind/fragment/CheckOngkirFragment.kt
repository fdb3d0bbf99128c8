/*
 * Fills the cityAsalEdt autocomplete with city names from CheckOngkirViewModel and may receive a
 * ReqOrderCreate under ARG_ORDER. onActivityCreated runs initObject, initUI and eventUI in that
 * order. loadData, reached through initUI, needs vm, which initObject assigns. The city results
 * build parallel id and name lists, while the courier results are only logged.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.viewmodel.CheckOngkirViewModel
import timber.log.Timber

class CheckOngkirFragment : BaseFragment() {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so it is not shared with other
     * screens.
     */
    private lateinit var vm: CheckOngkirViewModel
    private var reqOrderCreate: ReqOrderCreate? = null
    val fruits = arrayOf("Apple", "Appy", "Banana", "Cherry", "Date", "Grape", "Kiwi", "Mango", "Pear")
    /**
     * Kept parallel to cityNameList, so the id at index i belongs to the name at index i.
     */
    private val cityIdList = ArrayList<String>()
    private val cityNameList = ArrayList<String>()
    private lateinit var cityAsalAdapter: ArrayAdapter<String>

    companion object {
        const val ARG_ORDER = "order"
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_check_ongkir, parent, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: initUI uses vm through loadData, and vm is set in initObject.
        initObject()
        initUI()
        eventUI()
    }

    private fun initObject(){
        vm = ViewModelProvider(this)[CheckOngkirViewModel::class.java]
        // Stays null when the arguments are missing or lack ARG_PASSWORD's counterpart key
        // "order".
        if (arguments != null && requireArguments().containsKey(ARG_ORDER)) reqOrderCreate = requireArguments().getParcelable<ReqOrderCreate>(ARG_ORDER)
    }

    private fun initUI(){
        loadData()
    }

    private fun eventUI() {
        leftMenuLyt?.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    private fun loadData(){
        // Every emission clears and refills both lists, so repeated emissions never duplicate
        // cities. A new adapter is attached each time. A threshold of 3 means suggestions appear
        // after typing "Ban" but not "Ba".
        vm.getListCity().observe(viewLifecycleOwner, Observer{
            cityIdList.clear()
            cityNameList.clear()
            for (city in it) {
                cityIdList.add("${city.id}")
                cityNameList.add("${city.name}")
            }
            cityAsalAdapter = ArrayAdapter(context!!, android.R.layout.select_dialog_item, cityNameList)
            view!!.findViewById<AutoCompleteTextView>(R.id.cityAsalEdt)?.threshold = 3
            view!!.findViewById<AutoCompleteTextView>(R.id.cityAsalEdt)?.setAdapter(cityAsalAdapter)
        })

        // Courier data is only written to the log as JSON, at error level, and is not shown on
        // screen.
        vm.getListCourier().observe(viewLifecycleOwner, Observer{
            Timber.e("COURIER LIST ${Gson().toJson(it)}")
        })
    }
}
