// Stand-in for the shop backend the app calls over HTTP, written for this project: small helpers for reading and
// copying the Gson trees that hold its data.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Null-tolerant access to JsonObject fields. */
public final class Json {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Fields that only the stand-in uses; they are taken out of every record it sends. */
    public static final Set<String> PRIVATE_FIELDS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "password", "outletIds", "businessId", "categoryIds", "language", "fcmToken")));

    private Json() {
    }

    public static boolean has(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull();
    }

    public static String string(JsonObject object, String name) {
        if (!has(object, name)) {
            return null;
        }
        JsonElement value = object.get(name);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A whole number, also when it was sent as text ("12"); null when absent, blank or not a number. */
    public static Long number(JsonObject object, String name) {
        if (!has(object, name) || !object.get(name).isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive value = object.getAsJsonPrimitive(name);
        if (value.isNumber()) {
            return value.getAsNumber().longValue();
        }
        String text = value.getAsString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return (long) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static long number(JsonObject object, String name, long fallback) {
        Long value = number(object, name);
        return value == null ? fallback : value;
    }

    public static boolean bool(JsonObject object, String name, boolean fallback) {
        if (!has(object, name) || !object.get(name).isJsonPrimitive()) {
            return fallback;
        }
        JsonPrimitive value = object.getAsJsonPrimitive(name);
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isNumber()) {
            return value.getAsInt() != 0;
        }
        return Boolean.parseBoolean(value.getAsString());
    }

    public static JsonArray array(JsonObject object, String name) {
        if (has(object, name) && object.get(name).isJsonArray()) {
            return object.getAsJsonArray(name);
        }
        return new JsonArray();
    }

    /** The whole numbers of an array field, such as an account's outletIds. */
    public static List<Long> numbers(JsonObject object, String name) {
        List<Long> numbers = new ArrayList<>();
        for (JsonElement element : array(object, name)) {
            if (element.isJsonPrimitive()) {
                numbers.add(element.getAsLong());
            }
        }
        return numbers;
    }

    public static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : array) {
            if (element.isJsonObject()) {
                objects.add(element.getAsJsonObject());
            }
        }
        return objects;
    }

    public static JsonArray toArray(List<? extends JsonElement> elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }

    /** A deep copy of a stored record without the stand-in's own fields, ready to be sent. */
    public static JsonObject publicCopy(JsonObject record) {
        JsonObject copy = record.deepCopy();
        for (String name : PRIVATE_FIELDS) {
            copy.remove(name);
        }
        return copy;
    }

    public static boolean sameId(JsonObject object, String name, long id) {
        Long value = number(object, name);
        return value != null && value == id;
    }
}
