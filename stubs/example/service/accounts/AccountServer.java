/*
 * Stand-in for the maker's account server (https://accounts.service.example/, the sign-in and
 * licence service that app/network/api/AccountApi and CodeApi talk to), which cannot be had. It
 * answers on 127.0.0.1 only, with one account: sign-in (oauth/token), ping, logout,
 * change_username, change_avatar and the web-login token work; the licence answers (code/active,
 * v2/code/check, v2/code/deactive, devices/pull) ALWAYS refuse with code 101, so nothing is ever
 * activated through it. The app is pointed at it with -Dgalreto.server=<url()> (read by AndroidApp
 * at start-up). Run alone: java example.service.accounts.AccountServer [port [email password]].
 */
package example.service.accounts;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    public final String email;
    public final String password;
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    public volatile String userName;
    public volatile byte[] avatar;
    public HttpServer server;

    public AccountServer(String email, String password) {
        this.email = email;
        this.password = password;
        this.userName = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
    }

    /** Listens on 127.0.0.1 (port 0 picks a free one). */
    public AccountServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** The base URL to point the app at, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        switch (path) {
            // licence: always refused
            case "/api/v1/code/active":
            case "/api/v2/code/check":
            case "/api/v2/code/deactive":
            case "/api/v2/code/devices/pull":
                answer(exchange, 200, refusal());
                return;
            case "/oauth/token": {
                JsonObject req = new Gson().fromJson(body, JsonObject.class);
                if (req != null && "password".equals(text(req, "grant_type"))
                        && email.equals(text(req, "username")) && password.equals(text(req, "password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    JsonObject rsp = new JsonObject();
                    rsp.addProperty("access_token", token);
                    rsp.addProperty("refresh_token", UUID.randomUUID().toString());
                    rsp.addProperty("expires_in", 7200);
                    answer(exchange, 200, rsp);
                } else {
                    JsonObject rsp = new JsonObject();
                    rsp.addProperty("error", "invalid_grant");
                    answer(exchange, 401, rsp);
                }
                return;
            }
            case "/avatar.jpg":
                byte[] image = avatar;
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
                if (image != null) {
                    exchange.getResponseBody().write(image);
                }
                exchange.close();
                return;
        }
        // the account calls need the bearer token of a sign-in
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        if (!tokens.contains(token)) {
            answer(exchange, 401, new JsonObject());
            return;
        }
        JsonObject rsp = success();
        switch (path) {
            case "/api/v1/auth/ping":
                JsonObject user = new JsonObject();
                user.addProperty("userId", email);
                user.addProperty("userName", userName);
                user.addProperty("avatar", avatar == null ? null : url() + "avatar.jpg");
                rsp.add("data", user);
                break;
            case "/api/v1/auth/logout":
                tokens.remove(token);
                break;
            case "/api/v1/auth/change_username":
                userName = text(new Gson().fromJson(body, JsonObject.class), "username");
                break;
            case "/api/v1/auth/change_avatar/base64":
                String data = body.startsWith("data=") ? URLDecoder.decode(body.substring(5), "UTF-8") : "";
                avatar = Base64.getDecoder().decode(data);
                break;
            case "/api/v1/auth/web_login/token/get":
                JsonObject web = new JsonObject();
                web.addProperty("token", UUID.randomUUID().toString());
                rsp.add("data", web);
                break;
            default:
                answer(exchange, 404, new JsonObject());
                return;
        }
        answer(exchange, 200, rsp);
    }

    public static JsonObject success() {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("code", 100);
        return rsp;
    }

    /** 101: the activation code does not exist. */
    public static JsonObject refusal() {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("code", 101);
        rsp.addProperty("msg", "激活码不存在…");
        return rsp;
    }

    public static String text(JsonObject object, String name) {
        return object == null || !object.has(name) || object.get(name).isJsonNull() ? null : object.get(name).getAsString();
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void answer(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        AccountServer server = new AccountServer(args.length > 2 ? args[1] : "user@mail.example",
                args.length > 2 ? args[2] : "secret1").start(port);
        System.out.println("account stand-in for " + server.email + " at " + server.url()
                + " (start the app with -Dgalreto.server=" + server.url() + ")");
    }
}
