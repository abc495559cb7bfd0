package com.welretia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Requests to the server stand-in (stubs/start) that a user or a test would make outside the app.
 */
final class StandIn {
    static final String APP = "https://api.app-domain.example";
    static final String PROMOTIONAL_CODE = "FRIENDS2026";

    private StandIn() {
    }

    static String newEmail() {
        return UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    /** Answers "status body", following no redirect. */
    static String request(String method, String url, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8.name()));
        if (method.equals("GET") && form.length() > 0)
            url += "?" + form;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
        }
        String location = connection.getHeaderField("Location");
        return status + " " + (location != null ? location : body.toString("UTF-8"));
    }

    /** Opens the confirmation link of the mail the stand-in sent to the address. */
    static void confirm(String email) throws IOException {
        String mail = request("GET", APP + "/outbox", "email", email);
        request("GET", mail.substring(mail.indexOf("https://")));
    }

    /** A user of a sign-in service, known to the app's server and with the free trial taken. */
    static void socialUser(String email, String type) throws IOException {
        request("POST", APP + "/api/users/update", "email", email, "type", type);
        request("POST", APP + "/api/plans/purchase", "email", email, "payment_method", "2");
    }

    /** An email user whose account is confirmed; with a plan, the free trial is taken. */
    static String user(String password, boolean withPlan) throws IOException {
        String email = newEmail();
        request("POST", APP + "/api/users/create", "email", email, "password", password, "type", "com.ai-roulethor.login");
        confirm(email);
        if (withPlan)
            request("POST", APP + "/api/plans/purchase", "email", email, "payment_method", "2");
        return email;
    }
}
