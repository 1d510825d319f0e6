// Stand-in for the YouTube Data API v3 server: a small HTTP server on 127.0.0.1 (any free port) that answers
// GET /youtube/v3/search (videos whose title, description or channel contain every word of q) and
// GET /youtube/v3/videos (by id=a,b or chart=mostPopular) from a JSON catalogue file (an array of
// {id, title, description, channelTitle, thumbnail}). A request without a key gets a 400 error, as from the real API.
package youtubeapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalYouTubeApiServer {

    private final HttpServer server;
    private final JsonArray catalogue;

    private LocalYouTubeApiServer(HttpServer server, JsonArray catalogue) {
        this.server = server;
        this.catalogue = catalogue;
    }

    public static LocalYouTubeApiServer start(File catalogueJson) throws IOException {
        JsonArray catalogue;
        try (Reader reader = new FileReader(catalogueJson)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonArray();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        LocalYouTubeApiServer api = new LocalYouTubeApiServer(server, catalogue);
        server.createContext("/youtube/v3/", api::handle);
        server.start();
        return api;
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (query.getOrDefault("key", "").isEmpty()) {
            reply(exchange, 400, error(400, "API key not valid. Please pass a valid API key.", "badRequest", "INVALID_ARGUMENT"));
        } else if (path.equals("/youtube/v3/search")) {
            reply(exchange, 200, search(query));
        } else if (path.equals("/youtube/v3/videos")) {
            reply(exchange, 200, videos(query));
        } else {
            reply(exchange, 404, error(404, "Not Found", "notFound", "NOT_FOUND"));
        }
    }

    private JsonObject search(Map<String, String> query) {
        // The real search.list ranks results by relevance and, unless type=video is given, can
        // also return channels and playlists. This stub keeps catalogue order, returns only videos
        // whose combined text contains every query word, and adds no pageInfo or nextPageToken.
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray items = new JsonArray();
        for (JsonElement element : catalogue) {
            JsonObject video = element.getAsJsonObject();
            String text = (text(video, "title") + " " + text(video, "description") + " "
                    + text(video, "channelTitle")).toLowerCase(Locale.ROOT);
            if (Arrays.stream(words).allMatch(text::contains) && items.size() < maxResults(query)) {
                JsonObject id = new JsonObject();
                id.addProperty("kind", "youtube#video");
                id.addProperty("videoId", text(video, "id"));
                items.add(item("youtube#searchResult", id, video, query));
            }
        }
        return list("youtube#searchListResponse", items);
    }

    private JsonObject videos(Map<String, String> query) {
        JsonArray items = new JsonArray();
        if (query.containsKey("id")) {
            for (String id : query.get("id").split(",")) {
                for (JsonElement element : catalogue) {
                    if (text(element.getAsJsonObject(), "id").equals(id)) {
                        items.add(item("youtube#video", element.getAsJsonObject().get("id"), element.getAsJsonObject(), query));
                    }
                }
            }
        } else if ("mostPopular".equals(query.get("chart"))) {
            // Unlike the real chart, which ranks by popularity and pages with tokens, this takes
            // the first maxResults entries in catalogue order.
            for (int i = 0; i < catalogue.size() && i < maxResults(query); i++) {
                JsonObject video = catalogue.get(i).getAsJsonObject();
                items.add(item("youtube#video", video.get("id"), video, query));
            }
        }
        return list("youtube#videoListResponse", items);
    }

    private static JsonObject item(String kind, JsonElement id, JsonObject video, Map<String, String> query) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", kind);
        item.add("id", id);
        // The real API rejects a request with no part, since that parameter is required; here such
        // a request still succeeds, and its items carry no snippet.
        if (Arrays.asList(query.getOrDefault("part", "").split(",")).contains("snippet")) {
            // The real snippet has several thumbnail sizes, each with width and height, and fields
            // such as publishedAt; this one has only the default url.
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", text(video, "thumbnail"));
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("default", thumbnail);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", text(video, "title"));
            snippet.addProperty("description", text(video, "description"));
            snippet.addProperty("channelTitle", text(video, "channelTitle"));
            snippet.add("thumbnails", thumbnails);
            item.add("snippet", snippet);
        }
        return item;
    }

    private static JsonObject list(String kind, JsonArray items) {
        JsonObject list = new JsonObject();
        list.addProperty("kind", kind);
        list.add("items", items);
        return list;
    }

    private static JsonObject error(int code, String message, String reason, String status) {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        error.addProperty("status", status);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static String text(JsonObject video, String name) {
        return video.has(name) ? video.get(name).getAsString() : "";
    }

    private static int maxResults(Map<String, String> query) {
        return Integer.parseInt(query.getOrDefault("maxResults", "5"));
    }

    /** Parameter values by name; a repeated parameter (the client sends one per list element) joined with commas. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.merge(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "", (a, b) -> a + "," + b);
            }
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
