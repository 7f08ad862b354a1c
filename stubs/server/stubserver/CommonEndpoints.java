// Stand-in endpoints for the app-wide requests (BusinessHttpProtocol: version, ads, reports, upload tokens),
// the version check answering from the versions an operator published (publishVersion, its apk served by
// WebEndpoints) and the adverts from those an operator placed at each place (addAdvert),
// the Upload host (a multipart POST of one file with its token, answered with the file's URL; the stored bytes
// are served back from that URL) and the statistics server (StatisticsHttpProtocol: form fields content,
// timestamp and sign, the signature checked with NativeLibUtil.sign2; events are counted). In memory.
// The Upload and statistics paths are plain HTTP (no FY_CLIENT framing), so they get contexts of their own on
// the server's HttpServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import yourpet.client.android.sign.NativeLibUtil;

public class CommonEndpoints implements StubServer.Part {
    static final String FILES = "/upload/files/";

    /** One file sent to the Upload host. */
    public static class Upload {
        public final long uid;
        public final int type;
        public final String name;
        public final byte[] bytes;

        Upload(long uid, int type, String name, byte[] bytes) {
            this.uid = uid;
            this.type = type;
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static CommonEndpoints sInstance;
    private final Map<String, long[]> mTokens = new ConcurrentHashMap<>(); // token -> uid, type
    private final Map<String, Upload> mFiles = new ConcurrentHashMap<>(); // id/name -> file
    private final List<JsonObject> mReports = new ArrayList<>();
    private final List<JsonObject> mStatistics = new ArrayList<>();
    /** The published app versions: version (CLIENT_INFO.app_ver), forced, and the check's answer for it. */
    private final List<JsonObject> mVersions = new ArrayList<>();
    /** The adverts by place (the app's type), the newest first. */
    private final Map<Integer, List<JsonObject>> mAdverts = new HashMap<>();
    private long mNextAdvertId = 1;

    public static CommonEndpoints get() {
        return sInstance;
    }

    /** The statistics events received so far (each as it was sent). */
    public synchronized List<JsonObject> statistics() {
        return new ArrayList<>(mStatistics);
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(mReports);
    }

    /** A file an operator publishes (sticker pictures and the like), served like an upload; returns its URL. */
    public String addFile(String name, byte[] bytes) {
        String key = UUID.randomUUID().toString().replace("-", "") + "/" + name;
        mFiles.put(key, new Upload(0, 0, name, bytes));
        return StubServer.host() + FILES + key;
    }

    /**
     * A new app version an operator publishes (version as CLIENT_INFO.app_ver, e.g. 311), with the title and notes the
     * update dialog shows and its apk (served for download); forced: older apps must update. Returns the apk's URL.
     */
    public String publishVersion(int version, String title, String notes, boolean forced, String apkName, byte[] apk) {
        String url = WebEndpoints.get().addFile(apkName, apk);
        JsonObject published = new JsonObject();
        published.addProperty("version", version);
        published.addProperty("forced", forced);
        published.addProperty("title", title);
        published.addProperty("content", notes);
        published.addProperty("url", url);
        published.addProperty("openType", 1); // the system download manager fetches the apk
        synchronized (this) {
            mVersions.add(published);
        }
        return url;
    }

    /**
     * An advert an operator places where the app asks with this type (5 sticker centre, 7 circles' main list, 13 games,
     * 14 coins ...): its picture, and what a tap does with its link (openType 1 opens the web page, 2 runs the app's
     * command, 3 hands it to another app); content is its title. Returns its id.
     */
    public synchronized long addAdvert(int place, String imageUrl, int openType, String redirectUrl, String content) {
        JsonObject ad = new JsonObject();
        ad.addProperty("id", mNextAdvertId++);
        ad.addProperty("placeType", place);
        ad.addProperty("imageUrl", imageUrl);
        ad.addProperty("openType", openType);
        ad.addProperty("redirectUrl", redirectUrl);
        ad.addProperty("content", content);
        if (!mAdverts.containsKey(place)) {
            mAdverts.put(place, new ArrayList<JsonObject>());
        }
        mAdverts.get(place).add(0, ad);
        return ad.get("id").getAsLong();
    }

    @Override
    public void start(StubServer s) throws Exception {
        sInstance = this;
        s.on("/login/checkVersion", c -> {
            // 1: up to date (nothing newer published), else the newest version's answer with 2, or 3 when a version
            // newer than the app's is forced.
            int appVer = c.request.getCommonReq().getClientInfo().getAppVer();
            JsonObject newest = null;
            boolean forced = false;
            synchronized (this) {
                for (JsonObject v : mVersions) {
                    if (v.get("version").getAsInt() > appVer) {
                        forced |= v.get("forced").getAsBoolean();
                        newest = newest == null || v.get("version").getAsInt() >= newest.get("version").getAsInt() ? v : newest;
                    }
                }
            }
            JsonObject out = newest == null ? new JsonObject() : newest.deepCopy();
            out.addProperty("flag", newest == null ? 1 : forced ? 3 : 2);
            return out;
        });
        s.on("/system/getAdvertising", c -> {
            JsonArray ads = new JsonArray();
            synchronized (this) {
                List<JsonObject> placed = mAdverts.get((int) c.num("type"));
                if (placed != null) {
                    for (JsonObject ad : placed) {
                        ads.add(ad);
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("ads", ads);
            return out;
        });
        s.on("/system/report", c -> {
            StubServer.User me = c.me();
            if (c.num("targetId") <= 0 || c.num("type") <= 0) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "missing target");
            }
            JsonObject report = c.param.deepCopy();
            report.addProperty("uid", me.uid);
            synchronized (this) {
                mReports.add(report);
            }
            return null;
        });
        s.on("/upload/getToken", c -> {
            // Anyone may upload (a new account uploads its avatar before it is logged in).
            String token = UUID.randomUUID().toString().replace("-", "");
            mTokens.put(token, new long[]{c.uid, c.num("type")});
            JsonObject out = new JsonObject();
            out.addProperty("token", token);
            return out;
        });
        HttpServer http = httpServer(s);
        http.createContext("/upload/file", raw(this::upload));
        http.createContext(FILES, raw(this::file));
        http.createContext("/statistics/post", raw(this::statistics));
    }

    @Override
    public void stop() {
    }

    private static HttpServer httpServer(StubServer s) throws Exception {
        Field field = StubServer.class.getDeclaredField("mHttp");
        field.setAccessible(true);
        return (HttpServer) field.get(s);
    }

    private interface Raw {
        /** Returns status and body, or throws Fail (its code is the HTTP status). */
        Object[] handle(HttpExchange ex, byte[] body) throws StubServer.Fail;
    }

    private static HttpHandler raw(Raw raw) {
        return ex -> {
            Object[] out;
            try {
                out = raw.handle(ex, readAll(ex.getRequestBody()));
            } catch (StubServer.Fail f) {
                out = new Object[]{f.code, f.getMessage().getBytes(StandardCharsets.UTF_8), "text/plain"};
            }
            byte[] bytes = (byte[]) out[1];
            ex.getResponseHeaders().set("Content-Type", (String) out[2]);
            ex.sendResponseHeaders((Integer) out[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        };
    }

    private static Object[] json(Object o) {
        return new Object[]{200, StubServer.get().gson.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8"};
    }

    private Object[] upload(HttpExchange ex, byte[] body) throws StubServer.Fail {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
            throw new StubServer.Fail(400, "multipart expected");
        }
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        multipart(body, type.substring(b + 9).replace("\"", ""), parts, names);
        byte[] token = parts.get("token");
        long[] permit = token == null ? null : mTokens.remove(new String(token, StandardCharsets.UTF_8));
        if (permit == null) {
            throw new StubServer.Fail(403, "bad token");
        }
        if (parts.get("file") == null) {
            throw new StubServer.Fail(400, "no file");
        }
        String name = names.get("file") == null ? "file" : names.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
        String key = UUID.randomUUID().toString().replace("-", "") + "/" + name;
        mFiles.put(key, new Upload(permit[0], (int) permit[1], name, parts.get("file")));
        JsonObject out = new JsonObject();
        out.addProperty("url", StubServer.host() + FILES + key);
        return json(out);
    }

    private Object[] file(HttpExchange ex, byte[] body) throws StubServer.Fail {
        Upload upload = mFiles.get(ex.getRequestURI().getPath().substring(FILES.length()));
        if (upload == null) {
            throw new StubServer.Fail(404, "no such file");
        }
        return new Object[]{200, "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : upload.bytes, "application/octet-stream"};
    }

    private Object[] statistics(HttpExchange ex, byte[] body) throws StubServer.Fail {
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new StubServer.Fail(400, "bad form");
        }
        String content = form.get("content");
        JsonObject out = new JsonObject();
        if (content == null || form.get("sign") == null
                || !form.get("sign").equals(NativeLibUtil.getInstance().sign2(null, false, content + "@" + form.get("timestamp") + "@", 2))) {
            out.addProperty("status", 403);
            return json(out);
        }
        JsonElement sent = new JsonParser().parse(content);
        synchronized (this) {
            if (sent.isJsonObject() && sent.getAsJsonObject().has("statistics")) {
                for (JsonElement e : sent.getAsJsonObject().getAsJsonArray("statistics")) {
                    mStatistics.add(e.getAsJsonObject());
                }
            } else if (sent.isJsonObject()) {
                mStatistics.add(sent.getAsJsonObject());
            }
        }
        out.addProperty("status", 200);
        return json(out);
    }

    /** Splits a multipart/form-data body into its parts by name (and the file names they carry). */
    private static void multipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> names) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2; // past CRLF
            int next = indexOf(body, delimiter, headerStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                return;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                byte[] value = new byte[next - 2 - (headerEnd + 4)]; // minus the CRLF before the delimiter
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                parts.put(name, value);
                names.put(name, attribute(headers, "filename"));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
