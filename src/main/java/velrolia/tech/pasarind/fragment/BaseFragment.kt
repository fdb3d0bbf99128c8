/*
 * Provides a common base for screens whose root view comes from the subclass through
 * provideYourFragmentView. onCreateView looks up an optional toolbar, coordinator and left-menu
 * view by id. onViewCreated then gets the PrinterViewModel shared at activity level, makes the
 * menu view open the navigation drawer, pushes the toolbar below the status bar and sets the
 * toolbar font on phones. turnOnAllPrinter works only after onViewCreated, because it needs
 * printerViewModel and viewLifecycleOwner. It watches the logged-in store's printers and starts
 * the Bluetooth printer service for each one.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.appbar.AppBarLayout

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.PrinterViewModel

abstract class BaseFragment : Fragment() {

    /**
     * This is set in onViewCreated, so calling turnOnAllPrinter before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var printerViewModel: PrinterViewModel

    /**
     * These stay null when the subclass layout lacks the matching id, so every use goes through a
     * safe call.
     */
    var mToolbar: ViewGroup? = null
    var mCoordinator: CoordinatorLayout? = null
    var leftMenuLyt: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = provideYourFragmentView(inflater, container, savedInstanceState)

        leftMenuLyt = view.findViewById(R.id.pointer_options)
        mToolbar = view.findViewById(R.id.mToolbar)
        mCoordinator = view.findViewById(R.id.mCoordinator)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity gives every fragment of that activity the same PrinterViewModel
        // instance.
        printerViewModel = ViewModelProvider(requireActivity()).get(PrinterViewModel::class.java)

        leftMenuLyt?.setOnClickListener {

            // The drawer is found by walking from the activity's splash_navigation host to its
            // primary navigation fragment's view. If any link in that chain is missing, the click
            // does nothing.
            val mainFrag = requireActivity().supportFragmentManager.findFragmentById(R.id.splash_navigation)
            val mainFragment = mainFrag?.childFragmentManager?.primaryNavigationFragment
            val drawerLayout = mainFragment?.view?.findViewById<DrawerLayout>(R.id.mDrawerLayout)
            drawerLayout?.openDrawer(Gravity.START,true)
        }

        val isTablet = resources.getBoolean(R.bool.isTablet)

        mToolbar?.let {

            // set status bar height margin
            val params = it.layoutParams as AppBarLayout.LayoutParams
            // The cast needs the toolbar to sit directly inside an AppBarLayout; any other parent
            // throws ClassCastException here.
            params.setMargins(0, Utils.getStatusBarHeight(requireContext()),0,0)

            // Only direct TextView children are changed, and only on phones. Nested text views and
            // all tablet toolbars keep their existing typeface.
            val tCount = it.childCount
            for (i in 0 until tCount) {
                val vtoolbar = it.getChildAt(i)
                if (isTablet) {
                    if (vtoolbar != null && vtoolbar is TextView) {
                    }
                } else {
                    if (vtoolbar != null && vtoolbar is TextView) {
                        vtoolbar.typeface = MyApplication.getMontseratReguler()
                    }
                }
            }
        }
    }

    abstract fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View

    fun turnOnAllPrinter() {

        val currSession = UserFunction.getInstance().loginSession
        currSession?.let {
            val store = it.store
            store?.let {
                // A store without an id falls back to store id 0.
                val storeId = it.id?.toLong() ?: 0L
                // Because the observer is tied to the view lifecycle, it stops when the view is
                // destroyed. Each emission of the store's printer list starts the service again
                // for every printer in it.
                printerViewModel.findByStoreId(storeId)
                    .observe(viewLifecycleOwner) { printers ->
                        printers?.let { pns ->

                            try {
                                pns.forEach { printer ->
                                    connectPrinter(printer)
                                }
                            } catch (e: IllegalStateException) {
                                // An IllegalStateException from any printer stops the loop, so the
                                // printers after it in the list are not started on this emission.
                                e.printStackTrace()
                            }
                        }
                    }
            }
        }
    }

    private fun connectPrinter(printer: Printer) {
        val context = requireContext()
        try {
            BluetoothHelper.getInstance().startPrinterService(context, printer)
        } catch (e: IllegalStateException) {
            // printer service could not be started; ignored
        }
    }

    /**
     * The fragment's root view (the one provideYourFragmentView made), for lookups while the view
     * exists.
     */
    val mFragmentView: View get() = requireView()
}
