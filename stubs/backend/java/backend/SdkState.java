/*
 * Part of the stand-in backend: what it remembers of the SDK calls the app itself never makes
 * (push registration ids, shopping lists, feedback, accounts made by "register"), in memory only.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class SdkState {

    /** Push registration ids by device id. */
    private final Map<String, String> registrationIds = new HashMap<String, String>();
    /** Shopping list items by owner (user id, else device id). */
    private final Map<String, JsonArray> lists = new HashMap<String, JsonArray>();
    private final JsonArray feedback = new JsonArray();
    /** Accounts made by "register", by e-mail. */
    private final Map<String, JsonObject> accounts = new HashMap<String, JsonObject>();

    synchronized void setRegistrationId(String deviceId, String registrationId) {
        if (registrationId == null || registrationId.isEmpty()) {
            registrationIds.remove(deviceId);
        } else {
            registrationIds.put(deviceId, registrationId);
        }
    }

    /** The owner's list, made empty on first use; callers synchronize on this state to change it. */
    synchronized JsonArray list(String owner) {
        JsonArray items = lists.get(owner);
        if (items == null) {
            items = new JsonArray();
            lists.put(owner, items);
        }
        return items;
    }

    synchronized void addFeedback(JsonObject entry) {
        feedback.add(entry);
    }

    /** The account already made for the e-mail, else null after storing the new one. */
    synchronized JsonObject addAccount(String email, JsonObject account) {
        JsonObject known = accounts.get(email);
        if (known == null) {
            accounts.put(email, account);
        }
        return known;
    }
}
