/*
 * Runs when the user confirms a dialog after a QR image has downloaded, and opens that image in an
 * outside viewer app. Cancelling does nothing.
 */
package velrolia.tech.pasarind.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build

import velrolia.tech.pasarind.helper.ConfirmationDialog

class StoreTableDownloadQrListener(private val downloadedUri: Uri, private val fragment: StoreTableFragment) :
    ConfirmationDialog.ConfirmationDialogListener {
    override fun setOnOkListener() {
        // From API 24 (N) on, the viewer gets read permission on the URI, which content URIs need.
        // Older versions instead set an image MIME type and start the viewer in a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = downloadedUri
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            fragment.startActivity(intent)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(downloadedUri, "image/*")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            fragment.startActivity(intent)
        }
    }

    /**
     * Cancel leaves the dialog to close on its own, with no further action.
     */
    override fun setOnCancelListener() = Unit
}
