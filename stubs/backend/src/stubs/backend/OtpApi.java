// Stand-in for the shop backend the app calls over HTTP, written for this project: one-time codes sent by SMS
// (AuthInterface.requestOtp, verifyOtp). No SMS leaves this machine: each code is kept in "otps" (the number, the
// code type, the code, its state and expiry), where a test reads it as a user reads the message.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;

/** api/communication/otp/request, api/communication/otp/verify. */
public final class OtpApi {

    /** States of a code: sent, verified (it may then be used once), used. */
    static final long SENT = 0;
    static final long VERIFIED = 1;
    static final long USED = 2;

    private static final long LIFETIME_MILLIS = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;
    private final Auth auth;

    public OtpApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        routes.post("api/communication/otp/request", this::request);
        routes.post("api/communication/otp/verify", this::verify);
    }

    /** ReqOtp{msisdn, type} → Otp (without its code); a new code replaces the number's earlier ones of this type. */
    private JsonElement request(Call call) {
        auth.session(call);
        String msisdn = call.requiredString("msisdn").trim();
        String type = call.requiredString("type").trim();
        if (!msisdn.matches("\\+?[0-9]{8,15}")) {
            throw ApiError.badRequest("Not a phone number: " + msisdn);
        }
        for (JsonObject earlier : codes(msisdn, type)) {
            if (Json.number(earlier, "state", SENT) == SENT) {
                earlier.addProperty("state", USED);
            }
        }
        long now = System.currentTimeMillis();
        JsonObject otp = new JsonObject();
        otp.addProperty("id", store.nextId("otps", "id"));
        otp.addProperty("msisdn", msisdn);
        otp.addProperty("type", type);
        otp.addProperty("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
        otp.addProperty("state", SENT);
        otp.addProperty("entryTime", now);
        otp.addProperty("updatedTime", now);
        otp.addProperty("expiration", now + LIFETIME_MILLIS);
        return view(store.add("otps", otp));
    }

    /** ReqValidationOtp{msisdn, type, otp_code} → Otp once the code is the number's live one. */
    private JsonElement verify(Call call) {
        auth.session(call);
        String msisdn = call.requiredString("msisdn").trim();
        String code = call.requiredString("otp_code").trim();
        for (JsonObject otp : codes(msisdn, call.requiredString("type").trim())) {
            if (Json.number(otp, "state", USED) == SENT && code.equals(Json.string(otp, "code"))
                    && Json.number(otp, "expiration", 0) > System.currentTimeMillis()) {
                otp.addProperty("state", VERIFIED);
                otp.addProperty("updatedTime", System.currentTimeMillis());
                return view(otp);
            }
        }
        throw ApiError.badRequest("Wrong or expired code");
    }

    /** Marks the number's verified code used; false when there is none with this value. */
    static boolean use(Store store, String msisdn, String code) {
        for (JsonObject otp : store.where("otps", o -> msisdn.equals(Json.string(o, "msisdn")))) {
            if (Json.number(otp, "state", USED) == VERIFIED && code.equals(Json.string(otp, "code"))) {
                otp.addProperty("state", USED);
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> codes(String msisdn, String type) {
        return store.where("otps", o -> msisdn.equals(Json.string(o, "msisdn")) && type.equals(Json.string(o, "type")));
    }

    private static JsonObject view(JsonObject otp) {
        JsonObject view = otp.deepCopy();
        view.remove("code");
        return view;
    }
}
