package velrolia.tech.pasarind.util

/**
 * Represents a network request status, typically used as a return object for requests that do not
 * return any result data.
 */
class NetworkState(val status: Status, val msg: String) {

    /**
     * LOADED and LOADING are shared single instances. There is no FAILED preset, so a failure
     * needs its own instance with a message.
     */
    companion object {
        /**
         * Success state
         */
        val LOADED = NetworkState(Status.SUCCESS, "Success")

        /**
         * Loading state
         */
        val LOADING = NetworkState(Status.RUNNING, "Running")
    }

    /**
     * Enum class of network status
     */
    enum class Status {
        RUNNING,
        SUCCESS,
        FAILED
    }
}
