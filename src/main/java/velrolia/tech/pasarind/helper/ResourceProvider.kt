/*
 * Wraps a Context so callers can fetch string resources, plain or formatted, through one object.
 */
package velrolia.tech.pasarind.helper

import android.content.Context

class ResourceProvider(private val mContext: Context) {

    fun getString(resId: Int): String {
        return mContext.getString(resId)
    }

    fun getString(resId: Int, vararg formatArgs: Any?): String {
        return mContext.getString(resId, *formatArgs)
    }
}
