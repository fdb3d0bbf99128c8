// Stand-in for the shop backend the app calls over HTTP, written for this project: the easy invoice, a payment link
// for an open bill sent to the payer's phone number or e-mail address (InvoiceInterface.createEasyInvoice). The
// invoice is kept in `invoices` in the app's Invoice and ResEasyInvoice fields; nothing is really sent: the link goes
// to the list `outbox`, where a test reads it.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** api/invoice/easyInvoice. */
public final class EasyInvoiceApi {

    private final Store store;
    private final Auth auth;

    public EasyInvoiceApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        routes.post("api/invoice/easyInvoice", this::createEasyInvoice);
    }

    /**
     * ReqEasyInvoice (orderId, sendTo) → ResEasyInvoice. Only an open bill of the session's outlet gets a link; the
     * bill then waits for its payment (state 1) and carries the invoice.
     */
    private JsonElement createEasyInvoice(Call call) {
        Session session = auth.login(call);
        JsonObject order = store.find("orders", "orderId", call.requiredNumber("orderId"));
        if (order == null || !Json.sameId(order, "storeId", session.outletId())) {
            throw ApiError.notFound("Order not found");
        }
        if (!Sales.isOpen(order)) {
            throw ApiError.badRequest("This bill is closed");
        }
        String sendTo = call.requiredString("sendTo").trim();
        long id = store.nextId("invoices", "id");
        long orderId = Json.number(order, "orderId", 0);
        long now = System.currentTimeMillis();
        String code = "EI-" + orderId + "-" + id;

        JsonObject invoice = new JsonObject();
        invoice.addProperty("id", id);
        invoice.addProperty("orderId", orderId);
        invoice.addProperty("storeId", session.outletId());
        invoice.addProperty("accountId", session.accountId());
        invoice.addProperty("entryTime", now);
        invoice.addProperty("updatedTime", now);
        invoice.addProperty("code", code);
        invoice.addProperty("trxNo", code);
        invoice.addProperty("idEasyInvoice", code);
        invoice.addProperty("transactionType", "EASYINVOICE");
        invoice.addProperty("status", "WAITING");
        invoice.addProperty("state", 0);
        invoice.addProperty("tax", String.valueOf(Json.number(order, "taxValue", 0)));
        invoice.addProperty("total", Json.number(order, "totalAmount", 0));
        invoice.addProperty("url", "invoice/pay/" + code);
        invoice.addProperty("sendTo", sendTo);
        store.add("invoices", invoice);

        JsonObject sent = new JsonObject();
        sent.addProperty("channel", sendTo.contains("@") ? "email" : "sms");
        sent.addProperty("to", sendTo);
        sent.addProperty("purpose", "easy_invoice");
        sent.addProperty("text", "Tagihan " + Json.string(order, "orderName") + ": invoice/pay/" + code);
        store.add("outbox", sent);

        if (Json.number(order, "state", -1) == Sales.STATE_NEW) {
            order.addProperty("state", Sales.STATE_CONFIRM);
        }
        order.add("invoice", Json.publicCopy(invoice));
        order.addProperty("updatedTime", now);
        return Json.publicCopy(invoice);
    }
}
