// Stand-in for the shop backend the app calls over HTTP, written for this project: marking a paid order with a
// delivery address as delivered by the outlet itself (OrderInterface.setDeliveryOrder). Its shipping turns to the
// delivered status the order detail reads (-2, with the receiver) and the order's delivery status to finished (2).
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** api/orderpos/delivered. */
public final class OrderDeliveryApi {

    private final Store store;
    private final Auth auth;
    private final Views views;

    public OrderDeliveryApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/orderpos/delivered", this::delivered);
    }

    /** ReqSetOrderToDelivered (orderId) → the Order. Only a paid order with a shipping that is not on its way. */
    private JsonElement delivered(Call call) {
        Session session = auth.login(call);
        JsonObject order = store.find("orders", "orderId", call.requiredNumber("orderId"));
        if (order == null || !Json.sameId(order, "storeId", session.outletId())) {
            throw ApiError.notFound("Order not found");
        }
        JsonObject shipping = order.has("shipping") && order.get("shipping").isJsonObject()
                ? order.getAsJsonObject("shipping") : null;
        if (!Sales.isPaid(order) || shipping == null) {
            throw ApiError.badRequest("Only a paid order with a delivery address can be delivered");
        }
        long status = Json.number(shipping, "status", 0);
        if (status != 0 && status != -1) {
            throw ApiError.badRequest("This order is already on its way or delivered");
        }
        shipping.addProperty("status", -2);
        JsonObject detail = shipping.has("detail") && shipping.get("detail").isJsonObject()
                ? shipping.getAsJsonObject("detail") : new JsonObject();
        if (!Json.has(detail, "receiverName")) {
            detail.addProperty("receiverName", Json.string(shipping, "name"));
        }
        shipping.add("detail", detail);
        order.addProperty("deliveryStatus", 2);
        order.addProperty("updatedTime", System.currentTimeMillis());
        return views.order(order);
    }
}
