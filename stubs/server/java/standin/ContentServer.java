/*
 * Stand-in for the maker's video content server, which cannot be had. A small HTTP server on
 * 127.0.0.1 (a free port), started in-process by a test or a run. It computes its answers from
 * catalogue.json beside it: the config (act=getconf), the album videos with their navigation
 * (getshome, getslistv2, getvideorec), the album list (getalbumlist), the short-video feed
 * (dsvideo), and the video files those lists name, with Range and HEAD. It keeps the play-log
 * and feedback requests it receives. A front on the public port takes request lines that the JDK
 * HttpServer refuses (see relay).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lib.core.base.io.StreamUtils;

public class ContentServer {
    /** Paths of the app's hosts on this server. */
    public static final String GAME_PATH = "/baby/game.php?";
    public static final String EDU_LIST_PATH = "/ddedu/api/v1/list.php?";
    public static final String USERS_PATH = "/baby/usr/userv2.php?";
    public static final String LOG_PATH = "/log.php?";
    public static final String FEEDBACK_PATH = "/logs/log.php?";

    private static final Pattern VIDEO_FILE = Pattern.compile("/video/(\\d+)\\.mp4");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** A request the server kept: a play log or a feedback. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Received(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final JSONObject catalogue;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private final List<String> requestedPaths = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private ServerSocket front;
    private final ExecutorService relays = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-front");
        t.setDaemon(true);
        return t;
    });

    public ContentServer() {
        try (InputStream in = ContentServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONObject(new String(StreamUtils.readBytes(in), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalogue.json", e);
        }
    }

    public ContentServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        relays.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    relays.execute(() -> relay(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return this;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    /**
     * A query may carry characters that a URL holds only encoded. A phone's HTTP stack percent-encodes
     * such a URL; the JDK's sends it as it is, and HttpServer refuses that request line. So one connection
     * carries one request here (handle answers "Connection: close"): the front percent-encodes the
     * request target and relays the rest both ways unchanged.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
                line.write(b);
            }
            String text = line.toString(StandardCharsets.ISO_8859_1).trim();
            int first = text.indexOf(' ');
            int last = text.lastIndexOf(' ');
            if (first < 0 || last <= first) {
                return;
            }
            StringBuilder head = new StringBuilder(text.substring(0, first + 1));
            for (byte b : text.substring(first + 1, last).getBytes(StandardCharsets.ISO_8859_1)) {
                int u = b & 0xff;
                head.append(u <= 0x20 || u >= 0x7f || "\"{}|\\^`<>".indexOf(u) >= 0 ? String.format("%%%02X", u) : String.valueOf((char) u));
            }
            head.append(text.substring(last)).append("\r\n");
            OutputStream toBack = back.getOutputStream();
            toBack.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            relays.execute(() -> {
                try {
                    in.transferTo(toBack);
                } catch (IOException ignored) {
                    // either side closed
                }
            });
            back.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // either side closed
        }
    }

    /** http://127.0.0.1:port, with no slash at the end. */
    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    /** The play-log (LOG_PATH) and feedback (FEEDBACK_PATH) requests received so far. */
    public List<Received> received(String path) {
        List<Received> result = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    /** Every path with its query that reached the server, in order. */
    public List<String> requestedPaths() {
        synchronized (requestedPaths) {
            return new ArrayList<>(requestedPaths);
        }
    }

    /** The bytes of the video file with this id, as the server serves them. */
    public static byte[] videoBytes(int id, int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (id * 31 + i);
        }
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getResponseHeaders().set("Connection", "close");
            String path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            requestedPaths.add(path + (rawQuery == null ? "" : "?" + rawQuery));
            Map<String, String> query = parseQuery(rawQuery);
            Matcher video = VIDEO_FILE.matcher(path);
            if (video.matches()) {
                serveVideo(exchange, Integer.parseInt(video.group(1)));
            } else if ((path + "?").equals(LOG_PATH) || (path + "?").equals(FEEDBACK_PATH)) {
                String body = new String(StreamUtils.readBytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
                received.add(new Received(exchange.getRequestMethod(), path + "?", query, body));
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject answer = answer(query);
                if (answer == null) {
                    send(exchange, 200, "text/plain", ("error: unknown act " + query.get("act")).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(Map<String, String> q) throws JSONException {
        String act = String.valueOf(q.get("act"));
        switch (act) {
            case "getconf":
                return new JSONObject(catalogue.getJSONObject("config").toString()).put("ret", 200);
            case "getshome":
                return albumVideos(albumId(0), 0, 100);
            case "getslistv2":
                return albumVideos(intParam(q, "rid", 0), intParam(q, "pg", 0), intParam(q, "ps", 100));
            case "getvideorec":
                return recommended();
            case "getalbumlist":
                return albumList(intParam(q, "pg", 0), intParam(q, "ps", 30));
            case "dsvideo":
                return shortVideos(intParam(q, "pg", 0), intParam(q, "ps", 30));
            default:
                return null;
        }
    }

    private JSONArray albums() throws JSONException {
        return catalogue.getJSONArray("albums");
    }

    private static int albumId(int index) {
        return 301 + index;
    }

    private static int videoId(int albumId, int index) {
        return albumId * 1000 + index + 1;
    }

    /** The size of the video file with this id. */
    public static int videoSize(int id) {
        return 32768 + (id % 7) * 1024;
    }

    private JSONObject videoItem(JSONObject album, int albumId, int index) throws JSONException {
        int id = videoId(albumId, index);
        return new JSONObject()
                .put("id", id)
                .put("name", album.getString("name") + " " + (index + 1))
                .put("downurl", url() + "/video/" + id + ".mp4")
                .put("pic", url() + "/img/" + id + ".png")
                .put("filesize", videoSize(id))
                .put("duration", 30 + index % 60)
                .put("restype", "melnodex");
    }

    private JSONObject albumVideos(int albumId, int page, int pageSize) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray nav = new JSONArray();
        int total = 0;
        for (int i = 0; i < albums().length(); i++) {
            JSONObject album = albums().getJSONObject(i);
            nav.put(new JSONObject().put("id", albumId(i)).put("name", album.getString("name")));
            if (albumId(i) == albumId) {
                total = album.getInt("videos");
                for (int k = page * pageSize; k < Math.min(total, (page + 1) * pageSize); k++) {
                    list.put(videoItem(album, albumId, k));
                }
            }
        }
        return new JSONObject().put("ret", 200).put("list", list).put("nav", nav).put("curpid", albumId)
                .put("hasmore", (page + 1) * pageSize < total ? 1 : 0);
    }

    private JSONObject recommended() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < albums().length(); i++) {
            list.put(videoItem(albums().getJSONObject(i), albumId(i), 0));
        }
        return new JSONObject().put("ret", 200).put("list", list);
    }

    private JSONObject albumList(int page, int pageSize) throws JSONException {
        JSONArray list = new JSONArray();
        int total = albums().length();
        for (int i = page * pageSize; i < Math.min(total, (page + 1) * pageSize); i++) {
            JSONObject album = albums().getJSONObject(i);
            list.put(new JSONObject()
                    .put("id", albumId(i))
                    .put("name", album.getString("name"))
                    .put("pic", url() + "/img/" + albumId(i) + ".png")
                    .put("method", 1)
                    .put("restype", "melnodex")
                    .put("tracks", album.getInt("videos"))
                    .put("playcnt", 1000 + i));
        }
        return new JSONObject().put("ret", 200).put("list", list).put("hasmore", (page + 1) * pageSize < total ? 1 : 0);
    }

    private JSONObject shortVideos(int page, int pageSize) throws JSONException {
        JSONArray list = new JSONArray();
        int total = catalogue.getInt("shortVideos");
        for (int i = page * pageSize; i < Math.min(total, (page + 1) * pageSize); i++) {
            int id = 9001 + i;
            list.put(new JSONObject()
                    .put("id", id)
                    .put("name", "短视频 " + (i + 1))
                    .put("duration", 15)
                    .put("playcnt", 100 + i)
                    .put("uid", 500 + i)
                    .put("uname", "用户" + (i + 1))
                    .put("desc", "短视频介绍 " + (i + 1))
                    .put("downurl", url() + "/video/" + id + ".mp4")
                    .put("snapshot", url() + "/img/" + id + ".png")
                    .put("width", 720)
                    .put("height", 1280));
        }
        return new JSONObject().put("ret", 200).put("list", list).put("hasmore", (page + 1) * pageSize < total ? 1 : 0);
    }

    /** The size of a video file the catalogue has, or -1. */
    private int servedSize(int id) throws JSONException {
        int shortVideo = id - 9001;
        if (shortVideo >= 0 && shortVideo < catalogue.getInt("shortVideos")) {
            return videoSize(id);
        }
        int albumIndex = id / 1000 - 301;
        int index = id % 1000 - 1;
        if (albumIndex < 0 || albumIndex >= albums().length()) {
            return -1;
        }
        JSONObject album = albums().getJSONObject(albumIndex);
        JSONArray missing = album.optJSONArray("missing");
        for (int i = 0; missing != null && i < missing.length(); i++) {
            if (missing.getInt(i) == index + 1) {
                return -1;
            }
        }
        return index >= 0 && index < album.getInt("videos") ? videoSize(id) : -1;
    }

    private void serveVideo(HttpExchange exchange, int id) throws IOException, JSONException {
        int size = servedSize(id);
        if (size < 0) {
            send(exchange, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = videoBytes(id, size);
        int start = 0;
        int end = size - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            start = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Integer.parseInt(m.group(2)));
            }
            if (start >= size) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        int length = end - start + 1;
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
        exchange.sendResponseHeaders(partial ? 206 : 200, head ? -1 : length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data, start, length);
            } catch (IOException closedByClient) {
                // the player stopped reading
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(key, URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException e) {
                query.put(key, value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }
}
