// Stand-in for the shop backend the app calls over HTTP, written for this project: the owner's products with their
// variants, the product categories and units, and the outlets a product can be sold at.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * api/product/pos/search, api/product/detail, api/product/pos/create, api/product/pos/update,
 * api/product/pos/delete, api/category/search|create|update|delete, api/ProductUnit/pos/search|add|update,
 * api/productUnit/pos/delete (the product form's outlet list is StoreAdminApi's api/store/pos/search). Products
 * are kept in the same records the catalog element (CatalogApi) answers from, so what is saved here is what the
 * cashier's product list gets.
 */
public final class ProductApi {

    private final Store store;
    private final Auth auth;
    private final Views views;

    public ProductApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/product/pos/search", this::searchProducts);
        routes.post("api/product/detail", this::productDetail);
        routes.post("api/product/pos/create", this::createProduct);
        routes.post("api/product/pos/update", this::updateProduct);
        routes.post("api/product/pos/delete", this::deleteProducts);
        routes.post("api/category/search", this::searchCategories);
        routes.post("api/category/create", this::createCategory);
        routes.post("api/category/update", this::updateCategory);
        routes.post("api/category/delete", this::deleteCategory);
        routes.post("api/ProductUnit/pos/search", this::searchUnits);
        routes.post("api/ProductUnit/pos/add", this::createUnit);
        routes.post("api/ProductUnit/pos/update", this::updateUnit);
        routes.post("api/productUnit/pos/delete", this::deleteUnit);
    }

    private long businessOf(Session session) {
        return Json.number(store.outlet(session.outletId()), "businessId", -1);
    }

    // Products

    /** Form fields keyword, p_size, p_index, p_order → ResPagination of the business's products (ProductOutlet). */
    private JsonElement searchProducts(Call call) {
        long businessId = businessOf(auth.login(call));
        String keyword = call.string("keyword", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : store.where("products", p -> Json.sameId(p, "businessId", businessId))) {
            String name = Json.string(product, "name");
            if (keyword.isEmpty() || (name != null && name.toLowerCase().contains(keyword))) {
                found.add(product);
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject product : Views.sorted(found, idOrder(call.string("p_order")))) {
            items.add(productView(product));
        }
        return Views.page(items, call.number("p_size", 0), call.number("p_index", 1));
    }

    /** entryTime is the order of creation, which the ids follow. */
    private static String idOrder(String order) {
        return order == null ? null : order.replace("entryTime", "id");
    }

    /** Form field productId → the product (ProductOutlet) with its variants and their outlets. */
    private JsonElement productDetail(Call call) {
        long businessId = businessOf(auth.login(call));
        return productView(product(businessId, call.requiredNumber("productId")));
    }

    private JsonObject product(long businessId, long productId) {
        JsonObject product = store.find("products", productId);
        if (product == null || !Json.sameId(product, "businessId", businessId)) {
            throw ApiError.notFound("Produk " + productId + " tidak ditemukan");
        }
        return product;
    }

    /** ReqAddProduct{name, assignCategoryId, defaultCategoryId, variants, image} → the new product. */
    private JsonElement createProduct(Call call) {
        long businessId = businessOf(auth.login(call));
        JsonObject product = new JsonObject();
        product.addProperty("id", store.nextId("products", "id"));
        product.addProperty("businessId", businessId);
        product.addProperty("entryTime", System.currentTimeMillis());
        fill(product, call, businessId);
        store.add("products", product);
        return productView(product);
    }

    /** ReqAddProduct with productId → the product as saved; its variants are the ones sent. */
    private JsonElement updateProduct(Call call) {
        long businessId = businessOf(auth.login(call));
        JsonObject product = product(businessId, call.requiredNumber("productId"));
        fill(product, call, businessId);
        return productView(product);
    }

    private void fill(JsonObject product, Call call, long businessId) {
        String name = call.string("name", "").trim();
        if (name.isEmpty()) {
            throw ApiError.badRequest("Nama produk wajib diisi");
        }
        JsonArray sentVariants = call.element("variants") != null && call.element("variants").isJsonArray()
                ? call.element("variants").getAsJsonArray() : new JsonArray();
        if (sentVariants.size() == 0) {
            throw ApiError.badRequest("Produk harus memiliki minimal satu varian");
        }
        long categoryId = call.number("defaultCategoryId", 0);
        JsonArray categoryIds = new JsonArray();
        JsonElement assigned = call.element("assignCategoryId");
        if (assigned != null && assigned.isJsonArray()) {
            for (JsonElement id : assigned.getAsJsonArray()) {
                if (id.isJsonPrimitive() && store.find("categories", id.getAsLong()) != null) {
                    categoryIds.add(id.getAsLong());
                }
            }
        }
        if (categoryId != 0 && store.find("categories", categoryId) == null) {
            throw ApiError.badRequest("Kategori " + categoryId + " tidak ditemukan");
        }
        product.addProperty("name", name);
        product.addProperty("categoryId", categoryId);
        product.add("categoryIds", categoryIds);
        String image = call.string("image");
        if (image != null && !image.trim().isEmpty()) {
            long productId = Json.number(product, "id", 0);
            store.list("productImages").add(imageRecord(productId, image));
            product.addProperty("image", "/api/product/image?id=" + productId + "&v=" + store.list("productImages").size());
        } else if (!Json.has(product, "image")) {
            product.addProperty("image", "");
        }
        JsonArray variants = new JsonArray();
        long nextVariantId = nextVariantId();
        for (JsonObject sent : Json.objects(sentVariants)) {
            JsonObject variant = new JsonObject();
            Long id = Json.number(sent, "id");
            variant.addProperty("id", id != null && id > 0 ? id : nextVariantId++);
            variant.addProperty("productId", Json.number(product, "id", 0));
            String variantName = Json.string(sent, "name");
            variant.addProperty("name", variantName == null || variantName.trim().isEmpty() ? name : variantName.trim());
            variant.addProperty("sellingPrice", Json.number(sent, "sellingPrice", 0));
            variant.addProperty("capitalPrice", Json.number(sent, "capitalPrice", 0));
            variant.addProperty("sku", text(sent, "sku"));
            variant.addProperty("description", text(sent, "description"));
            variant.addProperty("unlimited", Json.bool(sent, "unlimited", true) ? 1 : 0);
            variant.addProperty("hasRecipe", Json.bool(sent, "hasRecipe", false));
            Long unitId = Json.number(sent, "productUnitId");
            if (unitId != null && store.find("productUnits", unitId) != null) {
                variant.addProperty("productUnitId", unitId);
            }
            variant.addProperty("sendMinStockNotif", Json.bool(sent, "sendMinStockNotif", false) ? 1 : 0);
            variant.addProperty("minStockNotif", Json.number(sent, "minStockNotif", 0));
            variant.add("assignOutlet", assignedOutlets(sent, businessId));
            variants.add(variant);
        }
        product.add("variants", variants);
        product.addProperty("sku", Json.string(variants.get(0).getAsJsonObject(), "sku"));
        product.addProperty("description", Json.string(variants.get(0).getAsJsonObject(), "description"));
        product.addProperty("hasRecipe", Json.bool(variants.get(0).getAsJsonObject(), "hasRecipe", false));
    }

    private static JsonObject imageRecord(long productId, String image) {
        JsonObject record = new JsonObject();
        record.addProperty("productId", productId);
        record.addProperty("data", image);
        return record;
    }

    private static String text(JsonObject object, String name) {
        String value = Json.string(object, name);
        return value == null ? "" : value;
    }

    private long nextVariantId() {
        long highest = 100;
        for (JsonObject product : store.records("products")) {
            for (JsonObject variant : Json.objects(Json.array(product, "variants"))) {
                highest = Math.max(highest, Json.number(variant, "id", 0));
            }
        }
        return highest + 1;
    }

    /** The variant's assignStore [{id, stock}] (outlets of the business) as the catalog's assignOutlet records. */
    private JsonArray assignedOutlets(JsonObject sent, long businessId) {
        JsonArray outlets = new JsonArray();
        for (JsonObject assignment : Json.objects(Json.array(sent, "assignStore"))) {
            long outletId = Json.number(assignment, "id", -1);
            JsonObject outlet = store.outlet(outletId);
            if (outlet == null || !Json.sameId(outlet, "businessId", businessId)) {
                continue;
            }
            Long stock = Json.number(assignment, "stock");
            JsonObject record = new JsonObject();
            record.addProperty("id", outletId);
            record.addProperty("stock", stock == null ? 0 : stock);
            record.addProperty("stockIsSet", stock != null);
            outlets.add(record);
        }
        return outlets;
    }

    /**
     * ProductOutlet: the record with the first variant's prices and stock settings, the total stock, its
     * categories (Category) and its variants (ProductVariantOutlet, each with its unit and its outlets as Outlet).
     */
    private JsonObject productView(JsonObject product) {
        JsonObject view = Json.publicCopy(product);
        JsonArray variants = new JsonArray();
        Long totalStock = null;
        for (JsonObject variant : Json.objects(Json.array(product, "variants"))) {
            JsonObject variantView = Json.publicCopy(variant);
            JsonObject unit = store.find("productUnits", Json.number(variant, "productUnitId", -1));
            if (unit != null) {
                variantView.add("productUnit", Json.publicCopy(unit));
            }
            JsonArray outlets = new JsonArray();
            long stock = 0;
            for (JsonObject assignment : Json.objects(Json.array(variant, "assignOutlet"))) {
                JsonObject outlet = store.outlet(Json.number(assignment, "id", -1));
                if (outlet == null) {
                    continue;
                }
                JsonObject item = views.outletItem(outlet);
                item.addProperty("stock", Json.number(assignment, "stock", 0));
                item.addProperty("stockIsSet", Json.bool(assignment, "stockIsSet", false));
                item.addProperty("isChecked", true);
                outlets.add(item);
                stock += Json.number(assignment, "stock", 0);
            }
            variantView.add("assignOutlet", outlets);
            variantView.addProperty("stock", stock);
            if (Json.number(variant, "unlimited", 1) == 0) {
                totalStock = (totalStock == null ? 0 : totalStock) + stock;
            }
            variants.add(variantView);
        }
        if (variants.size() > 0) {
            JsonObject first = variants.get(0).getAsJsonObject();
            for (String field : new String[] {"capitalPrice", "sellingPrice", "unlimited", "sendMinStockNotif",
                    "minStockNotif", "sku", "description"}) {
                if (!Json.has(view, field) && Json.has(first, field)) {
                    view.add(field, first.get(field));
                }
            }
        }
        if (totalStock != null) {
            view.addProperty("stock", totalStock);
        }
        view.add("variants", variants);
        view.addProperty("totalVariant", variants.size());
        JsonArray categories = new JsonArray();
        for (long categoryId : CatalogApi.categoryIds(product)) {
            JsonObject category = store.find("categories", categoryId);
            if (category != null) {
                categories.add(Json.publicCopy(category));
            }
        }
        view.add("Category", categories);
        return view;
    }

    /** Form field id (one product) → that product; JSON ReqDeleteProduct{id: [..]} → the products deleted. */
    private JsonElement deleteProducts(Call call) {
        long businessId = businessOf(auth.login(call));
        JsonElement ids = call.element("id");
        if (ids != null && ids.isJsonArray()) {
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement id : ids.getAsJsonArray()) {
                products.add(product(businessId, id.getAsLong()));
            }
            JsonArray deleted = new JsonArray();
            for (JsonObject product : products) {
                deleted.add(productView(product));
                store.list("products").remove(product);
            }
            return deleted;
        }
        JsonObject product = product(businessId, call.requiredNumber("id"));
        JsonObject view = productView(product);
        store.list("products").remove(product);
        return view;
    }

    // Categories

    /** → ResProductCategory{data: the business's categories, each with its number of products}. */
    private JsonElement searchCategories(Call call) {
        long businessId = businessOf(auth.login(call));
        JsonArray categories = new JsonArray();
        List<JsonObject> found = store.where("categories", c -> Json.sameId(c, "businessId", businessId));
        for (JsonObject category : Views.sorted(found, idOrder(call.string("p_order")))) {
            categories.add(categoryView(category, businessId));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", categories);
        return answer;
    }

    private JsonObject categoryView(JsonObject category, long businessId) {
        long categoryId = Json.number(category, "id", -1);
        long products = store.where("products", p -> Json.sameId(p, "businessId", businessId)
                && CatalogApi.categoryIds(p).contains(categoryId)).size();
        JsonObject view = Json.publicCopy(category);
        view.addProperty("totalItem", products);
        view.addProperty("total_products", products);
        return view;
    }

    private JsonObject category(long businessId, long categoryId) {
        JsonObject category = store.find("categories", categoryId);
        if (category == null || !Json.sameId(category, "businessId", businessId)) {
            throw ApiError.notFound("Kategori " + categoryId + " tidak ditemukan");
        }
        return category;
    }

    private String categoryLabel(Call call, long businessId, long exceptId) {
        String label = call.string("label", "").trim();
        if (label.isEmpty()) {
            throw ApiError.badRequest("Nama kategori wajib diisi");
        }
        boolean taken = !store.where("categories", c -> Json.sameId(c, "businessId", businessId)
                && !Json.sameId(c, "id", exceptId) && label.equalsIgnoreCase(Json.string(c, "label"))).isEmpty();
        if (taken) {
            throw ApiError.badRequest("Kategori " + label + " sudah ada");
        }
        return label;
    }

    /** ReqAddCategory{label} → the new Category. */
    private JsonElement createCategory(Call call) {
        Session session = auth.login(call);
        long businessId = businessOf(session);
        String label = categoryLabel(call, businessId, -1);
        long id = store.nextId("categories", "id");
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("businessId", businessId);
        category.addProperty("label", label);
        category.addProperty("orderNo", id);
        category.addProperty("storeId", String.valueOf(session.outletId()));
        category.addProperty("entryTime", System.currentTimeMillis());
        store.add("categories", category);
        return categoryView(category, businessId);
    }

    /** ReqEditCategory{categoryId, label} → the renamed Category. */
    private JsonElement updateCategory(Call call) {
        long businessId = businessOf(auth.login(call));
        JsonObject category = category(businessId, call.requiredNumber("categoryId"));
        category.addProperty("label", categoryLabel(call, businessId, Json.number(category, "id", -1)));
        return categoryView(category, businessId);
    }

    /** ReqDeleteCategory{categoryId} → [the deleted Category]; its products keep their other categories. */
    private JsonElement deleteCategory(Call call) {
        long businessId = businessOf(auth.login(call));
        JsonObject category = category(businessId, call.requiredNumber("categoryId"));
        long categoryId = Json.number(category, "id", -1);
        JsonArray deleted = new JsonArray();
        deleted.add(categoryView(category, businessId));
        store.list("categories").remove(category);
        for (JsonObject product : store.where("products", p -> Json.sameId(p, "businessId", businessId))) {
            JsonArray kept = new JsonArray();
            for (long id : CatalogApi.categoryIds(product)) {
                if (id != categoryId) {
                    kept.add(id);
                }
            }
            product.add("categoryIds", kept);
            if (Json.sameId(product, "categoryId", categoryId)) {
                product.addProperty("categoryId", kept.size() > 0 ? kept.get(0).getAsLong() : 0);
            }
        }
        return deleted;
    }

    // Units

    /** → ResPagination of the business's units (ProductUnit). */
    private JsonElement searchUnits(Call call) {
        long businessId = businessOf(auth.login(call));
        List<JsonObject> items = new ArrayList<>();
        List<JsonObject> found = store.where("productUnits", u -> Json.sameId(u, "businessId", businessId));
        for (JsonObject unit : Views.sorted(found, idOrder(call.string("p_order")))) {
            items.add(Json.publicCopy(unit));
        }
        return Views.page(items, call.number("p_size", 0), call.number("p_index", 1));
    }

    private JsonObject unit(long businessId, long unitId) {
        JsonObject unit = store.find("productUnits", unitId);
        if (unit == null || !Json.sameId(unit, "businessId", businessId)) {
            throw ApiError.notFound("Satuan " + unitId + " tidak ditemukan");
        }
        return unit;
    }

    private String unitName(Call call, long businessId, long exceptId) {
        String name = call.string("name", "").trim();
        if (name.isEmpty()) {
            throw ApiError.badRequest("Nama satuan wajib diisi");
        }
        boolean taken = !store.where("productUnits", u -> Json.sameId(u, "businessId", businessId)
                && !Json.sameId(u, "id", exceptId) && name.equalsIgnoreCase(Json.string(u, "name"))).isEmpty();
        if (taken) {
            throw ApiError.badRequest("Satuan " + name + " sudah ada");
        }
        return name;
    }

    /** Form field name → the new ProductUnit. */
    private JsonElement createUnit(Call call) {
        long businessId = businessOf(auth.login(call));
        String name = unitName(call, businessId, -1);
        JsonObject unit = new JsonObject();
        unit.addProperty("id", store.nextId("productUnits", "id"));
        unit.addProperty("businessId", businessId);
        unit.addProperty("name", name);
        store.add("productUnits", unit);
        return Json.publicCopy(unit);
    }

    /** Form fields id, name → the renamed ProductUnit. */
    private JsonElement updateUnit(Call call) {
        long businessId = businessOf(auth.login(call));
        JsonObject unit = unit(businessId, call.requiredNumber("id"));
        unit.addProperty("name", unitName(call, businessId, Json.number(unit, "id", -1)));
        return Json.publicCopy(unit);
    }

    /** Form field id → the deleted ProductUnit; a unit that a variant still uses is kept. */
    private JsonElement deleteUnit(Call call) {
        long businessId = businessOf(auth.login(call));
        JsonObject unit = unit(businessId, call.requiredNumber("id"));
        long unitId = Json.number(unit, "id", -1);
        for (JsonObject product : store.where("products", p -> Json.sameId(p, "businessId", businessId))) {
            for (JsonObject variant : Json.objects(Json.array(product, "variants"))) {
                if (Json.sameId(variant, "productUnitId", unitId)) {
                    throw ApiError.badRequest("Satuan " + Json.string(unit, "name") + " masih dipakai produk "
                            + Json.string(product, "name"));
                }
            }
        }
        store.list("productUnits").remove(unit);
        return Json.publicCopy(unit);
    }

    // Outlets

}
