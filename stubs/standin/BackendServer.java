/*
 * Serves register, login, bootstrap and feedback from one handler that parses a URL-encoded form
 * body and maps a Bearer token to a user name. Every reply is a JSON object with success and
 * message, sent as 200 on success and 400 otherwise. Each register or login issues a new random
 * token.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's own backend (the PHP endpoints under /api/), which can't be had here.
 * Loopback only. Users, tokens and feedback live in memory. The bootstrap reply (remote notice,
 * latest version) is read on each request from a properties file that whoever runs it edits, as an
 * admin console would set it. Received feedback is printed on the console.
 */
public class BackendServer extends JsonServer {
    private final Path settings;
    /** name to {user id, password} */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** token to name */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "name: content", in the order received */
    public final List<String> feedback = new CopyOnWriteArrayList<>();

    public BackendServer(Path settings) {
        this.settings = settings;
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8").trim());
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        String name = form.getOrDefault("username", "");
        JsonObject reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/api/register.php":
                synchronized (users) {
                    if (name.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                        reply = reply(false, "账号和密码不能为空");
                    } else if (users.containsKey(name)) {
                        reply = reply(false, "用户名已被注册");
                    } else {
                        users.put(name, new String[]{String.valueOf(users.size() + 1), form.get("password")});
                        reply = session(name, "注册成功");
                    }
                }
                break;
            case "/api/login.php":
                String[] account = users.get(name);
                reply = account != null && account[1].equals(form.get("password"))
                        ? session(name, "登录成功") : reply(false, "账号或密码错误");
                break;
            case "/api/bootstrap.php":
                reply = user == null ? reply(false, "登录已失效，请重新登录") : bootstrap();
                break;
            case "/api/feedback.php":
                if (user == null) {
                    reply = reply(false, "登录已失效，请重新登录");
                } else if (form.getOrDefault("content", "").isEmpty()) {
                    reply = reply(false, "反馈内容不能为空");
                } else {
                    feedback.add(user + ": " + form.get("content"));
                    System.out.println("[feedback] " + user + ": " + form.get("content"));
                    reply = reply(true, "反馈已收到");
                }
                break;
            default:
                reply = reply(false, "接口不存在");
        }
        send(exchange, reply.get("success").getAsBoolean() ? 200 : 400, reply.toString());
    }

    private JsonObject session(String name, String message) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, name);
        JsonObject data = new JsonObject();
        data.addProperty("user_id", users.get(name)[0]);
        data.addProperty("username", name);
        data.addProperty("token", token);
        JsonObject reply = reply(true, message);
        reply.add("data", data);
        return reply;
    }

    private JsonObject bootstrap() throws IOException {
        Properties values = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(settings), StandardCharsets.UTF_8)) {
            values.load(reader);
        }
        JsonObject data = new JsonObject();
        for (String key : values.stringPropertyNames()) data.addProperty(key, values.getProperty(key));
        JsonObject reply = reply(true, "ok");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject reply(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        return reply;
    }
}
