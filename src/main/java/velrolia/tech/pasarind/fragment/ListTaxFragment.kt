/*
 * Shows the stored tax entries in a pull-to-refresh list and lets the user edit one, add a new
 * one, or delete one after confirming. loadData observes the activity-scoped TaxViewModel's tax
 * list and, based on each Resource status, either fills the list or shows the error panel. Row
 * taps and delete requests come back through two callbacks given to TaxAdapter, which shares the
 * itemList instance this fragment refills. A confirmed delete runs deleteTax, which on success
 * reloads the list and removes the tax locally using the id the server returned.
 */
package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.os.Bundle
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.TaxAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Tax
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.TaxViewModel

class ListTaxFragment : BaseFragment() {

    private lateinit var adapter: TaxAdapter
    /**
     * The adapter is built on this same list object, so the list must be cleared and refilled in
     * place rather than reassigned, or the adapter would keep showing the old entries.
     */
    private var itemList: ArrayList<Tax> = arrayListOf()
    private lateinit var taxViewModel: TaxViewModel
    private var isTablet = false

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(
            R.layout.fragment_list_tax,
            parent, false
        )
        return view
    }

    /**
     * Wires the toolbar, adapter, refresh gesture and add button; every lookup goes through
     * requireView, so the fragment's view must already exist when this runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isTablet = resources.getBoolean(R.bool.isTablet)
        val toolbar: Toolbar = mToolbar as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.page_tax)
        setHasOptionsMenu(true)

        MyApplication.getInstance().getViewsByTag(requireContext(), view as ViewGroup)

        // Scoping the ViewModel to the activity means fragments in the same activity get the same
        // TaxViewModel instance.
        taxViewModel = ViewModelProvider(requireActivity())[TaxViewModel::class.java]

        // The first callback handles a row tap and the second a delete request; both ignore the
        // position and act only on the Tax object.
        adapter = TaxAdapter(requireContext(), this.itemList,{ _: Int, obj: Tax ->
            val i = Bundle()
            // The id is passed as a string under ARG_TAX_ID so the add screen opens an existing
            // tax for editing; a null id would become the text "null".
            i.putString("ARG_TAX_ID", obj.id.toString())
            findNavController().navigate(R.id.addTaxFragment, i)

        },{ _: Int, obj: Tax ->
            ConfirmationDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_delete_tax))
                .setDescription(getString(R.string.dialog_content_delete_tax))
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_dialog_default_no))
                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun setOnOkListener() {
                        // Nothing is deleted until the user confirms; choosing cancel does
                        // nothing.
                        deleteTax(obj)
                    }

                    override fun setOnCancelListener() {}
                }).build().show()

        })

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = this.adapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
            DefaultItemAnimator()

        // Each pull-to-refresh gesture starts a fresh load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener {
            loadData()
        }

        // Posting defers the first load to the view's message queue, so it runs after this setup
        // has finished rather than during it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.post {
            loadData()
        }

        requireView().findViewById<FloatingActionButton>(R.id.addBtn)?.setOnClickListener {
            // Navigating without arguments opens the add screen with no ARG_TAX_ID, that is, for a
            // new tax.
            findNavController().navigate(R.id.addTaxFragment)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Group, item id and order are all 1; onOptionsItemSelected recognises this item by id 1.
        val mnuAdd: MenuItem = menu.add(1, 1, 1, getString(R.string.add_toolbar_menu))
        context?.getDrawable(R.drawable.ic_save_white_24dp)?.setTint(resources.getColor(R.color.white))
        mnuAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the item with id 1 is handled here; every other item, including home/up, is passed
        // to the superclass.
        if (item.itemId == 1) {
            findNavController().navigate(R.id.addTaxFragment)
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadData() {
        // The spinner is turned on immediately, before any status arrives; each branch below
        // decides whether to stop it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = true

        // Every status update from the view model arrives here; because the view lifecycle owner
        // is used, updates stop once the fragment's view is destroyed.
        taxViewModel.taxList().observe(
            viewLifecycleOwner
        ) { data: Resource<List<Tax>>? ->
            if (data == null) return@observe
            when (data.status) {
                Resource.Status.SUCCESS -> {
                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                        LinearLayout.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                        false

                    // A SUCCESS without data is shown as a parse error, and the list keeps its
                    // current contents.
                    val result: List<Tax> = data.data ?: run {
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            LinearLayout.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                            .setImageResource(R.drawable.failed_connect_icon)
                        requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                            getString(R.string.json_parser_error)
                        return@observe
                    }

                    // An empty result hides the list and shows the empty-box message in the error
                    // panel instead.
                    if (result.isNotEmpty()) {
                        this.itemList.clear()
                        adapter.notifyDataSetChanged()
                        this.itemList.addAll(result)
                        adapter.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                            RecyclerView.VISIBLE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                            RecyclerView.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            LinearLayout.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                            .setImageResource(R.drawable.ic_empty_box)
                        requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                            getString(R.string.empty_tax)
                    }
                }
                // On error the list is hidden and the panel shows the message carried by the
                // Resource.
                Resource.Status.ERROR -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                        false
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                        RecyclerView.GONE
                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                        LinearLayout.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                        .setImageResource(R.drawable.ic_error_connection)
                    requireView().findViewById<TextView>(R.id.errorTxt)?.text = data.message
                }
                // LOADING only turns the spinner on; the list and the error panel keep their
                // current state.
                Resource.Status.LOADING -> requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing =
                    true
                else -> {
                }
            }
        }
    }

    /**
     * Sends the delete request through TaxViewModel and tracks its status with a loading dialog;
     * obj.id must be non-null, or the !! throws before any request is made.
     */
    private fun deleteTax(obj: Tax) {
        taxViewModel.deleteTax(obj.id!!)
            .observe(viewLifecycleOwner)
            {
                if (it == null) return@observe
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        // After a successful delete the list is reloaded, and the local records
                        // are removed through deleteTaxById and deleteTaxStoreById using the id in
                        // the response, which must carry a Tax with an id.
                        loadData()
                        val dt: Tax = it.data!!
                        taxViewModel.deleteTaxById(dt.id!!)
                        taxViewModel.deleteTaxStoreById(dt.id!!)
                    }
                    // A failure closes the loading dialog and shows the returned message in a
                    // failure dialog titled for tax deletion.
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        val message = it.message
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_delete_tax))
                            .setDescription(message)
                            .build()
                            .show()
                    }
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                    else -> {}
                }
            }
    }

}
