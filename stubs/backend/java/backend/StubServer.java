/*
 * Stand-in for the backend the app and its SDK talk to, run as its own JVM for tests and the
 * start command. Uses only the JDK and Gson.
 *
 * Usage: java -cp <classes>:<gson.jar> backend.StubServer <keystore.p12> <password> <data dir>
 *        [<address>]   (a loopback address, default 127.0.0.1; ports 443 and 80, where the code
 *        connects)
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3 && args.length != 4) {
            System.err.println("usage: backend.StubServer <keystore.p12> <password> <data dir> [<address>]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");

        Keys keys = Keys.load(new File(args[0]), args[1].toCharArray());
        File dataDir = new File(args[2]);
        int httpsPort = 443;
        int httpPort = 80;

        final State state = new State();
        Dispatcher dispatcher = new Dispatcher(keys, handlers(state, dataDir, keys));
        InetAddress loopback = InetAddress.getByName(args.length == 4 ? args[3] : "127.0.0.1");

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(keys.sslContext()));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", dispatcher);

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", dispatcher);
        http.createContext("/__stub/events", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    Dispatcher.send(exchange, 405, "text/plain", new byte[0]);
                    return;
                }
                Dispatcher.sendJson(exchange, 200, state.trackingEvents());
            }
        });

        http.createContext("/__stub/geofences", state.geofences);
        https.start();
        http.start();
        System.out.println("StubServer ready");
        System.out.flush();
    }

    /**
     * One handler per request type.
     */
    private static Map<String, Handler> handlers(State state, File dataDir, Keys keys) throws IOException {
        Map<String, Handler> handlers = new HashMap<String, Handler>();
        handlers.put("device_session", new SessionHandler(state, false));
        handlers.put("session", new SessionHandler(state, true));
        handlers.put("logout", new LogoutHandler(state));
        handlers.put("app_config", new AppConfigHandler(dataDir));
        handlers.put("tracking_events", new TrackingHandler(state));
        handlers.put("tracking_event", new TrackingHandler(state));
        handlers.put("geofences", new GeofenceHandler(state.geofences, dataDir));
        handlers.put("trigger_inside_geofences", new GeofenceHandler(state.geofences, dataDir));
        handlers.put("browse", new BrowseHandler(new Catalog(dataDir)));
        handlers.put("search", new SearchHandler(new Catalog(dataDir)));
        handlers.put("device_profile_save", new DeviceProfileHandler(state.sdkCalls));
        handlers.put("submit_feedback", new FeedbackHandler(state.sdkCalls));
        handlers.put("event_search", new EventSearchHandler(dataDir));
        handlers.put("msl_add", new ShoppingListHandler(state, state.sdkCalls));
        handlers.put("msl_fetch", new ShoppingListHandler(state, state.sdkCalls));
        handlers.put("msl_delete", new ShoppingListHandler(state, state.sdkCalls));
        handlers.put("register", new RegisterHandler(state.sdkCalls));
        handlers.put("search", new StoreSearchHandler(dataDir, handlers.get("search")));
        handlers.put("promotions", new PromotionsHandler(dataDir));
        handlers.put("fetch_perk_code", new PerkCodeHandler(dataDir));
        Moments moments = new Moments(dataDir);
        handlers.put("fetch_displayed_moments", new FetchMomentsHandler(moments));
        handlers.put("moment_add", new MomentAddHandler(moments, dataDir));
        handlers.put("like_moment", new LikeMomentHandler(moments, true));
        handlers.put("unlike_moment", new LikeMomentHandler(moments, false));
        handlers.put("social_feed", new SocialFeedHandler(dataDir));
        handlers.put("notify_customer_in_store", new NotifyInStoreHandler());
        handlers.put("retrieve_pi", new RetrieveProductHandler(new Catalog(dataDir)));
        handlers.put("cart_add", CartHandler.instance(state, dataDir));
        handlers.put("cart_fetch", CartHandler.instance(state, dataDir));
        handlers.put("cart_remove", CartHandler.instance(state, dataDir));
        handlers.put("checkout_fetch_shipping_methods", CheckoutHandler.instance(state, dataDir));
        handlers.put("fetch_addresses", CheckoutHandler.instance(state, dataDir));
        handlers.put("checkout_set_shipping_address", CheckoutHandler.instance(state, dataDir));
        handlers.put("checkout_set_shipping_method", CheckoutHandler.instance(state, dataDir));
        handlers.put("checkout_applicable_payment_methods", CheckoutHandler.instance(state, dataDir));
        handlers.put("checkout_fetch_payment_methods", CheckoutHandler.instance(state, dataDir));
        handlers.put("checkout_set_billing_address", CheckoutHandler.instance(state, dataDir));
        handlers.put("basket_customer_info", CheckoutHandler.instance(state, dataDir));
        handlers.put("basket_payment_instruments", CheckoutHandler.instance(state, dataDir));
        handlers.put("promo_code_submit", CheckoutHandler.instance(state, dataDir));
        handlers.put("basket_coupons_delete", CheckoutHandler.instance(state, dataDir));
        handlers.put("gift_card_submit", CheckoutHandler.instance(state, dataDir));
        handlers.put("gift_card_remove", CheckoutHandler.instance(state, dataDir));
        handlers.put("basket_submit", CheckoutHandler.instance(state, dataDir));
        handlers.put("banners/", new BannersHandler(dataDir));
        handlers.put("banners", new BannersHandler(dataDir));
        handlers.put("login", new LoginHandler(state, keys, dataDir));
        handlers.put("newuser", new NewUserHandler(state, keys));
        handlers.put("fetch_inbox_messages", new InboxHandler(dataDir));
        handlers.put("retrieve_pi", new PromoInstanceHandler(dataDir, handlers.get("retrieve_pi")));
        handlers.put("beacon_payload", new BeaconPayloadHandler(dataDir));
        handlers.put("update_device_health_status", new DeviceHealthStatusHandler());
        return handlers;
    }
}
