package velrolia.tech.pasarind.helper

import android.content.Context

/**
 * Camera and gallery helper of the screens that take a picture. Written from its callers: the profile screen only
 * creates it.
 */
class TakeCamera(private val context: Context)
