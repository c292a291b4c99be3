/*
 * Host stand-in for the app's HTTPS servers (IM token, attachment upload and download, the
 * sentence parse service, the version service and the package it advertises, WeChat sign-in:
 * HostWeChat). One HttpsServer per JVM on the address of teams.host.ip (the build property
 * host.ip) at ports 443, 433, 434 (the ports the app's URLs name); the app's host names reach it
 * through the JVM hosts file and trust store set in pom.xml. Its state
 * lives in files under teams.host.dir, so the engine stand-in of every Robolectric sandbox sees it.
 */
package com.zalmevel.teams.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HostHttpServer {

    private static final String STARTED = "teams.host.http.started";
    private static final int[] PORTS = {443, 433, 434};
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** Attachment ids: far above local ids (current time in ms) and the engine's record ids. */
    private static final AtomicLong nextFileId = new AtomicLong(1L << 57);

    /** Path (prefix) → service. Another service is one more entry. */
    private static Map<String, HttpHandler> paths() {
        Map<String, HttpHandler> paths = new LinkedHashMap<>();
        paths.put("/imApi/user/queryToken", HostHttpServer::queryToken);
        paths.put("/upload", HostHttpServer::upload);
        paths.put("/remotedownload/", HostHttpServer::download);
        paths.put("/nlp/scheduleTimeAndRepeat.json", HostParseService::parse);
        paths.put("/appVersion/getNewVersion.json", HostHttpServer::newVersion);
        paths.put("/app-", HostHttpServer::newVersionPackage);
        paths.put("/connect/oauth2/authorize", HostWeChat::authorize);
        paths.put("/sns/oauth2/access_token", HostWeChat::accessToken);
        paths.put("/sns/userinfo", HostWeChat::userInfo);
        paths.put("/appThird/thirdLogin.json", HostWeChat::thirdLogin);
        paths.put("/appThird/skipBindAccount.json", HostWeChat::skipBindAccount);
        return paths;
    }

    /** Starts the servers once per JVM (each sandbox has its own copy of this class). */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        System.setProperty(STARTED, "true");
        try {
            final Map<String, HttpHandler> paths = paths();
            HttpHandler dispatch = exchange -> {
                try {
                    String path = exchange.getRequestURI().getPath();
                    for (Map.Entry<String, HttpHandler> entry : paths.entrySet()) {
                        if (path.startsWith(entry.getKey())) {
                            entry.getValue().handle(exchange);
                            return;
                        }
                    }
                    reply(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                    reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            };
            SSLContext ssl = sslContext();
            for (int port : PORTS) {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("teams.host.ip", "127.0.0.1"), port), 16);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", dispatch);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "host-https");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the HTTPS stand-in", e);
        }
    }

    /** Robolectric puts Conscrypt first; the JDK's own TLS server breaks under it, so use it. */
    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir(), "server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Forgets accounts, tokens and files (before each test). */
    public static void reset() {
        delete(state());
    }

    /** An account the sign-in side knows: its ticket is good for an IM token. */
    public static void addAccount(String uid, String ticket) {
        write(new File(state(), "accounts/" + name(uid)), ticket);
    }

    /** The IM ticket of an account the sign-in side knows, or null. */
    static String ticket(String uid) {
        return read(new File(state(), "accounts/" + name(uid)));
    }

    /** True when this token was issued over HTTP for this uid and ticket. */
    public static boolean tokenIssued(String uid, String ticket, String token) {
        String issued = read(new File(state(), "tokens/" + name(uid)));
        return issued != null && token != null && issued.equals(ticket + "\n" + token);
    }

    /** Body {uid, ticket, …}; the reply body is the token itself. */
    private static void queryToken(HttpExchange exchange) throws IOException {
        JSONObject body;
        try {
            body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String uid = body.optString("uid");
        String ticket = body.optString("ticket");
        String known = ticket(uid);
        if (uid.isEmpty() || ticket.isEmpty() || !ticket.equals(known)) {
            reply(exchange, 401, "text/plain", "ticket refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        write(new File(state(), "tokens/" + name(uid)), ticket + "\n" + token);
        reply(exchange, 200, "text/plain", token.getBytes(StandardCharsets.UTF_8));
    }

    /** The newest version the version service reports (until the next reset). */
    public static void setLatestVersion(int versionCode, String versionName) {
        write(new File(state(), "version"), versionCode + "\n" + versionName);
    }

    /** {returnCode: 1, result: {versionCode, versionName, …}}; returnCode 0 when none was set. */
    private static void newVersion(HttpExchange exchange) throws IOException {
        String version = read(new File(state(), "version"));
        JSONObject reply = new JSONObject();
        try {
            if (version == null) {
                reply.put("returnCode", 0);
            } else {
                String[] parts = version.split("\n", 2);
                reply.put("returnCode", 1).put("result", new JSONObject()
                        .put("versionCode", Integer.parseInt(parts[0]))
                        .put("versionName", parts[1])
                        .put("updateLog", "")
                        .put("url", "https://downloads.example/app-" + parts[1] + ".apk")
                        .put("forceUpdate", false));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** app-{versionName}.apk, the URL newVersion advertises: a package of that version, 404 for any other. */
    private static void newVersionPackage(HttpExchange exchange) throws IOException {
        String version = read(new File(state(), "version"));
        if (version == null || !exchange.getRequestURI().getPath().equals("/app-" + version.split("\n", 2)[1] + ".apk")) {
            reply(exchange, 404, "text/plain", "no such version".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The package served here is only a zip with one entry, "version", holding the stored code
        // and name. It is sent with the APK content type but has no manifest, classes or
        // signature, so Android could not install it as it would a real APK.
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("version"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        }
        reply(exchange, 200, "application/vnd.android.package-archive", apk.toByteArray());
    }

    /** Multipart data / refId / name; answers the stored file's description with its new id. */
    private static void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        Map<String, Object[]> parts = boundary.find()
                ? multipart(readAll(exchange.getRequestBody()), boundary.group(1)) : new HashMap<>();
        Object[] data = parts.get("data");
        if (data == null) {
            reply(exchange, 200, "application/json", "{\"success\":\"false\",\"msg\":\"no data\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = (byte[]) data[1];
        String name = parts.containsKey("name") ? text(parts.get("name")) : (String) data[0];
        long id = nextFileId.incrementAndGet();
        File file = new File(state(), "files/" + id);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        write(new File(state(), "files/" + id + ".name"), name);
        JSONObject fileObj = new JSONObject();
        try {
            fileObj.put("id", id);
            fileObj.put("name", name);
            fileObj.put("size", bytes.length);
            if (parts.containsKey("refId")) {
                fileObj.put("refId", Long.parseLong(text(parts.get("refId"))));
            }
            JSONObject result = new JSONObject().put("success", "true").put("fileObj", fileObj);
            reply(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 200, "application/json", "{\"success\":\"false\",\"msg\":\"bad refId\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** remotedownload/{id}/true: the uploaded bytes, named in Content-Disposition. */
    private static void download(HttpExchange exchange) throws IOException {
        String[] segments = exchange.getRequestURI().getPath().split("/");
        String id = segments.length > 2 ? segments[2] : "";
        File file = new File(state(), "files/" + id);
        if (!id.matches("\\d+") || !file.isFile()) {
            reply(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = read(new File(state(), "files/" + id + ".name"));
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + name + "\"");
        reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** name → {filename or null, bytes}. */
    private static Map<String, Object[]> multipart(byte[] body, String boundary) {
        Map<String, Object[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int from = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, from);
            int headersEnd = indexOf(body, blank, from);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
            parts.put(param(headers, "name"), new Object[]{param(headers, "filename"), content});
            at = next;
        }
        return parts;
    }

    private static String param(String headers, String key) {
        Matcher matcher = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String text(Object[] part) {
        return new String((byte[]) part[1], StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static File dir() {
        return new File(System.getProperty("teams.host.dir", "target/host"));
    }

    static File state() {
        return new File(dir(), "state");
    }

    static String name(String uid) {
        try {
            return URLEncoder.encode(uid == null ? "" : uid, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(File file, String text) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(File file) {
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
