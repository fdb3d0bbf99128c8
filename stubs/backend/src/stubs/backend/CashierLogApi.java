// Stand-in for the shop backend the app calls over HTTP, written for this project: the cashier logs
// (CashierLogInterface). A cashier log is opened with an opening amount by one account at one outlet and stays open
// until it is closed; the account's open log comes with its Account (cashierLog).
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** api/cashierlog/open, api/cashierlog/opencashier. */
public final class CashierLogApi {

    /** The app reads open and close as MySQL date-times. */
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private final Store store;
    private final Auth auth;

    public CashierLogApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        routes.post("api/cashierlog/open", this::open);
        routes.get("api/cashierlog/opencashier", this::openCashier);
    }

    /** The log the account holds open at the outlet, or null. */
    public static JsonObject openLog(Store store, long accountId, long outletId) {
        List<JsonObject> open = store.where("cashierLogs", log -> Json.sameId(log, "cashierId", accountId)
                && Json.sameId(log, "storeId", outletId) && Json.string(log, "close") == null);
        return open.isEmpty() ? null : open.get(0);
    }

    /** Form field amount (the opening cash) → the new CashierLog; refused while the account has one open here. */
    private JsonElement open(Call call) {
        Session session = auth.login(call);
        long amount = call.requiredNumber("amount");
        if (amount < 0) {
            throw ApiError.badRequest("The opening amount can't be negative");
        }
        if (openLog(store, session.accountId(), session.outletId()) != null) {
            throw ApiError.badRequest("A cashier is already open");
        }
        JsonObject account = auth.account(session);
        JsonObject log = new JsonObject();
        log.addProperty("id", store.nextId("cashierLogs", "id"));
        log.addProperty("cashierId", session.accountId());
        log.addProperty("ownerId", Json.number(account, "ownerId", session.accountId()));
        log.addProperty("storeId", session.outletId());
        log.addProperty("open", new SimpleDateFormat(DATE_TIME).format(new Date()));
        log.addProperty("beginningCash", (double) amount);
        log.addProperty("totalCashIn", 0.0);
        log.addProperty("totalCashOut", 0.0);
        return store.add("cashierLogs", log);
    }

    /** The account's open log at the session's outlet. */
    private JsonElement openCashier(Call call) {
        Session session = auth.login(call);
        JsonObject log = openLog(store, session.accountId(), session.outletId());
        if (log == null) {
            throw ApiError.notFound("No cashier is open");
        }
        return log;
    }
}
