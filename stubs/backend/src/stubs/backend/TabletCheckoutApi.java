// Stand-in for the shop backend the app calls over HTTP, written for this project: the invoice the tablet checkout
// reads when it is told that an order of its outlet was paid (InvoiceInterface.detailInvoice). Invoices are the ones
// the payments keep (list `invoices`, the app's Invoice fields).
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** api/invoice/detail, unless another area already answers it. */
public final class TabletCheckoutApi {

    private final Store store;
    private final Auth auth;

    public TabletCheckoutApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        if (routes.find("POST", "api/invoice/detail") == null) {
            routes.post("api/invoice/detail", this::detail);
        }
    }

    /** ReqDetailInvoice (id) → the Invoice of an order of the session's outlet, or 404. */
    private JsonElement detail(Call call) {
        Session session = auth.login(call);
        JsonObject invoice = store.find("invoices", "id", call.requiredNumber("id"));
        JsonObject order = invoice == null ? null : store.find("orders", "orderId", Json.number(invoice, "orderId", 0));
        if (order == null || !Json.sameId(order, "storeId", session.outletId())) {
            throw ApiError.notFound("Invoice not found");
        }
        return Json.publicCopy(invoice);
    }
}
