package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor cloud HTTP API, listening on this machine. It answers from its own
 * small device table (serial number to model, local communication mode, time of the last data
 * frame and the systems it serves), and refuses every SDK key check (sdk/check), as a licence
 * server must. Requests other than the key check need an authorization header. The app reaches it
 * through its base URL setting; the SDKs through their host setting.
 */
public class CloudServer {

    /** One logger in the table. */
    public static class Device {
        public final String sn;
        public String model;
        public String localCommMode;
        /** Epoch seconds of the last data frame the cloud got from the logger. */
        public long lastDate;
        /** The systems that support the logger locally; empty means all. */
        public final List<String> channels = new ArrayList<>();

        public Device(String sn, String model, String localCommMode, long lastDate) {
            this.sn = sn;
            this.model = model;
            this.localCommMode = localCommMode;
            this.lastDate = lastDate;
        }
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Each request as "METHOD path", for whoever wants to look. */
    public final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public Device putDevice(String sn, String model, String localCommMode, long lastDate) {
        Device device = new Device(sn, model, localCommMode, lastDate);
        devices.put(sn, device);
        return device;
    }

    public Device device(String sn) {
        return devices.get(sn);
    }

    /**
     * Starts on a free port of the loopback address; returns the base URL, ending in "/".
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + path);
        }
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() >= 0) {
                // The request body is not needed.
            }
        }
        try {
            if (path.endsWith("/sdk/check")) {
                // No key is valid here.
                reply(exchange, 200, new JSONObject().put("code", "0").put("message", "").put("data", "false"));
                return;
            }
            if (exchange.getRequestHeaders().getFirst("authorization") == null) {
                reply(exchange, 401, new JSONObject().put("code", "AUTH_REQUIRED").put("message", "no token"));
                return;
            }
            String[] parts = path.split("/");
            String sn = parts[parts.length - 1];
            Device device = devices.get(sn);
            if (device == null) {
                reply(exchange, 412, new JSONObject().put("code", "DEVICE_NOT_FOUND").put("message", "no device " + sn));
            } else if (path.contains("/device-s/device/deviceMsg/")) {
                reply(exchange, 200, new JSONObject().put("code", "0").put("deviceSn", device.sn)
                        .put("lastDate", String.valueOf(device.lastDate)));
            } else if (path.contains("/deviceConfig-s/mix/config/")) {
                reply(exchange, 200, new JSONObject().put("code", "0").put("deviceSn", device.sn)
                        .put("localCommMode", device.localCommMode).put("model", device.model));
            } else if (path.contains("/device-s/device/localMode/support/")) {
                reply(exchange, 200, new JSONObject().put("code", "0").put("data", new JSONObject()
                        .put("channels", new JSONArray(device.channels)).put("localCommMode", device.localCommMode)));
            } else {
                reply(exchange, 404, new JSONObject().put("code", "NOT_FOUND").put("message", path));
            }
        } catch (org.json.JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
