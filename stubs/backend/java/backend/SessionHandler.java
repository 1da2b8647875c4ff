/*
 * Part of the stand-in backend: "device_session" {session_id?} opens (or keeps) the device's guest
 * session; "session" {user_id} makes the device's session a user session. The SDK reads the CSRF
 * token from [0].gpsUnknownObjectKey.CSRFToken; the session id also goes out as a cookie.
 */
package backend;

import com.google.gson.JsonObject;

final class SessionHandler implements Handler {

    private final State state;
    private final boolean userSession;

    SessionHandler(State state, boolean userSession) {
        this.state = state;
        this.userSession = userSession;
    }

    @Override
    public Reply handle(Call call) {
        State.Session session;
        if (userSession) {
            Long userId = call.longParam("user_id");
            if (userId == null || userId <= 0) {
                return Reply.apiError(400, "user_id is required");
            }
            if (!state.hasUser(userId)) {
                return Reply.apiError(404, "Unknown user " + userId);
            }
            session = state.userSession(call, userId);
        } else {
            session = state.deviceSession(call.deviceId(), call.param("session_id"));
        }
        return reply(session);
    }

    static Reply reply(State.Session session) {
        JsonObject token = new JsonObject();
        token.addProperty("CSRFToken", session.csrfToken);

        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("session_id", session.id);
        Long userId = session.userId;
        if (userId != null) {
            body.addProperty("user_id", userId);
        }
        body.add("gpsUnknownObjectKey", token);
        return Reply.ok(body).cookie(State.SESSION_COOKIE + "=" + session.id + "; Path=/");
    }
}
