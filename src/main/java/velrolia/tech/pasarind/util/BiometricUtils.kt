package velrolia.tech.pasarind.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat

class BiometricUtils {
    /**
     * BiometricPrompt is only available from API 28 (P), so below that the older fingerprint
     * checks further down are the path to use.
     */
    fun isBiometricPromptEnabled(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    /*
     * Condition I: Check if the android version in device is greater than Marshmallow,
     * since fingerprint authentication is only supported
     * from Android 6.0.
     * Note: If your project's minSdkversion is 23 or higher,
     * then you won't need to perform this check.
     *
     * */
    fun isSdkVersionSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /*
    Condition II: Check if the device has a fingerprint sensor.
    Note: If you don't care about it, just ignore this check.
    */
    fun isHardwareSupported(context: Context): Boolean {
        // A new compat manager is built on every call; nothing is cached between the hardware and
        // enrollment checks.
        val fingerprintManager: FingerprintManagerCompat = FingerprintManagerCompat.from(context)
        return fingerprintManager.isHardwareDetected
    }

    /*
    Condition III: Check if the user has enrolled at least one fingerprint.
    */
    fun isFingerprintAvailable(context: Context): Boolean {
        val fingerprintManager: FingerprintManagerCompat = FingerprintManagerCompat.from(context)
        return fingerprintManager.hasEnrolledFingerprints()
    }

    /*
      Condition IV: Check if the application has been given the Fingerprint permission or not.
      */
    fun isPermissionGranted(context: Context): Boolean {
        // USE_FINGERPRINT is a normal permission granted at install time, so this mainly reflects
        // whether the manifest declares it.
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.USE_FINGERPRINT
        ) == PackageManager.PERMISSION_GRANTED
    }
}
