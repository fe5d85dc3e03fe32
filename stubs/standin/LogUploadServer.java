package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's log upload server, listening on this machine. It takes a POSTed log
 * file when the signature header is the hex HMAC-SHA256 of "appId=..&unionId=..&timestamp=.."
 * under the secret it was given, keeps the accepted uploads and answers {"code":200}; a missing
 * body or a wrong signature gets {"code":401}. The app reaches it through the system property
 * "logan.uploadUrl".
 */
public class LogUploadServer {

    /** One accepted upload. */
    public static class Upload {
        public final String unionId;
        public final String body;

        Upload(String unionId, String body) {
            this.unionId = unionId;
            this.body = body;
        }
    }

    public final List<Upload> uploads = new ArrayList<>();
    private final String secret;
    private HttpServer server;

    public LogUploadServer(String secret) {
        this.secret = secret;
    }

    /**
     * Starts on a free port of the loopback address; returns the upload URL.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/logan_web/logan/upload.json", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/logan_web/logan/upload.json";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String appId = exchange.getRequestHeaders().getFirst("appId");
        String unionId = exchange.getRequestHeaders().getFirst("unionId");
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        String signature = exchange.getRequestHeaders().getFirst("signature");
        String expected = sign("appId=" + appId + "&unionId=" + unionId + "&timestamp=" + timestamp);
        int code = 401;
        if ("POST".equals(exchange.getRequestMethod()) && body.size() > 0 && expected.equals(signature)) {
            synchronized (uploads) {
                uploads.add(new Upload(unionId, body.toString(StandardCharsets.UTF_8)));
            }
            code = 200;
        }
        byte[] reply = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
