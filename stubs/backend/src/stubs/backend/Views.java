// Stand-in for the shop backend the app calls over HTTP, written for this project: the stored records turned into
// the JSON shapes the app's models parse (Account, Store, Outlet, Tax, QrPoint, ResPagination…).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Renders stored records for the app. */
public final class Views {

    private final Store store;
    private final Sales sales;

    public Views(Store store) {
        this.store = store;
        this.sales = new Sales(store);
    }

    /**
     * The app's Account: the stored account without its password, with the outlet of the session as store (and
     * storeId), the cashier log it holds open there (cashierLog), the outlets it may use as assignStore and the
     * outlet's taxes. outletId may be null before login.
     */
    public JsonObject account(JsonObject account, Long outletId) {
        JsonObject view = Json.publicCopy(account);
        AccountType type = AccountType.of(Json.number(account, "accountTypeId", -1));
        if (type != null) {
            view.addProperty("accountTypeName", type.label());
        }
        JsonArray assigned = new JsonArray();
        for (JsonObject outlet : store.outletsFor(account)) {
            assigned.add(outletAsStore(outlet));
        }
        view.add("assignStore", assigned);
        JsonObject outlet = outletId == null ? null : store.outlet(outletId);
        JsonArray taxes = outlet == null ? new JsonArray() : taxesOf(outletId);
        if (outlet != null) {
            view.addProperty("storeId", outletId);
            view.add("store", outletAsStore(outlet));
            JsonObject cashierLog = CashierLogApi.openLog(store, Json.number(account, "id", -1), outletId);
            if (cashierLog != null) {
                view.add("cashierLog", cashierLog.deepCopy());
            }
        }
        view.add("tax", taxes);
        JsonObject firstActive = null;
        for (JsonObject tax : Json.objects(taxes)) {
            if (Json.bool(tax, "active", true)) {
                firstActive = tax;
                break;
            }
        }
        view.addProperty("taxEnabled", firstActive != null);
        view.addProperty("taxName", firstActive == null ? "" : Json.string(firstActive, "name"));
        view.addProperty("taxValue", firstActive == null ? 0 : Json.number(firstActive, "percentage", 0));
        return view;
    }

    /**
     * An outlet as the app's Store model: its stored fields, the business name when the outlet has none, the
     * business type, its taxes, its e-money balance (as text) and the QR status ("00" when none is stored).
     */
    public JsonObject outletAsStore(JsonObject outlet) {
        long outletId = Json.number(outlet, "id", -1);
        JsonObject view = Json.publicCopy(outlet);
        JsonObject business = store.business(Json.number(outlet, "businessId", -1));
        if (!Json.has(view, "storeName") && business != null) {
            view.addProperty("storeName", Json.string(business, "storeName"));
        }
        JsonObject businessType = businessType(Json.number(outlet, "businessTypeId", -1));
        if (businessType != null) {
            view.add("businessType", businessType);
        }
        view.add("tax", taxesOf(outletId));
        view.addProperty("balance", String.valueOf(sales.balance(Collections.singletonList(outletId))));
        if (!Json.has(view, "ptenStatusCode")) {
            view.addProperty("ptenStatusCode", "00");
        }
        if (!Json.has(view, "ptenStatusTitle")) {
            view.addProperty("ptenStatusTitle", "");
        }
        if (!Json.has(view, "ptenStatusMessage")) {
            view.addProperty("ptenStatusMessage", "");
        }
        return view;
    }

    /** An outlet as the app's Outlet model (pickers and outlet lists). */
    public JsonObject outletItem(JsonObject outlet) {
        JsonObject store = outletAsStore(outlet);
        JsonObject view = new JsonObject();
        view.addProperty("id", Json.number(outlet, "id"));
        view.addProperty("name", Json.string(outlet, "outletName"));
        view.addProperty("address", Json.string(outlet, "storeAddress"));
        view.addProperty("image", Json.string(outlet, "storeLogo"));
        view.addProperty("storeName", Json.string(store, "storeName"));
        view.addProperty("storeAddress", Json.string(outlet, "storeAddress"));
        view.addProperty("PhoneNumber", Json.string(outlet, "storePhone"));
        if (Json.has(outlet, "latitude")) {
            view.add("lat", outlet.get("latitude"));
        }
        if (Json.has(outlet, "longitude")) {
            view.add("long", outlet.get("longitude"));
        }
        view.addProperty("isChecked", false);
        view.addProperty("stockIsSet", false);
        view.addProperty("ptenStatusCode", Json.string(store, "ptenStatusCode"));
        view.addProperty("ptenStatusMessage", Json.string(store, "ptenStatusMessage"));
        view.addProperty("nmid", Json.string(outlet, "nmid"));
        return view;
    }

    public JsonObject businessType(long id) {
        JsonObject type = store.find("businessTypes", "businessTypeId", id);
        return type == null ? null : Json.publicCopy(type);
    }

    /** The taxes assigned to an outlet (through taxStores), as the app's Tax. */
    public JsonArray taxesOf(long outletId) {
        JsonArray taxes = new JsonArray();
        for (JsonObject link : store.where("taxStores", t -> Json.sameId(t, "storeId", outletId))) {
            JsonObject tax = store.find("taxes", Json.number(link, "taxId", -1));
            if (tax != null) {
                JsonObject view = Json.publicCopy(tax);
                view.addProperty("active", Json.bool(tax, "active", true) && Json.bool(link, "active", true));
                taxes.add(view);
            }
        }
        return taxes;
    }

    /** A table as the app's QrPoint, with totalOrder = its open bills. */
    public JsonObject table(JsonObject table) {
        JsonObject view = Json.publicCopy(table);
        long pointId = Json.number(table, "pointId", -1);
        long open = store.where("orders", o -> Json.sameId(o, "pointId", pointId) && Sales.isOpen(o)).size();
        view.addProperty("totalOrder", open);
        return view;
    }

    /**
     * A stored order, with its table as storePoint when it has one and as categoryId (text) the first category of
     * its first item's product (found by the item's productVariantId).
     */
    public JsonObject order(JsonObject order) {
        JsonObject view = Json.publicCopy(order);
        Long pointId = Json.number(order, "pointId");
        JsonObject table = pointId == null ? null : store.find("tables", "pointId", pointId);
        if (table != null && !Json.has(view, "storePoint")) {
            view.add("storePoint", Json.publicCopy(table));
        }
        List<JsonObject> subOrders = Json.objects(Json.array(order, "subOrder"));
        List<JsonObject> items = subOrders.isEmpty()
                ? new ArrayList<>() : Json.objects(Json.array(subOrders.get(0), "items"));
        long variantId = items.isEmpty() ? -1 : Json.number(items.get(0), "productVariantId", -1);
        for (JsonObject product : store.records("products")) {
            List<Long> categoryIds = CatalogApi.categoryIds(product);
            for (JsonObject variant : Json.objects(Json.array(product, "variants"))) {
                if (Json.sameId(variant, "id", variantId) && !categoryIds.isEmpty()) {
                    view.addProperty("categoryId", String.valueOf(categoryIds.get(0)));
                }
            }
        }
        return view;
    }

    /**
     * The app's ResPagination: page p_index (from 1) of p_size records; records is the number of matches and
     * total the number of pages.
     */
    public static JsonObject page(List<JsonObject> items, long size, long index) {
        long pageSize = size <= 0 ? Math.max(items.size(), 1) : size;
        long pageIndex = Math.max(index, 1);
        long pages = (items.size() + pageSize - 1) / pageSize;
        JsonArray data = new JsonArray();
        long from = (pageIndex - 1) * pageSize;
        for (long i = from; i < items.size() && i < from + pageSize; i++) {
            data.add(items.get((int) i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("index", pageIndex);
        page.addProperty("size", pageSize);
        page.addProperty("records", items.size());
        page.addProperty("total", pages);
        page.add("data", data);
        return page;
    }

    /**
     * Sorts by a p_order value such as "updatedTime-desc" or "orderId-asc"; an unknown or empty order keeps the
     * stored order. Numbers compare as numbers, the rest as text.
     */
    public static List<JsonObject> sorted(List<JsonObject> items, String order) {
        List<JsonObject> sorted = new ArrayList<>(items);
        if (order == null || order.trim().isEmpty()) {
            return sorted;
        }
        String[] parts = order.trim().split("-");
        String field = parts[0];
        boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
        Comparator<JsonObject> comparator = (a, b) -> compare(a, b, field);
        sorted.sort(descending ? comparator.reversed() : comparator);
        return sorted;
    }

    private static int compare(JsonObject a, JsonObject b, String field) {
        Long numberA = Json.number(a, field);
        Long numberB = Json.number(b, field);
        if (numberA != null && numberB != null) {
            return Long.compare(numberA, numberB);
        }
        String textA = Json.string(a, field);
        String textB = Json.string(b, field);
        if (textA == null || textB == null) {
            return textA == null ? (textB == null ? 0 : -1) : 1;
        }
        return textA.compareTo(textB);
    }
}
