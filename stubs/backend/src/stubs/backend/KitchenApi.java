// Stand-in for the shop backend the app calls over HTTP, written for this project: the kitchen display
// (OrderInterface kitchenListOrder and updateOrderItem). It reads the orders OrderCreateApi keeps and changes the
// state of their items.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** api/orderpos/kitchen/listorder, api/orderpos/kitchen/updateorderitem. */
public final class KitchenApi {

    /** Item states (OrderItem.State): 0 waiting list, 1 in process; the kitchen is done with the others. */
    static final long ITEM_WAITING = 0;
    static final long ITEM_PROCESS = 1;

    private final Store store;
    private final Auth auth;
    private final Views views;

    public KitchenApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/orderpos/kitchen/listorder", this::listOrder);
        routes.post("api/orderpos/kitchen/updateorderitem", this::updateOrderItem);
    }

    /** Orders of the session's outlet that are neither cancelled nor delivered. */
    private List<JsonObject> kitchenOrders(Session session) {
        return store.where("orders", o -> Json.sameId(o, "storeId", session.outletId())
                && Json.number(o, "state", -1) != Sales.STATE_CANCELLED
                && Json.number(o, "state", -1) != Sales.STATE_DELIVERED);
    }

    /**
     * The app's Kitchen list: one entry per sub-order that still has an item waiting or in process, oldest first,
     * with its table (tableName), the customer or bill name, the order id, the time it was sent and all its items
     * (orderItems).
     */
    private JsonElement listOrder(Call call) {
        Session session = auth.login(call);
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject order : kitchenOrders(session)) {
            JsonObject view = views.order(order);
            JsonObject table = view.has("storePoint") ? view.getAsJsonObject("storePoint") : null;
            JsonObject customer = view.has("customer") ? view.getAsJsonObject("customer") : null;
            for (JsonObject sub : Json.objects(Json.array(order, "subOrder"))) {
                JsonArray items = Json.array(sub, "items");
                boolean open = false;
                for (JsonObject item : Json.objects(items)) {
                    long state = Json.number(item, "itemState", ITEM_WAITING);
                    open |= state == ITEM_WAITING || state == ITEM_PROCESS;
                }
                if (!open) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("id", Json.number(sub, "subOrderId", 0));
                entry.addProperty("tableName", table == null ? "" : Json.string(table, "label"));
                entry.addProperty("customerName",
                        customer == null ? Json.string(order, "orderName") : Json.string(customer, "name"));
                entry.addProperty("orderId", String.valueOf(Json.number(order, "orderId", 0)));
                entry.addProperty("created", Json.has(sub, "created") ? Json.string(sub, "created") : Json.string(order, "created"));
                entry.add("orderItems", items.deepCopy());
                entries.add(entry);
            }
        }
        return Json.toArray(Views.sorted(entries, "created-asc"));
    }

    /** ReqUpdateOrderItem (orderItemId list, changeStatusId) → the changed OrderItems. */
    private JsonElement updateOrderItem(Call call) {
        Session session = auth.login(call);
        long state = call.requiredNumber("changeStatusId");
        List<String> ids = new ArrayList<>();
        JsonElement sent = call.element("orderItemId");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement id : sent.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        }
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject order : kitchenOrders(session)) {
            for (JsonObject sub : Json.objects(Json.array(order, "subOrder"))) {
                for (JsonObject item : Json.objects(Json.array(sub, "items"))) {
                    if (ids.contains(Json.string(item, "id"))) {
                        item.addProperty("itemState", state);
                        changed.add(item.deepCopy());
                        order.addProperty("updatedTime", System.currentTimeMillis());
                    }
                }
            }
        }
        if (changed.isEmpty()) {
            throw ApiError.notFound("No such order item");
        }
        return Json.toArray(changed);
    }
}
