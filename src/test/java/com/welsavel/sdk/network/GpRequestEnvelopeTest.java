/*
 * Checks the JSON envelopes that GpRequest builds and reads, without a network. A CannedConnection
 * replaces the request's transport: it captures the URL and outgoing payload when the request asks
 * for its stream, then replies with fixed text. The tests cover a POST body made of an info packet
 * plus a request packet, a GET URL with ids in the path and credentials in the query, and an
 * apiError in the first reply element reaching onError.
 */
package com.welsavel.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavel.sdk.GpNetwork;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ecommerce.network.SimpleEcommerceRequest;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;
import com.welsavel.sdk.social.SocialRequest;
import com.welsavel.testsupport.Idle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

/** Request and reply envelopes of the GpRequest family (GpRequest, LegacyRequestAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpRequestEnvelopeTest {

    /**
     * Built fresh for every test and never registered with setSdkInstance; each request is handed
     * this SDK directly.
     */
    private WelsavelSdk sdk;
    private String deviceId;

    /** Stands in for the transport: keeps what would go on the wire and answers with a canned reply. */
    static class CannedConnection<T> implements GpNetwork.ConnectionApi<T> {
        final String reply;
        GpRequest<T> request;
        String url;
        String body;

        CannedConnection(String reply) { this.reply = reply; }

        @Override public void addRequest(GpRequest<T> r) { request = r; }
        @Override public void cancel() { }
        @Override public void close() { }

        /**
         * The URL and payload are read at the moment the request asks for its reply, so the test
         * sees exactly what would have been written. The reply goes back with an empty header map.
         */
        @Override public GpNetworkResponse blockAndGetStream() {
            url = request.getUrl();
            body = new String(request.getOutgoingPayload(), GpRequest.CHARSET_UTF_8);
            return new GpNetworkResponse(new ByteArrayInputStream(reply.getBytes(GpRequest.CHARSET_UTF_8)),
                    new HashMap<String, List<String>>());
        }
    }

    @Before
    public void setUp() {
        sdk = new WelsavelSdk.Builder(RuntimeEnvironment.getApplication())
                .clientId(7).clientName("demo").clientKey("secret").doNotFetchAppConfig().build();
        // The device id is read back from the SDK, so the assertions need not know its value.
        deviceId = sdk.getConfigManager().getCredentialData().getDeviceId();
    }

    @Test
    public void postSendsInfoPacketThenRequestPacketToMobile() throws Exception {
        SocialRequest request = new SocialRequest(sdk, 5, "shopper");
        CannedConnection<Object> wire = new CannedConnection<>("[{\"feed\":[]}]");
        request.getGpRequest().setConnection(wire);

        request.getResponse();

        assertEquals("https://sdk.retail-platform.example/mobile", wire.url);
        JsonArray body = JsonParser.parseString(wire.body).getAsJsonArray();
        // The body is a two-element array: first the info packet describing the client and device,
        // then the request's own fields with its request_type.
        assertEquals(2, body.size());
        JsonObject info = body.get(0).getAsJsonObject();
        assertEquals(10, info.get("platform_id").getAsInt());
        assertEquals(4600, info.get("release_id").getAsInt());
        assertEquals(7, info.get("clienttype_id").getAsInt());
        assertEquals("demo", info.get("dev_name").getAsString());
        assertEquals(deviceId, info.get("device_id").getAsString());
        JsonObject packet = body.get(1).getAsJsonObject();
        assertEquals("social_feed", packet.get("request_type").getAsString());
        assertEquals(5, packet.get("count").getAsInt());
        assertEquals("shopper", packet.get("feedusername").getAsString());
    }

    @Test
    public void getPutsIdsAndTypeInPathAndFieldsAndCredentialsInQuery() {
        // Overridden so the device id is added only for the promotions request type, which the GET
        // below uses; this makes device_id appear in its query.
        GdkCoreService addsDeviceId = new GdkCoreService(sdk) {
            @Override
            public boolean willAddDeviceIdForRequest(String requestType) {
                return "promotions".equals(requestType);
            }
        };
        GpRequest<Object> request = new GpRequest<>(sdk, "promotions", null, addsDeviceId);
        request.setHttpMethodType("get");
        request.addQueryParameter("query", "red shoes");

        Uri url = Uri.parse(request.getUrl());

        assertEquals("https://sdk.retail-platform.example/mobile/7/10/4600/promotions",
                url.buildUpon().clearQuery().build().toString());
        // The space in the query value is percent-encoded as %20, not as a plus sign.
        assertTrue(url.getEncodedQuery().contains("query=red%20shoes"));
        assertEquals("demo", url.getQueryParameter("dev_name"));
        assertEquals("secret", url.getQueryParameter("dev_key"));
        assertEquals(deviceId, url.getQueryParameter("device_id"));
    }

    @Test
    public void apiErrorInFirstReplyElementReachesOnError() throws Exception {
        SimpleEcommerceRequest request = new SimpleEcommerceRequest(sdk, "cart");
        request.getGpRequest().setConnection(new CannedConnection<>(
                "[{\"apiError\":{\"code\":409,\"detail\":\"Cart is locked\"}},{\"items\":[]}]"));
        Outcome outcome = new Outcome();

        request.make(outcome);

        assertEquals("error 409 Cart is locked", outcome.await());
    }

    static class Outcome extends SdkJsonObjectResponse.JsonObjectRequestCallback<SdkJsonObjectResponse> {
        /**
         * Declared volatile because the callback may run on a thread other than the one polling in
         * await().
         */
        volatile String result;

        @Override public void onSuccess(SdkJsonObjectResponse response) { result = "success"; }
        @Override public void onError(int code, String message, Exception e) { result = "error " + code + " " + message; }

        /**
         * Runs the main looper for up to 5 s. If nothing has arrived by then, result is still null
         * and the assertion fails on that.
         */
        String await() {
            Idle.until(() -> result != null, 5000);
            return result;
        }
    }
}
