/*
 * Part of the stand-in backend: everything the server remembers, in memory only. Sessions are
 * kept per device (the info packet's device_id); the JSESSIONID cookie finds them when a request
 * carries no device id.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class State {

    static final String SESSION_COOKIE = "JSESSIONID";

    static final class Session {
        final String id;
        final String csrfToken;
        final String deviceId;
        /** The signed-in user, or null for a device (guest) session. */
        volatile Long userId;

        Session(String id, String csrfToken, String deviceId) {
            this.id = id;
            this.csrfToken = csrfToken;
            this.deviceId = deviceId;
        }
    }

    private final Map<String, Session> sessionsByDevice = new HashMap<String, Session>();
    private final Map<String, Session> sessionsById = new HashMap<String, Session>();
    private final JsonArray trackingEvents = new JsonArray();
    final GeofenceHandler.Log geofences = new GeofenceHandler.Log();
    /** Registered users by id. */
    private final Map<Long, JsonObject> users = new HashMap<Long, JsonObject>();
    /** The registered users' passwords by user id. */
    private final Map<Long, String> passwords = new HashMap<Long, String>();
    final SdkState sdkCalls = new SdkState();

    /**
     * The session the request belongs to: the device's, else the one named by its cookie.
     */
    synchronized Session currentSession(Call call) {
        String deviceId = call.deviceId();
        if (deviceId != null) {
            return sessionsByDevice.get(deviceId);
        }
        String cookie = call.cookies.get(SESSION_COOKIE);
        return cookie == null ? null : sessionsById.get(cookie);
    }

    /**
     * Keeps the session the client names if it is known (and the same device's), else starts a new
     * guest session for the device.
     */
    synchronized Session deviceSession(String deviceId, String requestedId) {
        Session known = requestedId == null ? null : sessionsById.get(requestedId);
        if (known != null && (deviceId == null || deviceId.equals(known.deviceId))) {
            return known;
        }
        return newSession(deviceId);
    }

    /**
     * Makes the request's session, or a new one, a session of the given user.
     */
    synchronized Session userSession(Call call, long userId) {
        Session session = currentSession(call);
        if (session == null) {
            session = newSession(call.deviceId());
        }
        session.userId = userId;
        return session;
    }

    /**
     * Turns the request's session back into a guest session; null if it has none.
     */
    synchronized Session logout(Call call) {
        Session session = currentSession(call);
        if (session != null) {
            session.userId = null;
        }
        return session;
    }

    private Session newSession(String deviceId) {
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""),
                UUID.randomUUID().toString(), deviceId);
        if (deviceId != null) {
            Session old = sessionsByDevice.put(deviceId, session);
            if (old != null) {
                sessionsById.remove(old.id);
            }
        }
        sessionsById.put(session.id, session);
        return session;
    }

    synchronized boolean hasUser(long userId) {
        return users.containsKey(userId);
    }

    /** A copy of the user {user_id, email, first_name, last_name, ...}, or null. */
    synchronized JsonObject user(long userId) {
        JsonObject user = users.get(userId);
        return user == null ? null : user.deepCopy();
    }

    /** A copy of the user with this email (in any case) and password, or null. */
    synchronized JsonObject user(String email, String password) {
        for (Map.Entry<Long, JsonObject> entry : users.entrySet()) {
            if (entry.getValue().get("email").getAsString().equalsIgnoreCase(email)) {
                return password.equals(passwords.get(entry.getKey()))
                        ? entry.getValue().deepCopy() : null;
            }
        }
        return null;
    }

    /**
     * Registers a user (email, first_name, last_name, ...) under a new user_id, or the given one;
     * returns a copy, or null when the email is taken.
     */
    synchronized JsonObject addUser(JsonObject user, String password) {
        String email = user.get("email").getAsString();
        for (JsonObject known : users.values()) {
            if (known.get("email").getAsString().equalsIgnoreCase(email)) {
                return null;
            }
        }
        JsonObject added = user.deepCopy();
        long userId = added.has("user_id") ? added.get("user_id").getAsLong() : 1001 + users.size();
        added.addProperty("user_id", userId);
        users.put(userId, added);
        passwords.put(userId, password);
        return added.deepCopy();
    }

    synchronized void addTrackingEvent(JsonObject event) {
        trackingEvents.add(event);
    }

    synchronized JsonArray trackingEvents() {
        return trackingEvents.deepCopy();
    }
}
