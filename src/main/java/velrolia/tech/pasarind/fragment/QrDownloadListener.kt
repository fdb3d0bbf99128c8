/*
 * Handles a finished download of a QR image to be shared. On completion it registers the file with
 * the fragment's media scan, wraps it in a URI and opens a share chooser; on error it shows a
 * dialog with the error text.
 */
package velrolia.tech.pasarind.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.downloader.Error
import com.downloader.OnDownloadListener
import java.io.File
import kotlin.jvm.internal.Ref
import velrolia.tech.pasarind.helper.DialogCustom

class QrDownloadListener(private val dirPath: Ref.ObjectRef<String>, private val filename: String, private val fragment: OrderConfirmationFragment) : OnDownloadListener {
    override fun onDownloadComplete() {
        // dirPath is read only at completion time and joined to filename without a separator, so
        // it must already end with one.
        val path = File(dirPath.element + filename)
        fragment.makeSureFile(path)

        // API 24 and later use the FileProvider authority with a read grant, and older versions
        // use a plain file URI.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(fragment.requireContext(), "velrolia.tech.pasarind.fileprovider", path)
        } else {
            Uri.fromFile(path)
        }

        val sharingIntent = Intent()
        sharingIntent.setDataAndType(uri, "image/*")
        sharingIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)

        val shareIntent = Intent.createChooser(sharingIntent, "Sharing QR Invoice")
        fragment.startActivity(shareIntent)
    }

    override fun onError(error: Error?) {
        DialogCustom.Builder(fragment.requireContext()).setStatus(false).setTitle("Sharing QR Invoice").setDescription(error.toString()).build().show()
    }
}
