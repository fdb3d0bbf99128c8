// Stand-in for the shop backend the app calls over HTTP, written for this project: sessions, login and the
// account's own settings (AuthInterface).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * api/session/start, api/account/access, api/account/pos/getassignstore/new, api/account/pos/login/new,
 * api/account/pos/auth/checkpasswordnew, api/account/update/token, api/account/pos/language.
 */
public final class AccountApi {

    private static final long INBOX_READ = 3;

    private final Store store;
    private final Auth auth;
    private final Views views;

    public AccountApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/session/start", this::startSession);
        routes.get("api/account/access", this::access);
        routes.post("api/account/pos/getassignstore/new", this::assignedOutlets);
        routes.post("api/account/pos/login/new", this::logIn);
        routes.post("api/account/pos/auth/checkpasswordnew", this::checkPassword);
        routes.post("api/account/update/token", this::updateFcmToken);
        routes.post("api/account/pos/language", this::changeLanguage);
    }

    /**
     * ReqSession → ResSession with a new random key. A call that carries the live key of a logged-in session from
     * the same device renews it: the new key keeps that login (so a restarted app stays logged in; the app drops
     * its key when the user logs out).
     */
    private JsonElement startSession(Call call) {
        String deviceId = call.requiredString("device_id");
        Session session = store.newSession(deviceId, call.element("device_info"), call.string("version", ""),
                call.number("versionCode", 0));
        Session previous = store.session(call.bearer());
        if (previous != null && previous.isLoggedIn() && deviceId.equals(previous.deviceId())) {
            session.logIn(previous.accountId(), previous.outletId());
            session.setFcmToken(previous.fcmToken());
            session.setLanguage(previous.language());
        }
        return sessionView(session);
    }

    /** ResSession for the caller's session; ERROR 91 for an unknown key, 93 when nobody is logged in. */
    private JsonElement access(Call call) {
        return sessionView(auth.login(call));
    }

    /** ReqLogin{auth = Base64(username), hash} → the outlets (Outlet) the account may log in to. */
    private JsonElement assignedOutlets(Call call) {
        Session session = auth.session(call);
        String username = Auth.decodeAuth(call.requiredString("auth"));
        JsonObject account = auth.checkPassword(username, call.requiredString("hash"), session);
        JsonArray outlets = new JsonArray();
        for (JsonObject outlet : store.outletsFor(account)) {
            outlets.add(views.outletItem(outlet));
        }
        return outlets;
    }

    /** ReqLogin{auth = Base64(username:outletId), hash} → ResLogin; binds the account and outlet to the session. */
    private JsonElement logIn(Call call) {
        Session session = auth.session(call);
        String who = Auth.decodeAuth(call.requiredString("auth"));
        int colon = who.lastIndexOf(':');
        if (colon < 0) {
            throw ApiError.badRequest("auth must hold username:outletId");
        }
        long outletId;
        try {
            outletId = Long.parseLong(who.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("The outlet in auth is not a number");
        }
        JsonObject account = auth.checkPassword(who.substring(0, colon), call.requiredString("hash"), session);
        boolean allowed = store.outletsFor(account).stream().anyMatch(o -> Json.sameId(o, "id", outletId));
        if (!allowed) {
            throw new ApiError(403, ApiError.OUTLET_NOT_ALLOWED, "This account cannot use that outlet");
        }
        long accountId = Json.number(account, "id", -1);
        session.logIn(accountId, outletId);
        if (session.fcmToken() != null) {
            account.addProperty("fcmToken", session.fcmToken());
        }
        if (session.language() != null) {
            account.addProperty("language", session.language());
        }
        JsonObject login = new JsonObject();
        login.add("account", views.account(account, outletId));
        login.addProperty("expiration", String.valueOf(session.expiresAt()));
        login.addProperty("fcmToken", Json.string(account, "fcmToken"));
        login.addProperty("key", session.key());
        addMessageCounts(login, accountId, false);
        return login;
    }

    /**
     * ReqLogin{auth = Base64(username, e-mail or phone number), hash} → Account when the password is the logged-in
     * account's. An empty username means the session's own account.
     */
    private JsonElement checkPassword(Call call) {
        Session session = auth.login(call);
        JsonObject account = auth.account(session);
        String username = Auth.decodeAuth(call.string("auth", "")).trim();
        boolean sameAccount = username.isEmpty() || username.equalsIgnoreCase(Json.string(account, "username"))
                || username.equalsIgnoreCase(Json.string(account, "email"))
                || username.equalsIgnoreCase(Json.string(account, "msisdn"));
        if (!sameAccount || !auth.matches(account, call.requiredString("hash"), session)) {
            throw ApiError.wrongPassword();
        }
        return views.account(account, session.outletId());
    }

    /** ReqFcmToken → Access; the token is kept on the session and, once logged in, on the account. */
    private JsonElement updateFcmToken(Call call) {
        Session session = auth.session(call);
        String token = call.requiredString("fcmToken");
        session.setFcmToken(token);
        JsonObject access = new JsonObject();
        if (session.isLoggedIn()) {
            JsonObject account = auth.account(session);
            if (account != null) {
                account.addProperty("fcmToken", token);
                access.add("account", views.account(account, session.outletId()));
                addMessageCounts(access, session.accountId(), false);
            }
        }
        access.addProperty("expiration", String.valueOf(session.expiresAt()));
        access.addProperty("fcmToken", token);
        access.addProperty("key", session.key());
        return access;
    }

    /** Form field language ("EN" or "IN"), kept on the session and, once logged in, on the account. */
    private JsonElement changeLanguage(Call call) {
        Session session = auth.session(call);
        String language = call.requiredString("language").trim().toUpperCase();
        if (!language.equals("EN") && !language.equals("IN")) {
            throw ApiError.badRequest("Unknown language " + language);
        }
        session.setLanguage(language);
        if (session.isLoggedIn() && auth.account(session) != null) {
            auth.account(session).addProperty("language", language);
        }
        JsonObject result = new JsonObject();
        result.addProperty("language", language);
        return result;
    }

    /** The app's ResSession: key, expiration (epoch millis), version policy and, when logged in, the account. */
    private JsonObject sessionView(Session session) {
        JsonObject view = new JsonObject();
        view.addProperty("key", session.key());
        view.addProperty("expiration", session.expiresAt());
        view.add("version", store.object("appVersion").deepCopy());
        if (session.isLoggedIn()) {
            JsonObject account = store.account(session.accountId());
            if (account != null) {
                view.add("account", views.account(account, session.outletId()));
                view.addProperty("fcmToken", Json.string(account, "fcmToken"));
                addMessageCounts(view, session.accountId(), true);
                return view;
            }
        }
        view.addProperty("notReadMessage", 0);
        return view;
    }

    /** messages, messagesInvoice, messagesOrder and notReadMessage: the account's unread inbox entries. */
    private void addMessageCounts(JsonObject view, long accountId, boolean asText) {
        long all = unread(accountId, null);
        long invoices = unread(accountId, "invoice");
        long orders = unread(accountId, "order");
        if (asText) {
            view.addProperty("messages", String.valueOf(all));
            view.addProperty("messagesInvoice", String.valueOf(invoices));
            view.addProperty("messagesOrder", String.valueOf(orders));
        } else {
            view.addProperty("messages", all);
            view.addProperty("messagesInvoice", invoices);
            view.addProperty("messagesOrder", orders);
        }
        view.addProperty("notReadMessage", all);
    }

    private long unread(long accountId, String type) {
        String account = String.valueOf(accountId);
        return store.where("inbox", message -> account.equals(Json.string(message, "account"))
                && Json.number(message, "status", 0) != INBOX_READ
                && (type == null || type.equalsIgnoreCase(Json.string(message, "type")))).size();
    }
}
