// Stand-in for the shop backend the app calls over HTTP, written for this project: the cashier logs
// (CashierLogInterface). A cashier log is opened with an opening amount by one account at one outlet and stays open
// until it is closed; the account's open log comes with its Account (cashierLog). While it is open the cashier
// records cash in and cash out; its recap sums the opening amount, the cash in and out and the orders paid at the
// outlet while it was open, and closing it keeps what the cashier counted.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * api/cashierlog/open, opencashier, search, detail, cashflowHistory, totalCashFlow, close, cashin, cashout.
 * Logs are kept in "cashierLogs", their cash flow (CashFlow: 1 opening cash, 2 cash in, 3 cash out, 4 closing
 * cash) in "cashFlows".
 */
public final class CashierLogApi {

    /** The app reads open and close as MySQL date-times. */
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    static final long FLOW_BEGINNING = 1;
    static final long FLOW_CASH_IN = 2;
    static final long FLOW_CASH_OUT = 3;
    static final long FLOW_CLOSE = 4;

    private final Store store;
    private final Auth auth;
    private final Views views;
    private final Sales sales;

    public CashierLogApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
        this.views = new Views(store);
        this.sales = new Sales(store);
    }

    public void register(Routes routes) {
        routes.post("api/cashierlog/open", this::open);
        routes.get("api/cashierlog/opencashier", this::openCashier);
        routes.post("api/cashierlog/search", this::search);
        routes.post("api/cashierlog/detail", this::detail);
        routes.post("api/cashierlog/cashflowHistory", this::cashflowHistory);
        routes.post("api/cashierlog/totalCashFlow", this::totalCashFlow);
        routes.post("api/cashierlog/close", this::close);
        routes.post("api/cashierlog/cashin", call -> cashInOut(call, FLOW_CASH_IN));
        routes.post("api/cashierlog/cashout", call -> cashInOut(call, FLOW_CASH_OUT));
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
        log.addProperty("open", now());
        log.addProperty("beginningCash", (double) amount);
        log.addProperty("totalCashIn", 0.0);
        log.addProperty("totalCashOut", 0.0);
        store.add("cashierLogs", log);
        addFlow(log, account, FLOW_BEGINNING, amount, null);
        return view(log);
    }

    /** The account's open log at the session's outlet; data null when none is open. */
    private JsonElement openCashier(Call call) {
        Session session = auth.login(call);
        JsonObject log = openLog(store, session.accountId(), session.outletId());
        return log == null ? JsonNull.INSTANCE : view(log);
    }

    /** Form fields p_size, p_index → ResPagination of the outlet's closed logs, the latest opened first. */
    private JsonElement search(Call call) {
        Session session = auth.login(call);
        List<JsonObject> closed = store.where("cashierLogs", log -> Json.sameId(log, "storeId", session.outletId())
                && Json.string(log, "close") != null);
        closed.sort(Comparator.comparing((JsonObject log) -> Json.string(log, "open"))
                .thenComparing(log -> Json.number(log, "id", 0)).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject log : closed) {
            items.add(view(log));
        }
        return Views.page(items, call.number("p_size", 0), call.number("p_index", 1));
    }

    /** Form field id → the CashierLog with its recap. */
    private JsonElement detail(Call call) {
        return view(logAtOutlet(call));
    }

    /** Form fields id, p_size, p_index → ResPagination of the log's CashFlow, oldest first. */
    private JsonElement cashflowHistory(Call call) {
        JsonObject log = logAtOutlet(call);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject flow : flows(log)) {
            items.add(Json.publicCopy(flow));
        }
        return Views.page(items, call.number("p_size", 0), call.number("p_index", 1));
    }

    /** Form field id → TotalCashFlow: the opening cash plus cash in less cash out. */
    private JsonElement totalCashFlow(Call call) {
        JsonObject log = logAtOutlet(call);
        JsonObject total = new JsonObject();
        total.addProperty("total", (double) (flowSum(log, FLOW_BEGINNING) + flowSum(log, FLOW_CASH_IN)
                - flowSum(log, FLOW_CASH_OUT)));
        return total;
    }

    /**
     * Form fields id, cashInCashier, nonCashInCashier (optional) → the closed CashierLog: what the cashier counted
     * is kept with the recap as it stands at closing. Only the account that opened the log closes it.
     */
    private JsonElement close(Call call) {
        Session session = auth.login(call);
        JsonObject log = logAtOutlet(call);
        if (!Json.sameId(log, "cashierId", session.accountId())) {
            throw ApiError.badRequest("This cashier was opened by another account");
        }
        if (Json.string(log, "close") != null) {
            throw ApiError.badRequest("This cashier is already closed");
        }
        long cash = call.requiredNumber("cashInCashier");
        long nonCash = call.number("nonCashInCashier", 0);
        if (cash < 0 || nonCash < 0) {
            throw ApiError.badRequest("The counted amounts can't be negative");
        }
        log.addProperty("cashInCashier", (double) cash);
        log.addProperty("nonCashInCashier", (double) nonCash);
        addFlow(log, auth.account(session), FLOW_CLOSE, cash, null);
        log.addProperty("close", now());
        return view(log);
    }

    /** Form fields amount, note → the account's open CashierLog with one more cash in (or cash out). */
    private JsonElement cashInOut(Call call, long type) {
        Session session = auth.login(call);
        long amount = call.requiredNumber("amount");
        if (amount <= 0) {
            throw ApiError.badRequest("The amount must be more than 0");
        }
        JsonObject log = openLog(store, session.accountId(), session.outletId());
        if (log == null) {
            throw ApiError.badRequest("No cashier is open");
        }
        String total = type == FLOW_CASH_IN ? "totalCashIn" : "totalCashOut";
        addFlow(log, auth.account(session), type, amount, call.string("note", "").trim());
        log.addProperty(total, (double) flowSum(log, type));
        return view(log);
    }

    private JsonObject logAtOutlet(Call call) {
        Session session = auth.login(call);
        long id = call.requiredNumber("id");
        JsonObject log = store.find("cashierLogs", id);
        if (log == null || !Json.sameId(log, "storeId", session.outletId())) {
            throw ApiError.notFound("Cashier log " + id + " not found");
        }
        return log;
    }

    private void addFlow(JsonObject log, JsonObject account, long type, long amount, String note) {
        JsonObject flow = new JsonObject();
        flow.addProperty("id", store.nextId("cashFlows", "id"));
        flow.addProperty("cashierLogId", Json.number(log, "id", 0));
        flow.addProperty("type", type);
        flow.addProperty("amount", (double) amount);
        flow.addProperty("note", note);
        flow.addProperty("created", now());
        flow.addProperty("cashierName", Json.string(account, "name"));
        store.add("cashFlows", flow);
    }

    private List<JsonObject> flows(JsonObject log) {
        long id = Json.number(log, "id", 0);
        return store.where("cashFlows", flow -> Json.sameId(flow, "cashierLogId", id));
    }

    private long flowSum(JsonObject log, long type) {
        long sum = 0;
        for (JsonObject flow : flows(log)) {
            if (Json.sameId(flow, "type", type)) {
                sum += Json.number(flow, "amount", 0);
            }
        }
        return sum;
    }

    /**
     * The app's CashierLog: the stored log with its cashier, outlet and cash flow, and the recap summed from them
     * and from the orders paid at the outlet while it was open (until now while it is still open).
     */
    private JsonObject view(JsonObject log) {
        JsonObject view = Json.publicCopy(log);
        JsonObject cashier = store.account(Json.number(log, "cashierId", -1));
        if (cashier != null) {
            view.add("cashier", Json.publicCopy(cashier));
        }
        JsonObject outlet = store.outlet(Json.number(log, "storeId", -1));
        if (outlet != null) {
            view.add("store", views.outletAsStore(outlet));
        }
        JsonArray cashflow = new JsonArray();
        for (JsonObject flow : flows(log)) {
            cashflow.add(Json.publicCopy(flow));
        }
        view.add("cashflow", cashflow);

        long beginning = flowSum(log, FLOW_BEGINNING);
        long cashIn = flowSum(log, FLOW_CASH_IN);
        long cashOut = flowSum(log, FLOW_CASH_OUT);
        long cash = 0;
        long nonCash = 0;
        long wallet = 0;
        long tax = 0;
        long discount = 0;
        Map<String, long[]> byPayment = new LinkedHashMap<>();   // code → amount, amount less tax, count
        Map<String, long[]> byTable = new LinkedHashMap<>();     // table label ("" take away) → amount, count
        Map<String, long[]> byItem = new LinkedHashMap<>();      // product → amount, quantity
        for (JsonObject order : paidWhileOpen(log)) {
            long amount = Json.number(order, "totalAmount", 0);
            long orderTax = Json.number(order, "taxValue", 0);
            tax += orderTax;
            discount += Json.number(order, "discountAmount", 0);
            Sales.Channel channel = sales.channel(order);
            if (channel == Sales.Channel.CASH) {
                cash += amount;
            } else if (channel == Sales.Channel.EMONEY) {
                wallet += amount;
            } else {
                nonCash += amount;
            }
            String method = Json.has(order, "paymentMethod") ? Json.string(order, "paymentMethod") : "CASH";
            add(byPayment, method, amount, amount - orderTax, 1);
            add(byTable, tableLabel(order), amount, 1);
            for (JsonObject item : items(order)) {
                long quantity = quantity(item);
                long subtotal = Json.has(item, "subtotalAfterDiscount") ? Json.number(item, "subtotalAfterDiscount", 0)
                        : Json.number(item, "sellingPrice", 0) * quantity;
                add(byItem, String.valueOf(Json.string(item, "title")), subtotal, quantity);
            }
        }
        long cashInSystem = beginning + cashIn - cashOut + cash;
        long amountInSystem = cashInSystem + nonCash + wallet;

        view.addProperty("beginningCash", (double) beginning);
        view.addProperty("totalCashIn", (double) cashIn);
        view.addProperty("totalCashOut", (double) cashOut);
        view.addProperty("totalCash", (double) cash);
        view.addProperty("totalNonCash", (double) nonCash);
        view.addProperty("totalWallet", (double) wallet);
        view.addProperty("cashInSystem", (double) cashInSystem);
        view.addProperty("totalAmountInSystem", (double) amountInSystem);
        view.addProperty("cashierIncome", (double) (nonCash + wallet));
        view.addProperty("totalTax", (double) tax);
        view.addProperty("totalDiscount", (double) discount);
        view.addProperty("totalRefund", 0.0);
        if (Json.string(log, "close") != null) {
            long counted = Json.number(log, "cashInCashier", 0) + Json.number(log, "nonCashInCashier", 0);
            view.addProperty("selisih", (double) (counted - amountInSystem));
        }

        JsonArray listPayment = new JsonArray();
        for (Map.Entry<String, long[]> e : byPayment.entrySet()) {
            JsonObject payment = new JsonObject();
            payment.addProperty("paymentName", e.getKey());
            payment.addProperty("totalExcludeTax", (double) e.getValue()[1]);
            payment.addProperty("amount", (double) e.getValue()[0]);
            payment.addProperty("transaction", e.getValue()[2]);
            payment.addProperty("totalRefund", 0.0);
            listPayment.add(payment);
        }
        view.add("listPayment", listPayment);
        view.addProperty("detailPayment", Json.GSON.toJson(listPayment));
        JsonArray byQr = new JsonArray();
        for (Map.Entry<String, long[]> e : byTable.entrySet()) {
            JsonObject qr = new JsonObject();
            qr.addProperty("qrName", e.getKey().isEmpty() ? null : e.getKey());
            qr.addProperty("amount", (double) e.getValue()[0]);
            qr.addProperty("transaction", e.getValue()[1]);
            byQr.add(qr);
        }
        view.addProperty("detailByQr", Json.GSON.toJson(byQr));
        JsonArray listItem = new JsonArray();
        for (Map.Entry<String, long[]> e : byItem.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("itemName", e.getKey());
            item.addProperty("amount", (double) e.getValue()[0]);
            item.addProperty("transaction", e.getValue()[1]);
            listItem.add(item);
        }
        view.add("listItem", listItem);
        view.add("refundItems", new JsonArray());
        return view;
    }

    /** The paid orders of the log's outlet whose payment time falls between its open and close (or now). */
    private List<JsonObject> paidWhileOpen(JsonObject log) {
        long outletId = Json.number(log, "storeId", -1);
        long from = millis(Json.string(log, "open"));
        String close = Json.string(log, "close");
        long to = close == null ? System.currentTimeMillis() : millis(close) + 999;
        List<JsonObject> paid = new ArrayList<>();
        for (JsonObject order : store.where("orders", o -> Json.sameId(o, "storeId", outletId) && Sales.isPaid(o))) {
            long at = paidAt(order);
            if (at >= from && at <= to) {
                paid.add(order);
            }
        }
        return paid;
    }

    /** When an order was paid: its last update (epoch millis or a date-time), else when it was taken. */
    private static long paidAt(JsonObject order) {
        Long updated = Json.number(order, "updatedTime");
        if (updated != null && updated > 100_000_000_000L) {
            return updated;
        }
        String text = Json.has(order, "updatedTime") && updated == null ? Json.string(order, "updatedTime")
                : Json.string(order, "created");
        return text == null ? -1 : millis(text);
    }

    private String tableLabel(JsonObject order) {
        Long pointId = Json.number(order, "pointId");
        JsonObject table = pointId == null ? null : store.find("tables", "pointId", pointId);
        String label = table == null ? null : Json.string(table, "label");
        return label == null ? "" : label;
    }

    /** The order's item lines: those of its sub-orders, or its orderDetail. */
    private static List<JsonObject> items(JsonObject order) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject subOrder : Json.objects(Json.array(order, "subOrder"))) {
            items.addAll(Json.objects(Json.array(subOrder, "items")));
        }
        if (items.isEmpty()) {
            items.addAll(Json.objects(Json.array(order, "orderDetail")));
        }
        return items;
    }

    private static long quantity(JsonObject item) {
        for (String field : new String[] {"approvedQuantity", "requestQuantity", "qty", "quantity"}) {
            Long quantity = Json.number(item, field);
            if (quantity != null && quantity > 0) {
                return quantity;
            }
        }
        return 1;
    }

    private static void add(Map<String, long[]> sums, String key, long... values) {
        long[] sum = sums.computeIfAbsent(key, k -> new long[values.length]);
        for (int i = 0; i < values.length; i++) {
            sum[i] += values[i];
        }
    }

    private static String now() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    private static long millis(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME).parse(dateTime).getTime();
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }
}
