// Stand-in for the game's API server that ApiClient calls: plain HTTP GET with URL-encoded query
// parameters on 127.0.0.1; replies {"code":1,"message":"ok","data":...} or {"code":n,"message":"<why>"}.
// Accounts, codes, invites, balances and orders live in memory; products come from products.json.
// Card, Ncoin and order payments answer unpaid unless a test calls setPaid(true).
package com.weltario.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GameApiServer {
    private static final Object NOT_FOUND = new Object();

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<Product> products;
    private final List<String> paths = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, User> byAccount = new HashMap<>();
    private final Map<String, User> byTicket = new HashMap<>();
    private final Map<String, User> byOauth = new HashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<Long, Boolean> notified = new HashMap<>(); // order id -> settled
    private int nextUserId = 1001;
    private long nextOrderId = 900000001L;
    private String loginStyle = "standard";
    private boolean paid;
    private HttpServer server;
    private String url;

    static class Product {
        String referenceId, displayName, descripton, photo, tab;
        int price, status;
    }

    static class User {
        int id;
        String username, account, password, ticket, email;
        int balance = 500;
        List<String> invites = new ArrayList<>();
        List<Integer> bonusLevels = new ArrayList<>();
    }

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public GameApiServer() {
        try (Reader in = new InputStreamReader(GameApiServer.class.getResourceAsStream("/products.json"), UTF_8)) {
            products = gson.fromJson(in, new TypeToken<List<Product>>() { }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on an ephemeral port of 127.0.0.1; returns e.g. "http://127.0.0.1:PORT". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** "standard" (default), "full" or "lite": the style_version init answers. */
    public synchronized void setLoginStyle(String style) {
        loginStyle = style;
    }

    /** Whether card, Ncoin and order payments go through (default false: unpaid). */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Every path received, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    /** The parameters of the last request to path, or null when none came. */
    public synchronized Map<String, String> lastParams(String path) {
        List<Map<String, String>> all = received.get(path);
        return all == null ? null : all.get(all.size() - 1);
    }

    /** Every request's parameters for path (e.g. pushed logs, tracking), in order. */
    public synchronized List<Map<String, String>> allParams(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    public synchronized int balance(String ticket) {
        User user = byTicket.get(ticket);
        return user == null ? -1 : user.balance;
    }

    /** The code last mailed to email (bind or password reset), or null. */
    public synchronized String emailCode(String email) {
        return emailCodes.get(email);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
            }
            Object reply;
            synchronized (this) {
                paths.add(path);
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
                try {
                    Object data = answer(path, params);
                    reply = data == NOT_FOUND ? data : map("code", 1, "message", "ok", "data", data);
                } catch (Refusal r) {
                    reply = map("code", r.code, "message", r.getMessage());
                }
            }
            if (reply == NOT_FOUND) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = gson.toJson(reply).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    /** The data of a code 1 reply (null for none); a ticket, wherever sent, must be known. */
    private Object answer(String path, Map<String, String> p) throws Refusal {
        if (p.containsKey("ticket")) {
            user(p);
        }
        switch (path) {
            case "/SDKV2/init.do":
                need(p, "clientID", "mac");
                Map<String, Object> share = new LinkedHashMap<>();
                for (String kind : new String[]{"Share", "Invite"}) {
                    share.put("facebook" + kind + "Title", kind + " title");
                    share.put("facebook" + kind + "Description", kind + " description");
                    share.put("facebook" + kind + "Image", "");
                    share.put("facebook" + kind + "Link", url + "/" + kind.toLowerCase());
                }
                return map("accessToken", "at" + UUID.randomUUID().toString().replace("-", ""),
                        "style_version", loginStyle, "showFacebookLogin", true, "showGoogleLogin", false,
                        "facebookFanpage", url + "/fanpage", "debugMark", 1, "iconBig", "", "iconSmall", "",
                        "userCenterComponentList", List.of("user"), "facebookShareInviteInfo", share);
            case "/SDKV2/backendSignin.do": {
                need(p, "account", "second");
                User user = byAccount.get(p.get("account"));
                if (user == null || !user.password.equals(p.get("second"))) {
                    throw new Refusal(2, "wrong password");
                }
                return login(user);
            }
            case "/SDKV2/backendSignup.do": {
                need(p, "account", "second");
                free(p.get("account"));
                User user = newUser(p.get("account"));
                setAccount(user, p.get("account"), p.get("second"));
                return login(user);
            }
            case "/SDKV2/backendAccountExist.do":
                need(p, "account");
                free(p.get("account"));
                return null;
            case "/SDKV2/oauth.do":
                need(p, "oauthSource", "oauthId");
                return login(oauthUser(p));
            case "/SDKV2/thirdBindAccount.do": {
                // A guest or Facebook user takes an account and password of its own.
                need(p, "oauthSource", "oauthId", "account", "passwd");
                free(p.get("account"));
                User user = oauthUser(p);
                if (user.account != null) {
                    throw new Refusal(3, "already bound");
                }
                setAccount(user, p.get("account"), p.get("passwd"));
                return login(user);
            }
            case "/SDKV2/accountBindThird.do": {
                User user = user(p);
                need(p, "oauthSource", "oauthId");
                String key = p.get("oauthSource") + ":" + p.get("oauthId");
                if (byOauth.containsKey(key) && byOauth.get(key) != user) {
                    throw new Refusal(3, "already bound");
                }
                byOauth.put(key, user);
                return login(user);
            }
            case "/SDKV2/oauthAccount.do":
                return login(user(p));
            case "/SDKV2/backendBindEmail.do":
                user(p);
                need(p, "email");
                sendCode(p.get("email"));
                return null;
            case "/SDKV2/backendVerifyEmailByCode.do": {
                User user = user(p);
                checkCode(p);
                user.email = p.get("email");
                return null;
            }
            case "/SDKV2/backendResetPasswordEmailSend.do":
                byEmail(p.get("email"));
                sendCode(p.get("email"));
                return null;
            case "/SDKV2/backendResetPasswordByCode.do": {
                need(p, "secound");
                User user = byEmail(p.get("email"));
                checkCode(p);
                user.password = p.get("secound");
                return null;
            }
            case "/SDKV2/balance.do":
                return user(p).balance;
            case "/SDKV2/thirdProductList.do":
                return products;
            case "/SDKV2/productInfo.do":
                return map("price", product(p).price);
            case "/SDKV2/applyGoogleIap.do":
                product(p);
                return map("transactionId", newOrder(false));
            case "/SDKV2/pay.do": {
                User user = user(p);
                product(p);
                boolean ncoin = "NCOIN".equals(p.get("cardtype"));
                if (!paid) {
                    throw new Refusal(6, ncoin ? "Ncoin not paid" : "card not paid");
                }
                if (ncoin) {
                    int amount = Integer.parseInt(p.getOrDefault("prepareValue", "0"));
                    if (user.balance < amount) {
                        throw new Refusal(11, "balance too low");
                    }
                    user.balance -= amount;
                }
                return map("transactionId", newOrder(true));
            }
            case "/Pay/Notify/googleiap.do": {
                // Purchase is the purchase JSON; its developerPayload is the order id applyGoogleIap issued.
                long id = 0;
                try {
                    JsonObject purchase = JsonParser.parseString(p.get("Purchase")).getAsJsonObject();
                    id = Long.parseLong(purchase.get("developerPayload").getAsString());
                } catch (RuntimeException e) {
                    // not a purchase of one of our orders
                }
                if (!Boolean.FALSE.equals(notified.get(id))) {
                    throw new Refusal(7, "unknown order");
                }
                notified.put(id, true);
                return null;
            }
            case "/SDKV2/inviteInfo.do": {
                User user = user(p);
                return map("invites", user.invites, "bonusLevels", user.bonusLevels);
            }
            case "/SDKV2/pushInvite.do": {
                User user = user(p);
                need(p, "receiver");
                user.invites.add(p.get("receiver"));
                return null;
            }
            case "/SDKV2/inviteBonus.do": {
                User user = user(p);
                need(p, "bonusLevel");
                user.bonusLevels.add(Integer.valueOf(p.get("bonusLevel")));
                return null;
            }
            case "/SDKV2/pushLog.do":
            case "/SDKV2/tracking.do":
                return null;
            default:
                return NOT_FOUND;
        }
    }

    private static void need(Map<String, String> p, String... keys) throws Refusal {
        for (String key : keys) {
            if (p.get(key) == null || p.get(key).isEmpty()) {
                throw new Refusal(9, "missing " + key);
            }
        }
    }

    private void free(String account) throws Refusal {
        if (byAccount.containsKey(account)) {
            throw new Refusal(3, "account exists");
        }
    }

    private User user(Map<String, String> p) throws Refusal {
        User user = byTicket.get(p.get("ticket"));
        if (user == null) {
            throw new Refusal(4, "unknown ticket");
        }
        return user;
    }

    private User byEmail(String email) throws Refusal {
        for (User user : byTicket.values()) {
            if (email != null && email.equals(user.email)) {
                return user;
            }
        }
        throw new Refusal(10, "unknown email");
    }

    private Product product(Map<String, String> p) throws Refusal {
        for (Product product : products) {
            if (product.referenceId.equals(p.get("referenceId"))) {
                return product;
            }
        }
        throw new Refusal(5, "unknown product");
    }

    /** The user of a guest device ("android") or a Facebook id, made on first sight. */
    private User oauthUser(Map<String, String> p) {
        String source = p.get("oauthSource");
        return byOauth.computeIfAbsent(source + ":" + p.get("oauthId"),
                k -> newUser(("android".equals(source) ? "Guest" : source + "_") + nextUserId));
    }

    private User newUser(String username) {
        User user = new User();
        user.id = nextUserId++;
        user.username = username;
        user.ticket = "tk" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
        byTicket.put(user.ticket, user);
        return user;
    }

    private void setAccount(User user, String account, String password) {
        user.account = account;
        user.username = account;
        user.password = password;
        byAccount.put(account, user);
    }

    private void sendCode(String email) {
        emailCodes.put(email, String.valueOf(100000 + random.nextInt(900000)));
    }

    private void checkCode(Map<String, String> p) throws Refusal {
        need(p, "email", "code");
        if (!p.get("code").equals(emailCodes.get(p.get("email")))) {
            throw new Refusal(8, "wrong code");
        }
        emailCodes.remove(p.get("email"));
    }

    private long newOrder(boolean settled) {
        notified.put(nextOrderId, settled);
        return nextOrderId++;
    }

    private static Map<String, Object> login(User user) {
        return map("ticket", user.ticket, "userid", user.id, "username", user.username);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
