/*
 * Part of the stand-in backend: "login" {username, password (both RSA-encrypted), zipcode} signs
 * in a registered user; wrong credentials get the SDK's error form with the message to show. The
 * users of data/users.json are registered at start.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

final class LoginHandler implements Handler {

    private final State state;
    private final Keys keys;

    LoginHandler(State state, Keys keys, File dataDir) throws IOException {
        this.state = state;
        this.keys = keys;
        File users = new File(dataDir, "users.json");
        if (users.isFile()) {
            for (JsonElement user : Json.readObject(users).getAsJsonArray("users")) {
                JsonObject profile = user.getAsJsonObject().deepCopy();
                String password = profile.remove("password").getAsString();
                state.addUser(profile, password);
            }
        }
    }

    @Override
    public Reply handle(Call call) {
        String email = Accounts.decrypted(keys, call.param("username"));
        String password = Accounts.decrypted(keys, call.param("password"));
        if (email == null || password == null) {
            return Reply.apiError(400, "Could not read the credentials");
        }
        JsonObject user = state.user(email, password);
        if (user == null) {
            return Reply.apiError(401, "The email or password is incorrect.");
        }
        return Accounts.signIn(state, call, user);
    }
}
