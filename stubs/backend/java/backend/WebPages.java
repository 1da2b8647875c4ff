/*
 * Part of the stand-in backend: the web pages the app opens in its web view (the shop's
 * information pages and its social page), answered as plain HTML pages for any path on their
 * hosts.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class WebPages {

    static final List<String> HOSTS = Arrays.asList("www.acmeapparel.example", "www.instagram.com");

    private WebPages() {
    }

    /** True when the request is for a web page host (its Host header, without a port). */
    static boolean handles(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null && HOSTS.contains(host.replaceFirst(":[0-9]+$", "").toLowerCase());
    }

    static void send(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!DOCTYPE html><html><head><title>" + path + "</title></head><body><h1>" + path
                + "</h1><p>Stand-in page.</p></body></html>";
        Dispatcher.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(Dispatcher.UTF_8));
    }
}
