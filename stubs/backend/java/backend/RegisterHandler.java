/*
 * Part of the stand-in backend: the SDK's "register" {zipcode, email, phone_number} makes an
 * account and answers {password, user_id, session_id, result_code, always_zero}; the same e-mail
 * again answers the account already made. A missing or malformed e-mail answers result_code 1
 * and no account.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class RegisterHandler implements Handler {

    private final SdkState state;
    private final AtomicLong nextUserId = new AtomicLong(700001);

    RegisterHandler(SdkState state) {
        this.state = state;
    }

    @Override
    public Reply handle(Call call) {
        String email = call.param("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            JsonObject refused = new JsonObject();
            refused.addProperty("result_code", 1);
            refused.addProperty("always_zero", 0);
            return Reply.ok(refused);
        }
        JsonObject account = new JsonObject();
        account.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
        account.addProperty("user_id", nextUserId.getAndIncrement());
        account.addProperty("session_id", UUID.randomUUID().toString().replace("-", ""));
        account.addProperty("result_code", 0);
        account.addProperty("always_zero", 0);
        account.addProperty("zipcode", call.param("zipcode"));
        account.addProperty("phone_number", call.param("phone_number"));
        JsonObject known = state.addAccount(email.toLowerCase(), account);
        return Reply.ok((known != null ? known : account).deepCopy());
    }
}
