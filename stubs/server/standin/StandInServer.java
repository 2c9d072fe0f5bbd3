// Stand-in server: neither the YouTube Data API v3 nor the app's own backend can be had here, so
// this small HTTP server on this machine answers the calls the app makes from a data file
// (stubs/data.json). Start: StandInServer PORT DATA_FILE (port 0 picks a free one).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructor loads the data file once with Gson, binds to localhost and starts serving, so
 * the object is live as soon as it exists. Every request, whatever its path or method, goes
 * through respond(), which answers with JSON.
 */
public class StandInServer {
    /**
     * Gson fills these by field name: youtubeKeys gate every /youtube/v3/ path, backendKeys are
     * what /youtube-keys returns, pageSize caps each page, and playlists feed both related search
     * and playlistItems.
     */
    static class Data {
        int pageSize;
        List<String> youtubeKeys;
        List<String> backendKeys;
        List<Map<String, String>> apps;
        Map<String, Entry> videos;
        Map<String, List<String>> playlists;
    }

    /**
     * published is compared as a string when sorting and gets a midnight UTC time appended, so it
     * must be a date-only text whose string order matches its time order.
     */
    static class Entry {
        String title;
        long views;
        String published;
    }

    private static final Gson GSON = new Gson();
    private final Data data;
    private final HttpServer server;

    public StandInServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        // Port 0 lets the system pick a free port, which url() reports; a backlog of 0 leaves the
        // queue size to the system.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Stand-in server on " + server.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void respond(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        Object body;
        int status = 200;
        // The key check comes first, so any /youtube/v3/ path, known or not, gives 403
        // quotaExceeded when its key is missing or not listed.
        if (path.startsWith("/youtube/v3/") && !data.youtubeKeys.contains(query.get("key"))) {
            status = 403;
            body = error(403, "quotaExceeded", "The request cannot be completed because you have exceeded your quota.");
        } else if (path.equals("/youtube/v3/search")) {
            body = page(search(query), query);
        } else if (path.equals("/youtube/v3/videos")) {
            body = videos(query.get("id"));
        } else if (path.equals("/youtube/v3/playlistItems")) {
            // An unknown or missing playlistId gives an empty page, not an error.
            List<String> ids = data.playlists.get(query.get("playlistId"));
            body = page(ids == null ? Collections.<String>emptyList() : ids, query);
        } else if (path.equals("/apps")) {
            List<Map<String, String>> apps = new ArrayList<>();
            for (Map<String, String> app : data.apps) {
                // Leaves out the app whose packageName equals the package parameter; without that
                // parameter, equals(null) is false and every app is listed.
                if (!app.get("packageName").equals(query.get("package"))) {
                    apps.add(app);
                }
            }
            body = Collections.singletonMap("listApp", apps);
        } else if (path.equals("/youtube-keys") && !isEmpty(query.get("token"))) {
            body = data.backendKeys;
        } else if (path.equals("/youtube-keys")) {
            status = 403;
            body = error(403, "forbidden", "A token is needed.");
        } else {
            status = 404;
            body = error(404, "notFound", "No such path: " + path);
        }
        // The whole body is serialized first so that its exact byte length can go into the
        // response headers.
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Ids for a search: videos sharing a playlist with relatedToVideoId, or the titles holding q,
     * newest first.
     */
    private List<String> search(Map<String, String> query) {
        String related = query.get("relatedToVideoId");
        if (related != null) {
            // A LinkedHashSet merges every playlist holding the video, in first-seen order and
            // without repeats: playlists [a, b, c] and [c, d], related to c, give [a, b, d].
            Set<String> ids = new LinkedHashSet<>();
            for (List<String> playlist : data.playlists.values()) {
                if (playlist.contains(related)) {
                    ids.addAll(playlist);
                }
            }
            ids.remove(related);
            return new ArrayList<>(ids);
        }
        // Without q, the empty string matches every title, so all videos are returned; matching
        // ignores case.
        String q = query.containsKey("q") ? query.get("q").toLowerCase() : "";
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Entry> video : data.videos.entrySet()) {
            if (video.getValue().title.toLowerCase().contains(q)) {
                ids.add(video.getKey());
            }
        }
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return data.videos.get(b).published.compareTo(data.videos.get(a).published);
            }
        });
        return ids;
    }

    /**
     * One page of ids, as search and playlistItems items; the page token is the offset.
     */
    private Map<String, Object> page(List<String> ids, Map<String, String> query) {
        // With 9 ids, pageSize 5 and no token, the page runs from 0 to 5 with nextPageToken "5".
        // The next call gives 5 to 9 and no token, which marks the last page. maxResults can only
        // shrink a page.
        int from = isEmpty(query.get("pageToken")) ? 0 : Integer.parseInt(query.get("pageToken"));
        int size = data.pageSize;
        if (query.containsKey("maxResults")) {
            size = Math.min(size, Integer.parseInt(query.get("maxResults")));
        }
        int to = Math.min(ids.size(), from + size);
        List<Object> items = new ArrayList<>();
        // Math.min(from, to) keeps subList valid when the token points past the end, which then
        // gives an empty page.
        for (String id : ids.subList(Math.min(from, to), to)) {
            Map<String, Object> item = new HashMap<>();
            // Each item carries the id in both shapes the API uses: id.videoId for search and
            // contentDetails.videoId for playlistItems.
            item.put("id", map("kind", "youtube#video", "videoId", id));
            item.put("contentDetails", map("videoId", id));
            items.add(item);
        }
        Map<String, Object> page = new HashMap<>();
        page.put("items", items);
        if (to < ids.size()) {
            page.put("nextPageToken", String.valueOf(to));
        }
        return page;
    }

    private Map<String, Object> videos(String idList) {
        List<Object> items = new ArrayList<>();
        // Ids are comma-separated; unknown ones are skipped, and a missing or empty list gives no
        // items. viewCount is sent as a string.
        for (String id : isEmpty(idList) ? new String[0] : idList.split(",")) {
            Entry video = data.videos.get(id);
            if (video != null) {
                Map<String, Object> item = new HashMap<>();
                item.put("id", id);
                item.put("snippet", map("title", video.title, "publishedAt", video.published + "T00:00:00Z"));
                item.put("statistics", map("viewCount", String.valueOf(video.views)));
                items.add(item);
            }
        }
        return Collections.<String, Object>singletonMap("items", items);
    }

    private static Map<String, Object> error(int code, String reason, String message) {
        // Builds the YouTube Data API's error shape: error.code, error.message and an errors list
        // holding domain, reason and message.
        Map<String, Object> error = map("code", code, "message", message);
        error.put("errors", Collections.singletonList(map("domain", "youtube", "reason", reason, "message", message)));
        return Collections.<String, Object>singletonMap("error", error);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Takes alternating keys and values; keys must be Strings, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            // The raw query is split before decoding, so an encoded & or = inside a value stays
            // part of it. Pairs with no '=' or an empty name are dropped, and a repeated name
            // keeps its last value.
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
