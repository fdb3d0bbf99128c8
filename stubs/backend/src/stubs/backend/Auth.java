// Stand-in for the shop backend the app calls over HTTP, written for this project: session checks and the password
// proof the app sends at login.
package stubs.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The app never sends a password in clear: it sends hash = hex(SHA-256(sessionKey + hex(SHA-256(password + SALT))))
 * (util/UserFunction.getAuthCode), and auth = Base64 of "username" or "username:outletId". The stand-in recomputes
 * the hash from the stored password and the caller's session key.
 */
public final class Auth {

    /** The salt compiled into the app (UserFunction.getAuthCode). */
    public static final String SALT = "YOUR_AUTH_SALT";

    private final Store store;

    public Auth(Store store) {
        this.store = store;
    }

    /** The caller's live session, or ERROR 91. */
    public Session session(Call call) {
        Session session = store.session(call.bearer());
        if (session == null) {
            throw ApiError.sessionUnknown();
        }
        return session;
    }

    /** The caller's session with a login whose account still exists and is active, or ERROR 91/93/03. */
    public Session login(Call call) {
        Session session = session(call);
        if (!session.isLoggedIn()) {
            throw ApiError.notLoggedIn();
        }
        JsonObject account = store.account(session.accountId());
        if (account == null) {
            throw ApiError.notLoggedIn();
        }
        checkActive(account);
        return session;
    }

    public JsonObject account(Session session) {
        return store.account(session.accountId());
    }

    /** The text inside auth: "username" or "username:outletId". */
    public static String decodeAuth(String auth) {
        try {
            return new String(Base64.getDecoder().decode(auth.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw ApiError.badRequest("auth is not Base64");
        }
    }

    /** The account whose stored password matches the hash for this session, or ERROR 01 (03 when inactive). */
    public JsonObject checkPassword(String username, String hash, Session session) {
        JsonObject account = store.accountByUsername(username);
        if (account == null || !matches(account, hash, session)) {
            throw ApiError.wrongPassword();
        }
        checkActive(account);
        return account;
    }

    public boolean matches(JsonObject account, String hash, Session session) {
        String password = Json.string(account, "password");
        return password != null && hash != null && authCode(password, session.key()).equalsIgnoreCase(hash.trim());
    }

    /** What the app sends as hash for this password and session key. */
    public static String authCode(String password, String sessionKey) {
        return sha256Hex(sessionKey + sha256Hex(password + SALT));
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rejected (3), suspended (4) and deleted (5) accounts may not log in (Account.AccountStatus). */
    private static void checkActive(JsonObject account) {
        long status = Json.number(account, "active", 1);
        if (status == 3 || status == 4 || status == 5) {
            throw new ApiError(403, ApiError.ACCOUNT_INACTIVE, "This account is not active");
        }
    }
}
