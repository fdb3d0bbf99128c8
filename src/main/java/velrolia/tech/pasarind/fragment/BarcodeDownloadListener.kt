/*
 * Reacts to the end of a barcode image download started from DashboardMenuFragment. On success it
 * hides the loading overlay, builds a URI for the saved file, then either opens a share chooser or
 * asks whether to open the file. On failure it shows an error dialog. The fragment supplies the
 * context, the makeSureFile check and the sharingQr flag that picks between the two success paths.
 * The directory is read from a mutable reference only when the download finishes, so the caller
 * may set it after creating this listener.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import com.downloader.Error
import com.downloader.OnDownloadListener
import java.io.File
import kotlin.jvm.internal.Ref
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom

class BarcodeDownloadListener(
    private val bgBlack: View?,
    private val loadingPgr: ProgressBar?,
    private val dirPath: Ref.ObjectRef<String>,
    private val filename: String,
    private val fragment: DashboardMenuFragment
) : OnDownloadListener {
    override fun onDownloadComplete() {
        bgBlack?.visibility = View.GONE
        loadingPgr?.visibility = View.GONE
        // The path is plain concatenation with no separator added, so dirPath must end with one;
        // for example "dir/" plus "code.png" gives "dir/code.png".
        val fileDownloaded = File("${dirPath.element}$filename")
        fragment.makeSureFile(fileDownloaded)

        val downloadedUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                fragment.requireContext(),
                "velrolia.tech.pasarind.fileprovider",
                fileDownloaded
            )
        } else {
            Uri.fromFile(fileDownloaded)
        }

        if (fragment.sharingQr) {
            val shareIntent = Intent()
            shareIntent.setDataAndType(downloadedUri, "image/*")
            // Assigning flags replaces any earlier ones; the read grant lets the receiving app
            // open the content URI.
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_STREAM, downloadedUri)
            fragment.startActivity(Intent.createChooser(shareIntent, "Sharing QR Code"))
        } else {
            ConfirmationDialog.Builder(fragment.requireContext())
                .setTitle("Download Barcode")
                .setDescription("Barcode successfully downloaded, do you want to direct to this file ?")
                .setOkText(fragment.getString(R.string.btn_dialog_default_yes))
                .setCancelText(fragment.getString(R.string.btn_dialog_default_no))
                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                    override fun setOnOkListener() {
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

                    override fun setOnCancelListener() {}
                })
                .build()
                .show()
        }
    }

    override fun onError(error: Error?) {
        // error.toString() on a null error yields the text "null", which is then shown as the
        // description.
        DialogCustom.Builder(fragment.requireContext())
            .setStatus(false)
            .setTitle("Download Barcode")
            .setDescription(error.toString())
            .build()
            .show()
    }
}
