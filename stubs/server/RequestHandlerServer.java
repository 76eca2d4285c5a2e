/*
 * A POST's form field "request" is parsed as JSON, checked against the page that received it,
 * recorded in requests and dispatched on the id's last four digits. For example, 60127 goes to the
 * availability check and is answered as {"responseid":60128,"data":...}. A GET returns the named
 * file from stubs. Any exception, such as an unknown id or a wrong page, becomes a bodiless 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DL agent server: its two request handler pages (requesthandler_android.jsp takes
 * the 5xxxx request ids, requesthandler_ios.jsp the 6xxxx ones) and the agents' pictures, on the
 * JDK's HTTP server on a free loopback port. Agents and users come from stubs/data.json; the users
 * that agents save are kept in memory.
 */
public class RequestHandlerServer {
    private static final Path FOLDER = Paths.get("stubs");
    /** Each request received, as "page requestid". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The saved users: userid to the save's parameters. */
    public final Map<Long, JSONObject> saved = new ConcurrentHashMap<>();
    private final JSONObject data;
    private final HttpServer server;
    private final String path;

    /** Serves the pages under path, such as "/admin/". */
    public RequestHandlerServer(String path) throws IOException, JSONException {
        this.path = path;
        data = new JSONObject(new String(Files.readAllBytes(FOLDER.resolve("data.json")), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    /** The address under which the pages are served. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(path.length());
        byte[] body;
        String type = "application/json";
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                body = Files.readAllBytes(FOLDER.resolve(Paths.get(page).getFileName()));
                type = "image/png";
            } else {
                body = answer(page, readForm(exchange.getRequestBody()).get("request")).toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return form;
    }

    private JSONObject answer(String page, String request) throws JSONException {
        JSONObject requestObject = new JSONObject(request);
        int requestId = requestObject.getInt("requestid");
        String expected = requestId / 10000 == 5 ? "requesthandler_android.jsp" : "requesthandler_ios.jsp";
        if (!page.equals(expected)) {
            throw new JSONException(page + " does not take request " + requestId);
        }
        requests.add(page + " " + requestId);
        JSONObject parameters = new JSONObject(requestObject.getString("parameters"));
        JSONObject result;
        switch (requestId % 10000) {
            case 123: result = login(parameters); break;
            case 127: result = userAvailability(parameters.getString("email")); break;
            case 129: result = save(parameters); break;
            default: throw new JSONException("unknown request " + requestId);
        }
        return new JSONObject().put("responseid", requestId + 1).put("data", result);
    }

    private JSONObject login(JSONObject parameters) throws JSONException {
        JSONObject agent = find("agents", parameters.getString("email"));
        if (agent == null || !agent.getString("password").equals(parameters.getString("password"))) {
            return new JSONObject().put("status", "failure");
        }
        return new JSONObject().put("status", "success").put("dlagentid", agent.getLong("dlagentid"))
                .put("image", url() + agent.getString("image"));
    }

    private JSONObject userAvailability(String email) throws JSONException {
        JSONObject user = find("users", email);
        if (user == null) {
            return new JSONObject().put("status", "usernotexist");
        }
        if (user.has("dlagentid") || saved.containsKey(user.getLong("userid"))) {
            return new JSONObject().put("status", "userexistwithapp");
        }
        if (!user.getBoolean("usesapp")) {
            return new JSONObject().put("status", "usernotloginwithapp");
        }
        return new JSONObject().put("status", "available").put("userid", user.getLong("userid"));
    }

    private JSONObject save(JSONObject parameters) throws JSONException {
        saved.put(parameters.getLong("userid"), parameters);
        return new JSONObject().put("status", "success");
    }

    private JSONObject find(String list, String email) throws JSONException {
        JSONArray entries = data.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }
}
