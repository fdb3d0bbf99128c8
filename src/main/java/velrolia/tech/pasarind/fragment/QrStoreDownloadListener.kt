/*
 * Runs when a store QR download ends. On success it locates the saved file, passes it to the
 * dashboard's makeSureFile and builds its URI, through the FileProvider from Android N on and as a
 * file URI before that. On failure it shows an error dialog titled for the QR code.
 */
package velrolia.tech.pasarind.fragment

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.downloader.Error
import com.downloader.OnDownloadListener
import java.io.File
import kotlin.jvm.internal.Ref
import velrolia.tech.pasarind.helper.DialogCustom

class QrStoreDownloadListener(
    private val dirPath: Ref.ObjectRef<String>,
    private val filename: String,
    private val fragment: DashboardMenuFragment
) : OnDownloadListener {
    override fun onDownloadComplete() {
        // dirPath.element is read now, at completion time, and joined to the filename with no
        // separator added, so the directory must end with one.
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
    }

    override fun onError(error: Error?) {
        DialogCustom.Builder(fragment.requireContext())
            .setStatus(false)
            .setTitle("Download QR Code")
            .setDescription(error.toString())
            .build()
            .show()
    }
}
