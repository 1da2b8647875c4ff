/*
 * Checks how the SDK request classes build their URLs and bodies and read replies. Each test
 * builds a WelsavelSdk with app-config fetching, session fetching and the encrypter turned off,
 * and startSdk installs it as the shared instance. tearDown clears that instance through the
 * package-private WelsavelSdk.tearDown, reached by reflection, then stops any local server. The
 * URL and payload tests read requests without sending them. The error test makes a real request
 * against a loopback HttpServer and waits for the callback through Outcome.
 */
package com.welsavel.sdk.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.catalog.request.product.search.ProductSearchRequest;
import com.welsavel.sdk.network.request.BaseJsonObjectRequest;
import com.welsavel.sdk.network.request.SimpleSdkRequest;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;
import com.welsavel.testsupport.Idle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

/** Request and reply envelopes of the SdkAbsRequest family (SimpleSdkRequest, BaseJsonObjectRequest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkAbsRequestEnvelopeTest {

    /**
     * One application for the whole test instance, shared by the SDK builder and every request.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the test that needs a live server; null elsewhere, which tearDown checks.
     */
    private HttpServer server;

    /**
     * Client id 7 becomes the first number in every REST path below and clienttype_id in the info
     * packet; signed decides whether request signing stays on.
     */
    private WelsavelSdk startSdk(String hostName, boolean signed) {
        WelsavelSdk.Builder builder = new WelsavelSdk.Builder(app)
                .clientId(7).clientName("demo").clientKey("secret").hostName(hostName)
                .doNotFetchAppConfig().doNotFetchSession().disableSdkEncrypter();
        if (!signed) {
            builder.disableRequestSigning();
        }
        WelsavelSdk sdk = builder.build();
        // Requests find the SDK through this shared instance, so it must be set before any request
        // is built.
        WelsavelSdk.setSdkInstance(sdk);
        return sdk;
    }

    @After
    public void tearDown() throws Exception {
        // WelsavelSdk.tearDown() is package-private in com.welsavel.sdk.
        Method tearDown = WelsavelSdk.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // The method is static, so the target is null; clearing the instance keeps one test's SDK
        // out of the next.
        tearDown.invoke(null);
        if (server != null) {
            // Zero delay stops the server at once and frees its port.
            server.stop(0);
        }
    }

    @Test
    public void postSendsInfoPacketThenRequestFieldsToSignedRestUrl() {
        WelsavelSdk sdk = startSdk(WelsavelSdk.DEFAULT_HOSTNAME, true);
        SimpleSdkRequest<SdkJsonObjectResponse> request =
                new SimpleSdkRequest<>(app, "product_search", SdkJsonObjectResponse.class);
        request.addElement("query", "boots");
        // The payload is read below without make(), so this call performs that step here.
        request.setInfoPacket(); // as make() does before it reads the payload

        // The path is /mobile/ followed by client id 7, then platform_id 10 and release_id 4600 as
        // the info packet confirms, then the request type.
        assertEquals("http://sdk.retail-platform.example/mobile/7/10/4600/product_search", request.getRequestUrl());
        // The body is a JSON array: element 0 is the info packet naming client and device, element
        // 1 holds the request's own fields with request_type added.
        JsonArray body = JsonParser.parseString(new String(request.getOutgoingPayload(), GpRequest.CHARSET_UTF_8))
                .getAsJsonArray();
        assertEquals(2, body.size());
        JsonObject info = body.get(0).getAsJsonObject();
        assertEquals(10, info.get("platform_id").getAsInt());
        assertEquals(4600, info.get("release_id").getAsInt());
        assertEquals(7, info.get("clienttype_id").getAsInt());
        assertEquals("demo", info.get("dev_name").getAsString());
        // The device id comes from the SDK's stored credentials, so the test reads it from there
        // instead of fixing a value.
        assertEquals(sdk.getConfigManager().getCredentialData().getDeviceId(), info.get("device_id").getAsString());
        JsonObject fields = body.get(1).getAsJsonObject();
        assertEquals("product_search", fields.get("request_type").getAsString());
        assertEquals("boots", fields.get("query").getAsString());
    }

    @Test
    public void unsignedGetUrlHasTypeAndSegmentsInPathAndCredentialsAndParamsInQuery() {
        startSdk(WelsavelSdk.DEFAULT_HOSTNAME, false);
        SimpleSdkRequest<SdkJsonObjectResponse> request =
                new SimpleSdkRequest<>(app, "categories", SdkJsonObjectResponse.class);
        request.addRestUrlPathSegment("women");
        request.addRestUrlPathSegment("shoes");
        request.addRestUrlQueryParameter("page", "2");

        // getRequestRestUrl is the GET form: segments follow the type in the path and parameters
        // go in the query.
        Uri url = Uri.parse(request.getRequestRestUrl());

        // Clearing the query compares the path alone, so the order of query parameters does not
        // matter.
        assertEquals("http://sdk.retail-platform.example/mobile/7/10/4600/categories/women/shoes",
                url.buildUpon().clearQuery().build().toString());
        assertEquals("2", url.getQueryParameter("page"));
        // In this unsigned URL the key and client name appear as dev_key and dev_name query
        // parameters.
        assertEquals("secret", url.getQueryParameter("dev_key"));
        assertEquals("demo", url.getQueryParameter("dev_name"));
    }

    @Test
    public void aProductSearchByLocationSendsItsCoordinatesInTheGetUrl() {
        startSdk(WelsavelSdk.DEFAULT_HOSTNAME, false);
        // Only the last two arguments, the coordinates, are checked; they reach the query as
        // given, sign and four decimals included.
        Uri url = Uri.parse(new ProductSearchRequest(app, "boots", 50, 10, 10, 1, 40.7484, -73.9857).getRequestRestUrl());

        assertEquals("40.7484", url.getQueryParameter("latitude"));
        assertEquals("-73.9857", url.getQueryParameter("longitude"));
    }

    @Test
    public void apiErrorInLastReplyElementReachesOnError() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to form the host
        // name.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // HTTP 200 with an apiError object in the last array element: the test expects the
                // error to reach onError even though the transport succeeded.
                byte[] reply = "[{\"request_type\":\"cart\"},{\"apiError\":{\"code\":409,\"detail\":\"Cart is locked\"}}]"
                        .getBytes(GpRequest.CHARSET_UTF_8);
                // Declaring the exact length before writing lets the client read the body to its
                // end.
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        startSdk("http://127.0.0.1:" + server.getAddress().getPort(), true);
        BaseJsonObjectRequest<SdkJsonObjectResponse> request =
                new BaseJsonObjectRequest<>(app, "cart", SdkJsonObjectResponse.class);
        Outcome outcome = new Outcome();

        // The outcome is awaited below, as the callback may come after make returns.
        request.make(outcome);

        // onError receives the apiError code and detail, which Outcome joins into one string.
        assertEquals("error 409 Cart is locked", outcome.await());
    }

    /**
     * Records the callback as a string; volatile because the callback may run on a different
     * thread from the waiting test.
     */
    static class Outcome extends BaseJsonObjectRequest.JsonObjectRequestCallback<SdkJsonObjectResponse> {
        volatile String result;

        @Override public void onSuccess(SdkJsonObjectResponse response) { result = "success"; }
        @Override public void onError(int code, String message, Exception e) { result = "error " + code + " " + message; }

        String await() {
            // Polls for up to 10 seconds; if nothing arrives, the null result makes the caller's
            // assertEquals fail.
            Idle.until(() -> result != null, 10000);
            return result;
        }
    }
}
