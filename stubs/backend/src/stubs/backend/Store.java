// Stand-in for the shop backend the app calls over HTTP, written for this project: what it keeps. The first data
// comes from backend-data.json; everything the app sends is added to it in memory.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The stand-in's data: named lists of records (accounts, outlets, products, tables, orders…) in the JSON shapes the
 * app reads, plus the sessions handed out since the last reset. Callers that change it hold its lock; the server
 * runs every request under it.
 */
public final class Store {

    public static final String RESOURCE = "backend-data.json";
    public static final String DEFAULT_FILE = "stubs/backend/data/backend-data.json";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Supplier<String> firstData;
    private JsonObject data;
    private final Map<String, Session> sessions = new LinkedHashMap<>();

    private Store(Supplier<String> firstData) {
        this.firstData = firstData;
        reset();
    }

    /**
     * A store whose first data is read, at start and at each reset, from the file named by the system property
     * backend.data, else the class path resource backend-data.json, else stubs/backend/data/backend-data.json
     * under the working directory.
     */
    public static Store load() {
        return new Store(Store::readFirstData);
    }

    /** A store whose first data is this JSON text. */
    public static Store of(String firstData) {
        return new Store(() -> firstData);
    }

    private static String readFirstData() {
        try {
            String file = System.getProperty("backend.data");
            if (file != null && !file.isEmpty()) {
                return Files.readString(Paths.get(file), StandardCharsets.UTF_8);
            }
            InputStream resource = Store.class.getClassLoader().getResourceAsStream(RESOURCE);
            if (resource != null) {
                try (InputStream in = resource) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            Path path = Paths.get(DEFAULT_FILE);
            if (Files.exists(path)) {
                return Files.readString(path, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the backend data", e);
        }
        throw new IllegalStateException("No backend data: neither -Dbackend.data, the class path resource "
                + RESOURCE + " nor " + DEFAULT_FILE);
    }

    /** Back to the first data (read again): every change and every session since is dropped. */
    public synchronized void reset() {
        data = JsonParser.parseString(firstData.get()).getAsJsonObject();
        sessions.clear();
    }

    /** The whole data tree (live: a test may read or change it while holding the store's lock). */
    public synchronized JsonObject data() {
        return data;
    }

    /** A named list of records, created empty when the data has none yet. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public synchronized List<JsonObject> records(String listName) {
        return Json.objects(list(listName));
    }

    public synchronized List<JsonObject> where(String listName, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : records(listName)) {
            if (filter.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    public synchronized JsonObject find(String listName, String idField, long id) {
        for (JsonObject record : records(listName)) {
            if (Json.sameId(record, idField, id)) {
                return record;
            }
        }
        return null;
    }

    public JsonObject find(String listName, long id) {
        return find(listName, "id", id);
    }

    /** One more than the highest id in the list (1 for an empty list). */
    public synchronized long nextId(String listName, String idField) {
        long highest = 0;
        for (JsonObject record : records(listName)) {
            highest = Math.max(highest, Json.number(record, idField, 0));
        }
        return highest + 1;
    }

    public synchronized JsonObject add(String listName, JsonObject record) {
        list(listName).add(record);
        return record;
    }

    public synchronized JsonObject object(String name) {
        JsonElement value = data.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    // Sessions

    public synchronized Session newSession(String deviceId, JsonElement deviceInfo, String appVersion,
            long appVersionCode) {
        String key;
        do {
            key = randomKey();
        } while (sessions.containsKey(key));
        Session session = new Session(key, deviceId, deviceInfo, appVersion, appVersionCode,
                System.currentTimeMillis());
        sessions.put(key, session);
        return session;
    }

    /** The live session with this key, or null when the key is unknown or expired. */
    public synchronized Session session(String key) {
        if (key == null) {
            return null;
        }
        Session session = sessions.get(key);
        if (session == null || session.isExpired(System.currentTimeMillis())) {
            return null;
        }
        return session;
    }

    public synchronized Collection<Session> sessions() {
        return Collections.unmodifiableCollection(new ArrayList<>(sessions.values()));
    }

    private static String randomKey() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        return key.toString();
    }

    // Lookups the endpoints share

    public synchronized JsonObject account(long id) {
        return find("accounts", id);
    }

    public synchronized JsonObject accountByUsername(String username) {
        String wanted = username.trim();
        for (JsonObject account : records("accounts")) {
            String name = Json.string(account, "username");
            if (name != null && name.equalsIgnoreCase(wanted)) {
                return account;
            }
        }
        return null;
    }

    public synchronized JsonObject outlet(long id) {
        return find("outlets", id);
    }

    public synchronized JsonObject business(long id) {
        return find("businesses", id);
    }

    /** The outlets of a business, in stored order. */
    public synchronized List<JsonObject> outletsOf(long businessId) {
        return where("outlets", outlet -> Json.sameId(outlet, "businessId", businessId));
    }

    /** The outlets an account may log in to: every outlet of its business for an owner, else its own. */
    public synchronized List<JsonObject> outletsFor(JsonObject account) {
        long businessId = Json.number(account, "businessId", -1);
        if (Json.number(account, "accountTypeId", -1) == AccountType.OWNER.id()) {
            return outletsOf(businessId);
        }
        List<JsonObject> outlets = new ArrayList<>();
        for (long outletId : Json.numbers(account, "outletIds")) {
            JsonObject outlet = outlet(outletId);
            if (outlet != null && Json.sameId(outlet, "businessId", businessId)) {
                outlets.add(outlet);
            }
        }
        return outlets;
    }

    public synchronized JsonObject paymentMethodByCode(String code) {
        if (code == null) {
            return null;
        }
        for (JsonObject method : records("paymentMethods")) {
            if (code.equalsIgnoreCase(Json.string(method, "code"))) {
                return method;
            }
        }
        return null;
    }
}
