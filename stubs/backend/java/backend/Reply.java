/*
 * Part of the stand-in backend: the response object of one request, sent as element 0 of a JSON
 * array, plus any cookies.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Reply {

    final JsonElement body;
    final List<String> cookies = new ArrayList<String>();

    private Reply(JsonElement body) {
        this.body = body;
    }

    static Reply ok(JsonObject body) {
        return new Reply(body);
    }

    /** No object at all (an empty list): what the app's product request reads as not found. */
    static Reply none() {
        return new Reply(new JsonArray());
    }

    static Reply success() {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        return new Reply(body);
    }

    /**
     * The SDK's error form: {"apiError": {"code": int, "detail": string}}.
     */
    static Reply apiError(int code, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("detail", detail);
        JsonObject body = new JsonObject();
        body.add("apiError", error);
        return new Reply(body);
    }

    Reply cookie(String setCookie) {
        cookies.add(setCookie);
        return this;
    }
}
