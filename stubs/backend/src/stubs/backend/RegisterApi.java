// Stand-in for the shop backend the app calls over HTTP, written for this project: registering a store (owner
// account, business and first outlet), the phone OTPs and email codes it issues, and the forgotten password.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.List;

/**
 * api/account/pos/register/check, api/account/pos/business/check, api/account/pos/registernew,
 * api/communication/otp/request, api/communication/otp/verify, api/account/pos/send/validationcode,
 * api/account/emailverification, api/account/pos/codeverification, api/account/pos/forgotpasswordstore,
 * api/account/pos/forgotpassword, api/account/pos/change/password.
 * <p>
 * Nothing is really sent: each OTP or code goes to the list "outbox" ({channel "sms"|"email", to, purpose, code,
 * text, time}), where a test reads it. OTPs are kept in "otps", email codes in "verificationCodes" and the tokens
 * a verified code gives in "verificationTokens".
 */
public final class RegisterApi {

    /** How long an OTP, a code or a token stays valid. */
    static final long CODE_LIFETIME_MILLIS = 15L * 60 * 1000;
    /** ReqOtp.type of the OTP that proves a phone number before it is registered (OtpFragment.REGISTER_OTP). */
    static final String OTP_TYPE_REGISTER = "1";
    static final String PURPOSE_REGISTER = "register";
    static final String PURPOSE_FORGOT_PASSWORD = "forgot_password";
    /** ReqValidationEmail.emailType of a code sent to the new address of a logged-in account (ChangeEmailFragment). */
    static final String PURPOSE_CHANGE_EMAIL = "change_email_app";

    static final String CODE_WRONG = "06";
    static final String USERNAME_TAKEN = "07";
    static final String NOT_VERIFIED = "08";

    private static final long OTP_NEW = 0;
    private static final long OTP_VERIFIED = 1;
    private static final long OTP_USED = 2;
    /** Account.AccountStatus: waiting for validation (email not verified yet) and registered. */
    private static final long STATUS_WAITING_VALIDATION = 0;
    private static final long STATUS_REGISTERED = 2;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;
    private final Auth auth;
    private final Views views;

    public RegisterApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/account/pos/register/check", this::checkAccount);
        routes.post("api/account/pos/business/check", this::checkBusiness);
        routes.post("api/account/pos/registernew", this::registerNew);
        routes.post("api/communication/otp/request", this::requestOtp);
        routes.post("api/communication/otp/verify", this::verifyOtp);
        routes.post("api/account/pos/send/validationcode", this::sendValidationCode);
        routes.post("api/account/emailverification", this::verifyEmail);
        routes.post("api/account/pos/codeverification", this::verifyCode);
        routes.post("api/account/pos/forgotpasswordstore", this::forgotPasswordStores);
        routes.post("api/account/pos/forgotpassword", this::forgotPassword);
        routes.post("api/account/pos/change/password", this::resetPassword);
    }

    // Registering

    /** ReqRegisterValidation{name, username, password} → Account (not stored yet) when the username is free. */
    private JsonElement checkAccount(Call call) {
        auth.session(call);
        return newAccount(call, null, null);
    }

    /** ReqBusinessValidation → Account (not stored yet) when the account and the business data are acceptable. */
    private JsonElement checkBusiness(Call call) {
        auth.session(call);
        JsonObject account = newAccount(call, null, null);
        newOutlet(call, 0, 0);
        return account;
    }

    /**
     * ReqBusinessValidation → the new owner's Account with its first outlet as store. A phone number must have
     * passed its register OTP; the session is then logged in with the new account. An email gets a code
     * (api/account/emailverification) and stays waiting for validation.
     */
    private JsonElement registerNew(Call call) {
        Session session = auth.session(call);
        JsonObject proof = null;
        String username = call.requiredString("username").trim();
        boolean phone = isPhone(username);
        if (phone) {
            proof = verifiedOtp(username, OTP_TYPE_REGISTER);
            if (proof == null) {
                throw new ApiError(403, NOT_VERIFIED, "Nomor ponsel belum diverifikasi dengan OTP");
            }
        }
        long businessId = store.nextId("businesses", "id");
        long outletId = store.nextId("outlets", "id");
        JsonObject outlet = newOutlet(call, businessId, outletId);
        JsonObject account = newAccount(call, businessId, outletId);

        JsonObject business = new JsonObject();
        business.addProperty("id", businessId);
        business.addProperty("storeName", Json.string(outlet, "storeName"));
        business.add("businessTypeId", outlet.get("businessTypeId"));
        business.addProperty("entryTime", System.currentTimeMillis());
        store.add("businesses", business);
        store.add("outlets", outlet);
        store.add("accounts", account);

        if (phone) {
            proof.addProperty("state", OTP_USED);
            session.logIn(Json.number(account, "id", -1), outletId);
        } else {
            issueCode(account, username, PURPOSE_REGISTER);
        }
        return views.account(account, outletId);
    }

    /** The account the request describes, refused when a field is missing or the username is taken. */
    private JsonObject newAccount(Call call, Long businessId, Long outletId) {
        String name = call.requiredString("name").trim();
        String username = call.requiredString("username").trim();
        String password = call.requiredString("password");
        boolean phone = isPhone(username);
        if (!phone && !isEmail(username)) {
            throw ApiError.badRequest("Username harus berupa email atau nomor ponsel");
        }
        if (store.accountByUsername(username) != null) {
            throw new ApiError(409, USERNAME_TAKEN, "Email atau nomor ponsel sudah terdaftar");
        }
        JsonObject account = new JsonObject();
        if (businessId != null) {
            account.addProperty("id", store.nextId("accounts", "id"));
            account.addProperty("businessId", businessId);
            JsonArray outletIds = new JsonArray();
            outletIds.add(outletId);
            account.add("outletIds", outletIds);
            account.addProperty("storeId", outletId);
        }
        account.addProperty("username", username);
        account.addProperty("password", password);
        account.addProperty("name", name);
        account.addProperty(phone ? "msisdn" : "email", username);
        account.addProperty("accountTypeId", AccountType.OWNER.id());
        account.addProperty("accountTypeName", AccountType.OWNER.label());
        account.addProperty("active", phone ? STATUS_REGISTERED : STATUS_WAITING_VALIDATION);
        account.addProperty("emailVerified", false);
        account.addProperty("entryTime", System.currentTimeMillis());
        return account;
    }

    /**
     * The first outlet the request describes: the business type, province, city, district and zip code must be
     * known and belong together. Address, phone, note and position are kept as sent.
     */
    private JsonObject newOutlet(Call call, long businessId, long outletId) {
        String storeName = call.requiredString("storeName").trim();
        long businessTypeId = call.requiredNumber("businessTypeId");
        if (store.find("businessTypes", "businessTypeId", businessTypeId) == null) {
            throw ApiError.badRequest("Jenis usaha tidak dikenal");
        }
        long provinceId = call.requiredNumber("provinceId");
        JsonObject city = store.find("cities", call.requiredNumber("cityId"));
        if (store.find("provinces", provinceId) == null || city == null
                || !Json.sameId(city, "provinceId", provinceId)) {
            throw ApiError.badRequest("Provinsi atau kota tidak dikenal");
        }
        long cityId = Json.number(city, "id", -1);
        JsonObject district = store.find("districts", call.requiredNumber("districtId"));
        if (district == null || !Json.sameId(district, "cityId", cityId)) {
            throw ApiError.badRequest("Kecamatan tidak dikenal");
        }
        long districtId = Json.number(district, "id", -1);
        String zip = call.requiredString("zip").trim();
        boolean zipKnown = store.where("zipCodes", z -> Json.sameId(z, "districtId", districtId)
                && zip.equals(Json.string(z, "zipcode"))).size() > 0;
        if (!zipKnown) {
            throw ApiError.badRequest("Kode pos tidak dikenal");
        }
        JsonObject outlet = new JsonObject();
        outlet.addProperty("id", outletId);
        outlet.addProperty("businessId", businessId);
        outlet.addProperty("storeName", storeName);
        outlet.addProperty("outletName", storeName);
        outlet.addProperty("storeAddress", call.string("storeAddress", ""));
        copy(call, outlet, "addressNote");
        copy(call, outlet, "storePhone");
        outlet.addProperty("storeLogo", "");
        outlet.addProperty("storeBanner", "");
        outlet.addProperty("businessTypeId", businessTypeId);
        outlet.addProperty("storeType", "OUTLET");
        outlet.addProperty("provinceId", provinceId);
        outlet.addProperty("cityId", cityId);
        outlet.addProperty("districtId", districtId);
        copy(call, outlet, "subDistrictId");
        outlet.addProperty("zip", zip);
        copy(call, outlet, "latitude");
        copy(call, outlet, "longitude");
        outlet.addProperty("isPrimary", 1);
        outlet.addProperty("autoConfirm", 1);
        outlet.addProperty("qr", "/api/qr/store?data=OUTLET-" + outletId);
        outlet.addProperty("entryTime", System.currentTimeMillis());
        outlet.addProperty("ptenStatusCode", "01");
        outlet.addProperty("ptenStatusTitle", "QRIS belum aktif");
        outlet.addProperty("ptenStatusMessage", "Lengkapi data pemilik untuk mengaktifkan QRIS.");
        return outlet;
    }

    private static void copy(Call call, JsonObject to, String field) {
        if (call.has(field)) {
            to.add(field, call.element(field));
        }
    }

    // Phone OTPs

    /** ReqOtp{msisdn, type} → Otp; a new 6-digit OTP goes to the phone by SMS (the outbox). */
    private JsonElement requestOtp(Call call) {
        auth.session(call);
        String msisdn = call.requiredString("msisdn").trim();
        if (!isPhone(msisdn)) {
            throw ApiError.badRequest("Nomor ponsel tidak valid");
        }
        String type = call.requiredString("type").trim();
        long now = System.currentTimeMillis();
        JsonObject otp = new JsonObject();
        otp.addProperty("id", store.nextId("otps", "id"));
        otp.addProperty("msisdn", msisdn);
        otp.addProperty("type", type);
        otp.addProperty("code", newCode());
        otp.addProperty("state", OTP_NEW);
        otp.addProperty("expiration", now + CODE_LIFETIME_MILLIS);
        otp.addProperty("entryTime", now);
        store.add("otps", otp);
        send("sms", msisdn, "otp:" + type, Json.string(otp, "code"),
                "Kode OTP Anda " + Json.string(otp, "code") + ". Jangan berikan kode ini kepada siapa pun.");
        return otpView(otp);
    }

    /** ReqValidationOtp{msisdn, type, otp_code} → Otp when it matches the newest live OTP of that number and type. */
    private JsonElement verifyOtp(Call call) {
        auth.session(call);
        String msisdn = call.requiredString("msisdn").trim();
        String type = call.requiredString("type").trim();
        String code = call.requiredString("otp_code").trim();
        JsonObject newest = null;
        for (JsonObject otp : store.where("otps", o -> msisdn.equals(Json.string(o, "msisdn"))
                && type.equals(Json.string(o, "type")))) {
            newest = otp;
        }
        boolean live = newest != null && Json.number(newest, "state", -1) == OTP_NEW
                && Json.number(newest, "expiration", 0) > System.currentTimeMillis();
        if (!live || !code.equals(Json.string(newest, "code"))) {
            throw new ApiError(400, CODE_WRONG, "Kode OTP salah atau sudah kedaluwarsa");
        }
        newest.addProperty("state", OTP_VERIFIED);
        newest.addProperty("updatedTime", System.currentTimeMillis());
        return otpView(newest);
    }

    /** Marks the number's verified OTP with this code used (a change of phone number); false when there is none. */
    static boolean useOtp(Store store, String msisdn, String code) {
        for (JsonObject otp : store.where("otps", o -> msisdn.equals(Json.string(o, "msisdn")))) {
            if (Json.number(otp, "state", -1) == OTP_VERIFIED && code.equals(Json.string(otp, "code"))) {
                otp.addProperty("state", OTP_USED);
                return true;
            }
        }
        return false;
    }

    /** Marks the account's live change-of-email token for this address used; false when there is none. */
    static boolean useEmailToken(Store store, long accountId, String email, String value) {
        for (JsonObject token : store.where("verificationTokens", t -> value.equals(Json.string(t, "token"))
                && PURPOSE_CHANGE_EMAIL.equals(Json.string(t, "purpose")) && email.equals(Json.string(t, "to"))
                && Json.sameId(t, "accountId", accountId) && !Json.bool(t, "used", true)
                && Json.number(t, "expiration", 0) > System.currentTimeMillis())) {
            token.addProperty("used", true);
            return true;
        }
        return false;
    }

    /** The newest verified, unexpired OTP of this number and type, or null. */
    private JsonObject verifiedOtp(String msisdn, String type) {
        JsonObject found = null;
        for (JsonObject otp : store.where("otps", o -> msisdn.equals(Json.string(o, "msisdn"))
                && type.equals(Json.string(o, "type")) && Json.number(o, "state", -1) == OTP_VERIFIED
                && Json.number(o, "expiration", 0) > System.currentTimeMillis())) {
            found = otp;
        }
        return found;
    }

    private static JsonObject otpView(JsonObject otp) {
        JsonObject view = otp.deepCopy();
        view.remove("code");
        return view;
    }

    // Email codes

    /**
     * ReqValidationEmail{email, emailType} → a message; a new code goes to the email of an account that waits
     * for it ("register").
     */
    private JsonElement sendValidationCode(Call call) {
        auth.session(call);
        String email = call.requiredString("email").trim();
        String type = call.requiredString("emailType").trim();
        if (PURPOSE_CHANGE_EMAIL.equals(type)) {
            issueCode(auth.account(auth.login(call)), email, PURPOSE_CHANGE_EMAIL);
            return new JsonPrimitive("Kode verifikasi telah dikirim ke " + email);
        }
        if (!PURPOSE_REGISTER.equals(type)) {
            throw ApiError.badRequest("Jenis email tidak dikenal: " + type);
        }
        JsonObject account = store.accountByUsername(email);
        if (account == null || Json.bool(account, "emailVerified", true)) {
            throw ApiError.notFound("Tidak ada pendaftaran yang menunggu verifikasi untuk " + email);
        }
        issueCode(account, email, PURPOSE_REGISTER);
        return new JsonPrimitive("Kode verifikasi telah dikirim ke " + email);
    }

    /** Form fields email and code → the Account, now verified, when the code is the live register code it got. */
    private JsonElement verifyEmail(Call call) {
        auth.session(call);
        String email = call.requiredString("email").trim();
        JsonObject code = liveCode(call.requiredString("code").trim());
        JsonObject account = store.accountByUsername(email);
        if (code == null || account == null || !PURPOSE_REGISTER.equals(Json.string(code, "purpose"))
                || !Json.sameId(code, "accountId", Json.number(account, "id", -1))) {
            throw new ApiError(400, CODE_WRONG, "Kode verifikasi salah atau sudah kedaluwarsa");
        }
        code.addProperty("used", true);
        account.addProperty("emailVerified", true);
        account.addProperty("active", STATUS_REGISTERED);
        return views.account(account, Json.number(account, "storeId"));
    }

    /** Form field code → ResVerifyCode{token} for the account and purpose of that live code. */
    private JsonElement verifyCode(Call call) {
        auth.session(call);
        JsonObject code = liveCode(call.requiredString("code").trim());
        if (code == null || PURPOSE_REGISTER.equals(Json.string(code, "purpose"))) {
            throw new ApiError(400, CODE_WRONG, "Kode verifikasi salah atau sudah kedaluwarsa");
        }
        code.addProperty("used", true);
        JsonObject token = new JsonObject();
        token.addProperty("token", randomToken());
        token.add("accountId", code.get("accountId"));
        token.add("purpose", code.get("purpose"));
        token.add("to", code.get("to"));
        token.addProperty("expiration", System.currentTimeMillis() + CODE_LIFETIME_MILLIS);
        token.addProperty("used", false);
        store.add("verificationTokens", token);
        JsonObject view = new JsonObject();
        view.add("token", token.get("token"));
        return view;
    }

    /** A new code for this account and purpose, sent to the username (by email or SMS); it replaces earlier ones. */
    private void issueCode(JsonObject account, String to, String purpose) {
        long accountId = Json.number(account, "id", -1);
        for (JsonObject earlier : store.where("verificationCodes", c -> Json.sameId(c, "accountId", accountId)
                && purpose.equals(Json.string(c, "purpose")))) {
            earlier.addProperty("used", true);
        }
        String value;
        do {
            value = newCode();
        } while (liveCode(value) != null);
        long now = System.currentTimeMillis();
        JsonObject code = new JsonObject();
        code.addProperty("code", value);
        code.add("accountId", account.get("id"));
        code.addProperty("purpose", purpose);
        code.addProperty("to", to);
        code.addProperty("expiration", now + CODE_LIFETIME_MILLIS);
        code.addProperty("used", false);
        code.addProperty("entryTime", now);
        store.add("verificationCodes", code);
        send(isPhone(to) ? "sms" : "email", to, purpose, value, "Kode verifikasi Anda " + value + ".");
    }

    private JsonObject liveCode(String value) {
        long now = System.currentTimeMillis();
        for (JsonObject code : store.records("verificationCodes")) {
            if (value.equals(Json.string(code, "code")) && !Json.bool(code, "used", true)
                    && Json.number(code, "expiration", 0) > now) {
                return code;
            }
        }
        return null;
    }

    // Forgotten password

    /** ReqForgotPasswordStore{username} → the stores (ResStore{storeId, storeName}) the account works at. */
    private JsonElement forgotPasswordStores(Call call) {
        auth.session(call);
        JsonObject account = existingAccount(call.requiredString("username"));
        JsonArray stores = new JsonArray();
        for (JsonObject outlet : store.outletsFor(account)) {
            JsonObject item = new JsonObject();
            item.add("storeId", outlet.get("id"));
            item.addProperty("storeName", Json.string(outlet, "outletName"));
            stores.add(item);
        }
        return stores;
    }

    /** ReqForgetPassword{storeId, username} → a message; a reset code goes to the username (email or SMS). */
    private JsonElement forgotPassword(Call call) {
        auth.session(call);
        String username = call.requiredString("username").trim();
        JsonObject account = existingAccount(username);
        long storeId = call.requiredNumber("storeId");
        List<JsonObject> outlets = store.outletsFor(account);
        if (outlets.stream().noneMatch(o -> Json.sameId(o, "id", storeId))) {
            throw ApiError.notFound("Akun ini tidak terdaftar di toko " + storeId);
        }
        issueCode(account, username, PURPOSE_FORGOT_PASSWORD);
        return new JsonPrimitive("Kode verifikasi telah dikirim ke " + username);
    }

    /** ReqForgetChangePassword{token, newpass, newpassconfirm} → a message; the account gets the new password. */
    private JsonElement resetPassword(Call call) {
        auth.session(call);
        String value = call.requiredString("token").trim();
        String password = call.requiredString("newpass");
        if (!password.equals(call.string("newpassconfirm"))) {
            throw ApiError.badRequest("Konfirmasi kata sandi tidak sama");
        }
        JsonObject token = null;
        for (JsonObject candidate : store.records("verificationTokens")) {
            if (value.equals(Json.string(candidate, "token")) && !Json.bool(candidate, "used", true)
                    && PURPOSE_FORGOT_PASSWORD.equals(Json.string(candidate, "purpose"))
                    && Json.number(candidate, "expiration", 0) > System.currentTimeMillis()) {
                token = candidate;
            }
        }
        JsonObject account = token == null ? null : store.account(Json.number(token, "accountId", -1));
        if (account == null) {
            throw new ApiError(400, CODE_WRONG, "Token tidak berlaku, ulangi verifikasi");
        }
        token.addProperty("used", true);
        account.addProperty("password", password);
        return new JsonPrimitive("Kata sandi berhasil diubah");
    }

    private JsonObject existingAccount(String username) {
        JsonObject account = store.accountByUsername(username);
        if (account == null) {
            throw ApiError.notFound("Akun " + username.trim() + " tidak ditemukan");
        }
        return account;
    }

    // Sending and codes

    private void send(String channel, String to, String purpose, String code, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("channel", channel);
        message.addProperty("to", to);
        message.addProperty("purpose", purpose);
        message.addProperty("code", code);
        message.addProperty("text", text);
        message.addProperty("time", System.currentTimeMillis());
        store.add("outbox", message);
    }

    private static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    private static String randomToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    static boolean isPhone(String username) {
        return username.matches("\\+?[0-9]{8,15}");
    }

    static boolean isEmail(String username) {
        return username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
