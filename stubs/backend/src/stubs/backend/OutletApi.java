// Stand-in for the shop backend the app calls over HTTP, written for this project: outlets, their summary and their
// tables (StoreInterface, StoreTableInterface).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * api/store/detail, api/store/list/incomplete, api/account/pos/summary/outlet, api/store/qr/list,
 * api/store/qr/create.
 */
public final class OutletApi {

    /** The fields an outlet needs before the owner may go on (EditOutletFragment fills them in). */
    private static final String[] REQUIRED_OUTLET_FIELDS = {
        "outletName", "storeAddress", "storePhone", "provinceId", "cityId", "latitude", "longitude"
    };

    private final Store store;
    private final Auth auth;
    private final Views views;
    private final Sales sales;

    public OutletApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
        this.sales = new Sales(store);
    }

    public void register(Routes routes) {
        routes.post("api/store/detail", this::detail);
        routes.post("api/store/list/incomplete", this::incomplete);
        routes.post("api/account/pos/summary/outlet", this::summary);
        routes.post("api/store/qr/list", this::tables);
        routes.post("api/store/qr/create", this::addTable);
    }

    /** Form field outletId → the outlet as Store (with ptenStatusCode), if the account may use it. */
    private JsonElement detail(Call call) {
        Session session = auth.login(call);
        return views.outletAsStore(usableOutlet(session, call.requiredNumber("outletId")));
    }

    private JsonObject usableOutlet(Session session, long outletId) {
        for (JsonObject outlet : store.outletsFor(auth.account(session))) {
            if (Json.sameId(outlet, "id", outletId)) {
                return outlet;
            }
        }
        throw ApiError.notFound("Outlet " + outletId + " not found");
    }

    /**
     * Form fields keyword, p_size, p_order, p_index → ResPagination of the account's outlets (Outlet) that lack
     * one of REQUIRED_OUTLET_FIELDS.
     */
    private JsonElement incomplete(Call call) {
        Session session = auth.login(call);
        String keyword = call.string("keyword", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject outlet : store.outletsFor(auth.account(session))) {
            String name = Json.string(outlet, "outletName");
            boolean matches = keyword.isEmpty() || (name != null && name.toLowerCase().contains(keyword));
            if (matches && !isComplete(outlet)) {
                found.add(outlet);
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject outlet : Views.sorted(found, idOrder(call.string("p_order")))) {
            items.add(views.outletItem(outlet));
        }
        return Views.page(items, call.number("p_size", 0), call.number("p_index", 1));
    }

    private static boolean isComplete(JsonObject outlet) {
        for (String field : REQUIRED_OUTLET_FIELDS) {
            String value = Json.string(outlet, field);
            if (value == null || value.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Outlets carry their id as "id": the app's "orderId-desc" here means by id. */
    private static String idOrder(String order) {
        if (order == null || order.trim().isEmpty()) {
            return "";
        }
        return order.startsWith("orderId") ? "id" + order.substring("orderId".length()) : order;
    }

    /**
     * Form field outletId (optional) → Summary of that outlet; without it, of every outlet for an owner and of the
     * session's outlet for the others. Sales figures come from the stored orders (paid = state 3), withdrawals from
     * the stored withdrawals: totalAmount is what the outlets in view took, totalAmountAll what the whole business
     * took; totalBayarindAll the e-money part (QRIS and easy invoice), totalAmountOther cards and other manual
     * methods, totalBayarind the e-money balance left after withdrawals.
     */
    private JsonElement summary(Call call) {
        Session session = auth.login(call);
        JsonObject account = auth.account(session);
        Long requested = call.number("outletId");
        long businessId = Json.number(account, "businessId", -1);
        boolean owner = Json.number(account, "accountTypeId", -1) == AccountType.OWNER.id();

        List<Long> scope = new ArrayList<>();
        if (requested != null) {
            scope.add(Json.number(usableOutlet(session, requested), "id", -1));
        } else if (owner) {
            for (JsonObject outlet : store.outletsOf(businessId)) {
                scope.add(Json.number(outlet, "id", -1));
            }
        } else {
            scope.add(session.outletId());
        }
        List<Long> allOutlets = new ArrayList<>();
        JsonArray outletViews = new JsonArray();
        for (JsonObject outlet : store.outletsOf(businessId)) {
            allOutlets.add(Json.number(outlet, "id", -1));
            outletViews.add(views.outletAsStore(outlet));
        }

        long transactions = 0;
        long productsSold = 0;
        long openBills = 0;
        for (JsonObject order : sales.orders(scope)) {
            if (Sales.isPaid(order)) {
                transactions++;
                productsSold += Json.number(order, "totalItem", 0);
            } else if (Sales.isOpen(order)) {
                openBills++;
            }
        }
        long withdrawn = sales.withdrawn(scope);
        long eMoney = sales.paidAmount(scope, Sales.Channel.EMONEY);

        JsonObject summary = new JsonObject();
        summary.addProperty("id", requested != null || !owner ? scope.get(0) : businessId);
        summary.addProperty("totalTable", store.where("tables", t -> Sales.atOutlet(t, scope)).size());
        summary.addProperty("totalProduct", productsAt(businessId, scope));
        summary.addProperty("totalCategory",
                store.where("categories", c -> Json.sameId(c, "businessId", businessId)).size());
        summary.addProperty("totalOutlet", allOutlets.size());
        summary.addProperty("totalEmployee", employees(businessId, scope));
        summary.addProperty("totalCustomer",
                store.where("customers", c -> Json.sameId(c, "businessId", businessId)).size());
        summary.addProperty("totalTransaction", transactions);
        summary.addProperty("totalAmount", sales.paidAmount(scope, null));
        summary.addProperty("totalAmountAll", sales.paidAmount(allOutlets, null));
        summary.addProperty("totalAmountOther", sales.paidAmount(scope, Sales.Channel.OTHER));
        summary.addProperty("totalBayarindAll", eMoney);
        summary.addProperty("totalBayarind", eMoney - withdrawn);
        summary.addProperty("totalWithdrawal", withdrawn);
        summary.addProperty("totalProductSold", productsSold);
        summary.addProperty("totalProductRefund", 0);
        summary.addProperty("totalBill", openBills);
        summary.addProperty("totalPendingBill", openBills);
        summary.add("stores", outletViews);
        JsonObject business = store.business(businessId);
        summary.addProperty("registrationDate", String.valueOf(Json.number(business, "entryTime", 0)));
        return summary;
    }

    private long productsAt(long businessId, List<Long> outletIds) {
        long count = 0;
        for (JsonObject product : store.where("products", p -> Json.sameId(p, "businessId", businessId))) {
            boolean sold = false;
            for (JsonObject variant : Json.objects(Json.array(product, "variants"))) {
                for (JsonObject assignment : Json.objects(Json.array(variant, "assignOutlet"))) {
                    sold = sold || outletIds.contains(Json.number(assignment, "id", -1));
                }
            }
            if (sold) {
                count++;
            }
        }
        return count;
    }

    /** The business's accounts other than owners that work at one of these outlets. */
    private long employees(long businessId, List<Long> outletIds) {
        long count = 0;
        for (JsonObject account : store.where("accounts", a -> Json.sameId(a, "businessId", businessId))) {
            boolean owner = Json.number(account, "accountTypeId", -1) == AccountType.OWNER.id();
            boolean works = !Collections.disjoint(Json.numbers(account, "outletIds"), outletIds);
            if (!owner && works) {
                count++;
            }
        }
        return count;
    }

    /** Form field keyword → the session outlet's tables (QrPoint) whose label holds it. */
    private JsonElement tables(Call call) {
        Session session = auth.login(call);
        String keyword = call.string("keyword", "").trim().toLowerCase();
        JsonArray tables = new JsonArray();
        for (JsonObject table : store.where("tables", t -> Json.sameId(t, "storeId", session.outletId()))) {
            String label = Json.string(table, "label");
            if (keyword.isEmpty() || (label != null && label.toLowerCase().contains(keyword))) {
                tables.add(views.table(table));
            }
        }
        return tables;
    }

    /** ReqAddQr{label} → a new table (QrPoint) at the session's outlet; labels are unique per outlet. */
    private JsonElement addTable(Call call) {
        Session session = auth.login(call);
        String label = call.requiredString("label").trim();
        long outletId = session.outletId();
        boolean taken = !store.where("tables", t -> Json.sameId(t, "storeId", outletId)
                && label.equalsIgnoreCase(Json.string(t, "label"))).isEmpty();
        if (taken) {
            throw ApiError.badRequest("There is already a table named " + label);
        }
        return views.table(createTable(store, outletId, label));
    }

    /** Stores a new table with this label at the outlet (TableApi's bulk create makes them here too). */
    static JsonObject createTable(Store store, long outletId, String label) {
        long pointId = store.nextId("tables", "pointId");
        JsonObject table = new JsonObject();
        table.addProperty("pointId", pointId);
        table.addProperty("storeId", outletId);
        table.addProperty("label", label);
        table.addProperty("qr", "/api/qr/point?data=POINT-" + pointId);
        table.addProperty("updatedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.add("tables", table);
        return table;
    }
}
