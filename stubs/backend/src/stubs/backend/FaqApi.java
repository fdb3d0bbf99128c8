// Stand-in for the shop backend the app calls over HTTP, written for this project: the help questions
// (FaqInterface.getFaq), kept as "faqs" records {id, question, answer: [{id, answer}]}.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** api/account/faq. */
public final class FaqApi {

    private final Store store;
    private final Auth auth;

    public FaqApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    public void register(Routes routes) {
        routes.post("api/account/faq", this::faq);
    }

    /** Every stored question (Faq) with its answers, in stored order. */
    private JsonElement faq(Call call) {
        auth.session(call);
        JsonArray faqs = new JsonArray();
        for (JsonObject faq : store.records("faqs")) {
            faqs.add(Json.publicCopy(faq));
        }
        return faqs;
    }
}
