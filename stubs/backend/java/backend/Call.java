/*
 * Part of the stand-in backend: one API request as the clients send it.
 *
 * POST bodies are a JSON array [infoPacket, {"request_type": TYPE, ...fields}], sent either to
 * /mobile or to the REST path /mobile/{clientId}/10/4600/{TYPE}[/segments]?query. A GET uses that
 * REST path with no body; its query parameters stand in for the fields.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Call {

    final String method;
    final String type;
    /** The info packet of a POST body; empty for a GET. */
    final JsonObject info;
    /** The request packet of a POST body, or the query parameters of a GET. */
    final JsonObject fields;
    /** Path segments after the type in a REST path. */
    final List<String> segments;
    final Map<String, String> query;
    final Map<String, String> cookies;
    /** The client: the REST path's {clientId}, else the info packet's clienttype_id. */
    final String clientId;

    Call(String method, String type, String clientId, JsonObject info, JsonObject fields, List<String> segments,
         Map<String, String> query, Map<String, String> cookies) {
        this.method = method;
        this.type = type;
        this.clientId = clientId;
        this.info = info;
        this.fields = fields;
        this.segments = Collections.unmodifiableList(segments);
        this.query = Collections.unmodifiableMap(query);
        this.cookies = Collections.unmodifiableMap(cookies);
    }

    /**
     * A field of the request packet, else a query parameter, as a string; null when absent.
     */
    String param(String name) {
        JsonElement value = fields.get(name);
        if (value != null && value.isJsonPrimitive()) {
            return value.getAsString();
        }
        return query.get(name);
    }

    /**
     * A numeric field or parameter; null when absent or not a number.
     */
    Long longParam(String name) {
        String value = param(name);
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A decimal field or parameter; null when absent or not a number.
     */
    Double doubleParam(String name) {
        String value = param(name);
        try {
            return value == null ? null : Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The great-circle angle between two points, in radians: times a radius, their distance.
     */
    static double angle(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * The device id from the info packet, else from the query (GET requests carry it there when
     * the app config lists their type under GDKConfig.willAddDeviceId).
     */
    String deviceId() {
        JsonElement value = info.get("device_id");
        if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
            return value.getAsString();
        }
        String fromQuery = query.get("device_id");
        return (fromQuery == null || fromQuery.isEmpty()) ? null : fromQuery;
    }
}
