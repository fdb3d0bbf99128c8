/*
 * Allows a fetch for a key only when the key is new or its last allowed fetch is older than the
 * timeout; reset forgets a key so its next check passes.
 */
package velrolia.tech.pasarind.util

import android.os.SystemClock
import androidx.collection.ArrayMap
import java.util.concurrent.TimeUnit

/**
 * A class that can be used to rate limit requests to the server if desired.
 */
class RateLimiter<KEY>(timeout: Int, timeUnit: TimeUnit) {

    private val timestamps = ArrayMap<KEY, Long>()
    private val timeout:Long = timeUnit.toMillis(timeout.toLong())

    @Synchronized
    fun shouldFetch(key: KEY):Boolean {
        val lastFetched = timestamps[key]
        val now = now()
        if (lastFetched == null) {
            timestamps[key] = now
            return true
        }
        // The comparison is strictly greater: with a 600000 ms timeout, a key stamped at 1000 is
        // refused at 601000 and allowed at 601001.
        if (now - lastFetched > timeout) {
            timestamps[key] = now
            return true
        }
        return false
    }

    private fun now():Long {
        return SystemClock.uptimeMillis()
    }

    @Synchronized
    fun reset(key: KEY) {
        timestamps.remove(key)
    }
}
