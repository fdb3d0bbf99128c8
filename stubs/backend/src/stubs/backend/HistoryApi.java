// Stand-in for the shop backend the app calls over HTTP, written for this project: the histories of an outlet
// (QRIS payments received, withdrawals) and the payment methods the transaction history filters by.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** api/orderpos/listpaymentqris, api/cashout/search, api/cashout/payment/method. */
public final class HistoryApi {

    private final Store store;
    private final Auth auth;

    public HistoryApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        routes.post("api/orderpos/listpaymentqris", this::qrisPayments);
        routes.post("api/cashout/search", this::withdrawals);
        routes.get("api/cashout/payment/method", this::paymentMethods);
    }

    /**
     * Form fields startDate, endDate (yyyy-MM-dd, against date), customerName (part of the payer's name),
     * issuerId (0: any), p_size, p_index → ResPagination of the session outlet's QRIS payments (JalinPayment, kept
     * in qrisPayments), newest first; every row carries as grandTotal the sum of the matching payments.
     */
    private JsonElement qrisPayments(Call call) {
        Session session = auth.login(call);
        long outletId = session.outletId();
        String startDate = call.string("startDate", "").trim();
        String endDate = call.string("endDate", "").trim();
        String customerName = call.string("customerName", "").trim().toLowerCase();
        long issuerId = call.number("issuerId", 0);
        JsonObject issuer = issuerId > 0 ? store.find("issuers", issuerId) : null;
        String issuerName = issuer == null ? null : Json.string(issuer, "name");

        List<JsonObject> found = new ArrayList<>();
        long total = 0;
        for (JsonObject payment : store.where("qrisPayments", p -> Json.sameId(p, "storeId", outletId))) {
            String date = Json.string(payment, "date");
            String day = date == null || date.length() < 10 ? "" : date.substring(0, 10);
            String name = Json.string(payment, "customerName");
            boolean matches = (startDate.isEmpty() || day.compareTo(startDate) >= 0)
                    && (endDate.isEmpty() || day.compareTo(endDate) <= 0)
                    && (customerName.isEmpty() || (name != null && name.toLowerCase().contains(customerName)))
                    && (issuerId <= 0 || (issuerName != null && issuerName.equalsIgnoreCase(Json.string(payment, "issuer"))));
            if (matches) {
                found.add(payment);
                total += Json.number(payment, "transactionAmount", 0);
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject payment : Views.sorted(found, "date-desc")) {
            JsonObject view = Json.publicCopy(payment);
            view.addProperty("grandTotal", total);
            items.add(view);
        }
        return Views.page(items, call.number("p_size", 0), call.number("p_index", 1));
    }

    /**
     * Form fields keyword (part of the account name or number), p_order (default newest first), p_size, p_index →
     * ResPagination of the session outlet's withdrawals (Withdrawal).
     */
    private JsonElement withdrawals(Call call) {
        Session session = auth.login(call);
        long outletId = session.outletId();
        String keyword = call.string("keyword", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject withdrawal : store.where("withdrawals", w -> Json.sameId(w, "storeId", outletId))) {
            String name = Json.string(withdrawal, "name");
            String accno = Json.string(withdrawal, "accno");
            if (keyword.isEmpty() || (name != null && name.toLowerCase().contains(keyword))
                    || (accno != null && accno.contains(keyword))) {
                found.add(Json.publicCopy(withdrawal));
            }
        }
        String order = call.string("p_order", "").trim();
        return Views.page(Views.sorted(found, order.isEmpty() ? "entryTime-desc" : order),
                call.number("p_size", 0), call.number("p_index", 1));
    }

    /** → {"PaymentMethod": [...]}: the payment methods the app may take. */
    private JsonElement paymentMethods(Call call) {
        auth.login(call);
        JsonArray methods = new JsonArray();
        for (JsonObject method : store.records("paymentMethods")) {
            JsonObject view = Json.publicCopy(method);
            if (!Json.has(view, "status")) {
                view.addProperty("status", 1);
            }
            methods.add(view);
        }
        JsonObject answer = new JsonObject();
        answer.add("PaymentMethod", methods);
        return answer;
    }
}
