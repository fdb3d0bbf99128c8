// Stand-in for the shop backend the app calls over HTTP, written for this project: the business's customers
// (CustomerInterface).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GET and POST api/store/customer/list, api/store/customer/add, api/store/customer/edit. Customers (list
 * customers: id, name, email, phone) belong to the business of the account that added them.
 */
public final class CustomerApi {

    private final Store store;
    private final Auth auth;

    public CustomerApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        routes.get("api/store/customer/list", this::list);
        routes.post("api/store/customer/list", this::list);
        routes.post("api/store/customer/add", call -> save(call, false));
        routes.post("api/store/customer/edit", call -> save(call, true));
    }

    /** Optional field keyword → the business's customers whose name, phone or email holds it (Customer). */
    private JsonElement list(Call call) {
        long businessId = businessOf(call);
        String keyword = call.string("keyword", "").trim().toLowerCase();
        JsonArray customers = new JsonArray();
        for (JsonObject customer : store.where("customers", c -> Json.sameId(c, "businessId", businessId))) {
            if (keyword.isEmpty() || holds(customer, "name", keyword) || holds(customer, "phone", keyword)
                    || holds(customer, "email", keyword)) {
                customers.add(Json.publicCopy(customer));
            }
        }
        return customers;
    }

    /** ReqAddCustomer{name, email, phone} or ReqEditCustomer{id, name, email, phone} → Customer; a name is needed. */
    private JsonElement save(Call call, boolean edit) {
        long businessId = businessOf(call);
        JsonObject customer;
        if (edit) {
            long id = call.requiredNumber("id");
            customer = store.find("customers", id);
            if (customer == null || !Json.sameId(customer, "businessId", businessId)) {
                throw ApiError.notFound("Pelanggan " + id + " tidak ditemukan");
            }
        } else {
            customer = new JsonObject();
        }
        String name = call.string("name", "").trim();
        if (name.isEmpty()) {
            throw ApiError.badRequest("Nama pelanggan tidak boleh kosong");
        }
        if (!edit) {
            customer.addProperty("id", store.nextId("customers", "id"));
            customer.addProperty("businessId", businessId);
            store.add("customers", customer);
        }
        customer.addProperty("name", name);
        customer.addProperty("email", call.string("email"));
        customer.addProperty("phone", call.string("phone"));
        return Json.publicCopy(customer);
    }

    private long businessOf(Call call) {
        return Json.number(auth.account(auth.login(call)), "businessId", -1);
    }

    private static boolean holds(JsonObject record, String field, String keyword) {
        String value = Json.string(record, field);
        return value != null && value.toLowerCase().contains(keyword);
    }
}
