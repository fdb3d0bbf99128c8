// Stand-in for the shop backend the app calls over HTTP, written for this project: the outlets' stock of
// ingredients and variants (IngredientInterface): the lists to pick from, purchase orders and stock adjustments.
// Stock items are kept as "stockItems" {id, storeId, type ("Material" or "Variant"), name, stock, unit}; each
// purchase order and adjustment moves an item's stock and is kept ("purchaseOrders", "stockAdjustments").
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** api/ingredient/getVariant, api/ingredient/savePO, api/ingredient/save/adjustment. */
public final class StockApi {

    private final Store store;
    private final Auth auth;

    public StockApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        routes.post("api/ingredient/getVariant", this::items);
        routes.post("api/ingredient/savePO", this::purchaseOrder);
        routes.post("api/ingredient/save/adjustment", this::adjust);
    }

    /** choose ("Material" or "Variant") and storeId, as form fields or JSON → the outlet's items of that kind. */
    private JsonElement items(Call call) {
        Session session = auth.login(call);
        long outletId = outlet(call, session);
        String type = type(call);
        JsonArray items = new JsonArray();
        for (JsonObject item : store.where("stockItems", i -> Json.sameId(i, "storeId", outletId)
                && type.equalsIgnoreCase(Json.string(i, "type")))) {
            JsonObject view = new JsonObject();
            view.add("id", item.get("id"));
            view.add("name", item.get("name"));
            view.add("stock", item.get("stock"));
            view.add("unit", item.get("unit"));
            items.add(view);
        }
        return items;
    }

    /**
     * ReqMaterialPO{choose, materialId, purchasePrice, purchaseQty, storeId, unitPurchase} → ResMaterialPO; the
     * item's stock grows by the quantity bought.
     */
    private JsonElement purchaseOrder(Call call) {
        Session session = auth.login(call);
        long outletId = outlet(call, session);
        JsonObject item = item(outletId, type(call), call.string("materialId", ""));
        long quantity = whole(call.string("purchaseQty", ""), "purchaseQty");
        long price = whole(call.string("purchasePrice", ""), "purchasePrice");
        if (quantity <= 0) {
            throw ApiError.badRequest("The quantity must be more than 0");
        }
        if (price < 0) {
            throw ApiError.badRequest("The price can't be negative");
        }
        long stock = Json.number(item, "stock", 0) + quantity;
        item.addProperty("stock", stock);
        long now = System.currentTimeMillis();
        long id = store.nextId("purchaseOrders", "poId");
        JsonObject order = new JsonObject();
        order.addProperty("poId", id);
        order.addProperty("accountId", String.valueOf(session.accountId()));
        order.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)));
        order.addProperty("entryTime", now);
        order.addProperty("updatedTime", now);
        order.addProperty("invoice", String.format("PO-%d-%05d", outletId, id));
        order.addProperty("purchaseUnit", call.string("unitPurchase", Json.string(item, "unit")));
        order.addProperty("purchaseUnitPrice", price);
        order.addProperty("purchaseUnitQty", quantity);
        order.addProperty("stockUnit", stock);
        order.addProperty("storeId", outletId);
        order.addProperty("supplierId", 0);
        order.addProperty("variantId", Json.number(item, "id", 0));
        order.addProperty("version", "1");
        return store.add("purchaseOrders", order).deepCopy();
    }

    /**
     * ReqAdjustment{choose, storeId, note, data: [{materialId, adjustment}]} → a ResAdjustment per row; each item's
     * stock moves by its adjustment (never below 0). Nothing is changed when a row is refused.
     */
    private JsonElement adjust(Call call) {
        Session session = auth.login(call);
        long outletId = outlet(call, session);
        String type = type(call);
        JsonElement data = call.element("data");
        if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
            throw ApiError.badRequest("Add at least one item to adjust");
        }
        List<JsonObject> rows = Json.objects(data.getAsJsonArray());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject row : rows) {
            JsonObject item = item(outletId, type, Json.string(row, "materialId"));
            if (Json.number(item, "stock", 0) + Json.number(row, "adjustment", 0) < 0) {
                throw ApiError.badRequest("The stock of " + Json.string(item, "name") + " can't go below 0");
            }
            items.add(item);
        }
        String now = new SimpleDateFormat(CashierLogApi.DATE_TIME).format(new Date());
        JsonObject account = auth.account(session);
        JsonArray saved = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject item = items.get(i);
            long adjustment = Json.number(rows.get(i), "adjustment", 0);
            item.addProperty("stock", Json.number(item, "stock", 0) + adjustment);
            JsonObject record = new JsonObject();
            record.addProperty("id", String.valueOf(store.nextId("stockAdjustments", "id")));
            record.addProperty("merchantId", String.valueOf(Json.number(account, "businessId", 0)));
            record.addProperty("accountId", String.valueOf(session.accountId()));
            record.addProperty("storeId", String.valueOf(outletId));
            record.addProperty("note", call.string("note", ""));
            record.addProperty("materialId", Json.string(item, "id"));
            record.addProperty("adjustment", String.valueOf(adjustment));
            record.addProperty("date", now.substring(0, 10));
            record.addProperty("created_at", now);
            record.addProperty("updated_at", now);
            saved.add(store.add("stockAdjustments", record).deepCopy());
        }
        return saved;
    }

    /** The outlet named by storeId, which the logged-in account must be allowed to use. */
    private long outlet(Call call, Session session) {
        long outletId = call.requiredNumber("storeId");
        boolean allowed = store.outletsFor(auth.account(session)).stream().anyMatch(o -> Json.sameId(o, "id", outletId));
        if (!allowed) {
            throw new ApiError(403, ApiError.OUTLET_NOT_ALLOWED, "This account cannot use that outlet");
        }
        return outletId;
    }

    private static String type(Call call) {
        String type = call.string("choose", "").trim();
        if (!type.equalsIgnoreCase("Material") && !type.equalsIgnoreCase("Variant")) {
            throw ApiError.badRequest("Choose Material or Variant");
        }
        return type;
    }

    private JsonObject item(long outletId, String type, String id) {
        long itemId;
        try {
            itemId = Long.parseLong(id == null ? "" : id.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("Choose an item");
        }
        JsonObject item = store.find("stockItems", itemId);
        if (item == null || !Json.sameId(item, "storeId", outletId) || !type.equalsIgnoreCase(Json.string(item, "type"))) {
            throw ApiError.notFound("No " + type + " " + itemId + " at this outlet");
        }
        return item;
    }

    private static long whole(String text, String field) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(field + " must be a whole number");
        }
    }
}
