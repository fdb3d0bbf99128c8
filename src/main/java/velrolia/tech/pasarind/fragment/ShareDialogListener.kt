/*
 * Serves the share dialog for an invoice URL. Copy puts the URL on the clipboard and shows a
 * success dialog. Share sends the URL as plain text through the system chooser.
 */
package velrolia.tech.pasarind.fragment

import android.content.Intent

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.extension.copyText
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.DialogShare

class ShareDialogListener(private val url: String, private val orderFragment: OrderDetailSuccessFragment) : DialogShare.DialogShareListener{
    override fun onCopyListener() {
        // context!! throws if the fragment is detached, and so does requireContext on the next
        // line.
        url.copyText(orderFragment.context!!, "Link Copied")
        DialogCustom.Builder(orderFragment.requireContext())
            .setStatus(true)
            .setTitle(orderFragment.getString(R.string.label_share_invoice))
            .setDescription(orderFragment.getString(R.string.label_copy_link))
            .build().show()


    }

    override fun onShareListener() {
        val shareIntent = Intent()

        // ACTION_SEND with type text/plain and the URL in EXTRA_TEXT lets any app that accepts
        // shared text receive it. The chooser makes the user pick an app each time.
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "INVOICE")
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)

        shareIntent.type = "text/plain"
        orderFragment.startActivity(Intent.createChooser(shareIntent,"SHARE INVOICE"))


    }

}
