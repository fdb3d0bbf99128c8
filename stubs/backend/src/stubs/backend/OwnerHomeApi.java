// Stand-in for the shop backend the app calls over HTTP, written for this project: the owner's home (sales by
// payment method, switching the current outlet), the notification inbox (InboxInterface) and the store QR images.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * api/store/summary/transaction, api/account/changecurrentoutlet, api/inbox/search, api/inbox/update, and the
 * images GET /api/qr/storeQrCashier?data=… and /api/qr/storeBarcode?data=… (PNG QR codes of an outlet's QR data).
 */
public final class OwnerHomeApi {

    /** Inbox.Status: 3 = read. */
    private static final long INBOX_READ = 3;

    private final Store store;
    private final Auth auth;
    private final Views views;
    private final Sales sales;

    public OwnerHomeApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
        this.sales = new Sales(store);
    }

    public void register(Routes routes, HttpServer http) {
        routes.post("api/store/summary/transaction", this::detailSummary);
        routes.post("api/account/changecurrentoutlet", this::changeCurrentOutlet);
        routes.post("api/inbox/search", this::inboxSearch);
        routes.post("api/inbox/update", this::inboxUpdate);
        http.createContext("/api/qr/", this::qrImage);
    }

    private JsonObject usableOutlet(Session session, long outletId) {
        for (JsonObject outlet : store.outletsFor(auth.account(session))) {
            if (Json.sameId(outlet, "id", outletId)) {
                return outlet;
            }
        }
        throw ApiError.notFound("Outlet " + outletId + " not found");
    }

    /**
     * ReqDetailSummary{storeId} → ResDetailSummary of that outlet's stored orders: paidAmount per payment method
     * (named as the app's PaymentEnum: CASH, DEBIT_CARD_BCA, CREDIT_CARD_BCA, WALLET for QRIS and easy invoice,
     * OTHER_OTHER), transactionIncome (paid total), transactionPaid and transactionNoPaid (open bills).
     */
    private JsonElement detailSummary(Call call) {
        Session session = auth.login(call);
        long outletId = Json.number(usableOutlet(session, call.requiredNumber("storeId")), "id", -1);
        List<String> names = Arrays.asList("CASH", "DEBIT_CARD_BCA", "CREDIT_CARD_BCA", "WALLET", "OTHER_OTHER");
        long[] totals = new long[names.size()];
        long income = 0;
        long paid = 0;
        long open = 0;
        for (JsonObject order : sales.orders(Collections.singletonList(outletId))) {
            if (Sales.isPaid(order)) {
                long amount = Json.number(order, "totalAmount", 0);
                income += amount;
                paid++;
                totals[names.indexOf(methodName(order))] += amount;
            } else if (Sales.isOpen(order)) {
                open++;
            }
        }
        JsonArray methods = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            JsonObject method = new JsonObject();
            method.addProperty("name", names.get(i));
            method.addProperty("totalTransaction", String.valueOf(totals[i]));
            methods.add(method);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("transactionIncome", income);
        summary.addProperty("transactionPaid", paid);
        summary.addProperty("transactionNoPaid", open);
        summary.add("paymentMethod", methods);
        return summary;
    }

    private String methodName(JsonObject order) {
        Sales.Channel channel = sales.channel(order);
        if (channel == Sales.Channel.CASH) {
            return "CASH";
        }
        if (channel == Sales.Channel.EMONEY) {
            return "WALLET";
        }
        JsonObject method = store.paymentMethodByCode(Json.string(order, "paymentMethod"));
        String group = method == null ? "" : String.valueOf(Json.string(method, "groupType")).toUpperCase();
        if (group.startsWith("DEBIT")) {
            return "DEBIT_CARD_BCA";
        }
        if (group.startsWith("CREDIT")) {
            return "CREDIT_CARD_BCA";
        }
        return "OTHER_OTHER";
    }

    /**
     * Form fields password (the hash the app makes of it, as at login) and storeId → ResLogin for that outlet;
     * the session now works at it. A wrong password answers ERROR 01, an outlet the account may not use 02.
     */
    private JsonElement changeCurrentOutlet(Call call) {
        Session session = auth.login(call);
        JsonObject account = auth.account(session);
        if (!auth.matches(account, call.requiredString("password"), session)) {
            throw ApiError.wrongPassword();
        }
        long outletId = call.requiredNumber("storeId");
        boolean allowed = store.outletsFor(account).stream().anyMatch(o -> Json.sameId(o, "id", outletId));
        if (!allowed) {
            throw new ApiError(403, ApiError.OUTLET_NOT_ALLOWED, "This account cannot use that outlet");
        }
        long accountId = Json.number(account, "id", -1);
        session.logIn(accountId, outletId);
        JsonObject login = new JsonObject();
        login.add("account", views.account(account, outletId));
        login.addProperty("expiration", String.valueOf(session.expiresAt()));
        login.addProperty("fcmToken", Json.string(account, "fcmToken"));
        login.addProperty("key", session.key());
        login.addProperty("notReadMessage", unread(accountId));
        return login;
    }

    private List<JsonObject> inboxOf(long accountId) {
        String account = String.valueOf(accountId);
        return store.where("inbox", message -> account.equals(Json.string(message, "account")));
    }

    private long unread(long accountId) {
        return inboxOf(accountId).stream().filter(m -> Json.number(m, "status", 0) != INBOX_READ).count();
    }

    /**
     * Form fields p_size, p_index, keyword → ResPagination of the account's inbox (Inbox), newest first, whose
     * title or message holds the keyword; notRead = its unread messages.
     */
    private JsonElement inboxSearch(Call call) {
        Session session = auth.login(call);
        String keyword = call.string("keyword", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : inboxOf(session.accountId())) {
            String text = (Json.string(message, "title") + " " + Json.string(message, "message")).toLowerCase();
            if (keyword.isEmpty() || text.contains(keyword)) {
                found.add(Json.publicCopy(message));
            }
        }
        JsonObject page = Views.page(Views.sorted(found, "entryTime-desc"), call.number("p_size", 0),
                call.number("p_index", 1));
        page.addProperty("notRead", unread(session.accountId()));
        return page;
    }

    /** Form fields inboxId, status → the account's message with that status (Inbox.Status, 3 = read). */
    private JsonElement inboxUpdate(Call call) {
        Session session = auth.login(call);
        long inboxId = call.requiredNumber("inboxId");
        long status = call.requiredNumber("status");
        if (status < 0 || status > INBOX_READ) {
            throw ApiError.badRequest("Unknown inbox status " + status);
        }
        for (JsonObject message : inboxOf(session.accountId())) {
            if (Json.sameId(message, "inboxId", inboxId)) {
                message.addProperty("status", status);
                message.addProperty("updatedTime", System.currentTimeMillis());
                return Json.publicCopy(message);
            }
        }
        throw ApiError.notFound("Message " + inboxId + " not found");
    }

    /**
     * GET /api/qr/storeQrCashier?data=X or /api/qr/storeBarcode?data=X (further parameters such as template or
     * pten ignored) → a PNG QR code of X, when X is the QR data of a stored outlet ("qr": "/api/qr/store?data=X");
     * else 404.
     */
    private void qrImage(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String data = queryValue(ex.getRequestURI().getRawQuery(), "data");
            boolean known = (path.endsWith("/storeQrCashier") || path.endsWith("/storeBarcode")) && data != null
                    && !store.where("outlets", o -> ("/api/qr/store?data=" + data).equals(Json.string(o, "qr")))
                    .isEmpty();
            if (!known || !"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] png = qrPng(data);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        } finally {
            ex.close();
        }
    }

    private static String queryValue(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A QR code of the data as a PNG (also the invoices' QR, {@link InvoiceApi}). */
    static byte[] qrPng(String data) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
