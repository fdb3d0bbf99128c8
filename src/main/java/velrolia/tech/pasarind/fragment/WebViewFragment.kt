/*
 * Shows a web page in a WebView, with an optional toolbar title, and can send the first loaded
 * page to the Android print service. onViewCreated reads the URL, title and print flag from the
 * fragment arguments, then enables JavaScript and loads the URL. When printing is requested, a
 * WebViewClient calls createWebPrintJob once the first page finishes loading. The back button pops
 * the navigation stack, and the resources' locale is set from the language stored in UserFunction.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import java.util.Locale
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.util.UserFunction

class WebViewFragment : BaseFragment() {

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_web_view, parent, false)
    }

    /**
     * Defaults apply when an argument key is missing: no print, empty URL, empty title.
     */
    private var print: Boolean = false
    private var actionUrl: String = ""
    private var title: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A key that is present but holds a null string still becomes "", so the emptiness checks
        // below cover both cases.
        arguments?.apply {
            if (containsKey(ARG_URL)) {
                actionUrl = getString(ARG_URL) ?: ""
            }
            if (containsKey(ARG_TITLE)) {
                title = getString(ARG_TITLE) ?: ""
            }
            if (containsKey(ARG_PRINT)) {
                print = getBoolean(ARG_PRINT)
            }
        }

        // With an empty URL the WebView is left blank, and no print client or zoom setting is
        // installed.
        if (actionUrl.isNotEmpty()) {
            requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
            requireView().findViewById<WebView>(R.id.webView).loadUrl(actionUrl)

            if (print) {
                // onPageFinished runs for every page that finishes loading; only the first one
                // starts a print job.
                requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
                    // Kept inside the client object, so the flag lasts as long as this client
                    // does.
                    private var printStarted = false
                    override fun onPageFinished(view: WebView, url: String) {
                        // The isAdded check stops the print job once the fragment is detached,
                        // where requireContext in createWebPrintJob would throw.
                        if (printStarted || !isAdded) return
                        printStarted = true
                        createWebPrintJob(view)
                    }
                }
                requireView().findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
            }
        }

        if (title.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.titleToolbar)?.apply {
                text = title
            }
        }

        // Tapping the left menu area pops the navigation back stack instead of going back through
        // WebView history.
        leftMenuLyt?.setOnClickListener {
            findNavController().popBackStack()
        }

        // A new Configuration with only the locale set is applied to this fragment's resources,
        // using the language code from UserFunction.
        val conf = Configuration()
        conf.setLocale(Locale(UserFunction.getInstance().getChangeLanguage()))
        resources.updateConfiguration(
            conf,
            resources.displayMetrics
        )
    }

    /**
     * If the print system service is missing or is not a PrintManager, the safe cast gives null
     * and nothing is printed.
     */
    private fun createWebPrintJob(webView: WebView) {
        // Create a PrintManager instance
        val printManager = requireContext().getSystemService(Context.PRINT_SERVICE) as? PrintManager
        printManager?.let {
            // Create a WebView print document adapter instance
            val adapter = webView.createPrintDocumentAdapter("Receipt Document")

            // Create a print job with name and adapter instance
            val jobName = "Receipt Document"
            printManager.print(
                jobName,
                adapter,
                PrintAttributes.Builder().build()
            )
        }
    }

    /**
     * Argument keys the caller must use when building this fragment's Bundle.
     */
    companion object {
        const val ARG_URL = "ARG_URL"
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_PRINT = "ARG_PRINT"
    }

}
