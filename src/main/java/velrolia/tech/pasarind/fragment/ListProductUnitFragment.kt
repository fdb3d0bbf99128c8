/*
 * Shows the product units returned by ProductUnitViewModel.search() and lets the user pick, edit,
 * delete or add a unit. The view model is scoped to the activity, so writing selectedProductUnit
 * passes the chosen unit back to the screen that opened this one before the fragment pops itself.
 * Setup runs in a fixed order in onActivityCreated: initObject builds the view model and adapter,
 * then initUI attaches the adapter and calls loadData. loadData swaps between the list and an
 * error or empty panel. The add and edit dialogs call loadData through onLoad, and a successful
 * delete reloads the list too.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ProductUnitAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.ProductUnitViewModel

class ListProductUnitFragment : BaseFragment() {

    /**
     * Assigned in initObject and read by loadData, deleteUnitProduct and the dialog callbacks, so
     * any of those running before initObject would throw on the uninitialized lateinit.
     */
    private lateinit var productUnitViewModel: ProductUnitViewModel
    /**
     * Handed to the adapter by reference; loadData refills this same instance in place and then
     * notifies the adapter, so replacing the list object would leave the adapter showing stale
     * rows.
     */
    private val itemList: ArrayList<ProductUnit> = ArrayList()
    /**
     * Read from the R.bool.isTablet resource; it picks both the toolbar setup in initUI and the
     * menu label and icon in onCreateOptionsMenu.
     */
    private var isTablet = false
    /**
     * Built in initObject and attached in initUI, so initObject must come first.
     */
    private lateinit var adapter: ProductUnitAdapter

    /**
     * initObject has to run before initUI, because initUI attaches the adapter and its loadData
     * call reads the view model.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initObject()
        initUI()
        eventUI()
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_list_product_unit, parent, false)
    }

    private fun initObject() {
        isTablet = resources.getBoolean(R.bool.isTablet)
        // Passing requireActivity() as the owner returns the instance shared by every fragment of
        // this activity, which is how a selection reaches the previous screen.
        productUnitViewModel = ViewModelProvider(requireActivity()).get(ProductUnitViewModel::class.java)

        // initialize recycler view adapter
        adapter = ProductUnitAdapter(requireContext(), itemList, { position, item ->
            productUnitViewModel.selectedProductUnit.value = item
            // Row tap: the item is published on the shared view model before the pop, so it is
            // already set when the previous screen resumes.
            findNavController().popBackStack()

        }, { position, item ->
            activity?.supportFragmentManager?.let {
                // Edit callback: the old dialog is removed and the new one is shown inside a
                // single transaction.
                val fr = it.beginTransaction()
                // Any fragment already shown under the "dialog" tag is removed in the same
                // transaction, before the new dialog is added.
                val prev = it.findFragmentByTag("dialog")
                if (prev != null) {
                    fr.remove(prev)
                }
                // Putting the transaction on the back stack means Back dismisses the dialog and
                // reverses the removal.
                fr.addToBackStack(null)

                // action 2: edit an existing unit
                val newFragment = DialogAddProductUnitFragment.newInstance(
                    2,
                    item.id, position, item.name
                )
                // In edit mode only onLoad does anything, reloading the list; save and cancel
                // leave this screen as it is.
                newFragment.setInterface(object : DialogAddProductUnitFragment.DialogAddProductUnitInterface {
                    override fun onSave(item: ProductUnit) {
                    }

                    override fun onCancel() {
                    }

                    override fun onLoad() {
                        loadData()
                    }
                })
                // The tag passed here is the one the next add or edit looks up in order to remove
                // this dialog.
                newFragment.show(fr, "dialog")
            }

        }, { position, item ->
            ConfirmationDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_delete_unit_product))
                .setDescription(getString(R.string.dialog_content_delete_unit_product))
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_dialog_default_no))
                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                    // Confirming deletes the row; cancelling just closes the dialog.
                    override fun setOnOkListener() {
                        deleteUnitProduct(item)
                    }

                    override fun setOnCancelListener() {
                    }
                })
                .build()
                .show()
        })
    }

    /**
     * Tablets use the support action bar with an up arrow and a title. Phones wire leftMenuLyt as
     * a back button and write the title into titleToolbar. The casts to AppCompatActivity throw if
     * the activity is not one.
     */
    private fun initUI() {
        (mToolbar as Toolbar).let {
            (activity as AppCompatActivity?)!!.setSupportActionBar(it)
            // Without this call onCreateOptionsMenu is never invoked, so the add item would not
            // appear.
            setHasOptionsMenu(true)

            if (isTablet) {
                (activity as AppCompatActivity?)!!.supportActionBar?.setDisplayShowHomeEnabled(true)
                (activity as AppCompatActivity?)!!.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                (activity as AppCompatActivity?)!!.supportActionBar?.title =
                    getString(R.string.page_list_product_unit)

            } else {
                leftMenuLyt?.setOnClickListener {
                    findNavController().popBackStack()
                }
                requireView().findViewById<TextView>(R.id.titleToolbar)?.let {
                    it.text = getString(R.string.page_list_product_unit)
                }
                setHasOptionsMenu(true)
            }
        }
        MyApplication.getInstance().getViewsByTag(requireContext(), view as ViewGroup)

        // The same RecyclerView is looked up three times, to set the adapter, a vertical layout
        // manager and the default animator. loadData runs after these so the first result lands in
        // a configured list.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.adapter = adapter
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.itemAnimator = DefaultItemAnimator()
        }
        loadData()
    }

    /**
     * Each call registers another observer on whatever search() returns, tied to
     * viewLifecycleOwner. Only the SUCCESS branch with a non-empty list shows the RecyclerView;
     * every other outcome hides it and shows errorLyt.
     */
    fun loadData() {
        productUnitViewModel.search().observe(viewLifecycleOwner, { resource ->
            resource?.let { resource ->
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        resource.data?.let {
                            it.data?.apply {
                                // For a non-empty list the contents are replaced and the list is
                                // shown. The hidden error panel's icon and text are reset to the
                                // connection-failure defaults.
                                if (!isEmpty()) {
                                    itemList.clear()
                                    itemList.addAll(this)
                                    adapter.notifyDataSetChanged()

                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
                                        it.visibility = View.VISIBLE
                                    }
                                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.let {
                                        it.visibility = View.GONE
                                    }
                                    requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.let {
                                        it.setImageResource(R.drawable.ic_error_connection)
                                    }
                                    requireView().findViewById<TextView>(R.id.errorTxt)?.let {
                                        it.text = getString(R.string.failed_connect)
                                    }
                                } else {
                                    // For an empty list the empty-box icon and empty_product_unit
                                    // text are shown; itemList is not cleared here, so the adapter
                                    // keeps its previous rows while hidden.
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
                                        it.visibility = View.GONE
                                    }
                                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.let {
                                        it.visibility = View.VISIBLE
                                    }
                                    requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.let {
                                        it.setImageResource(R.drawable.ic_empty_box)
                                    }
                                    requireView().findViewById<TextView>(R.id.errorTxt)?.let {
                                        it.text = getString(R.string.empty_product_unit)
                                    }
                                }

                            } ?: kotlin.run {
                                // A null inner list (resource.data.data) is shown the same way as
                                // a connection failure.
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
                                    it.visibility = View.GONE
                                }
                                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.let {
                                    it.visibility = View.VISIBLE
                                }
                                requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.let {
                                    it.setImageResource(R.drawable.ic_error_connection)
                                }
                                requireView().findViewById<TextView>(R.id.errorTxt)?.let {
                                    it.text = getString(R.string.failed_connect)
                                }
                            }

                        } ?: kotlin.run {
                            // A SUCCESS with a null payload also falls back to the
                            // connection-failure panel.
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
                                it.visibility = View.GONE
                            }
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.let {
                                it.visibility = View.VISIBLE
                            }
                            requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.let {
                                it.setImageResource(R.drawable.ic_error_connection)
                            }
                            requireView().findViewById<TextView>(R.id.errorTxt)?.let {
                                it.text = getString(R.string.failed_connect)
                            }
                        }
                    }

                    Resource.Status.ERROR -> {
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
                            it.visibility = View.GONE
                        }
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.let {
                            it.visibility = View.VISIBLE
                        }
                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.let {
                            it.setImageResource(R.drawable.ic_error_connection)
                        }
                        requireView().findViewById<TextView>(R.id.errorTxt)?.let {
                            // Unlike the other failure paths, ERROR shows the message carried by
                            // the resource instead of failed_connect.
                            it.text = resource.message
                        }
                    }

                    // LOADING changes nothing, so the previous list or panel stays on screen until
                    // a result arrives.
                    Resource.Status.LOADING -> {

                    }
                }

            } ?: kotlin.run {
                // A null resource from the observer gets the same connection-failure panel.
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
                    it.visibility = View.GONE
                }
                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.let {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.let {
                    it.setImageResource(R.drawable.ic_error_connection)
                }
                requireView().findViewById<TextView>(R.id.errorTxt)?.let {
                    it.text = getString(R.string.failed_connect)
                }
            }

        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Both branches always add one item with id 1, the id matched in onOptionsItemSelected;
        // phones label it add_toolbar_menu and tablets use the dialog title. Html.fromHtml turns
        // the leading &nbsp; into a non-breaking space before the label.
        val item: MenuItem? = when (!isTablet) {
            true -> {
                menu.add(
                    Menu.FIRST, 1, 1,
                    Html.fromHtml(
                        "&nbsp; ${getString(R.string.add_toolbar_menu)}"
                    )
                )
            }

            false -> {
                menu.add(
                    Menu.FIRST, 1, 1,
                    Html.fromHtml(
                        "&nbsp; ${getString(R.string.dialog_title_add_product_unit)}"
                    )
                )
            }
        }
        // Only tablets get the add icon; on phones the item is text only.
        if (isTablet) {
            item?.let {
                it.setIcon(R.drawable.ic_add_white_24dp)
            }
        }
        // IF_ROOM puts the item in the bar when it fits, and WITH_TEXT shows the label beside any
        // icon.
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Id 1 opens the dialog in mode 1 (add) with null id, position and name. The else
            // branch also returns true, so every item is reported as handled.
            1 -> {
                activity?.let {
                    it.supportFragmentManager?.let {
                        val fr = it.beginTransaction()
                        val prev = it.findFragmentByTag("dialog")
                        if (prev != null) {
                            fr.remove(prev)
                        }
                        fr.addToBackStack(null)

                        // action 1: add a new unit
                        val newFragment = DialogAddProductUnitFragment.newInstance(
                            1,
                            null, null, null
                        )
                        // Unlike edit mode, saving a new unit selects it on the shared view model
                        // and pops back, just as a row tap does.
                        newFragment.setInterface(object : DialogAddProductUnitFragment.DialogAddProductUnitInterface {
                            override fun onSave(item: ProductUnit) {
                                productUnitViewModel.selectedProductUnit.value = item
                                findNavController().popBackStack()
                            }

                            override fun onCancel() {

                            }

                            override fun onLoad() {
                                loadData()
                            }
                        })
                        newFragment.show(fr, "dialog")
                    }
                }
                true
            }

            else -> true
        }
    }

    /**
     * item.id!! throws if the unit has no id. The loading dialog is shown on LOADING and hidden on
     * SUCCESS or ERROR. Success reloads the list, and an error shows the resource message in a
     * DialogCustom; context!! throws if the fragment is detached.
     */
    fun deleteUnitProduct(item: ProductUnit) {
        productUnitViewModel.deleteUnitSingle(item.id!!).observe(viewLifecycleOwner, { resource ->
            resource?.let { resource ->
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()

                        loadData()
                    }

                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()

                        DialogCustom.Builder(context!!)
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_delete_unit_product))
                            .setDescription(resource.message)
                            .build()
                            .show()
                    }

                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())

                    }
                }
            }

        })

    }

    private fun eventUI() {

    }
}
