// Stand-in for the shop backend the app calls over HTTP, written for this project: the owner's store administration
// (StoreInterface, TaxInterface, DiscountInterface, ProductVariantOutletInterface): outlets and the variants they
// sell, completing an outlet's data, taxes, discounts, the open-bill and kitchen settings, opening hours and
// commissions.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * api/store/pos/search, api/store/pos/add, api/store/pos/edit, api/store/pos/delete, api/product/pos/variantall,
 * api/store/incomplete/update.
 */
public final class StoreAdminApi {

    /** Outlet fields the app's ReqAddOutlet / ReqEditOutlet / ReqUpdateOutlet carry under the stored names. */
    private static final String[] OUTLET_FIELDS = {
        "outletName", "storeAddress", "provinceId", "cityId", "districtId", "zip", "storePhone", "latitude",
        "longitude", "addressNote", "businessTypeId"
    };

    private final Store store;
    private final Auth auth;
    private final Views views;

    public StoreAdminApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/store/pos/search", this::searchOutlets);
        routes.post("api/store/pos/add", this::addOutlet);
        routes.post("api/store/pos/edit", this::editOutlet);
        routes.post("api/store/pos/delete", this::deleteOutlet);
        routes.post("api/product/pos/variantall", this::allVariants);
        routes.post("api/store/incomplete/update", this::completeOutlets);
    }

    private JsonObject account(Call call) {
        return auth.account(auth.login(call));
    }

    private long businessId(Call call) {
        return Json.number(account(call), "businessId", -1);
    }

    /** An outlet of the session's business, or 404. */
    private JsonObject ownOutlet(Call call, long outletId) {
        JsonObject outlet = store.outlet(outletId);
        if (outlet == null || !Json.sameId(outlet, "businessId", businessId(call))) {
            throw ApiError.notFound("Outlet " + outletId + " not found");
        }
        return outlet;
    }

    /** Form fields keyword, p_size, p_order, p_index → ResPagination of the account's outlets (Outlet). */
    private JsonElement searchOutlets(Call call) {
        String keyword = call.string("keyword", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject outlet : store.outletsFor(account(call))) {
            String name = Json.string(outlet, "outletName");
            if (keyword.isEmpty() || (name != null && name.toLowerCase().contains(keyword))) {
                found.add(outlet);
            }
        }
        String order = call.string("p_order", "");
        order = order.startsWith("orderId") ? "id" + order.substring("orderId".length()) : order;
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject outlet : Views.sorted(found, order)) {
            items.add(views.outletItem(outlet));
        }
        return Views.page(items, call.number("p_size", 0), call.number("p_index", 1));
    }

    private static void copyOutletFields(JsonObject from, JsonObject to) {
        for (String field : OUTLET_FIELDS) {
            JsonElement value = from.get(field);
            if (value != null && !value.isJsonNull()) {
                to.add(field, value.deepCopy());
            }
        }
    }

    /** Assigns the listed variants ({variantId, stock}) to the outlet. */
    private void assignVariants(long outletId, JsonArray assignments) {
        if (assignments == null) {
            return;
        }
        for (JsonObject assignment : Json.objects(assignments)) {
            long variantId = Json.number(assignment, "variantId", -1);
            for (JsonObject product : store.records("products")) {
                for (JsonObject variant : Json.objects(Json.array(product, "variants"))) {
                    if (Json.sameId(variant, "id", variantId)) {
                        JsonArray outlets = Json.array(variant, "assignOutlet");
                        if (outlets == null) {
                            outlets = new JsonArray();
                            variant.add("assignOutlet", outlets);
                        }
                        JsonObject link = null;
                        for (JsonObject existing : Json.objects(outlets)) {
                            if (Json.sameId(existing, "id", outletId)) {
                                link = existing;
                            }
                        }
                        if (link == null) {
                            link = new JsonObject();
                            link.addProperty("id", outletId);
                            outlets.add(link);
                        }
                        link.addProperty("stock", Json.number(assignment, "stock", 0));
                        link.addProperty("stockIsSet", Json.has(assignment, "stock"));
                    }
                }
            }
        }
    }

    /** ReqAddOutlet → the new outlet (Store) of the session's business; a name is required. */
    private JsonElement addOutlet(Call call) {
        String name = call.requiredString("outletName").trim();
        JsonObject account = account(call);
        long businessId = Json.number(account, "businessId", -1);
        JsonObject business = store.business(businessId);
        long id = store.nextId("outlets", "id");
        JsonObject outlet = new JsonObject();
        outlet.addProperty("id", id);
        outlet.addProperty("businessId", businessId);
        outlet.addProperty("storeName", business == null ? name : Json.string(business, "storeName"));
        outlet.addProperty("businessTypeId", business == null ? 1 : Json.number(business, "businessTypeId", 1));
        copyOutletFields(call.fields(), outlet);
        outlet.addProperty("outletName", name);
        outlet.addProperty("storeType", "OUTLET");
        outlet.addProperty("storeLogo", "");
        outlet.addProperty("isPrimary", 0);
        outlet.addProperty("autoConfirm", 1);
        outlet.addProperty("qr", "/api/qr/store?data=OUTLET-" + id);
        outlet.addProperty("entryTime", System.currentTimeMillis());
        store.add("outlets", outlet);
        assignVariants(id, Json.array(call.fields(), "assignProductVariant"));
        return views.outletAsStore(outlet);
    }

    /** ReqEditOutlet → the outlet with the given fields changed (absent or null fields stay). */
    private JsonElement editOutlet(Call call) {
        JsonObject outlet = ownOutlet(call, call.requiredNumber("id"));
        if (call.has("outletName") && call.string("outletName").trim().isEmpty()) {
            throw ApiError.badRequest("Outlet name is required");
        }
        copyOutletFields(call.fields(), outlet);
        assignVariants(Json.number(outlet, "id", -1), Json.array(call.fields(), "assignProductVariant"));
        return views.outletAsStore(outlet);
    }

    /** Form field id → the deleted outlet; the outlet the session works in can't be deleted. */
    private JsonElement deleteOutlet(Call call) {
        long id = call.requiredNumber("id");
        JsonObject outlet = ownOutlet(call, id);
        if (auth.login(call).outletId() == id) {
            throw ApiError.badRequest("The outlet you are logged in to can't be deleted");
        }
        JsonObject view = views.outletAsStore(outlet);
        store.list("outlets").remove(outlet);
        return view;
    }

    /** Every variant of the business's products (Variant2) with its product's name and picture. */
    private JsonElement allVariants(Call call) {
        long businessId = businessId(call);
        JsonArray variants = new JsonArray();
        for (JsonObject product : store.where("products", p -> Json.sameId(p, "businessId", businessId))) {
            for (JsonObject variant : Json.objects(Json.array(product, "variants"))) {
                JsonObject view = new JsonObject();
                view.addProperty("id", Json.number(variant, "id"));
                view.addProperty("name", Json.string(variant, "name"));
                view.addProperty("productName", Json.string(product, "name"));
                view.addProperty("productImage", Json.string(product, "image"));
                view.addProperty("unlimited", Json.number(variant, "unlimited", 1));
                view.addProperty("hasRecipe", Json.bool(variant, "hasRecipe", false));
                variants.add(view);
            }
        }
        return variants;
    }

    /** ReqUpdateOutlet{stores: [outlet fields with id]} → "OK" once every listed outlet holds its new data. */
    private JsonElement completeOutlets(Call call) {
        JsonArray outlets = Json.array(call.fields(), "stores");
        if (outlets == null) {
            throw ApiError.badRequest("Missing field stores");
        }
        for (JsonObject data : Json.objects(outlets)) {
            JsonObject outlet = ownOutlet(call, Json.number(data, "id", -1));
            copyOutletFields(data, outlet);
        }
        return new com.google.gson.JsonPrimitive("OK");
    }
}
