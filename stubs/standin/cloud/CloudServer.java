package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.util.TripleDesCipher;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.camera.MediaStream;

/**
 * Stands in for the cloud recording service of the device core (ObsPlaybackManager.baseUrl, set
 * with DevicesManage.initObsServerIp) and for its Huawei OBS object storage, which can't be had:
 * a plain HTTP server on the loopback address that keeps accounts and recordings in memory.
 * <ul>
 * <li>POST /users-center-server/api/v1/userCenter/login {sn, account, pwd}: for a known account
 * and password, a new token in the "token" header, 3DES'd as TripleDesCipher does it with the key
 * account + ObsOkhttpManager.OBS_KEY (taken as written).</li>
 * <li>/indexes-server/api/v1/... without a token it issued: 401 and no body. Else the JSON
 * {code: "200", data} (any other code with msg): index/auth gives the storage's endpoint (this
 * server), bucket and keys; index/resource the recordings of a device/channel/stream between
 * beginTime and endTime (ms) as entries; index/i-index the recording holding time (or the next
 * one before astrictMaxTime) with pos, the byte offset of the I-frame at or before it;
 * query/calendar the days (yyyy-MM-dd, shifted by utc ms) of the month time (year-month) that
 * have recordings.</li>
 * <li>GET /bucket/key (path-style, which the OBS SDK sends for an IP endpoint) with a V2
 * signature (AWS or OBS ak:HMAC-SHA1) of the issued keys: the object, or the asked byte range.</li>
 * </ul>
 * A recording is the camera stand-in's stream (MediaStream.record): 32-byte RealMediaHeader
 * frames of H.264 and G.711.
 * <p>
 * Command line: {@code standin.cloud.CloudServer port [account password deviceId]} (port 0 takes
 * a free one; with the three more, the account and a recording of the device's last minute).
 */
public class CloudServer implements Closeable {

    static final String BUCKET = "records";
    private static final String LOGIN = "/users-center-server/api/v1/userCenter/login";
    private static final String INDEXES = "/indexes-server/api/v1/";

    /** A recorded file: its object, span and where its I-frames start ({time ms, offset}). */
    static final class Recording {
        final String deviceId;
        final String channel;
        final String stream;
        final long begin;
        final long end;
        final String key;
        final byte[] data;
        final List<long[]> iFrames = new ArrayList<>();

        Recording(String deviceId, String channel, String stream, long begin, long end) {
            this.deviceId = deviceId;
            this.channel = channel;
            this.stream = stream;
            this.begin = begin;
            this.end = end;
            this.key = deviceId + "/" + channel + "/" + stream + "/" + begin + ".h264";
            this.data = MediaStream.record(Integer.parseInt(channel), begin, end);
            for (int at = 0; at + 32 <= data.length; at += 32 + le32(at + 28)) {
                if (le32(at + 4) == 1) {
                    iFrames.add(new long[]{le32(at + 16) * 1000L + le32(at + 20) / 1000, at});
                }
            }
        }

        private int le32(int at) {
            return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16 | (data[at + 3] & 0xFF) << 24;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String accessKey;
    private final String secretKey;
    private final Map<String, String> accounts = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final List<Recording> recordings = new ArrayList<>();

    private CloudServer(int port) throws IOException {
        SecureRandom random = new SecureRandom();
        accessKey = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase(Locale.ENGLISH);
        secretKey = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free port (see getUrl). */
    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    /** The URL to pass to DevicesManage.initObsServerIp; also the OBS endpoint it names. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1 && args.length != 4) {
            System.err.println("usage: standin.cloud.CloudServer port [account password deviceId]");
            System.exit(2);
        }
        CloudServer server = start(Integer.parseInt(args[0]));
        if (args.length == 4) {
            server.addAccount(args[1], args[2]);
            long now = System.currentTimeMillis();
            server.addRecording(args[3], "0", "0", now - 60000, now);
        }
        System.out.println("DevicesManage.getInstance().initObsServerIp(\"" + server.getUrl() + "\")");
    }

    public synchronized void addAccount(String account, String password) {
        accounts.put(account, password);
    }

    /** Records [begin, end] (ms since the epoch) of a device's channel and stream as one file. */
    public void addRecording(String deviceId, String channel, String stream, long begin, long end) {
        Recording recording = new Recording(deviceId, channel, stream, begin, end);
        synchronized (this) {
            recordings.add(recording);
            recordings.sort((a, b) -> Long.compare(a.begin, b.begin));
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/" + BUCKET + "/")) {
                object(exchange, path.substring(BUCKET.length() + 2));
            } else if (path.equals(LOGIN) && "POST".equals(exchange.getRequestMethod())) {
                login(exchange);
            } else if (path.startsWith(INDEXES) && tokens.contains(exchange.getRequestHeaders().getFirst("token"))) {
                Map<String, String> p = query(exchange.getRequestURI().getRawQuery());
                reply(exchange, answer(path.substring(INDEXES.length()), p));
            } else if (path.startsWith(INDEXES)) {
                exchange.sendResponseHeaders(401, -1);
            } else {
                reply(exchange, refused("404", "unknown path " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, refused("400", "bad request: " + e));
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String account = body.has("account") ? body.get("account").getAsString() : "";
        String pwd = body.has("pwd") ? body.get("pwd").getAsString() : "";
        if (!accounts.containsKey(account) || !accounts.get(account).equals(pwd)) {
            reply(exchange, refused("401", "wrong account or password"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        exchange.getResponseHeaders().set("token", TripleDesCipher.encrypt(account + ObsOkhttpManager.OBS_KEY, token));
        reply(exchange, map("code", "200"));
    }

    private Map<String, Object> answer(String name, Map<String, String> p) {
        switch (name) {
            case "index/auth":
                return ok(map("endpoint", getUrl(), "bucket", BUCKET, "accesskey", accessKey, "secretkey", secretKey));
            case "index/resource": {
                long from = Long.parseLong(p.get("beginTime"));
                long to = Long.parseLong(p.get("endTime"));
                List<Object> entries = new ArrayList<>();
                for (Recording r : of(p)) {
                    if (r.begin < to && r.end > from) {
                        entries.add(file(r, null));
                    }
                }
                return ok(map("entries", entries));
            }
            case "index/i-index": {
                long time = Long.parseLong(p.get("time"));
                long min = Long.parseLong(p.get("astrictMinTime"));
                long max = Long.parseLong(p.get("astrictMaxTime"));
                for (Recording r : of(p)) {
                    if (r.end > Math.max(time, min) && r.begin <= max && !r.iFrames.isEmpty()) {
                        long[] at = r.iFrames.get(0);
                        for (long[] frame : r.iFrames) {
                            if (frame[0] <= time) {
                                at = frame;
                            }
                        }
                        return ok(file(r, at));
                    }
                }
                return refused("404", "no recording at " + time);
            }
            case "query/calendar": {
                String[] month = p.get("time").split("-");
                String prefix = String.format(Locale.ENGLISH, "%04d-%02d-", Integer.parseInt(month[0]), Integer.parseInt(month[1]));
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                day.setTimeZone(TimeZone.getTimeZone("UTC"));
                long utc = p.get("utc") == null || p.get("utc").isEmpty() ? 0 : Long.parseLong(p.get("utc"));
                Set<String> days = new TreeSet<>();
                for (Recording r : of(p)) {
                    for (long t : new long[]{r.begin, r.end - 1}) {
                        if (day.format(t + utc).startsWith(prefix)) {
                            days.add(day.format(t + utc));
                        }
                    }
                }
                List<Object> entries = new ArrayList<>();
                for (String d : days) {
                    entries.add(map("time", d));
                }
                return ok(map("entries", entries));
            }
            default:
                return refused("404", "unknown path " + name);
        }
    }

    /** The recordings of the device, channel and stream asked for. */
    private List<Recording> of(Map<String, String> p) {
        List<Recording> list = new ArrayList<>();
        for (Recording r : recordings) {
            if (r.deviceId.equals(p.get("deviceId")) && r.channel.equals(p.get("channel")) && r.stream.equals(p.get("stream"))) {
                list.add(r);
            }
        }
        return list;
    }

    /** An entry of a recording as ObsJsonParser reads it; at, an I-frame {time, offset}, gives pos. */
    private static Map<String, Object> file(Recording r, long[] at) {
        Map<String, Object> file = map("beginTime", r.begin, "endtime", r.end, "duration", (r.end - r.begin) / 1000,
                "size", r.data.length, "fileUrl", r.key, "type", 1);
        if (at != null) {
            file.put("pos", at[1]);
            file.put("i", r.iFrames.indexOf(at));
            file.put("time", at[0]);
        }
        return file;
    }

    /** An object of the bucket, whole or the "bytes=first-last" range, to a signed GET. */
    private void object(HttpExchange exchange, String key) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // The string signed here has empty Content-MD5 and Content-Type lines, the Date header,
        // and the raw path, with no x-obs- or x-amz- headers and no subresources. OBS and S3 V2
        // signing also cover those headers, so in this stub a request signed over a Content-Type,
        // a Content-MD5 or an x-obs-date gets 403.
        String toSign = exchange.getRequestMethod() + "\n\n\n" + exchange.getRequestHeaders().getFirst("Date") + "\n"
                + exchange.getRequestURI().getRawPath();
        if (auth == null || !auth.replaceFirst("^(AWS|OBS) ", "").equals(accessKey + ":" + sign(toSign))) {
            error(exchange, 403, "SignatureDoesNotMatch");
            return;
        }
        byte[] data = null;
        for (Recording r : recordings) {
            data = r.key.equals(key) ? r.data : data;
        }
        // In this stub a HEAD on an existing key answers 404 NoSuchKey, unlike OBS and S3, which
        // answer HEAD with the object's headers and no body.
        if (data == null || !"GET".equals(exchange.getRequestMethod())) {
            error(exchange, 404, "NoSuchKey");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int first = 0;
        int last = data.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            // A suffix range such as "bytes=-500" fails to parse here and comes back as a JSON 400
            // reply, unlike OBS and S3, which send the last 500 bytes.
            first = Integer.parseInt(ends[0]);
            last = ends[1].isEmpty() ? last : Math.min(last, Integer.parseInt(ends[1]));
            if (first > last) {
                error(exchange, 416, "InvalidRange");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
        }
        // Only Content-Type, and Content-Range for a range, go with the object in this stub,
        // unlike OBS and S3, which also send ETag and Last-Modified.
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(range != null ? 206 : 200, last - first + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, first, last - first + 1);
        }
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int status, String code) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSON object of the keys and values given in turn. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", "200", "data", data);
    }

    private static Map<String, Object> refused(String code, String msg) {
        return map("code", code, "msg", msg);
    }

    private void reply(HttpExchange exchange, Map<String, Object> reply) throws IOException {
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }
}
