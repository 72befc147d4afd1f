/*
 * Stand-in (stubs/): the app's backend and its S3 bucket, which can't be had here. A small working
 * server on 127.0.0.1 that answers the app's three REST calls from stubs/data/catalogo.json and
 * serves the files under stubs/data/s3 as S3 objects, path-style (/<bucket path>/<key>).
 * Started by the tests and by the README's start command; alone: see the README.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubServer {

    /** The registrations received by POST v1/smartphones, in order. */
    public final List<JsonObject> registrations = Collections.synchronizedList(new ArrayList<JsonObject>());

    private final File data = new File(System.getProperty("stub.data", "stubs/data"));
    private final String base;

    private StubServer(int port) {
        base = "http://127.0.0.1:" + port;
    }

    public static StubServer start(int port) throws IOException {
        final StubServer stub = new StubServer(port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("stub.port", "8089"));
        start(port);
        System.out.println("stand-in backend and S3 on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String menorque = "/v1/audiomeme/audio/menorque/";
        if (path.equals("/v1/audiomeme/categoria")) {
            send(exchange, 200, "application/json; charset=utf-8", categorias().toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(menorque)) {
            send(exchange, 200, "application/json; charset=utf-8", atualizadosDepois(path.substring(menorque.length())).toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/v1/smartphones") && exchange.getRequestMethod().equals("POST")) {
            JsonObject registration = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            registrations.add(registration);
            send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(registration).getBytes(StandardCharsets.UTF_8));
        } else {
            File object = new File(data, "s3" + path);
            // A missing key gets a bare 404 with no body here, while S3 answers with an XML error
            // document.
            if (!object.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // The whole object always goes out with status 200, and any Range header is ignored,
            // while S3 would answer a Range with 206 and only the bytes asked for.
            byte[] body = Files.readAllBytes(object.toPath());
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
            exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            send(exchange, 200, "application/octet-stream", body);
        }
    }

    /** The categories with their audioMemeAudios; an imageUrl that is a path points at this server. */
    private JsonArray categorias() throws IOException {
        JsonArray categorias = JsonParser.parseString(
                new String(Files.readAllBytes(new File(data, "catalogo.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement categoria : categorias) {
            JsonObject object = categoria.getAsJsonObject();
            if (object.has("imageUrl") && object.get("imageUrl").getAsString().startsWith("/"))
                object.addProperty("imageUrl", base + object.get("imageUrl").getAsString());
        }
        return categorias;
    }

    /** The memes updated after the instant yyyyMMddHHmmss, each with its audioMemeCategoria. */
    private JsonArray atualizadosDepois(String instante) throws IOException {
        JsonArray memes = new JsonArray();
        for (JsonElement element : categorias()) {
            JsonObject categoria = element.getAsJsonObject().deepCopy();
            JsonArray audios = categoria.remove("audioMemeAudios").getAsJsonArray();
            for (JsonElement audio : audios) {
                JsonObject meme = audio.getAsJsonObject();
                // "yyyy-MM-dd'T'HH:mm:ss" then the offset: its digits up to the seconds
                String updatedAt = meme.get("updatedAt").getAsString().substring(0, 19).replaceAll("\\D", "");
                if (updatedAt.compareTo(instante) > 0) {
                    meme.add("audioMemeCategoria", categoria);
                    memes.add(meme);
                }
            }
        }
        return memes;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
