/*
 * Stands in for the LanreVan payment server: plain HTTP on 127.0.0.1 with the endpoints the payment SDK
 * posts to: /config, /pay (card payment), /order (order query) and /report (the stat URL for errors).
 * Payments and orders answer unpaid (500) unless a test calls setPaid(true); reports are kept in errors.
 */
package com.lanrevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PaymentServer {
    public int countryCode = 66;
    public String reportCodes = "500,502,603";
    public int scanEnabled = 0;
    public String smsNumber = "4567";
    /** Each report's form fields (tid, ussd, softwareId, type, package). */
    public final List<Map<String, String>> errors = new CopyOnWriteArrayList<>();
    /** The form fields of the last card payment (tid, customer, props, ...). */
    public volatile Map<String, String> lastPay;
    private volatile boolean paid;
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and returns the base URL (the value for lanrevan.api.url). */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String path = ex.getRequestURI().getPath();
                String reply;
                if (path.endsWith("/config")) {
                    reply = "{\"countryCode\":" + countryCode + ",\"reportCodes\":[" + reportCodes + "],\"scanEnabled\":"
                            + scanEnabled + ",\"smsNumber\":\"" + smsNumber + "\",\"statUrl\":\"" + base + "/report\"}";
                } else if (path.endsWith("/pay") || path.endsWith("/order")) {
                    if (path.endsWith("/pay")) lastPay = form;
                    reply = paid ? "{\"code\":200,\"desc\":\"paid " + form.get("tid") + "\"}"
                            : "{\"code\":500,\"desc\":\"unpaid " + form.get("tid") + "\"}";
                } else if (path.endsWith("/report")) {
                    errors.add(form);
                    reply = "{\"code\":200}";
                } else {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return base;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
