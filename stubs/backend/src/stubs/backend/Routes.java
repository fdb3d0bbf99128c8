// Stand-in for the shop backend the app calls over HTTP, written for this project: the table of endpoints.
package stubs.backend;

import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/** Maps "METHOD path" to the handler that answers it. */
public final class Routes {

    /** Answers one call with the envelope's data, or throws ApiError. */
    public interface Handler {
        JsonElement handle(Call call);
    }

    private final Map<String, Handler> handlers = new TreeMap<>();

    public void post(String path, Handler handler) {
        add("POST", path, handler);
    }

    public void get(String path, Handler handler) {
        add("GET", path, handler);
    }

    private void add(String method, String path, Handler handler) {
        String key = method + " " + path;
        if (handlers.containsKey(key)) {
            throw new IllegalStateException("Two handlers for " + key);
        }
        handlers.put(key, handler);
    }

    public Handler find(String method, String path) {
        return handlers.get(method + " " + path);
    }

    /** Every "METHOD path" answered, sorted. */
    public Iterable<String> endpoints() {
        return Collections.unmodifiableSet(handlers.keySet());
    }
}
