// Stand-in for the shop backend the app calls over HTTP, written for this project: taking orders at an outlet
// (OrderInterface create, cancel, detail, rename and the pending bills). An order is kept in the app's Order shape
// with its sub-orders (one per save that added items) and their items (OrderItem).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** api/orderpos/create, cancel, detail, rename, pending/listorder, pending/updateorder. */
public final class OrderCreateApi {

    /** Sub-order states (Suborder.State): 0 new, 1 confirmed, 2 partly delivered, 3 delivered. */
    static final long SUB_ORDER_DELIVERED = 3;
    /** Item states (OrderItem.State): 0 waiting list, 4 cancelled. */
    static final long ITEM_WAITING = 0;
    static final long ITEM_CANCELLED = 4;

    private final Store store;
    private final Auth auth;
    private final Views views;

    public OrderCreateApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/orderpos/create", this::create);
        routes.post("api/orderpos/cancel", this::cancel);
        routes.post("api/orderpos/detail", this::detail);
        routes.post("api/orderpos/rename", this::rename);
        routes.post("api/orderpos/pending/listorder", this::pending);
        routes.post("api/orderpos/pending/updateorder", this::updatePending);
    }

    private static String now() {
        return new SimpleDateFormat(CashierLogApi.DATE_TIME).format(new Date());
    }

    /** The session outlet's order with this id, or 404. */
    private JsonObject order(Session session, long orderId) {
        JsonObject order = store.find("orders", "orderId", orderId);
        if (order == null || !Json.sameId(order, "storeId", session.outletId())) {
            throw ApiError.notFound("Order not found");
        }
        return order;
    }

    /**
     * ReqOrderCreate (orderId, qrPointId, customerId, orderName, items, taxPercent, taxName, assignDiscountId,
     * detailPromo, tax) → the Order. Without orderId a new open order is taken, waiting for payment (state 1); with
     * one, the bill is updated: its name, table and customer are replaced and the items without a sub_order_id become
     * a new sub-order (a bill still in state 0 then waits for payment too). Totals are summed from the items and the
     * taxes sent (each a percentage of the total); a bill sent again without a tax list keeps its taxes. Refused while
     * the account has no open cashier log.
     */
    private JsonElement create(Call call) {
        Session session = auth.login(call);
        if (CashierLogApi.openLog(store, session.accountId(), session.outletId()) == null) {
            throw ApiError.badRequest("Open the cashier first");
        }
        JsonArray items = call.element("items") != null && call.element("items").isJsonArray()
                ? call.element("items").getAsJsonArray() : new JsonArray();
        Long orderId = call.number("orderId");
        JsonObject order;
        if (orderId == null) {
            if (items.size() == 0) {
                throw ApiError.badRequest("An order needs at least one item");
            }
            order = new JsonObject();
            order.addProperty("orderId", store.nextId("orders", "orderId"));
            order.addProperty("storeId", session.outletId());
            order.addProperty("account", session.accountId());
            order.addProperty("created", now());
            order.addProperty("state", Sales.STATE_CONFIRM);
            order.addProperty("fromBayarind", 0);
            order.addProperty("deliveryStatus", 0);
            order.add("subOrder", new JsonArray());
            store.add("orders", order);
        } else {
            order = order(session, orderId);
            if (!Sales.isOpen(order)) {
                throw ApiError.badRequest("This bill is closed");
            }
        }
        order.addProperty("orderName", call.string("orderName", ""));
        Long pointId = call.number("qrPointId");
        if (pointId != null && pointId > 0) {
            order.addProperty("pointId", pointId);
        } else {
            order.remove("pointId");
        }
        order.remove("storePoint");
        Long customerId = call.number("customerId");
        JsonObject customer = customerId == null ? null : store.find("customers", customerId);
        if (customer != null) {
            order.addProperty("customerId", customerId);
            order.add("customer", Json.publicCopy(customer));
        } else {
            order.remove("customerId");
            order.remove("customer");
        }

        JsonArray subOrders = Json.array(order, "subOrder");
        JsonArray added = new JsonArray();
        for (JsonObject item : Json.objects(items)) {
            if (Json.number(item, "sub_order_id") == null) {
                added.add(item);
            }
        }
        if (added.size() > 0) {
            long subOrderId = 1;
            for (JsonObject other : store.records("orders")) {
                for (JsonObject sub : Json.objects(Json.array(other, "subOrder"))) {
                    subOrderId = Math.max(subOrderId, Json.number(sub, "subOrderId", 0) + 1);
                }
            }
            JsonObject subOrder = new JsonObject();
            subOrder.addProperty("subOrderId", subOrderId);
            subOrder.addProperty("orderId", String.valueOf(Json.number(order, "orderId", 0)));
            subOrder.addProperty("state", 0);
            subOrder.addProperty("created", now());
            JsonArray orderItems = new JsonArray();
            long itemNo = 1;
            for (JsonObject item : Json.objects(added)) {
                JsonObject orderItem = new JsonObject();
                orderItem.addProperty("id", subOrderId + "-" + itemNo++);
                orderItem.addProperty("subOrderId", subOrderId);
                if (Json.has(item, "product_variant_id")) {
                    orderItem.add("productVariantId", item.get("product_variant_id"));
                }
                orderItem.addProperty("title", Json.string(item, "title"));
                orderItem.addProperty("subtitle", Json.string(item, "subtitle"));
                orderItem.addProperty("notes", Json.string(item, "description"));
                long qty = Json.number(item, "qty", 0);
                long sellingPrice = Json.number(item, "selling_price", 0);
                long before = Json.number(item, "subtotal_before_discount", qty * sellingPrice);
                long discount = Json.number(item, "discount", 0);
                orderItem.addProperty("basicPrice", Json.number(item, "item_price", sellingPrice));
                orderItem.addProperty("sellingPrice", sellingPrice);
                orderItem.addProperty("requestQuantity", qty);
                orderItem.addProperty("approvedQuantity", qty);
                orderItem.addProperty("rejectedQuantity", 0);
                orderItem.addProperty("subtotalBeforeDiscount", before);
                orderItem.addProperty("totalDiscount", discount);
                orderItem.addProperty("subtotalAfterDiscount", Json.number(item, "subtotal_after_discount", before - discount));
                orderItem.addProperty("itemState", ITEM_WAITING);
                if (Json.has(item, "promo_id")) {
                    orderItem.add("promoId", item.get("promo_id"));
                }
                orderItems.add(orderItem);
            }
            subOrder.add("items", orderItems);
            subOrders.add(subOrder);
            if (Json.number(order, "state", -1) == Sales.STATE_NEW) {
                order.addProperty("state", Sales.STATE_CONFIRM);
            }
        }

        long total = 0;
        long totalItem = 0;
        for (JsonObject sub : Json.objects(subOrders)) {
            for (JsonObject item : Json.objects(Json.array(sub, "items"))) {
                if (Json.number(item, "itemState", -1) == ITEM_CANCELLED) {
                    continue;
                }
                total += Json.number(item, "subtotalAfterDiscount", 0);
                totalItem += Json.number(item, "approvedQuantity", 0);
            }
        }
        long taxTotal = 0;
        JsonArray taxDetails = new JsonArray();
        JsonElement taxes = call.element("tax");
        if ((taxes == null || !taxes.isJsonArray()) && order.has("tax")) {
            // a bill sent again without its tax list (the payment dialogs send none) keeps the taxes it has
            JsonArray kept = new JsonArray();
            for (JsonObject detail : Json.objects(Json.array(order, "tax"))) {
                JsonObject tax = new JsonObject();
                tax.addProperty("id", Json.number(detail, "taxId", 0));
                tax.addProperty("name", Json.string(detail, "taxName"));
                tax.addProperty("percentage", Json.number(detail, "taxValue", 0));
                kept.add(tax);
            }
            taxes = kept;
        }
        if (taxes != null && taxes.isJsonArray()) {
            for (JsonObject tax : Json.objects(taxes.getAsJsonArray())) {
                long percentage = Json.number(tax, "percentage", 0);
                long amount = (long) Math.ceil(total * percentage / 100.0);
                taxTotal += amount;
                JsonObject detail = new JsonObject();
                detail.addProperty("orderId", Json.number(order, "orderId", 0));
                detail.addProperty("taxId", Json.number(tax, "id", 0));
                detail.addProperty("taxName", Json.string(tax, "name"));
                detail.addProperty("taxAmount", String.valueOf(amount));
                detail.addProperty("taxValue", String.valueOf(percentage));
                taxDetails.add(detail);
            }
        }
        order.add("tax", taxDetails);
        order.addProperty("taxPercent", call.number("taxPercent", 0));
        order.addProperty("taxName", call.string("taxName", ""));
        order.addProperty("taxValue", taxTotal);
        order.addProperty("amountBeforeFeeAndDiscount", total);
        order.addProperty("discountAmount", 0);
        order.addProperty("totalAmount", total + taxTotal);
        order.addProperty("totalItem", totalItem);
        if (call.has("detailPromo")) {
            order.addProperty("detailPromo", call.string("detailPromo"));
        }
        order.addProperty("updatedTime", System.currentTimeMillis());
        return views.order(order);
    }

    /** ReqCancelOrder (orderId, cancelById, reason) → the cancelled Order. */
    private JsonElement cancel(Call call) {
        Session session = auth.login(call);
        JsonObject order = order(session, call.requiredNumber("orderId"));
        if (!Sales.isOpen(order)) {
            throw ApiError.badRequest("This bill is closed");
        }
        order.addProperty("state", Sales.STATE_CANCELLED);
        order.addProperty("cancelDate", now());
        order.addProperty("reason", call.string("reason", ""));
        JsonObject canceller = store.account(call.number("cancelById", session.accountId()));
        if (canceller != null) {
            order.add("cancelBy", Json.publicCopy(canceller));
        }
        order.addProperty("updatedTime", System.currentTimeMillis());
        return views.order(order);
    }

    /** ReqOrderDetail (orderId) → the Order with its sub-orders and items. */
    private JsonElement detail(Call call) {
        Session session = auth.login(call);
        return views.order(order(session, call.requiredNumber("orderId")));
    }

    /** Form fields orderId, orderName → the renamed Order. */
    private JsonElement rename(Call call) {
        Session session = auth.login(call);
        JsonObject order = order(session, call.requiredNumber("orderId"));
        String name = call.string("orderName", "").trim();
        if (name.isEmpty()) {
            throw ApiError.badRequest("The bill needs a name");
        }
        order.addProperty("orderName", name);
        order.addProperty("updatedTime", System.currentTimeMillis());
        return views.order(order);
    }

    /**
     * The pending bills (OrderPending): one entry per sub-order of an open bill at the session's outlet that is not
     * delivered yet, newest first, matching keyword (bill name, table or customer).
     */
    private List<JsonObject> pendingEntries(Session session, String keyword) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject order : store.where("orders", o -> Json.sameId(o, "storeId", session.outletId()))) {
            if (!Sales.isOpen(order)) {
                continue;
            }
            JsonObject view = views.order(order);
            JsonObject table = view.has("storePoint") ? view.getAsJsonObject("storePoint") : null;
            JsonObject customer = view.has("customer") ? view.getAsJsonObject("customer") : null;
            String tableName = table == null ? "" : Json.string(table, "label");
            String customerName = customer == null ? Json.string(order, "orderName") : Json.string(customer, "name");
            int number = 0;
            for (JsonObject sub : Json.objects(Json.array(order, "subOrder"))) {
                number++;
                if (Json.number(sub, "state", 0) >= SUB_ORDER_DELIVERED) {
                    continue;
                }
                List<String> lines = new ArrayList<>();
                for (JsonObject item : Json.objects(Json.array(sub, "items"))) {
                    lines.add(Json.number(item, "approvedQuantity", 0) + " x " + Json.string(item, "title"));
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("id", Json.number(sub, "subOrderId", 0));
                entry.addProperty("orderId", Json.number(order, "orderId", 0));
                entry.addProperty("tableName", tableName);
                entry.addProperty("customerName", customerName);
                entry.addProperty("created", Json.string(sub, "created"));
                entry.addProperty("subOrderNo", number);
                entry.addProperty("orderState", Json.number(order, "state", 0));
                entry.addProperty("deliveryStatus", Json.number(sub, "state", 0));
                entry.addProperty("variants", String.join(", ", lines));
                String text = (Json.string(order, "orderName") + " " + tableName + " " + customerName).toLowerCase();
                if (keyword.isEmpty() || text.contains(keyword)) {
                    entries.add(entry);
                }
            }
        }
        return Views.sorted(entries, "created-desc");
    }

    /** Form fields keyword, p_size, p_index → ResPagination of OrderPending. */
    private JsonElement pending(Call call) {
        Session session = auth.login(call);
        String keyword = call.string("keyword", "").trim().toLowerCase();
        return Views.page(pendingEntries(session, keyword), call.number("p_size", 0), call.number("p_index", 1));
    }

    /** ReqUpdatePendingOrder (subOrderId list, changeStatusId) → the pending bills left. */
    private JsonElement updatePending(Call call) {
        Session session = auth.login(call);
        long state = call.requiredNumber("changeStatusId");
        JsonElement ids = call.element("subOrderId");
        List<Long> subOrderIds = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                subOrderIds.add(id.getAsLong());
            }
        }
        int changed = 0;
        for (JsonObject order : store.where("orders", o -> Json.sameId(o, "storeId", session.outletId()))) {
            for (JsonObject sub : Json.objects(Json.array(order, "subOrder"))) {
                if (subOrderIds.contains(Json.number(sub, "subOrderId", -1))) {
                    sub.addProperty("state", state);
                    changed++;
                    order.addProperty("updatedTime", System.currentTimeMillis());
                }
            }
        }
        if (changed == 0) {
            throw ApiError.notFound("No such pending order");
        }
        return Json.toArray(pendingEntries(session, ""));
    }
}
