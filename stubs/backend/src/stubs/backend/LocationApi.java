// Stand-in for the shop backend the app calls over HTTP, written for this project: the districts of a city and the
// zip codes of a district (LocationInterface), from the lists "districts" and "zipCodes".
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** api/catalog/pos/city/districts, api/catalog/pos/city/districts/zipcode. */
public final class LocationApi {

    private final Store store;
    private final Auth auth;

    public LocationApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        routes.post("api/catalog/pos/city/districts", this::districts);
        routes.post("api/catalog/pos/city/districts/zipcode", this::zipCodes);
    }

    /** Form field cityId → the city's districts (District{id, name, cityId}). */
    private JsonElement districts(Call call) {
        auth.session(call);
        long cityId = call.requiredNumber("cityId");
        if (store.find("cities", cityId) == null) {
            throw ApiError.notFound("Kota " + cityId + " tidak dikenal");
        }
        return copies(store.where("districts", d -> Json.sameId(d, "cityId", cityId)));
    }

    /** Form field districtId → the district's zip codes (ZipCode{id, districtId, zipcode}). */
    private JsonElement zipCodes(Call call) {
        auth.session(call);
        long districtId = call.requiredNumber("districtId");
        if (store.find("districts", districtId) == null) {
            throw ApiError.notFound("Kecamatan " + districtId + " tidak dikenal");
        }
        return copies(store.where("zipCodes", z -> Json.sameId(z, "districtId", districtId)));
    }

    private static JsonArray copies(Iterable<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records) {
            array.add(Json.publicCopy(record));
        }
        return array;
    }
}
