// Stands in for the maker's update server (UpgradeConfig.Builder's default url, which can't be had):
// on 127.0.0.1 it answers the update check with the JSON UpgradeChecker parses ("code" 100 and the
// version it is given) and serves the given APK at the "download_url" it names. UpgradeConfig reads
// the check URL from the system property "galreto.upgrade.url"; set it to checkUrl().
// Standalone: java app.upgrade.server.UpgradeServer <versionCode> <versionName> <apk file> [description]
package app.upgrade.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpgradeServer {
    private final HttpServer server;

    public UpgradeServer(int versionCode, String versionName, String description, byte[] apk) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v2/upgrade/pull", exchange -> {
            JsonObject data = new JsonObject();
            data.addProperty("build_version", versionCode);
            data.addProperty("version_code", versionName);
            data.addProperty("download_size", String.format(java.util.Locale.ROOT, "%.1fK", apk.length / 1024f));
            data.addProperty("download_url", baseUrl() + "/apk/" + versionName + ".apk");
            data.addProperty("update_description", description);
            JsonObject body = new JsonObject();
            body.addProperty("code", 100);
            body.add("data", data);
            send(exchange, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/apk/", exchange -> send(exchange, "application/vnd.android.package-archive", apk));
        server.start();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String checkUrl() {
        return baseUrl() + "/api/v2/upgrade/pull";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        byte[] apk = Files.readAllBytes(Paths.get(args[2]));
        UpgradeServer server = new UpgradeServer(Integer.parseInt(args[0]), args[1], args.length > 3 ? args[3] : "", apk);
        System.out.println("galreto.upgrade.url=" + server.checkUrl());
    }
}
