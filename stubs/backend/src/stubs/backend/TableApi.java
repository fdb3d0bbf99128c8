// Stand-in for the shop backend the app calls over HTTP, written for this project: renaming tables and the bulk
// create of the tables made offline (StoreTableInterface.editQr, addQr(ReqBulkQr)).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** api/store/qr/update, api/store/qr/create/bulk (api/store/qr/list and create are in OutletApi). */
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
     * ReqBulkQr{pointList: [QrPoint{label, …}]} → the tables (QrPoint) for these labels at the session's outlet, in
     * the order sent: a new table for each new label, the stored one for a label the outlet has already.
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
            JsonObject table = tableNamed(outletId, label.trim());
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
}
