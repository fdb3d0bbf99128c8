/*
 * Reacts to the end of a QR image download for ManageTableFragment. On success it builds the file
 * path from the shared directory and the file name, and hands the file to the fragment's
 * makeSureFile. It then wraps the file in a Uri another app can read and asks whether to open it.
 * On failure it shows the error in a DialogCustom. Every dialog and intent goes through the
 * fragment, so the callbacks must arrive while it is attached, or requireContext throws.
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
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import timber.log.Timber

/**
 * The directory comes in a shared mutable holder, so a value set after this listener is built is
 * still seen when the download finishes.
 */
class ManageTableQrDownloadListener(private val dirPath: Ref.ObjectRef<String>,private val filename : String,
                         private val fragment: ManageTableFragment) :
    OnDownloadListener {
        override fun onDownloadComplete() {
            // No separator is inserted, so the directory must end with one. For example, "/dl/" +
            // "a.jpg" gives "/dl/a.jpg".
            val path = "${dirPath.element}${filename}"
            Timber.e("Download complete : $path")
            val file = File(path)
            fragment.makeSureFile(file)
            val downloadedFileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                FileProvider.getUriForFile(fragment.requireContext(),"velrolia.tech.pasarind.fileprovider",file)
            } else {
                Uri.fromFile(file)
            }
            ConfirmationDialog.Builder(fragment.requireContext())
                .setTitle("Download QR Code")
                .setDescription("Qr code successfully downloaded, do you want to direct to this file ?")
                .setOkText(fragment.getString(R.string.btn_dialog_default_yes))
                .setCancelText(fragment.getString(R.string.btn_dialog_default_no))
                .setListener(object : ConfirmationDialog.ConfirmationDialogListener{
                    override fun setOnOkListener() {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = downloadedFileUri
                            // Grants the viewing app read access to the content Uri; without it
                            // the viewer cannot open the file.
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            fragment.startActivity(intent)
                        } else {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // The older branch gives an explicit image type together with the
                            // plain file Uri.
                            intent.setDataAndType(downloadedFileUri,"image/*")
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            fragment.startActivity(intent)
                        }
                    }

                    override fun setOnCancelListener() {

                    }
                }).build().show()
        }

        override fun onError(error: Error?) {
            // error is nullable; a null one is shown as the text "null", since toString on a null
            // receiver gives that.
            DialogCustom.Builder(fragment.requireContext())
                .setStatus(false)
                .setTitle("Download QR Code")
                .setDescription(error.toString())
                .build().show()
            Timber.e("Download error : $error")
        }
}
