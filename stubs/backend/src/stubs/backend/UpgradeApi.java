// Stand-in for the shop backend the app calls over HTTP, written for this project: the account upgrade with an ID
// check (the ID card read, then the identity and selfie sent for the upgrade).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * api/account/sendOcrImage, api/account/upgradeNew. The stand-in reads no image: the ID card "read" answers the
 * identity it holds for the account with that phone number (idType, idNo, name, birthDate). Each image sent is kept
 * (ocrImages, accountValidations). An upgrade whose ID card number and name match the account's is accepted at
 * once: the account becomes active (1) and, when it is the owner, its outlets whose QR status asked for the upgrade
 * (01, 03, 04) are reported as able to take QRIS (00).
 */
public final class UpgradeApi {

    public static final String ID_MISMATCH = "05";

    private static final List<String> UPGRADE_CODES = Arrays.asList("01", "03", "04");

    private final Store store;
    private final Auth auth;

    public UpgradeApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        routes.post("api/account/sendOcrImage", this::readIdCard);
        routes.post("api/account/upgradeNew", this::upgrade);
    }

    /** Form fields imageOfId (base64), nomorHape → [ResOcr] for the account with that phone number. */
    private JsonElement readIdCard(Call call) {
        Session session = auth.login(call);
        String image = call.requiredString("imageOfId");
        String phone = call.string("nomorHape", "").trim();
        JsonObject kept = new JsonObject();
        kept.addProperty("accountId", session.accountId());
        kept.addProperty("nomorHape", phone);
        kept.addProperty("imageOfId", image);
        kept.addProperty("entryTime", System.currentTimeMillis());
        store.add("ocrImages", kept);

        JsonObject holder = null;
        for (JsonObject account : store.records("accounts")) {
            if (!phone.isEmpty() && phone.equals(Json.string(account, "msisdn"))) {
                holder = account;
            }
        }
        JsonObject read = new JsonObject();
        read.addProperty("nomorHape", phone);
        if (holder != null && "KTP".equalsIgnoreCase(Json.string(holder, "idType"))) {
            read.addProperty("jenisKartu", "EKTP");
            read.addProperty("nomorKartu", Json.string(holder, "idNo"));
            read.addProperty("nama", Json.string(holder, "name"));
            read.addProperty("tglLahir", Json.string(holder, "birthDate"));
        } else {
            read.addProperty("jenisKartu", "");
            read.addProperty("nomorKartu", "");
        }
        JsonArray answer = new JsonArray();
        answer.add(read);
        return answer;
    }

    /**
     * Form fields id_type, id_no, id_phone, birth, namaLengkap, placeBirth, address, imageOfUser (the selfie,
     * base64) → AccountValidation{id}. Refused (05) when the card number or name is not the account's.
     */
    private JsonElement upgrade(Call call) {
        Session session = auth.login(call);
        JsonObject account = auth.account(session);
        String idType = call.requiredString("id_type").trim();
        String idNo = call.requiredString("id_no").trim();
        String name = call.requiredString("namaLengkap").trim();
        call.requiredString("imageOfUser");
        if (!idType.equalsIgnoreCase(Json.string(account, "idType")) || !idNo.equals(Json.string(account, "idNo"))
                || !name.equalsIgnoreCase(Json.string(account, "name"))) {
            throw new ApiError(400, ID_MISMATCH, "The ID card does not match the account");
        }
        JsonObject validation = new JsonObject();
        long id = store.nextId("accountValidations", "id");
        validation.addProperty("id", id);
        validation.addProperty("accountId", session.accountId());
        for (String field : Arrays.asList("id_type", "id_no", "id_phone", "birth", "namaLengkap", "placeBirth",
                "address", "imageOfUser")) {
            validation.addProperty(field, call.string(field, ""));
        }
        validation.addProperty("entryTime", System.currentTimeMillis());
        store.add("accountValidations", validation);

        account.addProperty("active", 1);
        account.addProperty("birthDate", call.string("birth", ""));
        account.addProperty("address", call.string("address", ""));
        if (Json.number(account, "accountTypeId", -1) == AccountType.OWNER.id()) {
            for (JsonObject outlet : store.outletsOf(Json.number(account, "businessId", -1))) {
                if (UPGRADE_CODES.contains(Json.string(outlet, "ptenStatusCode"))) {
                    outlet.addProperty("ptenStatusCode", "00");
                    outlet.addProperty("ptenStatusTitle", "QRIS aktif");
                    outlet.addProperty("ptenStatusMessage", "Outlet ini dapat menerima pembayaran QRIS.");
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }
}
