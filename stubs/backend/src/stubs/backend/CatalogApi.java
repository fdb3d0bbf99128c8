// Stand-in for the shop backend the app calls over HTTP, written for this project: campaigns, banners, static data,
// and the catalog and promos an outlet sells with.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * api/inquiry/banner, api/inquiry/bannerList, api/catalog/pos/staticdata, api/catalog/pos/product/element,
 * api/promo/alldata.
 */
public final class CatalogApi {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Store store;
    private final Auth auth;
    private final Views views;

    public CatalogApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/inquiry/banner", this::campaigns);
        routes.post("api/inquiry/bannerList", this::banners);
        routes.post("api/catalog/pos/staticdata", this::staticData);
        routes.post("api/catalog/pos/product/element", this::productElement);
        routes.post("api/promo/alldata", this::promoElement);
    }

    /** ReqCampaign{viewType, device} → the running campaigns (Campaign) of that type for that device. */
    private JsonElement campaigns(Call call) {
        auth.session(call);
        JsonArray campaigns = new JsonArray();
        for (JsonObject campaign : running(call.string("viewType", ""), call.string("device", ""))) {
            campaigns.add(Json.publicCopy(campaign));
        }
        return campaigns;
    }

    /** ReqBanner{viewType, device, accountId} → the running banners (ResBanner); an empty viewType means BANNER. */
    private JsonElement banners(Call call) {
        auth.login(call);
        String viewType = call.string("viewType", "");
        JsonArray banners = new JsonArray();
        for (JsonObject campaign : running(viewType.trim().isEmpty() ? "BANNER" : viewType, call.string("device", ""))) {
            JsonObject banner = new JsonObject();
            banner.addProperty("id", Json.number(campaign, "id", 0));
            banner.addProperty("type", text(campaign, "type"));
            banner.addProperty("title", text(campaign, "title"));
            banner.addProperty("imgurl", text(campaign, "imgurl"));
            banner.addProperty("action", text(campaign, "action"));
            banner.addProperty("actionUrl", text(campaign, "actionUrl"));
            banner.addProperty("startDate", text(campaign, "startDate"));
            banner.addProperty("endDate", text(campaign, "endDate"));
            banner.addProperty("isActive", Json.number(campaign, "isActive", 1));
            banners.add(banner);
        }
        return banners;
    }

    private static String text(JsonObject record, String name) {
        String value = Json.string(record, name);
        return value == null ? "" : value;
    }

    /** Active campaigns of a type (any when blank) for a device (ALL matches every device), running now. */
    private List<JsonObject> running(String type, String device) {
        LocalDateTime now = LocalDateTime.now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject campaign : store.records("campaigns")) {
            String campaignDevice = text(campaign, "device");
            boolean typeMatches = type.trim().isEmpty() || type.equalsIgnoreCase(text(campaign, "type"));
            boolean deviceMatches = device.trim().isEmpty() || campaignDevice.isEmpty()
                    || campaignDevice.equalsIgnoreCase("ALL") || campaignDevice.equalsIgnoreCase(device);
            if (typeMatches && deviceMatches && Json.number(campaign, "isActive", 1) == 1
                    && isRunning(campaign, now)) {
                found.add(campaign);
            }
        }
        return found;
    }

    private static boolean isRunning(JsonObject campaign, LocalDateTime now) {
        try {
            LocalDateTime start = LocalDateTime.parse(text(campaign, "startDate"), DATE_TIME);
            LocalDateTime end = LocalDateTime.parse(text(campaign, "endDate"), DATE_TIME);
            return !now.isBefore(start) && !now.isAfter(end);
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** ResStaticData: Province, City, BusinessType, Courier, Issuer. */
    private JsonElement staticData(Call call) {
        auth.session(call);
        JsonObject data = new JsonObject();
        data.add("Province", publicCopies("provinces"));
        data.add("City", publicCopies("cities"));
        data.add("BusinessType", publicCopies("businessTypes"));
        data.add("Courier", publicCopies("couriers"));
        data.add("Issuer", publicCopies("issuers"));
        return data;
    }

    private JsonArray publicCopies(String listName) {
        JsonArray copies = new JsonArray();
        for (JsonObject record : store.records(listName)) {
            copies.add(Json.publicCopy(record));
        }
        return copies;
    }

    /**
     * ResProductElement for the session's outlet: the products with a variant there (variant stock as set for the
     * outlet), their variants, the business's categories (totalItem = products sold here), product-category
     * pairs, units, outlets, taxes and this outlet's tax links (the app reads its own outlet's taxes from them).
     */
    private JsonElement productElement(Call call) {
        Session session = auth.login(call);
        long outletId = session.outletId();
        long businessId = Json.number(store.outlet(outletId), "businessId", -1);

        JsonArray products = new JsonArray();
        JsonArray variants = new JsonArray();
        JsonArray productCategories = new JsonArray();
        List<Long> soldCategoryIds = new ArrayList<>();
        for (JsonObject product : store.where("products", p -> Json.sameId(p, "businessId", businessId))) {
            JsonArray outletVariants = new JsonArray();
            for (JsonObject variant : Json.objects(Json.array(product, "variants"))) {
                JsonObject assignment = assignment(variant, outletId);
                if (assignment != null) {
                    outletVariants.add(variantView(variant, assignment));
                }
            }
            if (outletVariants.size() == 0) {
                continue;
            }
            long productId = Json.number(product, "id", -1);
            JsonArray categories = new JsonArray();
            for (long categoryId : categoryIds(product)) {
                JsonObject category = store.find("categories", categoryId);
                if (category != null) {
                    categories.add(Json.publicCopy(category));
                }
                JsonObject pair = new JsonObject();
                pair.addProperty("productId", productId);
                pair.addProperty("categoryId", categoryId);
                productCategories.add(pair);
                soldCategoryIds.add(categoryId);
            }
            JsonObject first = outletVariants.get(0).getAsJsonObject();
            JsonObject view = Json.publicCopy(product);
            for (String field : new String[] {"capitalPrice", "sellingPrice", "unlimited", "stock", "sendMinStockNotif",
                    "minStockNotif"}) {
                if (!Json.has(view, field) && Json.has(first, field)) {
                    view.add(field, first.get(field));
                }
            }
            view.add("variants", outletVariants);
            view.addProperty("totalVariant", outletVariants.size());
            view.add("Category", categories);
            products.add(view);
            variants.addAll(outletVariants.deepCopy());
        }

        JsonArray categories = new JsonArray();
        for (JsonObject category : store.where("categories", c -> Json.sameId(c, "businessId", businessId))) {
            long categoryId = Json.number(category, "id", -1);
            JsonObject view = Json.publicCopy(category);
            view.addProperty("totalItem", soldCategoryIds.stream().filter(id -> id == categoryId).count());
            categories.add(view);
        }

        JsonArray units = new JsonArray();
        for (JsonObject unit : store.where("productUnits", u -> Json.sameId(u, "businessId", businessId))) {
            units.add(Json.publicCopy(unit));
        }

        JsonArray outlets = new JsonArray();
        Set<Long> outletIds = new HashSet<>();
        for (JsonObject outlet : store.outletsOf(businessId)) {
            outlets.add(views.outletItem(outlet));
            outletIds.add(Json.number(outlet, "id", -1));
        }

        JsonArray taxes = new JsonArray();
        for (JsonObject tax : store.where("taxes", t -> Json.sameId(t, "businessId", businessId))) {
            taxes.add(Json.publicCopy(tax));
        }
        JsonArray taxLinks = new JsonArray();
        for (JsonObject link : store.where("taxStores", t -> Json.sameId(t, "storeId", outletId))) {
            taxLinks.add(Json.publicCopy(link));
        }

        JsonObject element = new JsonObject();
        element.add("ProductVariant", variants);
        element.add("Product", products);
        element.add("Category", categories);
        element.add("ProductCategory", productCategories);
        element.add("ProductUnit", units);
        element.add("Outlet", outlets);
        element.add("Tax", taxes);
        element.add("StoreTax", taxLinks);
        return element;
    }

    /** A product's categories: its categoryIds, else its one categoryId. */
    static List<Long> categoryIds(JsonObject product) {
        List<Long> ids = Json.numbers(product, "categoryIds");
        if (ids.isEmpty() && Json.has(product, "categoryId")) {
            ids.add(Json.number(product, "categoryId", -1));
        }
        return ids;
    }

    private static JsonObject assignment(JsonObject variant, long outletId) {
        for (JsonObject assignment : Json.objects(Json.array(variant, "assignOutlet"))) {
            if (Json.sameId(assignment, "id", outletId)) {
                return assignment;
            }
        }
        return null;
    }

    private JsonObject variantView(JsonObject variant, JsonObject assignment) {
        JsonObject view = Json.publicCopy(variant);
        view.addProperty("stock", Json.number(assignment, "stock", 0));
        JsonObject unit = store.find("productUnits", Json.number(variant, "productUnitId", -1));
        if (unit != null) {
            view.add("productUnit", Json.publicCopy(unit));
        }
        return view;
    }

    /**
     * ResPromoElement for the session's outlet: the promos that run there (promoStores) with their condition and
     * reward items (each with its type), the outlet's promo links and every payment method.
     */
    private JsonElement promoElement(Call call) {
        Session session = auth.login(call);
        long outletId = session.outletId();
        Set<Long> promoIds = new HashSet<>();
        JsonArray links = new JsonArray();
        for (JsonObject link : store.where("promoStores", p -> Json.sameId(p, "storeId", outletId))) {
            promoIds.add(Json.number(link, "promoId", -1));
            links.add(Json.publicCopy(link));
        }
        JsonArray promos = new JsonArray();
        for (JsonObject promo : store.where("promos", p -> promoIds.contains(Json.number(p, "id", -1)))) {
            promos.add(Json.publicCopy(promo));
        }
        JsonObject element = new JsonObject();
        element.add("Promo", promos);
        element.add("PromoConditionItem", promoItems("promoConditionItems", promoIds, "promoConditionTypeId",
                "promoConditionTypes", "promoConditionType"));
        element.add("PromoRewardItem", promoItems("promoRewardItems", promoIds, "promoRewardTypeId",
                "promoRewardTypes", "promoRewardType"));
        element.add("PromoStore", links);
        element.add("PaymentMethod", publicCopies("paymentMethods"));
        return element;
    }

    private JsonArray promoItems(String listName, Set<Long> promoIds, String typeIdField, String typeList,
            String typeField) {
        JsonArray items = new JsonArray();
        for (JsonObject item : store.where(listName, i -> promoIds.contains(Json.number(i, "promoId", -1)))) {
            JsonObject view = Json.publicCopy(item);
            JsonObject type = store.find(typeList, Json.number(item, typeIdField, -1));
            if (type != null) {
                view.add(typeField, Json.publicCopy(type));
            }
            items.add(view);
        }
        return items;
    }
}
