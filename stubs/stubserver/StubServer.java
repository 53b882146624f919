/*
 * Serves a small HTTP API on localhost from JSON files kept in one folder, with requests handled
 * one at a time under the handler's lock, so each branch's read and rewrite of a file completes
 * before the next request starts. The query string is decoded into a map, then the path picks a
 * branch: a plain file download under /files/, listing or marking messages, a skin list built from
 * sorted file names, merging synced records, or storing a reply. For the sync, any non-empty
 * upload raises the version counter by one, a record replaces the stored one of the same rid only
 * when its updateTime string sorts later, and the answer lists that user's records newer than the
 * caller's version. JSON answers carry code 1 and an empty desc unless a branch sets code 0 with a
 * reason, and unknown paths get an empty 404.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's web server. Its state is kept in the folder given at start:
 * messages.json (the related-to-me messages, their read flags), replies.json (replies sent),
 * skins/ (skin files: the skin list and the downloads), records.json and version.txt (the
 * recycle-bin records of the sync and the version counter); every file in the folder is served
 * under /files/. Run: StubServer folder [port]
 */
public class StubServer implements HttpHandler {
    private final File dir;
    private final Gson gson = new Gson();

    public StubServer(File dir) {
        this.dir = dir;
    }

    public static HttpServer start(File dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new StubServer(dir));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("serving " + args[0] + " at http://localhost:" + server.getAddress().getPort() + "/");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("desc", "");
        if (path.startsWith("/files/")) {
            File file = new File(dir, path.substring("/files/".length()));
            if (!file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
            return;
        } else if (path.equals("/message/relate")) {
            answer.add("result", read("messages.json"));
        } else if (path.equals("/message/read")) {
            JsonArray messages = read("messages.json");
            answer.addProperty("code", 0);
            answer.addProperty("desc", "no such message");
            for (JsonElement message : messages) {
                if (message.getAsJsonObject().get("messageId").getAsString().equals(query.get("messageId"))) {
                    message.getAsJsonObject().addProperty("read", true);
                    answer.addProperty("code", 1);
                    answer.addProperty("desc", "");
                }
            }
            write("messages.json", messages);
        } else if (path.equals("/skin/list")) {
            JsonArray skins = new JsonArray();
            String[] names = new File(dir, "skins").list();
            names = names == null ? new String[0] : names;
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                JsonObject skin = new JsonObject();
                skin.addProperty("skinId", i + 1);
                skin.addProperty("skinName", names[i].replaceAll("\\.[^.]*$", ""));
                skin.addProperty("skinUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/skins/" + names[i]);
                skins.add(skin);
            }
            JsonObject result = new JsonObject();
            result.add("skinList", skins);
            answer.add("result", result);
        } else if (path.equals("/sync/recycle_bin")) {
            JsonArray records = read("records.json");
            File versionFile = new File(dir, "version.txt");
            long version = versionFile.isFile() ? Long.parseLong(new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim()) : 0;
            JsonArray sent = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray();
            if (sent.size() > 0) {
                version++;
            }
            for (JsonElement element : sent) {
                JsonObject record = element.getAsJsonObject();
                record.addProperty("version", version);
                int index = 0;
                while (index < records.size() && !field(records.get(index), "rid").equals(field(record, "rid"))) {
                    index++;
                }
                if (index == records.size()) {
                    records.add(record);
                } else if (field(records.get(index), "updateTime").compareTo(field(record, "updateTime")) < 0) {
                    records.set(index, record);
                }
            }
            write("records.json", records);
            Files.write(versionFile.toPath(), String.valueOf(version).getBytes(StandardCharsets.UTF_8));
            JsonArray changed = new JsonArray();
            for (JsonElement record : records) {
                if (field(record, "userId").equals(query.get("userId"))
                        && record.getAsJsonObject().get("version").getAsLong() > Long.parseLong(query.get("version"))) {
                    changed.add(record);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("version", version);
            result.add("records", changed);
            answer.add("result", result);
        } else if (path.equals("/comment/reply")) {
            if (query.get("content") == null || query.get("content").trim().isEmpty()) {
                answer.addProperty("code", 0);
                answer.addProperty("desc", "empty reply");
            } else {
                JsonArray replies = read("replies.json");
                replies.add(gson.toJsonTree(query));
                write("replies.json", replies);
            }
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String field(JsonElement record, String name) {
        JsonElement value = record.getAsJsonObject().get(name);
        return value == null ? "" : value.getAsString();
    }

    private JsonArray read(String name) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return new JsonArray();
        }
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonArray();
        }
    }

    private void write(String name, JsonElement json) throws IOException {
        Files.write(new File(dir, name).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", status == 200 && body.length > 0 && body[0] == '{' ? "application/json; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
