// Stand-in for the shop backend the app calls over HTTP, written for this project: renaming tables, the bulk
// create of the tables made offline (StoreTableInterface.editQr, addQr(ReqBulkQr)) and the tables' QR images.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * api/store/qr/update, api/store/qr/create/bulk (api/store/qr/list and create are in OutletApi), and the tables' QR
 * images their qr paths name (GET api/qr/point?data=POINT-n, a PNG; see {@link QrImage}).
 */
public final class TableApi {

    private final Store store;
    private final Auth auth;
    private final Views views;

    public TableApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/store/qr/update", this::rename);
        routes.post("api/store/qr/create/bulk", this::createBulk);
    }

    /** ReqEditQr{id (the pointId), label} → the renamed table (QrPoint); labels stay unique per outlet. */
    private JsonElement rename(Call call) {
        Session session = auth.login(call);
        long outletId = session.outletId();
        long pointId = call.requiredNumber("id");
        String label = call.requiredString("label").trim();
        JsonObject table = store.find("tables", "pointId", pointId);
        if (table == null || !Json.sameId(table, "storeId", outletId)) {
            throw ApiError.notFound("Table " + pointId + " not found");
        }
        JsonObject named = tableNamed(outletId, label);
        if (named != null && named != table) {
            throw ApiError.badRequest("There is already a table named " + label);
        }
        table.addProperty("label", label);
        table.addProperty("updatedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return views.table(table);
    }

    /**
     * ReqBulkQr{pointList: [QrPoint{pointId, label, isDeleted, …}]} → the device's tables (QrPoint) at the session's
     * outlet, in the order sent: a known pointId takes the sent label, or with isDeleted 1 leaves the outlet's tables
     * (and the answer); a row without one is a new table for a new label, the stored one for a label the outlet has.
     */
    private JsonElement createBulk(Call call) {
        Session session = auth.login(call);
        long outletId = session.outletId();
        JsonElement sent = call.element("pointList");
        if (sent == null || !sent.isJsonArray()) {
            throw ApiError.badRequest("Missing field pointList");
        }
        JsonArray tables = new JsonArray();
        for (JsonObject point : Json.objects(sent.getAsJsonArray())) {
            String label = Json.string(point, "label");
            if (label == null || label.trim().isEmpty()) {
                throw ApiError.badRequest("A table has no label");
            }
            boolean deleted = Json.number(point, "isDeleted", 0) == 1;
            JsonObject table = store.find("tables", "pointId", Json.number(point, "pointId", -1));
            if (table != null && Json.sameId(table, "storeId", outletId)) {
                if (deleted) {
                    store.list("tables").remove(table);
                    continue;
                }
                table.addProperty("label", label.trim());
                tables.add(views.table(table));
                continue;
            }
            if (deleted) {
                continue;
            }
            table = tableNamed(outletId, label.trim());
            if (table == null) {
                table = OutletApi.createTable(store, outletId, label.trim());
            }
            tables.add(views.table(table));
        }
        return tables;
    }

    private JsonObject tableNamed(long outletId, String label) {
        List<JsonObject> found = store.where("tables", t -> Json.sameId(t, "storeId", outletId)
                && label.equalsIgnoreCase(Json.string(t, "label")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** GET api/qr/point?data=… → the QR code (PNG) of a stored table whose qr path ends with that data. */
    public static final class QrImage implements HttpHandler {

        private static final int SIZE = 240;

        private final Store store;

        public QrImage(Store store) {
            this.store = store;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String data = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("data=")) {
                    data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
            String path = "/api/qr/point?data=" + data;
            boolean known = !data.isEmpty() && !store.where("tables", t -> path.equals(Json.string(t, "qr"))).isEmpty();
            byte[] body = known ? png(data) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        private static byte[] png(String data) throws IOException {
            BitMatrix matrix;
            try {
                matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, SIZE, SIZE);
            } catch (WriterException e) {
                throw new IOException(e);
            }
            BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < SIZE; x++) {
                for (int y = 0; y < SIZE; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
    }
}
