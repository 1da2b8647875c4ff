/*
 * Part of the stand-in backend: what "login" and "newuser" share. Both carry the username and
 * password RSA-encrypted with the certificate the SDK downloads (tipf.cer); a success signs the
 * request's session in as the user and answers {success, user_id, email, first_name, last_name}
 * with the session cookie.
 */
package backend;

import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;

final class Accounts {

    private Accounts() {
    }

    /** The decrypted value of an encrypted field, or null when it is missing or not readable. */
    static String decrypted(Keys keys, String encrypted) {
        if (encrypted == null || encrypted.trim().isEmpty()) {
            return null;
        }
        try {
            return keys.decrypt(encrypted);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    static Reply signIn(State state, Call call, JsonObject user) {
        State.Session session = state.userSession(call, user.get("user_id").getAsLong());
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        for (String key : new String[] {"user_id", "email", "first_name", "last_name"}) {
            body.add(key, user.get(key));
        }
        return Reply.ok(body).cookie(State.SESSION_COOKIE + "=" + session.id + "; Path=/");
    }
}
