// Stand-in for the shop backend the app calls over HTTP, written for this project: the invoices a payer pays by
// QRIS or by the payment link (InvoiceInterface.createInvoice, createInvoiceBarcode, createInvoiceByNoHp,
// detailInvoice, paymentQrisStatic), the payer's side of those payments and the QR images of the invoices.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * api/invoice/pos/getqr (a dynamic QRIS invoice: its QR image in url), api/invoice/pos/barcode (the payment link's
 * invoice: its QR image in barcode), api/invoice/pos/directinvoice (the same invoice with its payment link in
 * socialPaymentUrl; a phone number gets the link by SMS, kept in "outbox"), api/invoice/detail, api/payment/qrstatic
 * (an order paid by a payment received on the outlet's static QR, from "qrisPayments"). Invoices are kept in
 * "invoices" in the app's Invoice fields, with "paid" and "kind" (qris, link) beside them.
 * <p>
 * The payer's side: {@link #payInvoice(Store, long)} (or GET/POST api/invoice/pay?id=N, the payment link) pays an
 * invoice: it and its order turn paid, and the payment notice the app's messaging service gets (the FCM data of
 * an invoice message) is kept in "pushes" and returned. {@link #payStaticQr} is a payment on an outlet's static QR.
 * GET /api/qr/invoice?data=X draws the QR of an invoice's qrData X.
 */
public final class InvoiceApi {

    private static final String KIND_QRIS = "qris";
    private static final String KIND_LINK = "link";

    private final Store store;
    private final Auth auth;
    private HttpServer http;

    public InvoiceApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes, HttpServer http) {
        this.http = http;
        routes.post("api/invoice/pos/getqr", call -> invoiceFor(call, KIND_QRIS));
        routes.post("api/invoice/pos/barcode", call -> invoiceFor(call, KIND_LINK));
        routes.post("api/invoice/pos/directinvoice", this::directInvoice);
        routes.post("api/invoice/detail", this::detail);
        routes.post("api/payment/qrstatic", this::paymentQrisStatic);
        routes.get("api/invoice/pay", call -> payInvoice(store, call.requiredNumber("id")));
        routes.post("api/invoice/pay", call -> payInvoice(store, call.requiredNumber("id")));
        http.createContext("/api/qr/invoice", this::qrImage);
    }


    /**
     * The order's unpaid invoice of this kind, made when there is none yet: its total is the order's, the payment
     * method QRIS (a dynamic QR) or BAYARIND (the payment link).
     */
    private JsonObject unpaidInvoice(Session session, long orderId, String kind) {
        JsonObject order = PaymentApi.openOrder(store, session, orderId);
        if (KIND_QRIS.equals(kind)) {
            JsonObject outlet = store.outlet(session.outletId());
            if (outlet == null || !"00".equals(Json.string(outlet, "ptenStatusCode"))) {
                throw ApiError.badRequest("QRIS is not available for this outlet");
            }
        }
        for (JsonObject invoice : store.where("invoices", i -> Json.sameId(i, "orderId", orderId)
                && kind.equals(Json.string(i, "kind")) && !Json.bool(i, "paid", false))) {
            return invoice;
        }
        long id = store.nextId("invoices", "id");
        String qrData = "INV-" + id + "-" + Json.number(order, "totalAmount", 0);
        JsonObject invoice = new JsonObject();
        invoice.addProperty("id", id);
        invoice.addProperty("orderId", orderId);
        invoice.addProperty("total", Json.number(order, "totalAmount", 0));
        invoice.addProperty("paymentAmount", 0);
        invoice.addProperty("paymentMethod", KIND_QRIS.equals(kind) ? "QRIS" : "BAYARIND");
        invoice.addProperty("transactionType", KIND_QRIS.equals(kind) ? "QRIS" : "BAYARIND");
        invoice.addProperty(KIND_QRIS.equals(kind) ? "url" : "barcode", "/api/qr/invoice?data=" + qrData);
        invoice.addProperty("socialPaymentUrl", baseUrl() + "api/invoice/pay?id=" + id);
        invoice.addProperty("kind", kind);
        invoice.addProperty("qrData", qrData);
        invoice.addProperty("paid", false);
        invoice.addProperty("accountId", session.accountId());
        invoice.addProperty("storeId", session.outletId());
        invoice.addProperty("created", System.currentTimeMillis());
        return store.add("invoices", invoice);
    }

    /** ReqGetQr{orderId} → the order's unpaid invoice of this kind. */
    private JsonElement invoiceFor(Call call, String kind) {
        Session session = auth.login(call);
        return Json.publicCopy(unpaidInvoice(session, call.requiredNumber("orderId"), kind));
    }

    /**
     * ReqSendInVoiceByHp{orderId, msisdn, socialPayment} → the order's payment-link invoice; with a phone number
     * the link goes to it by SMS (the outbox).
     */
    private JsonElement directInvoice(Call call) {
        Session session = auth.login(call);
        JsonObject invoice = unpaidInvoice(session, call.requiredNumber("orderId"), KIND_LINK);
        String msisdn = call.string("msisdn", "").trim();
        if (!msisdn.isEmpty()) {
            if (!msisdn.matches("\\+?[0-9]{8,15}")) {
                throw ApiError.badRequest("Nomor ponsel tidak valid");
            }
            invoice.addProperty("msisdn", msisdn);
            JsonObject message = new JsonObject();
            message.addProperty("channel", "sms");
            message.addProperty("to", msisdn);
            message.addProperty("purpose", "invoice");
            message.addProperty("invoiceId", Json.number(invoice, "id", 0));
            message.addProperty("text", "Tagihan Rp " + Json.number(invoice, "total", 0) + ": "
                    + Json.string(invoice, "socialPaymentUrl"));
            message.addProperty("time", System.currentTimeMillis());
            store.add("outbox", message);
        }
        return Json.publicCopy(invoice);
    }

    /** ReqDetailInvoice{id} → an invoice of the session's outlet. */
    private JsonElement detail(Call call) {
        Session session = auth.login(call);
        JsonObject invoice = store.find("invoices", "id", call.requiredNumber("id"));
        if (invoice == null || (Json.has(invoice, "storeId") && !Json.sameId(invoice, "storeId", session.outletId()))) {
            throw ApiError.notFound("Invoice not found");
        }
        return Json.publicCopy(invoice);
    }

    /**
     * ReqQrisStatic{orderId, jalinId} → the invoice of an order paid by a payment received on the outlet's static QR
     * (qrisPayments); the payment is then matched to the order and can't pay another one. A payment below the bill
     * is refused.
     */
    private JsonElement paymentQrisStatic(Call call) {
        Session session = auth.login(call);
        JsonObject order = PaymentApi.openOrder(store, session, call.requiredNumber("orderId"));
        long jalinId = call.requiredNumber("jalinId");
        JsonObject payment = store.find("qrisPayments", "id", jalinId);
        if (payment == null || !Json.sameId(payment, "storeId", session.outletId())) {
            throw ApiError.notFound("QRIS payment not found");
        }
        if (Json.number(payment, "orderId", 0) > 0) {
            throw ApiError.badRequest("This QRIS payment already paid an order");
        }
        long total = Json.number(order, "totalAmount", 0);
        long amount = Json.number(payment, "transactionAmount", 0);
        if (amount < total) {
            throw ApiError.badRequest("The QRIS payment is less than the bill");
        }
        long orderId = Json.number(order, "orderId", 0);
        payment.addProperty("orderId", orderId);

        JsonObject invoice = new JsonObject();
        invoice.addProperty("id", store.nextId("invoices", "id"));
        invoice.addProperty("orderId", orderId);
        invoice.addProperty("total", total);
        invoice.addProperty("paymentAmount", amount);
        invoice.addProperty("paymentMethod", "QR_STATIC");
        invoice.addProperty("transactionType", "QR_STATIC");
        invoice.addProperty("jalinId", jalinId);
        invoice.add("rrn", payment.get("rrn"));
        invoice.addProperty("paid", true);
        invoice.addProperty("accountId", session.accountId());
        invoice.addProperty("storeId", session.outletId());
        invoice.addProperty("created", System.currentTimeMillis());
        store.add("invoices", invoice);
        markPaid(order, invoice, amount);
        return Json.publicCopy(invoice);
    }

    private static void markPaid(JsonObject order, JsonObject invoice, long amount) {
        order.addProperty("state", Sales.STATE_PAID);
        order.addProperty("totalPayment", amount);
        order.addProperty("paymentChange", 0);
        order.addProperty("paymentMethod", Json.string(invoice, "paymentMethod"));
        order.addProperty("updatedTime", System.currentTimeMillis());
        PaymentApi.paidWith(order, invoice);
    }

    /**
     * The payer pays the invoice in full (a bank or wallet paying its QR, or the payer on the payment link): the
     * invoice and its order turn paid, and the invoice message the backend sends the app (FCM data: id, title,
     * content, messageType "invoice", timestamp) is kept in "pushes" and returned.
     */
    public static JsonObject payInvoice(Store store, long invoiceId) {
        synchronized (store) {
            JsonObject invoice = store.find("invoices", "id", invoiceId);
            if (invoice == null || !Json.has(invoice, "kind")) {
                throw ApiError.notFound("Invoice not found");
            }
            if (Json.bool(invoice, "paid", false)) {
                throw ApiError.badRequest("This invoice is already paid");
            }
            JsonObject order = store.find("orders", "orderId", Json.number(invoice, "orderId", 0));
            if (order == null || !Sales.isOpen(order)) {
                throw ApiError.badRequest("This bill is closed");
            }
            long total = Json.number(invoice, "total", 0);
            invoice.addProperty("paid", true);
            invoice.addProperty("paymentAmount", total);
            invoice.addProperty("paidTime", System.currentTimeMillis());
            markPaid(order, invoice, total);

            JsonObject push = new JsonObject();
            push.addProperty("accountId", Json.number(invoice, "accountId", 0));
            JsonObject data = new JsonObject();
            data.addProperty("id", String.valueOf(invoiceId));
            data.addProperty("title", "Pembayaran diterima");
            data.addProperty("content", "Tagihan " + Json.string(order, "orderName") + " sebesar Rp " + total
                    + " sudah dibayar (" + Json.string(invoice, "paymentMethod") + ")");
            data.addProperty("messageType", "invoice");
            data.addProperty("contentType", "invoice");
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            push.add("data", data);
            store.add("pushes", push);
            return push;
        }
    }

    /**
     * A payer pays an outlet's static QR (a payment the outlet has yet to match to an order): kept in "qrisPayments"
     * in the app's JalinPayment fields and returned.
     */
    public static JsonObject payStaticQr(Store store, long outletId, long amount, String payerName, String issuer) {
        synchronized (store) {
            long id = store.nextId("qrisPayments", "id");
            JsonObject payment = new JsonObject();
            payment.addProperty("id", id);
            payment.addProperty("storeId", outletId);
            payment.addProperty("transactionAmount", amount);
            payment.addProperty("issuer", issuer);
            payment.addProperty("rrn", "RRN" + String.format("%09d", id));
            payment.addProperty("customerName", payerName);
            payment.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            return store.add("qrisPayments", payment);
        }
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** GET /api/qr/invoice?data=X → a PNG QR code of X when an invoice has X as its qrData; else 404. */
    private void qrImage(HttpExchange ex) throws IOException {
        try {
            String data = null;
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("data=")) {
                    data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
            String wanted = data;
            boolean known = wanted != null && !store.where("invoices", i -> wanted.equals(Json.string(i, "qrData"))).isEmpty();
            if (!known || !"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] png = OwnerHomeApi.qrPng(wanted);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        } finally {
            ex.close();
        }
    }

}
