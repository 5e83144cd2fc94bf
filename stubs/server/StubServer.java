/*
 * Stand-in for the app's own API server (OkHttpUtils.BASE_URL, the 34 endpoints of Api) and for
 * the Qiniu upload host (QiNiuUtil's zone, see Upload), in one small HTTP server on 127.0.0.1.
 * State is kept in memory (Store), seeded from stubs/server/seed.json; nothing is written to disk.
 *
 * Run alone (from the project directory, after mvn compile):
 *   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar server.StubServer [port]
 *   port: first argument, else -Dldc.port, else 8765 (0 = any free port).
 *   -Dldc.seed=<file>  seed file; default stubs/server/seed.json relative to the working directory
 *                      (stubs/ is a source root, so the file is not copied to target/classes).
 * Point the app at it:  -Dldc.baseUrl=http://127.0.0.1:<port>/  -Dldc.uploadHost=http://127.0.0.1:<port>
 *   (the upload host must be an IP literal: the Qiniu SDK resolves names with its own DNS; and
 *   files over QiNiuUtil's putThreshhold, 512 KiB, go the resumable way, whose last request
 *   (mkfile) SDK 7.2.3 sends without the port, i.e. to port 80: keep uploads small or use port 80).
 * In tests:  StubServer s = StubServer.start(0); s.baseUrl(); s.uploadHost(); s.lastSmsCode(phone);
 *   s.smsLog(); s.stop().
 * Log: one line per request on standard output ("[stub-server] PUT /user/login -> 0"), and for
 * every SMS the server "sends" a line "SMS code for <phone>: <code>" (also kept for smsLog()).
 *
 * Besides the API it serves GET /file/<key> (uploaded and seed pictures; the API answers image
 * fields as this URL), GET /page/article/<id> (an article as a page, used by banner links) and
 * GET /page/cgs/<cityId> (the self-registration page linked as cgsLink). It also stands in for the
 * sign pictures' host (LogoFragment's ldc.logoUrl: point it at this server's address): GET
 * /signs/<name> serves the file of that name in stubs/server/signs, relative to the working
 * directory as the seed is.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    public static final String SIGNS = "stubs/server/signs";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Upload upload;
    private final Api api;
    private final List<String> smsLog = new ArrayList<>();
    private final Map<String, String> lastCodes = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ldc.port", DEFAULT_PORT);
        StubServer server = start(port);
        System.out.println("[stub-server] listening on " + server.baseUrl());
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed from -Dldc.seed or the default. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("ldc.seed", DEFAULT_SEED)));
    }

    public static StubServer start(int port, Path seed) throws IOException {
        return new StubServer(port, Store.load(seed));
    }

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        this.upload = new Upload(store);
        this.api = new Api(store, this::sendSms, upload);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For -Dldc.baseUrl / OkHttpUtils.BASE_URL, e.g. http://127.0.0.1:8765/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** For -Dldc.uploadHost, e.g. http://127.0.0.1:8765 */
    public String uploadHost() {
        return "http://127.0.0.1:" + port();
    }

    /** The last code "sent" to this phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return lastCodes.get(phone);
        }
    }

    /** Every "SMS code for <phone>: <code>" line so far. */
    public List<String> smsLog() {
        synchronized (store) {
            return new ArrayList<>(smsLog);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void sendSms(String phone, String code) {
        String line = "SMS code for " + phone + ": " + code;
        smsLog.add(line);
        lastCodes.put(phone, code);
        System.out.println(line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            // The app's paths start with "/" after a BASE_URL ending in "/", so requests arrive as
            // "//user/login"; java.net.URI would read "//user" as a host, so the raw text is used.
            String raw = ex.getRequestURI().toString();
            int q = raw.indexOf('?');
            String rawQuery = q < 0 ? null : raw.substring(q + 1);
            String path = URLDecoder.decode((q < 0 ? raw : raw.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8)
                    .replaceAll("/{2,}", "/");
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + "/";
            synchronized (store) {
                if (method.equals("GET") && path.startsWith("/file/")) {
                    serveFile(ex, path.substring("/file/".length()));
                } else if (method.equals("GET") && path.startsWith("/signs/") && !path.contains("..")) {
                    Path sign = Paths.get(SIGNS, path.substring("/signs/".length()));
                    serveBytes(ex, path, Files.isRegularFile(sign) ? Files.readAllBytes(sign) : null);
                } else if (method.equals("GET") && path.startsWith("/page/")) {
                    servePage(ex, path, base);
                } else if (method.equals("POST") && path.equals("/")
                        && String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/form-data")) {
                    uploadAnswer(ex, path, upload.form(multipart(ex.getRequestHeaders().getFirst("Content-Type"), body)));
                } else if (method.equals("POST") && path.startsWith("/mkblk/")) {
                    uploadAnswer(ex, path, upload.mkblk(ex.getRequestHeaders().getFirst("Authorization"), body));
                } else if (method.equals("POST") && path.startsWith("/bput/")) {
                    String[] s = path.split("/");
                    uploadAnswer(ex, path, upload.bput(ex.getRequestHeaders().getFirst("Authorization"), s[2], Long.parseLong(s[3]), body));
                } else if (method.equals("POST") && path.startsWith("/mkfile/")) {
                    uploadAnswer(ex, path, upload.mkfile(ex.getRequestHeaders().getFirst("Authorization"),
                            path.substring("/mkfile/".length()), body));
                } else {
                    Api.Req r = new Api.Req();
                    r.method = method;
                    r.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
                    r.base = base;
                    parseForm(rawQuery, r.p);
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                        parseForm(new String(body, StandardCharsets.UTF_8), r.p);
                    }
                    Map<String, Object> answer = api.handle(r);
                    Object code = answer.get("code");
                    System.out.println("[stub-server] " + method + " " + r.path + " -> " + code
                            + (Long.valueOf(0).equals(code) ? "" : " " + answer.get("message")));
                    int status = Long.valueOf(Api.UNKNOWN_PATH).equals(code) ? 404
                            : Long.valueOf(Api.WRONG_METHOD).equals(code) ? 405 : 200;
                    send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(Api.envelope(10500, "服务器错误:" + e, null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void uploadAnswer(HttpExchange ex, String path, Upload.Result result) throws IOException {
        System.out.println("[stub-server] upload " + path + " -> " + result.status + " " + GSON.toJson(result.body));
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        send(ex, result.status, "application/json", GSON.toJson(result.body).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        serveBytes(ex, key, store.files.get(key));
    }

    private static void serveBytes(HttpExchange ex, String key, byte[] data) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no file " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = "application/octet-stream";
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            type = "image/png";
        } else if (data.length > 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) {
            type = "image/jpeg";
        }
        send(ex, 200, type, data);
    }

    private void servePage(HttpExchange ex, String path, String base) throws IOException {
        String[] s = path.split("/");
        String title = null;
        String content = null;
        if (s.length == 4 && s[2].equals("article")) {
            for (Store.Article a : store.articles) {
                if (String.valueOf(a.id).equals(s[3])) {
                    title = a.title;
                    content = a.content.replace("{base}", base);
                }
            }
        } else if (s.length == 4 && s[2].equals("cgs")) {
            Store.City c = store.city(s[3]);
            if (c != null && c.price != null) {
                title = c.name + "自主报名";
                content = "<p>" + c.name + "自主报名费用:" + c.price + "元</p><p>携带身份证到车管所窗口办理。</p>";
            }
        }
        if (title == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no page " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + content + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern FIELD_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    /** Fields of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> fields = new LinkedHashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return fields;
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            String name = null;
            for (String line : headers.split("\r\n")) {
                Matcher m = FIELD_NAME.matcher(line);
                if (line.toLowerCase().startsWith("content-disposition") && m.find()) name = m.group(1);
            }
            if (name != null && contentEnd >= contentStart) {
                byte[] value = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, value, 0, value.length);
                fields.put(name, value);
            }
            pos = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
