/*
 * Part of the stand-in backend: "newuser" {profile {email, first_name, last_name, c_postalCode,
 * c_addToEmailList}, username, password (username and password RSA-encrypted)} registers a user
 * and signs them in; a taken email gets the SDK's error form with the message to show. The app
 * sends profile.email encrypted as well, so it is read like the username when it decrypts.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class NewUserHandler implements Handler {

    private final State state;
    private final Keys keys;

    NewUserHandler(State state, Keys keys) {
        this.state = state;
        this.keys = keys;
    }

    @Override
    public Reply handle(Call call) {
        String email = Accounts.decrypted(keys, call.param("username"));
        String password = Accounts.decrypted(keys, call.param("password"));
        JsonElement profileField = call.fields.get("profile");
        if (email == null || password == null || profileField == null || !profileField.isJsonObject()) {
            return Reply.apiError(400, "Could not read the new account");
        }
        JsonObject profile = profileField.getAsJsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("first_name", string(profile, "first_name"));
        user.addProperty("last_name", string(profile, "last_name"));
        JsonElement optIn = profile.get("c_addToEmailList");
        user.addProperty("add_to_email_list", optIn != null && optIn.isJsonPrimitive() && optIn.getAsBoolean());

        JsonObject added = state.addUser(user, password);
        if (added == null) {
            return Reply.apiError(409, "An account with this email already exists.");
        }
        return Accounts.signIn(state, call, added);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }
}
