// Stand-in for the shop backend the app calls over HTTP, written for this project: the logged-in account's own
// profile (AuthInterface.updateAccount, changePassword(ReqChangePassword)) and the avatar pictures it was sent.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * api/account/pos/change/profile, api/account/change/password, and the avatars (GET api/account/avatar?id=N, see
 * {@link AvatarImage}). An avatar the app sends (Base64 PNG) is kept in "avatars" and the account's avatar path
 * names it.
 */
public final class ProfileApi {

    private final Store store;
    private final Auth auth;
    private final Views views;

    public ProfileApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/account/pos/change/profile", this::changeProfile);
        routes.post("api/account/change/password", this::changePassword);
        routes.post("api/account/pos/newusername/check", this::checkUsername);
        routes.post("api/account/pos/change/username", this::changeUsername);
    }

    /** Form field newUsername (a phone number or e-mail) → a message when no other account logs in with it. */
    private JsonElement checkUsername(Call call) {
        Session session = auth.login(call);
        String wanted = call.requiredString("newUsername").trim();
        JsonObject holder = store.accountByUsername(wanted);
        if (wanted.isEmpty() || (holder != null && !Json.sameId(holder, "id", session.accountId()))) {
            throw ApiError.badRequest(wanted + " is already used by another account");
        }
        return new JsonPrimitive(wanted + " is available");
    }

    /**
     * ReqChangeUsername{password, otp, token, newUsername}: with the account's password and, for a phone number,
     * the code verified for it (RegisterApi's OTPs), the new phone number becomes the account's msisdn and the name it logs in
     * with → the changed Account.
     */
    private JsonElement changeUsername(Call call) {
        Session session = auth.login(call);
        JsonObject account = auth.account(session);
        if (!call.string("password", "").equals(Json.string(account, "password"))) {
            throw ApiError.wrongPassword();
        }
        String wanted = call.requiredString("newUsername").trim();
        JsonObject holder = store.accountByUsername(wanted);
        if (holder != null && !Json.sameId(holder, "id", session.accountId())) {
            throw ApiError.badRequest(wanted + " is already used by another account");
        }
        if (wanted.contains("@")) {
            if (!RegisterApi.useEmailToken(store, session.accountId(), wanted, call.string("token", "").trim())) {
                throw ApiError.badRequest("The code for " + wanted + " was not verified");
            }
            account.addProperty("email", wanted);
            account.addProperty("username", wanted);
            return views.account(account, session.outletId());
        }
        if (!RegisterApi.useOtp(store, wanted, call.string("otp", "").trim())) {
            throw ApiError.badRequest("The code for " + wanted + " was not verified");
        }
        account.addProperty("msisdn", wanted);
        account.addProperty("username", wanted);
        return views.account(account, session.outletId());
    }

    /** ReqUpdateProfile{name, address, avatar (Base64, empty: unchanged)} → the changed Account. */
    private JsonElement changeProfile(Call call) {
        Session session = auth.login(call);
        JsonObject account = auth.account(session);
        String name = call.requiredString("name").trim();
        if (name.isEmpty()) {
            throw ApiError.badRequest("The name can't be empty");
        }
        account.addProperty("name", name);
        account.addProperty("address", call.string("address", "").trim());
        String avatar = call.string("avatar", "").replaceAll("\\s", "");
        if (!avatar.isEmpty()) {
            try {
                Base64.getDecoder().decode(avatar);
            } catch (IllegalArgumentException e) {
                throw ApiError.badRequest("avatar is not Base64");
            }
            JsonObject image = new JsonObject();
            long id = store.nextId("avatars", "id");
            image.addProperty("id", id);
            image.addProperty("accountId", session.accountId());
            image.addProperty("image", avatar);
            store.add("avatars", image);
            account.addProperty("avatar", "api/account/avatar?id=" + id);
        }
        return views.account(account, session.outletId());
    }

    /**
     * ReqChangePassword{oldpass, newpass, newpassconfirm}: the old password must be the account's and the new one
     * given twice alike; the new one is what the next login checks.
     */
    private JsonElement changePassword(Call call) {
        Session session = auth.login(call);
        JsonObject account = auth.account(session);
        if (!call.requiredString("oldpass").equals(Json.string(account, "password"))) {
            throw ApiError.wrongPassword();
        }
        String newPassword = call.requiredString("newpass");
        if (newPassword.trim().isEmpty()) {
            throw ApiError.badRequest("The new password can't be empty");
        }
        if (!newPassword.equals(call.string("newpassconfirm", ""))) {
            throw ApiError.badRequest("The new password and its confirmation do not match");
        }
        account.addProperty("password", newPassword);
        return new JsonPrimitive("Password changed");
    }

    /** GET api/account/avatar?id=N → the avatar picture (PNG) the app sent. */
    public static final class AvatarImage implements HttpHandler {

        private final Store store;

        public AvatarImage(Store store) {
            this.store = store;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String query = exchange.getRequestURI().getRawQuery();
            JsonObject image = null;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("id=")) {
                    try {
                        image = store.find("avatars", Long.parseLong(pair.substring(3)));
                    } catch (NumberFormatException e) {
                        image = null;
                    }
                }
            }
            byte[] body = image == null ? new byte[0] : Base64.getDecoder().decode(Json.string(image, "image"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
