package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend (and Qiniu's upload host): an in-process HTTP server on
 * 127.0.0.1. POST /api/<name> takes a JSON body and answers {code, msg, data}; POST /upload (or /)
 * takes Qiniu form uploads; GET serves the pages, images, uploaded files and the upgrade apk.
 */
public final class WTServer {
    /** One API call: returns the answer's data (null for none) or throws Req.Fail. */
    interface Handler {
        JsonElement handle(Req r);
    }

    final State state;
    final Sessions sessions = new Sessions();
    final Uploads uploads = new Uploads();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "WTServer");
        t.setDaemon(true);
        return t;
    });

    private WTServer(State state, int port) throws IOException {
        this.state = state;
        AccountApi.register(this, routes);
        WalletApi.register(routes);
        DiscoverApi.register(routes);
        TaskApi.register(routes);
        AppApi.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        state.base = baseUrl();
    }

    /** Starts on the port (0 = any free one) with stubs/server/data.json, or the file in -Dwt.data. */
    public static WTServer start(int port) {
        try {
            return new WTServer(State.load(Paths.get(System.getProperty("wt.data", "stubs/server/data.json"))), port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public static void main(String[] args) {
        System.out.println("[WTServer] listening on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8360).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The SMS code last issued for the phone (what the SMS gateway would have delivered). */
    public String smsCodeFor(String phone) {
        return sessions.codeFor(phone);
    }

    /** Ends every session, as when they expire: the next call of each logged-in app gets 401. */
    public void endSessions() {
        sessions.closeAll();
    }

    /** The live state; its public methods lock it, as each call does. */
    public State state() {
        return state;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = ex.getRequestMethod().equals("POST");
        Pages.Body answer;
        try {
            byte[] body = read(ex.getRequestBody());
            if (post && path.startsWith("/api/")) {
                answer = api(ex, path.substring(5), new String(body, StandardCharsets.UTF_8).trim());
            } else if (post && (path.equals("/") || path.equals("/upload"))) {
                ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
                answer = uploads.upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.startsWith("/files/")) {
                answer = uploads.file(path.substring(7));
            } else {
                synchronized (state) {
                    answer = Pages.get(state, path.substring(1));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Pages.Body(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (answer == null) {
            answer = new Pages.Body(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(answer.status, answer.bytes.length == 0 ? -1 : answer.bytes.length);
        ex.getResponseBody().write(answer.bytes);
        ex.close();
    }

    /** Runs one API call under the state's lock; login's session goes out as Set-Cookie wt_session. */
    private Pages.Body api(HttpExchange ex, String name, String body) {
        Handler h = routes.get(name);
        JsonObject answer = new JsonObject();
        String session = Sessions.token(ex.getRequestHeaders().get("Cookie"));
        synchronized (state) {
            Integer userId = sessions.userOf(session);
            Req r = new Req(state, body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject(),
                    userId == null ? null : state.users.get(userId), session);
            try {
                if (h == null) {
                    throw new Req.Fail(404, "接口不存在");
                }
                JsonElement data = h.handle(r);
                answer.addProperty("code", 0);
                answer.addProperty("msg", "成功");
                answer.add("data", data);
            } catch (Req.Fail f) {
                answer.addProperty("code", f.code);
                answer.addProperty("msg", f.getMessage());
            }
            if (r.newSession != null) {
                ex.getResponseHeaders().add("Set-Cookie", Sessions.COOKIE + "=" + r.newSession + "; Path=/");
            }
        }
        return new Pages.Body(h == null ? 404 : 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
