// Stand-in for the shop backend the app calls over HTTP, written for this project: the orders of an outlet
// (OrderInterface).
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** api/orderpos/search. */
public final class OrderApi {

    /** billType 1: open bills, 2: cancelled, 3: paid (the app's bill lists and history filter). */
    private static final long BILL_OPEN = 1;
    private static final long BILL_CANCELLED = 2;
    private static final long BILL_PAID = 3;

    private final Store store;
    private final Auth auth;
    private final Views views;

    public OrderApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/orderpos/search", this::search);
    }

    /**
     * Form fields pointId, billType, startDate, endDate (yyyy-MM-dd, against created), paymentMethod,
     * onlyFromBayarind, keyword (order name or id), p_order, p_size, p_index → ResPagination of the session
     * outlet's orders (Order).
     */
    private JsonElement search(Call call) {
        Session session = auth.login(call);
        long outletId = session.outletId();
        Long pointId = call.number("pointId");
        Long billType = call.number("billType");
        String startDate = call.string("startDate", "").trim();
        String endDate = call.string("endDate", "").trim();
        String paymentMethod = call.string("paymentMethod", "").trim();
        boolean onlyFromBayarind = call.number("onlyFromBayarind", 0) == 1;
        String keyword = call.string("keyword", "").trim().toLowerCase();

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : store.where("orders", o -> Json.sameId(o, "storeId", outletId))) {
            String created = Json.string(order, "created");
            String day = created == null || created.length() < 10 ? "" : created.substring(0, 10);
            String name = Json.string(order, "orderName");
            String id = String.valueOf(Json.number(order, "orderId", 0));
            boolean matches = (pointId == null || Json.sameId(order, "pointId", pointId))
                    && (billType == null || inBill(order, billType))
                    && (startDate.isEmpty() || day.compareTo(startDate) >= 0)
                    && (endDate.isEmpty() || day.compareTo(endDate) <= 0)
                    && (paymentMethod.isEmpty() || paymentMethod.equalsIgnoreCase(Json.string(order, "paymentMethod")))
                    && (!onlyFromBayarind || Json.number(order, "fromBayarind", 0) == 1)
                    && (keyword.isEmpty() || id.equals(keyword)
                        || (name != null && name.toLowerCase().contains(keyword)));
            if (matches) {
                found.add(order);
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject order : Views.sorted(found, call.string("p_order", "updatedTime-desc"))) {
            items.add(views.order(order));
        }
        return Views.page(items, call.number("p_size", 0), call.number("p_index", 1));
    }

    private static boolean inBill(JsonObject order, long billType) {
        if (billType == BILL_OPEN) {
            return Sales.isOpen(order);
        }
        if (billType == BILL_CANCELLED) {
            return Json.number(order, "state", -1) == Sales.STATE_CANCELLED;
        }
        if (billType == BILL_PAID) {
            return Sales.isPaid(order);
        }
        return Json.number(order, "state", -1) == billType;
    }
}
