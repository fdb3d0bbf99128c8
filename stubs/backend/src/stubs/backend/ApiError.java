// Stand-in for the shop backend the app calls over HTTP, written for this project: a refused request, answered as
// the envelope {"status":"ERROR","code":…,"message":…}.
package stubs.backend;

/** Thrown by a handler; the server turns it into an ERROR envelope with this HTTP status and code. */
public final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** The session key is unknown or expired: the app drops its key and starts a new session. */
    public static final String SESSION_UNKNOWN = "91";
    /** The session exists but nobody has logged in with it. */
    public static final String NOT_LOGGED_IN = "93";
    public static final String WRONG_PASSWORD = "01";
    public static final String OUTLET_NOT_ALLOWED = "02";
    public static final String ACCOUNT_INACTIVE = "03";
    public static final String BAD_REQUEST = "400";
    public static final String NOT_FOUND = "404";
    public static final String SERVER_ERROR = "500";

    private final int httpStatus;
    private final String code;

    public ApiError(int httpStatus, String code, String message) {
        super(message);
        this.httpStatus = httpStatus;
        this.code = code;
    }

    public static ApiError badRequest(String message) {
        return new ApiError(400, BAD_REQUEST, message);
    }

    public static ApiError notFound(String message) {
        return new ApiError(404, NOT_FOUND, message);
    }

    public static ApiError sessionUnknown() {
        return new ApiError(401, SESSION_UNKNOWN, "Session is unknown or has expired");
    }

    public static ApiError notLoggedIn() {
        return new ApiError(401, NOT_LOGGED_IN, "Session is not logged in");
    }

    public static ApiError wrongPassword() {
        return new ApiError(403, WRONG_PASSWORD, "Wrong username or password");
    }

    public int httpStatus() {
        return httpStatus;
    }

    public String code() {
        return code;
    }
}
