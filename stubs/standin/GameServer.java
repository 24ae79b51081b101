// Stand-in for the game's servers (door, CDN, log upload): not the real servers; a plain program on
// 127.0.0.1 written from what the app asks of them. Files under a root folder are served by GET
// (with byte ranges for downloads); the door keeps its accounts in memory; log uploads are kept
// for tests.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    private static final Map<Integer, GameServer> running = new HashMap<>();

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final int port;
    private final File root;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();

    private static class Account {
        final String passwd;
        final boolean verified;

        Account(String passwd, boolean verified) {
            this.passwd = passwd;
            this.verified = verified;
        }
    }

    private GameServer(int port, File root) throws IOException {
        this.port = port;
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1:port serving files under root; the one already running on that
     * port is returned as it is.
     */
    public static synchronized GameServer start(int port, File root) throws IOException {
        GameServer gameServer = running.get(port);
        if (gameServer == null) {
            gameServer = new GameServer(port, root);
            gameServer.server.start();
            running.put(port, gameServer);
        }
        return gameServer;
    }

    public void stop() {
        synchronized (GameServer.class) {
            if (running.get(port) == this) {
                running.remove(port);
            }
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** The bodies POSTed to /api/log/upload, oldest first. */
    public List<byte[]> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer gameServer = start(18631, new File("stubs/files"));
        System.out.println("GameServer on http://127.0.0.1:" + gameServer.port + "/ serving " + gameServer.root);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(method) || "HEAD".equals(method)) {
                serveFile(exchange, path, "HEAD".equals(method));
            } else if ("POST".equals(method)) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                if ("/api/door/register".equals(path)) {
                    sendJson(exchange, register(parse(body)));
                } else if ("/api/door/login".equals(path)) {
                    sendJson(exchange, login(parse(body)));
                } else if ("/api/log/upload".equals(path)) {
                    synchronized (uploads) {
                        uploads.add(body);
                    }
                    sendJson(exchange, answer("0", "ok", null));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path, boolean head) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int status = 200;
        int from = 0;
        int to = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    // "bytes=-N": the last N bytes
                    from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
                } else {
                    from = Integer.parseInt(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        to = Math.min(to, Integer.parseInt(m.group(2)));
                    }
                }
                if (from >= data.length || from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
        }
        byte[] body = new byte[to - from + 1];
        System.arraycopy(data, from, body, 0, body.length);

        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** {account, passwd, cname, cid}: account and passwd are needed; cname and cid verify the account. */
    private JsonObject register(JsonObject req) {
        String account = field(req, "account");
        String passwd = field(req, "passwd");
        if (account == null || passwd == null) {
            return answer("-1", "参数错误", null);
        }
        boolean verified = field(req, "cname") != null && field(req, "cid") != null;
        if (accounts.putIfAbsent(account, new Account(passwd, verified)) != null) {
            return answer("-6", "帐号已存在", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("account", account);
        return answer("0", "ok", data);
    }

    private JsonObject login(JsonObject req) {
        String account = field(req, "account");
        Account known = account == null ? null : accounts.get(account);
        if (known == null) {
            return answer("-7", "帐号不存在", null);
        }
        if (!known.passwd.equals(field(req, "passwd"))) {
            return answer("-3", "帐号或密码错误", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("account", account);
        data.addProperty("is_verify", known.verified ? 2 : 0);
        data.addProperty("last_login_time", String.valueOf(System.currentTimeMillis() / 1000));
        return answer("0", "ok", data);
    }

    private JsonObject parse(byte[] body) {
        try {
            return gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The field's string, null when the body or the field is missing, JSON null or empty. */
    private static String field(JsonObject obj, String key) {
        if (obj == null) {
            return null;
        }
        JsonElement value = obj.get(key);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty()) {
            return null;
        }
        return value.getAsString();
    }

    private static JsonObject answer(String code, String msg, JsonObject data) {
        JsonObject obj = new JsonObject();
        obj.addProperty("code", code);
        obj.addProperty("msg", msg);
        if (data != null) {
            obj.add("data", data);
        }
        return obj;
    }

    private void sendJson(HttpExchange exchange, JsonObject obj) throws IOException {
        byte[] body = gson.toJson(obj).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
