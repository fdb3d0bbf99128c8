// Stand-in for the shop backend the app calls over HTTP, written for this project: one incoming request, with its
// fields read from a JSON body (@Body), a form body (@FormUrlEncoded @Field) or the query string.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Method, path, bearer key and fields of a request. */
public final class Call {

    private final String method;
    private final String path;
    private final String bearer;
    private final JsonObject fields;

    public Call(String method, String path, String bearer, JsonObject fields) {
        this.method = method;
        this.path = path;
        this.bearer = bearer;
        this.fields = fields;
    }

    public static Call read(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = trimSlashes(exchange.getRequestURI().getPath());
        JsonObject fields = new JsonObject();
        addForm(fields, exchange.getRequestURI().getRawQuery());
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            addForm(fields, body);
        } else if (!body.trim().isEmpty()) {
            addJson(fields, body);
        }
        return new Call(method, path, bearerOf(exchange.getRequestHeaders().getFirst("Authorization")), fields);
    }

    private static String trimSlashes(String path) {
        String trimmed = path == null ? "" : path;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    private static String bearerOf(String authorization) {
        if (authorization == null) {
            return null;
        }
        String value = authorization.trim();
        if (value.regionMatches(true, 0, "Bearer ", 0, 7)) {
            value = value.substring(7).trim();
        }
        return value.isEmpty() ? null : value;
    }

    private static void addForm(JsonObject fields, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            fields.addProperty(name, value);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void addJson(JsonObject fields, String body) {
        JsonElement json;
        try {
            json = JsonParser.parseString(body);
        } catch (JsonParseException e) {
            throw ApiError.badRequest("The body is not JSON");
        }
        if (!json.isJsonObject()) {
            throw ApiError.badRequest("The body must be a JSON object");
        }
        for (String name : json.getAsJsonObject().keySet()) {
            fields.add(name, json.getAsJsonObject().get(name));
        }
    }

    public String method() {
        return method;
    }

    /** The path without leading or trailing slashes, e.g. "api/session/start". */
    public String path() {
        return path;
    }

    /** The key from "Authorization: Bearer <key>", or null. */
    public String bearer() {
        return bearer;
    }

    public JsonObject fields() {
        return fields;
    }

    public boolean has(String name) {
        return Json.has(fields, name);
    }

    /** A field as text, or null when absent. */
    public String string(String name) {
        return Json.string(fields, name);
    }

    public String string(String name, String fallback) {
        String value = string(name);
        return value == null ? fallback : value;
    }

    public String requiredString(String name) {
        String value = string(name);
        if (value == null || value.trim().isEmpty()) {
            throw ApiError.badRequest("Missing field " + name);
        }
        return value;
    }

    /** A field as a whole number, or null when absent or blank; a field that is not a number is refused. */
    public Long number(String name) {
        Long value = Json.number(fields, name);
        String text = string(name);
        if (value == null && text != null && !text.trim().isEmpty()) {
            throw ApiError.badRequest("Field " + name + " is not a number");
        }
        return value;
    }

    public long number(String name, long fallback) {
        Long value = number(name);
        return value == null ? fallback : value;
    }

    public long requiredNumber(String name) {
        Long value = number(name);
        if (value == null) {
            throw ApiError.badRequest("Missing field " + name);
        }
        return value;
    }

    public JsonElement element(String name) {
        return fields.get(name);
    }
}
