// Stand-in for the shop backend the app calls over HTTP, written for this project: one session that
// api/session/start handed out, and the login bound to it.
package stubs.backend;

import com.google.gson.JsonElement;

/** A session key with the device that asked for it and, once logged in, the account and outlet. */
public final class Session {

    public static final long LIFETIME_MILLIS = 24L * 60 * 60 * 1000;

    private final String key;
    private final String deviceId;
    private final JsonElement deviceInfo;
    private final String appVersion;
    private final long appVersionCode;
    private final long created;
    private long expiresAt;
    private Long accountId;
    private Long outletId;
    private String fcmToken;
    private String language;

    public Session(String key, String deviceId, JsonElement deviceInfo, String appVersion, long appVersionCode,
            long now) {
        this.key = key;
        this.deviceId = deviceId;
        this.deviceInfo = deviceInfo;
        this.appVersion = appVersion;
        this.appVersionCode = appVersionCode;
        this.created = now;
        this.expiresAt = now + LIFETIME_MILLIS;
    }

    public String key() {
        return key;
    }

    public String deviceId() {
        return deviceId;
    }

    public JsonElement deviceInfo() {
        return deviceInfo;
    }

    public String appVersion() {
        return appVersion;
    }

    public long appVersionCode() {
        return appVersionCode;
    }

    public long created() {
        return created;
    }

    public long expiresAt() {
        return expiresAt;
    }

    /** Lets a test age a session: a time in the past makes every call with its key answer code 91. */
    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public boolean isExpired(long now) {
        return now >= expiresAt;
    }

    public boolean isLoggedIn() {
        return accountId != null && outletId != null;
    }

    public Long accountId() {
        return accountId;
    }

    public Long outletId() {
        return outletId;
    }

    public void logIn(long accountId, long outletId) {
        this.accountId = accountId;
        this.outletId = outletId;
    }

    public String fcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String language() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
