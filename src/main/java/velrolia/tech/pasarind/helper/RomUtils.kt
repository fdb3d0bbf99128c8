package velrolia.tech.pasarind.helper

import timber.log.Timber

object RomUtils {

    /**
     * Reads a system property (for example "ro.miui.ui.version.name") through the hidden
     * android.os.SystemProperties. Returns null when the property is unset or empty, or when it
     * cannot be read.
     */
    fun getSystemProperty(propName: String): String? {
        return try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val value = systemProperties.getMethod("get", String::class.java)
                .invoke(null, propName) as String?
            if (value.isNullOrEmpty()) null else value
        } catch (e: Exception) {
            Timber.e(e, "Unable to read property %s", propName)
            null
        }
    }
}
