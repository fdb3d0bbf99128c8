// Stand-in for the shop backend the app calls over HTTP, written for this project: paying an order taken at an
// outlet (InvoiceInterface.paymentCash: cash and the manual non-cash methods such as EDC). A payment is kept as an
// invoice in the app's Invoice shape; the order it pays turns paid and carries the amount paid, the change, the
// invoice and the payment.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** api/payment/pos/cash. */
public final class PaymentApi {

    private final Store store;
    private final Auth auth;

    public PaymentApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        routes.post("api/payment/pos/cash", this::paymentCash);
    }

    /** The session outlet's open order with this id, or an error (also the invoices', {@link InvoiceApi}). */
    static JsonObject openOrder(Store store, Session session, long orderId) {
        JsonObject order = store.find("orders", "orderId", orderId);
        if (order == null || !Json.sameId(order, "storeId", session.outletId())) {
            throw ApiError.notFound("Order not found");
        }
        if (!Sales.isOpen(order)) {
            throw ApiError.badRequest("This bill is closed");
        }
        return order;
    }

    /**
     * ReqPaymentCash (orderId, totalOrder, discount, customerPayment, customerName, customerPhone, paymentOptionName,
     * reffNumber, amount) → the Invoice. The bill is the order's own total less the discount sent; a payment below it
     * is refused. Without paymentOptionName the payment is cash.
     */
    private JsonElement paymentCash(Call call) {
        Session session = auth.login(call);
        JsonObject order = openOrder(store, session, call.requiredNumber("orderId"));
        long total = Json.number(order, "totalAmount", 0) - call.number("discount", 0);
        long paid = call.number("customerPayment", 0);
        if (paid < total) {
            throw ApiError.badRequest("The amount paid is less than the bill");
        }
        String method = call.string("paymentOptionName", "");
        if (method == null || method.isEmpty()) {
            method = "CASH";
        }
        JsonObject invoice = new JsonObject();
        invoice.addProperty("id", store.nextId("invoices", "id"));
        invoice.addProperty("orderId", Json.number(order, "orderId", 0));
        invoice.addProperty("total", total);
        invoice.addProperty("paymentAmount", paid);
        invoice.addProperty("paymentMethod", method);
        if (call.has("reffNumber")) {
            invoice.add("reffNumber", call.element("reffNumber"));
        }
        if (call.has("customerName")) {
            invoice.add("customerName", call.element("customerName"));
        }
        store.add("invoices", invoice);

        order.addProperty("state", Sales.STATE_PAID);
        order.addProperty("totalPayment", paid);
        order.addProperty("paymentChange", paid - total);
        order.addProperty("paymentMethod", method);
        order.addProperty("updatedTime", System.currentTimeMillis());
        paidWith(order, invoice);
        return Json.publicCopy(invoice);
    }

    /**
     * The paid order carries the invoice it was paid with and its payment (the app's Order.invoice, Order.payment):
     * the method, the time, the invoice's reference number as paymentReference and the rrn of a QRIS payment.
     */
    static void paidWith(JsonObject order, JsonObject invoice) {
        JsonObject payment = new JsonObject();
        payment.addProperty("paymentMethod", Json.string(invoice, "paymentMethod"));
        payment.addProperty("entryTime", System.currentTimeMillis());
        if (Json.has(invoice, "reffNumber")) {
            payment.add("paymentReference", invoice.get("reffNumber"));
        }
        if (Json.has(invoice, "rrn")) {
            payment.add("rrn", invoice.get("rrn"));
        }
        order.add("invoice", Json.publicCopy(invoice));
        order.add("payment", payment);
    }
}
