package velrolia.tech.pasarind.database.model

/**
 * One target of the share dialog. menuId is the package name of the app that receives the share,
 * menuIcon a drawable resource id, and there tells whether that app is installed.
 */
data class SocialMediaMenu(
    var menuId: String,
    var menuIcon: Int,
    var menuName: String,
    var there: Boolean = false
) {
    enum class SocialMedia(val menuId: String) {
        FACEBOOK("com.facebook.katana"),
        WHATSAPP("com.whatsapp"),
        MESSENGER("com.facebook.orca"),
        INSTAGRAM("com.instagram.android"),
        GMAIL("com.google.android.gm"),
        TWITTER("com.twitter.android"),
        SMS("com.google.android.apps.messaging")
    }
}
