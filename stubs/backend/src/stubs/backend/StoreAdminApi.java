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
 * api/store/incomplete/update, api/tax/list, api/tax/detail, api/tax/add, api/tax/update, api/tax/delete,
 * api/account/pos/detail/billkitchen, api/account/pos/setting/billkitchen, api/store/schedule,
 * api/store/schedule/update, api/discount/search, api/discount/view, api/discount/listperoutlet, api/discount/create,
 * api/discount/update, api/discount/delete, api/product/variant/store/id, api/commission/get/store/id,
 * api/commission/save.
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
        if (routes.find("POST", "api/store/pos/search") == null) {
            routes.post("api/store/pos/search", this::searchOutlets);
        }
        routes.post("api/store/pos/add", this::addOutlet);
        routes.post("api/store/pos/edit", this::editOutlet);
        routes.post("api/store/pos/delete", this::deleteOutlet);
        routes.post("api/product/pos/variantall", this::allVariants);
        routes.post("api/store/incomplete/update", this::completeOutlets);
        routes.post("api/tax/list", this::taxes);
        routes.post("api/tax/detail", this::taxDetail);
        routes.post("api/tax/add", this::addTax);
        routes.post("api/tax/update", this::updateTax);
        routes.post("api/tax/delete", this::deleteTax);
        routes.get("api/account/pos/detail/billkitchen", this::billKitchen);
        routes.post("api/account/pos/setting/billkitchen", this::setBillKitchen);
        routes.post("api/store/schedule", this::schedule);
        routes.post("api/store/schedule/update", this::updateSchedule);
        routes.post("api/discount/search", this::searchDiscounts);
        routes.post("api/discount/view", this::viewDiscount);
        routes.post("api/discount/listperoutlet", this::outletDiscounts);
        routes.post("api/discount/create", this::createDiscount);
        routes.post("api/discount/update", this::updateDiscount);
        routes.post("api/discount/delete", this::deleteDiscount);
        routes.post("api/product/variant/store/id", this::outletVariants);
        routes.post("api/commission/get/store/id", this::commission);
        routes.post("api/commission/save", this::saveCommission);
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

    /** Copies the outlet fields that are given; an id of 0 is the app's "none chosen" and leaves the field. */
    private static void copyOutletFields(JsonObject from, JsonObject to) {
        for (String field : OUTLET_FIELDS) {
            JsonElement value = from.get(field);
            boolean noneChosen = field.endsWith("Id") && Json.sameId(from, field, 0);
            if (value != null && !value.isJsonNull() && !noneChosen) {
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

    // Taxes: a tax belongs to the business and applies to the outlets linked to it in taxStores.

    /** A tax as the app's Tax, with the outlets it applies to as assignStore (in link order). */
    private JsonObject taxView(JsonObject tax) {
        JsonObject view = Json.publicCopy(tax);
        long taxId = Json.number(tax, "id", -1);
        JsonArray stores = new JsonArray();
        for (JsonObject link : store.where("taxStores", t -> Json.sameId(t, "taxId", taxId))) {
            JsonObject outlet = store.outlet(Json.number(link, "storeId", -1));
            if (outlet != null) {
                JsonObject item = new JsonObject();
                item.addProperty("id", Json.number(outlet, "id"));
                item.addProperty("outletName", Json.string(outlet, "outletName"));
                item.addProperty("storeName", Json.string(outlet, "storeName"));
                item.addProperty("storeAddress", Json.string(outlet, "storeAddress"));
                stores.add(item);
            }
        }
        view.add("assignStore", stores);
        return view;
    }

    private JsonObject ownTax(Call call, long taxId) {
        JsonObject tax = store.find("taxes", taxId);
        if (tax == null || !Json.sameId(tax, "businessId", businessId(call))) {
            throw ApiError.notFound("Tax " + taxId + " not found");
        }
        return tax;
    }

    /** The business's taxes; with a storeId (ReqTaxStore) only those that apply to that outlet. */
    private JsonElement taxes(Call call) {
        long businessId = businessId(call);
        Long storeId = call.number("storeId");
        JsonArray taxes = new JsonArray();
        for (JsonObject tax : store.where("taxes", t -> Json.sameId(t, "businessId", businessId))) {
            long taxId = Json.number(tax, "id", -1);
            boolean applies = storeId == null || !store.where("taxStores",
                    t -> Json.sameId(t, "taxId", taxId) && Json.sameId(t, "storeId", storeId)).isEmpty();
            if (applies) {
                taxes.add(taxView(tax));
            }
        }
        return taxes;
    }

    /** Form field taxId → the tax. */
    private JsonElement taxDetail(Call call) {
        return taxView(ownTax(call, call.requiredNumber("taxId")));
    }

    /**
     * ReqTaxCreate's name and percentage (text, a whole number from 0 to 99) checked and written into the tax;
     * assignToStore (outlet ids of the business) replaces the outlets it applies to.
     */
    private void writeTax(Call call, JsonObject tax) {
        String name = call.string("name", "").trim();
        if (name.isEmpty()) {
            throw ApiError.badRequest("Nama pajak wajib diisi");
        }
        String percentage = call.string("percentage", "").replace("%", "").trim();
        if (percentage.isEmpty()) {
            throw ApiError.badRequest("Persentase pajak wajib diisi");
        }
        long value;
        try {
            value = Long.parseLong(percentage);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("Persentase pajak harus berupa angka");
        }
        if (value < 0 || value >= 100) {
            throw ApiError.badRequest("Persentase pajak harus di bawah 100%");
        }
        JsonArray outletIds = Json.array(call.fields(), "assignToStore");
        List<Long> outlets = new ArrayList<>();
        if (outletIds != null) {
            for (JsonElement id : outletIds) {
                outlets.add(Json.number(ownOutlet(call, id.getAsLong()), "id", -1));
            }
        }
        tax.addProperty("name", name);
        tax.addProperty("percentage", value);
        tax.addProperty("updatedTime", System.currentTimeMillis());
        long taxId = Json.number(tax, "id", -1);
        for (JsonObject link : store.where("taxStores", t -> Json.sameId(t, "taxId", taxId))) {
            store.list("taxStores").remove(link);
        }
        for (long outletId : outlets) {
            JsonObject link = new JsonObject();
            link.addProperty("id", store.nextId("taxStores", "id"));
            link.addProperty("storeId", outletId);
            link.addProperty("taxId", taxId);
            link.addProperty("active", true);
            store.add("taxStores", link);
        }
    }

    private JsonElement addTax(Call call) {
        JsonObject account = account(call);
        JsonObject tax = new JsonObject();
        tax.addProperty("id", store.nextId("taxes", "id"));
        tax.addProperty("businessId", Json.number(account, "businessId", -1));
        tax.addProperty("accountId", String.valueOf(Json.number(account, "id", -1)));
        tax.addProperty("active", true);
        tax.addProperty("created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        tax.addProperty("entryTime", System.currentTimeMillis());
        tax.addProperty("version", "1");
        synchronized (store) {
            writeTax(call, tax);
            store.add("taxes", tax);
        }
        return taxView(tax);
    }

    private JsonElement updateTax(Call call) {
        JsonObject tax = ownTax(call, call.requiredNumber("id"));
        synchronized (store) {
            writeTax(call, tax);
        }
        return taxView(tax);
    }

    /** Form field id → the deleted tax; its outlet links go with it. */
    private JsonElement deleteTax(Call call) {
        JsonObject tax = ownTax(call, call.requiredNumber("id"));
        JsonObject view = taxView(tax);
        long taxId = Json.number(tax, "id", -1);
        synchronized (store) {
            for (JsonObject link : store.where("taxStores", t -> Json.sameId(t, "taxId", taxId))) {
                store.list("taxStores").remove(link);
            }
            store.list("taxes").remove(tax);
        }
        return view;
    }

    // Open bill and kitchen: one setting per business (billKitchen), both off until the owner sets them.

    private JsonObject billKitchenOf(long businessId) {
        JsonObject setting = store.find("billKitchen", "businessId", businessId);
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("businessId", businessId);
            setting.addProperty("bill", 0);
            setting.addProperty("kitchen", 0);
            store.add("billKitchen", setting);
        }
        return setting;
    }

    private JsonObject billKitchenView(JsonObject account, JsonObject setting) {
        JsonObject view = new JsonObject();
        view.addProperty("accountId", String.valueOf(Json.number(account, "id", -1)));
        view.addProperty("bill", Json.number(setting, "bill", 0));
        view.addProperty("kitchen", Json.number(setting, "kitchen", 0));
        return view;
    }

    /** → ResOpenBill{accountId, bill, kitchen} of the session's business. */
    private JsonElement billKitchen(Call call) {
        JsonObject account = account(call);
        return billKitchenView(account, billKitchenOf(Json.number(account, "businessId", -1)));
    }

    /** Form fields bill, kitchen (0 or 1) → the business's new ResOpenBill. */
    private JsonElement setBillKitchen(Call call) {
        JsonObject account = account(call);
        long bill = call.requiredNumber("bill");
        long kitchen = call.requiredNumber("kitchen");
        if ((bill != 0 && bill != 1) || (kitchen != 0 && kitchen != 1)) {
            throw ApiError.badRequest("bill and kitchen are 0 or 1");
        }
        JsonObject setting = billKitchenOf(Json.number(account, "businessId", -1));
        setting.addProperty("bill", bill);
        setting.addProperty("kitchen", kitchen);
        return billKitchenView(account, setting);
    }

    // Opening hours: one record per outlet and day (dayNo 0 = Sunday); a closed day has no open/closed times.

    private static final java.util.regex.Pattern TIME = java.util.regex.Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d");

    private List<JsonObject> scheduleOf(long outletId) {
        List<JsonObject> days = store.where("schedules", d -> Json.sameId(d, "storeId", outletId));
        days.sort((a, b) -> Long.compare(Json.number(a, "dayNo", 0), Json.number(b, "dayNo", 0)));
        return days;
    }

    private static JsonArray scheduleView(List<JsonObject> days) {
        JsonArray view = new JsonArray();
        for (JsonObject day : days) {
            view.add(Json.publicCopy(day));
        }
        return view;
    }

    /** Form field id (an outlet of the business) → its ResScheduleStore list, Sunday first. */
    private JsonElement schedule(Call call) {
        return scheduleView(scheduleOf(Json.number(ownOutlet(call, call.requiredNumber("id")), "id", -1)));
    }

    /**
     * ReqScheduleStore{storeId, schedule: [{dayNo, open, closed}]} → the outlet's new schedule. Each day sent
     * replaces the stored one; times are "HH:mm" with open before closed, or both absent for a closed day.
     */
    private JsonElement updateSchedule(Call call) {
        long outletId = Json.number(ownOutlet(call, call.requiredNumber("storeId")), "id", -1);
        JsonArray days = Json.array(call.fields(), "schedule");
        if (days == null) {
            throw ApiError.badRequest("Missing field schedule");
        }
        List<JsonObject> checked = new ArrayList<>();
        for (JsonObject day : Json.objects(days)) {
            long dayNo = Json.number(day, "dayNo", -1);
            String open = Json.string(day, "open");
            String closed = Json.string(day, "closed");
            boolean closedDay = (open == null || open.isEmpty()) && (closed == null || closed.isEmpty());
            if (dayNo < 0 || dayNo > 6) {
                throw ApiError.badRequest("Hari tidak dikenal: " + dayNo);
            }
            if (!closedDay && (open == null || closed == null || !TIME.matcher(open).matches()
                    || !TIME.matcher(closed).matches() || open.compareTo(closed) >= 0)) {
                throw ApiError.badRequest("Jam buka harus sebelum jam tutup (format JJ:MM)");
            }
            JsonObject record = new JsonObject();
            record.addProperty("storeId", String.valueOf(outletId));
            record.addProperty("dayNo", dayNo);
            if (!closedDay) {
                record.addProperty("open", open);
                record.addProperty("closed", closed);
            }
            checked.add(record);
        }
        synchronized (store) {
            for (JsonObject record : checked) {
                long dayNo = Json.number(record, "dayNo", -1);
                JsonObject stored = null;
                for (JsonObject existing : scheduleOf(outletId)) {
                    if (Json.sameId(existing, "dayNo", dayNo)) {
                        stored = existing;
                    }
                }
                if (stored == null) {
                    record.addProperty("id", String.valueOf(store.nextId("schedules", "id")));
                    store.add("schedules", record);
                } else {
                    stored.remove("open");
                    stored.remove("closed");
                    for (String field : new String[] {"open", "closed"}) {
                        if (record.has(field)) {
                            stored.add(field, record.get(field));
                        }
                    }
                }
            }
        }
        return scheduleView(scheduleOf(outletId));
    }

    // Discounts: a discount belongs to the business and applies to its outletIds; discountType 1 is an amount in
    // rupiah, 2 a percentage.

    /** A discount as the app's Discount, with its outlets (Outlet) as assignToStore. */
    private JsonObject discountView(JsonObject discount) {
        JsonObject view = Json.publicCopy(discount);
        JsonArray outlets = new JsonArray();
        for (long outletId : Json.numbers(discount, "outletIds")) {
            JsonObject outlet = store.outlet(outletId);
            if (outlet != null) {
                outlets.add(views.outletItem(outlet));
            }
        }
        view.add("assignToStore", outlets);
        return view;
    }

    private JsonObject ownDiscount(Call call, long id) {
        JsonObject discount = store.find("discounts", id);
        if (discount == null || !Json.sameId(discount, "businessId", businessId(call))) {
            throw ApiError.notFound("Diskon " + id + " tidak ditemukan");
        }
        return discount;
    }

    /** Form fields keyword, p_size, p_order, p_index → ResPagination of the business's discounts. */
    private JsonElement searchDiscounts(Call call) {
        long businessId = businessId(call);
        String keyword = call.string("keyword", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject discount : store.where("discounts", d -> Json.sameId(d, "businessId", businessId))) {
            String name = Json.string(discount, "name");
            if (keyword.isEmpty() || (name != null && name.toLowerCase().contains(keyword))) {
                found.add(discount);
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject discount : Views.sorted(found, call.string("p_order", ""))) {
            items.add(discountView(discount));
        }
        return Views.page(items, call.number("p_size", 0), call.number("p_index", 1));
    }

    /** Form field id → the discount. */
    private JsonElement viewDiscount(Call call) {
        return discountView(ownDiscount(call, call.requiredNumber("id")));
    }

    /** The discounts that apply to the session's outlet. */
    private JsonElement outletDiscounts(Call call) {
        long outletId = auth.login(call).outletId();
        long businessId = businessId(call);
        JsonArray discounts = new JsonArray();
        for (JsonObject discount : store.where("discounts", d -> Json.sameId(d, "businessId", businessId)
                && Json.numbers(d, "outletIds").contains(outletId))) {
            discounts.add(discountView(discount));
        }
        return discounts;
    }

    /** ReqDiscount / ReqUpdateDiscount's fields checked and written into the discount. */
    private void writeDiscount(Call call, JsonObject discount) {
        String name = call.string("name", "").trim();
        if (name.isEmpty()) {
            throw ApiError.badRequest("Nama diskon wajib diisi");
        }
        long type = call.number("discountType", 0);
        long value = call.number("discountValue", 0);
        if (type != 1 && type != 2) {
            throw ApiError.badRequest("Jenis diskon tidak dikenal");
        }
        if (value <= 0 || (type == 2 && value > 100)) {
            throw ApiError.badRequest(type == 2 ? "Diskon persen antara 1 dan 100" : "Nilai diskon harus lebih dari 0");
        }
        JsonArray outletIds = Json.array(call.fields(), "assignStoreId");
        JsonArray outlets = new JsonArray();
        if (outletIds != null) {
            for (JsonElement id : outletIds) {
                outlets.add(Json.number(ownOutlet(call, id.getAsLong()), "id", -1));
            }
        }
        if (outlets.size() == 0) {
            throw ApiError.badRequest("Pilih minimal satu outlet");
        }
        discount.addProperty("name", name);
        discount.addProperty("discountType", type);
        discount.addProperty("discountValue", value);
        discount.add("outletIds", outlets);
    }

    private JsonElement createDiscount(Call call) {
        JsonObject discount = new JsonObject();
        discount.addProperty("businessId", businessId(call));
        writeDiscount(call, discount);
        synchronized (store) {
            discount.addProperty("id", store.nextId("discounts", "id"));
            store.add("discounts", discount);
        }
        return discountView(discount);
    }

    private JsonElement updateDiscount(Call call) {
        JsonObject discount = ownDiscount(call, call.requiredNumber("id"));
        JsonObject changed = discount.deepCopy();
        writeDiscount(call, changed);
        synchronized (store) {
            for (String field : changed.keySet()) {
                discount.add(field, changed.get(field));
            }
        }
        return discountView(discount);
    }

    /** Form field id → the deleted discount. */
    private JsonElement deleteDiscount(Call call) {
        JsonObject discount = ownDiscount(call, call.requiredNumber("id"));
        JsonObject view = discountView(discount);
        store.list("discounts").remove(discount);
        return view;
    }

    // Commissions: what an employee role earns per variant sold at an outlet; type "1" a percentage, "2" rupiah.

    /** The roles that earn a commission. */
    private static final AccountType[] COMMISSION_ROLES = {AccountType.SUPERVISOR, AccountType.CASHIER, AccountType.KITCHEN};

    /** Form field storeId → the variants (Variant2) the outlet sells. */
    private JsonElement outletVariants(Call call) {
        long outletId = Json.number(ownOutlet(call, call.requiredNumber("storeId")), "id", -1);
        long businessId = businessId(call);
        JsonArray variants = new JsonArray();
        for (JsonObject product : store.where("products", p -> Json.sameId(p, "businessId", businessId))) {
            for (JsonObject variant : Json.objects(Json.array(product, "variants"))) {
                JsonObject link = null;
                for (JsonObject assignment : Json.objects(Json.array(variant, "assignOutlet"))) {
                    if (Json.sameId(assignment, "id", outletId)) {
                        link = assignment;
                    }
                }
                if (link != null) {
                    JsonObject view = new JsonObject();
                    view.addProperty("id", Json.number(variant, "id"));
                    view.addProperty("name", Json.string(variant, "name"));
                    view.addProperty("productName", Json.string(product, "name"));
                    view.addProperty("productImage", Json.string(product, "image"));
                    view.addProperty("unlimited", Json.number(variant, "unlimited", 1));
                    view.addProperty("stock", Json.number(link, "stock", 0));
                    view.addProperty("stockIsSet", Json.bool(link, "stockIsSet", false));
                    variants.add(view);
                }
            }
        }
        return variants;
    }

    private JsonArray commissionsOf(long outletId, long variantId) {
        JsonArray rows = new JsonArray();
        for (AccountType role : COMMISSION_ROLES) {
            JsonObject stored = null;
            for (JsonObject commission : store.where("commissions", c -> Json.sameId(c, "storeId", outletId)
                    && Json.sameId(c, "productVariantId", variantId) && Json.sameId(c, "roleId", role.id()))) {
                stored = commission;
            }
            JsonObject row = stored == null ? new JsonObject() : Json.publicCopy(stored);
            if (stored == null) {
                row.addProperty("storeId", String.valueOf(outletId));
                row.addProperty("productVariantId", String.valueOf(variantId));
                row.addProperty("roleId", role.id());
                row.addProperty("type", "1");
                row.addProperty("value", "0");
            }
            row.addProperty("nameRole", role.label());
            rows.add(row);
        }
        return rows;
    }

    /** Form fields storeId, variantId → one ResCommission per role (0 % until one is saved). */
    private JsonElement commission(Call call) {
        long outletId = Json.number(ownOutlet(call, call.requiredNumber("storeId")), "id", -1);
        return commissionsOf(outletId, call.requiredNumber("variantId"));
    }

    /** ReqCommission{data: [ResCommission]} → the saved commissions of the outlet and variant of the first row. */
    private JsonElement saveCommission(Call call) {
        JsonArray rows = Json.array(call.fields(), "data");
        if (rows == null || rows.size() == 0) {
            throw ApiError.badRequest("Tidak ada komisi untuk disimpan");
        }
        List<JsonObject> checked = new ArrayList<>();
        for (JsonObject row : Json.objects(rows)) {
            long outletId = Json.number(ownOutlet(call, Json.number(row, "storeId", -1)), "id", -1);
            long roleId = Json.number(row, "roleId", -1);
            if (AccountType.of(roleId) == null) {
                throw ApiError.badRequest("Peran tidak dikenal: " + roleId);
            }
            String type = Json.string(row, "type");
            Long value = Json.number(row, "value");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw ApiError.badRequest("Jenis komisi tidak dikenal");
            }
            if (value == null || value < 0 || ("1".equals(type) && value > 100)) {
                throw ApiError.badRequest("1".equals(type) ? "Komisi persen antara 0 dan 100" : "Nilai komisi tidak valid");
            }
            JsonObject record = new JsonObject();
            record.addProperty("storeId", String.valueOf(outletId));
            record.addProperty("productVariantId", String.valueOf(Json.number(row, "productVariantId", -1)));
            record.addProperty("roleId", roleId);
            record.addProperty("type", type);
            record.addProperty("value", String.valueOf(value));
            checked.add(record);
        }
        synchronized (store) {
            for (JsonObject record : checked) {
                long outletId = Json.number(record, "storeId", -1);
                long variantId = Json.number(record, "productVariantId", -1);
                long roleId = Json.number(record, "roleId", -1);
                List<JsonObject> stored = store.where("commissions", c -> Json.sameId(c, "storeId", outletId)
                        && Json.sameId(c, "productVariantId", variantId) && Json.sameId(c, "roleId", roleId));
                if (stored.isEmpty()) {
                    record.addProperty("commissionId", String.valueOf(store.nextId("commissions", "commissionId")));
                    store.add("commissions", record);
                } else {
                    stored.get(0).addProperty("type", Json.string(record, "type"));
                    stored.get(0).addProperty("value", Json.string(record, "value"));
                }
            }
        }
        JsonObject first = checked.get(0);
        return commissionsOf(Json.number(first, "storeId", -1), Json.number(first, "productVariantId", -1));
    }
}
