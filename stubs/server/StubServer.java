/*
 * Stand-in for the servers the app talks to, for runs and tests on this machine: the app's own
 * server (api/users, api/plans, api/stripe, api/braintree and the sign-in proxies on
 * api.app-domain.example), the sign-in services (graph.facebook.com, accounts.google.com,
 * www.googleapis.com, api.twitter.com) and BBVA's card page (sis-t.redsys.es). It is reached
 * through stubs/hosts and a self-signed certificate (see stubs/start); its state lives in memory.
 * The billing parts answer unpaid and know no promotional code; only a test may set a user's card
 * payments to paid (POST /test/paid on the app host), make a promotional code valid
 * (POST /test/promotional-code), or set the seconds left on a user's plan (POST /test/plan-left).
 *
 * Run: java stubs/server/StubServer.java KEYSTORE PASSWORD PORT
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final String APP = "https://api.app-domain.example";
    static final long MINUTE = 60_000L;
    static final long FREE_TRIAL = 30 * MINUTE;
    static final long PROMOTION = 7 * 24 * 60 * MINUTE;
    static final long ONE_MONTH = 30 * 24 * 60 * MINUTE;

    static class Account {
        String email, type, password, name = "", confirmation;
        long planEnd;
        boolean freeTrialUsed, paid;
        final Set<String> usedCodes = new HashSet<>();

        String json() {
            return "{\"email\":" + quote(email) + ",\"name\":" + quote(name)
                    + ",\"has_facebook\":" + "com.facebook.auth.login".equals(type) + "}";
        }
    }

    static class Reply {
        final int status;
        final String type, body, location;

        Reply(int status, String type, String body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();   // token -> email
    final Map<String, String> tokens = new ConcurrentHashMap<>();     // sign-in token -> email
    final Map<String, String> outbox = new ConcurrentHashMap<>();     // email -> last mail
    final Set<String> promotionalCodes = new HashSet<>();
    final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer();

        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[2])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("stand-in listening on port " + args[2]);
    }

    void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        // a body is read as a form only when it says it is one
        if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null)
            params.putAll(parse(authorization.replaceFirst("^OAuth ", "").replace("\"", "").replace(", ", "&")));

        Reply reply;
        synchronized (this) {
            reply = route(host, path, params);
        }
        System.out.println(exchange.getRequestMethod() + " " + host + path + " -> " + reply.status);
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        if (reply.location != null)
            exchange.getResponseHeaders().set("Location", reply.location);
        // compressed, as web servers do, for a client that asks for it
        if (body.length > 0 && String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                gzip.write(body);
            }
            body = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Reply route(String host, String path, Map<String, String> p) {
        switch (host) {
            case "api.app-domain.example":
                if (path.startsWith("/api/users/"))
                    return users(path.substring("/api/users/".length()), p);
                if (path.equals("/api/plans/purchase"))
                    return purchase(p);
                if (path.equals("/api/stripe/token"))
                    return text(402, "The card payment was not accepted.");
                if (path.startsWith("/api/braintree/"))
                    return cardPage("PayPal", APP + "/api/braintree/pay", APP + "/braintree/payments/", path.endsWith("/pay"), p);
                if (path.startsWith("/api/facebook/") && path.endsWith("/oauth/access_token"))
                    return signInToken("facebook", p.containsKey("fb_exchange_token") ? tokens.get(p.get("fb_exchange_token")) : p.get("code"), false);
                if (path.equals("/api/google/oauth2/v4/token"))
                    return signInToken("google", "refresh_token".equals(p.get("grant_type")) ? tokens.get(p.get("refresh_token")) : p.get("code"), true);
                if (path.equals("/outbox"))
                    return text(outbox.containsKey(p.get("email")) ? 200 : 404, outbox.getOrDefault(p.get("email"), ""));
                if (path.equals("/test/paid")) {
                    account(p).paid = true;
                    return text(200, "paid");
                }
                if (path.equals("/test/promotional-code")) {
                    promotionalCodes.add(p.get("code"));
                    return text(200, "code valid");
                }
                if (path.equals("/test/plan-left")) {
                    account(p).planEnd = System.currentTimeMillis() + 1000 * Long.parseLong(p.get("seconds"));
                    return text(200, "plan set");
                }
                break;
            case "sis-t.redsys.es":
                // Redsys takes signed Ds_MerchantParameters and checks Ds_Signature; this page
                // reads only an email, shows the same form on every path except /sis/pay, and
                // checks no signature.
                return cardPage("BBVA", "https://sis-t.redsys.es/sis/pay", APP + "/bbva/payments/", path.equals("/sis/pay"), p);
            case "graph.facebook.com":
                if (path.endsWith("/oauth/authorize"))
                    return signInPage("Facebook", p.get("redirect_uri"), "code", "");
                // Graph's /me gives only id and name unless fields asks for more; here fields is
                // ignored, and email and a provider key come back on every call.
                if (path.endsWith("/me"))
                    return profile("facebook", p.get("access_token"));
                break;
            case "accounts.google.com":
                // Every path on this host shows the sign-in form, with client_id and scope ignored
                // and state not passed back to the redirect, whereas Google validates the client
                // and returns state.
                return signInPage("Google", p.get("redirect_uri"), "code", "");
            case "www.googleapis.com":
                // Every path answers with the profile, and only an access_token parameter is read:
                // a Bearer Authorization header does not parse into one here, whereas Google's
                // userinfo endpoints accept it.
                return profile("google", p.get("access_token"));
            case "api.twitter.com":
                return twitter(path, p);
        }
        return text(404, "not found");
    }

    // --- the app's users, their sessions and plans

    Reply users(String endpoint, Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        Account account = accounts.get(email);
        switch (endpoint) {
            case "check":
                if (account == null)
                    return json(404, "{}");
                if (account.password != null && !account.password.equals(p.get("password")))
                    return json(401, "{}");
                if (account.confirmation != null)
                    return json(412, "{}");
                return json(hasPlan(account) ? 200 : 402, account.json());
            case "create":
                account = new Account();
                account.email = email;
                account.type = p.get("type");
                account.password = p.get("password");
                accounts.put(email, account);
                // only an email account waits for the link in its confirmation mail
                if ("com.ai-roulethor.login".equals(account.type)) {
                    account.confirmation = newToken();
                    outbox.put(email, "Confirm your account: " + APP + "/api/users/confirm?email="
                            + encode(email) + "&code=" + account.confirmation);
                }
                return json(201, account.json());
            case "confirm":
                if (account == null || !p.getOrDefault("code", "").equals(account.confirmation))
                    return html(404, "Unknown confirmation link.");
                account.confirmation = null;
                return html(200, "Your account is confirmed.");
            case "update":
                account = account(p);
                account.type = p.get("type");
                account.name = p.getOrDefault("name", "");
                return json(200, account.json());
            case "session":
                return session(account, p);
        }
        return json(404, "{}");
    }

    Reply session(Account account, Map<String, String> p) {
        String token = p.getOrDefault("token", "");
        if ("ping".equals(p.get("cmd"))) {
            String email = sessions.get(token);
            Account owner = email == null ? null : accounts.get(email);
            if (owner == null || !hasPlan(owner))
                return json(200, "{\"status\":\"expired\"}");
            return json(200, "{\"status\":\"active\",\"expires_after\":" + (owner.planEnd - System.currentTimeMillis()) / 1000 + "}");
        }
        if (account == null)
            return json(401, "{}");
        if (!hasPlan(account))
            return json(402, account.json());
        // A saved token of another session is not known here: the app retries with its email.
        if (!token.isEmpty() && !token.equals(account.email) && !account.email.equals(sessions.get(token)))
            return json(404, "{}");
        String session = newToken();
        sessions.put(session, account.email);
        return json(200, "{\"token\":" + quote(session) + "}");
    }

    Reply purchase(Map<String, String> p) {
        Account account = accounts.get(p.getOrDefault("email", ""));
        if (account == null)
            return json(404, "{}");
        switch (p.getOrDefault("payment_method", "")) {
            case "2":
                if (account.freeTrialUsed)
                    return json(412, "{}");
                account.freeTrialUsed = true;
                return activate(account, FREE_TRIAL);
            case "3":
                String code = p.getOrDefault("code", "");
                if (!promotionalCodes.contains(code))
                    return json(404, "{}");
                if (!account.usedCodes.add(code))
                    return json(412, "{}");
                return activate(account, PROMOTION);
        }
        return json(406, "{}");
    }

    Reply activate(Account account, long duration) {
        account.planEnd = Math.max(account.planEnd, System.currentTimeMillis()) + duration;
        return json(202, account.json());
    }

    boolean hasPlan(Account account) {
        return account.planEnd > System.currentTimeMillis();
    }

    Account account(Map<String, String> p) {
        return accounts.computeIfAbsent(p.getOrDefault("email", ""), email -> {
            Account account = new Account();
            account.email = email;
            return account;
        });
    }

    // --- billing: card pages that answer unpaid unless a test has set the user to paid

    Reply cardPage(String name, String action, String result, boolean pay, Map<String, String> p) {
        if (!pay)
            return html(200, "<h1>" + name + "</h1><form method=\"post\" action=\"" + action + "\">"
                    + "<input type=\"hidden\" name=\"email\" value=\"" + p.getOrDefault("email", "") + "\">"
                    + "<input name=\"card\" placeholder=\"Card number\"><button>Pay</button></form>");
        Account account = accounts.get(p.getOrDefault("email", ""));
        if (account == null || !account.paid)
            return redirect(result + "ko");
        activate(account, ONE_MONTH);
        return redirect(result + "ok");
    }

    // --- sign-in services: any code or verifier is accepted and names the user

    Reply signInPage(String provider, String redirect, String parameter, String extra) {
        return html(200, "<h1>" + provider + "</h1><form method=\"get\" action=\"" + redirect + "\">"
                + extra + "<input name=\"" + parameter + "\" placeholder=\"Your name\"><button>Log in</button></form>");
    }

    Reply signInToken(String provider, String code, boolean refresh) {
        if (code == null || code.isEmpty())
            return json(401, "{\"error\":\"invalid_grant\"}");
        String email = code.contains("@") ? code : code + "@" + provider + ".example";
        String token = newToken();
        tokens.put(token, email);
        String refreshToken = "";
        if (refresh) {
            refreshToken = newToken();
            tokens.put(refreshToken, email);
        }
        return json(200, "{\"access_token\":" + quote(token) + ",\"token_type\":\"bearer\",\"expires_in\":3600"
                + (refresh ? ",\"refresh_token\":" + quote(refreshToken) : "") + "}");
    }

    Reply profile(String provider, String token) {
        String email = token == null ? null : tokens.get(token);
        if (email == null)
            return json(401, "{\"error\":\"invalid_token\"}");
        String name = email.substring(0, email.indexOf('@'));
        return json(200, "{\"id\":\"" + Math.abs(email.hashCode()) + "\",\"email\":" + quote(email)
                + ",\"name\":" + quote(name) + ",\"provider\":" + quote(provider) + "}");
    }

    /**
     * The OAuth 1.0a signature in the Authorization header is parsed into the parameters but never
     * checked, and no consumer key is required, whereas Twitter rejects an unsigned or badly
     * signed request.
     */
    Reply twitter(String path, Map<String, String> p) {
        switch (path) {
            case "/oauth/request_token":
                String requestToken = newToken();
                tokens.put(requestToken, p.getOrDefault("oauth_callback", ""));
                return form("oauth_token=" + requestToken + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
            case "/oauth/authenticate":
                String callback = tokens.get(p.getOrDefault("oauth_token", ""));
                if (callback == null)
                    return html(401, "Unknown request token.");
                return signInPage("Twitter", callback, "oauth_verifier",
                        "<input type=\"hidden\" name=\"oauth_token\" value=\"" + p.get("oauth_token") + "\">");
            case "/oauth/access_token":
                if (!tokens.containsKey(p.getOrDefault("oauth_token", "")) || p.getOrDefault("oauth_verifier", "").isEmpty())
                    return text(401, "Invalid request token.");
                String email = p.get("oauth_verifier") + "@twitter.example";
                String accessToken = newToken();
                tokens.put(accessToken, email);
                return form("oauth_token=" + accessToken + "&oauth_token_secret=" + newToken());
            case "/1.1/account/verify_credentials.json":
                // verify_credentials here returns id, email, name and provider rather than
                // Twitter's user object with screen_name, and the email is built from the
                // verifier.
                return profile("twitter", p.get("oauth_token"));
        }
        return text(404, "not found");
    }

    // --- helpers

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty())
            return params;
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
        }
        return params;
    }

    static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Reply json(int status, String body) {
        return new Reply(status, "application/json", body, null);
    }

    static Reply text(int status, String body) {
        return new Reply(status, "text/plain", body, null);
    }

    static Reply form(String body) {
        return new Reply(200, "application/x-www-form-urlencoded", body, null);
    }

    static Reply html(int status, String body) {
        return new Reply(status, "text/html", "<!DOCTYPE html><html><body>" + body + "</body></html>", null);
    }

    static Reply redirect(String location) {
        return new Reply(302, "text/html", "", location);
    }
}
