package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a data logger in AP mode (its own hotspot), listening on this machine. It takes
 * the router settings three ways and answers from its own state:
 * - TCP: one protocol frame (A5, data length LE, control code, serial, serial number LE, data,
 *   byte-sum checksum, 15) whose data ends in "ssid,auth,cipher,password" and its CRC-16/Modbus;
 *   it answers a frame with status 01 (taken) or 00 (refused or not valid);
 * - HTTP: the small config page, Basic login; GET /config, POST /config (ssid, security, key),
 *   POST /restart;
 * - UDP: AT lines (AT+WSSSID=, AT+WSKEY=auth,cipher,password, AT+WMODE=, AT+Z), answered "+ok".
 * Settings sent by HTTP or AT take effect when it restarts; a frame takes effect at once.
 * In SmartLink mode it also reads settings from the lengths of the datagrams on its SmartLink
 * port (guide lengths 20-23; per byte of "ssid", 0, "password" its index 300 + i and value
 * 600 + byte; the count 900 + n) and joins; once joined it answers "smartlinkfind" on its UDP port
 * with "ip,mac,serial number".
 */
public class ApLogger {
    public final String sn;
    /** Which of the three ways it listens on; set before start(). */
    public boolean tcp = true;
    public boolean http = true;
    public boolean udp = true;
    public boolean smartlink = true;
    /** Answers every frame with status 00. */
    public boolean refuseFrames;
    public String user = "admin";
    public String password = "admin";

    /** The settings in force: the router it joins, as "auth,cipher", with its key. */
    public volatile String ssid;
    public volatile String security;
    public volatile String key;
    /** "AP" until it restarts in station mode. */
    public volatile String mode = "AP";
    public volatile int restarts;
    /** Every AT line, frame (hex) and HTTP request it got, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public int udpPort;
    public int tcpPort;
    public int httpPort;
    public int smartlinkPort;

    private final Map<String, String> pending = new HashMap<>();
    private final long startTime = System.currentTimeMillis();
    private DatagramSocket udpSocket;
    private ServerSocket tcpServer;
    private HttpServer httpServer;
    private DatagramSocket smartlinkSocket;

    public ApLogger(String sn) {
        this.sn = sn;
    }

    /**
     * Opens the enabled ports on free ports of the loopback address.
     */
    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        if (udp) {
            udpSocket = new DatagramSocket(new InetSocketAddress(loopback, 0));
            udpPort = udpSocket.getLocalPort();
            daemon(this::serveUdp);
        }
        if (tcp) {
            tcpServer = new ServerSocket(0, 5, loopback);
            tcpPort = tcpServer.getLocalPort();
            daemon(this::serveTcp);
        }
        if (smartlink) {
            smartlinkSocket = new DatagramSocket(new InetSocketAddress(loopback, 0));
            smartlinkPort = smartlinkSocket.getLocalPort();
            daemon(this::serveSmartlink);
        }
        if (http) {
            httpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            httpServer.createContext("/", this::handleHttp);
            httpServer.start();
            httpPort = httpServer.getAddress().getPort();
        }
    }

    public void stop() {
        if (udpSocket != null) {
            udpSocket.close();
        }
        if (smartlinkSocket != null) {
            smartlinkSocket.close();
        }
        try {
            if (tcpServer != null) {
                tcpServer.close();
            }
        } catch (IOException ignored) {
        }
        if (httpServer != null) {
            httpServer.stop(0);
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "ap-logger");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Only moves the pending settings into force and counts the restart. Nothing reboots or joins
     * a router, as a real logger would.
     */
    private synchronized void restart() {
        if (pending.containsKey("ssid")) {
            ssid = pending.get("ssid");
            security = pending.get("security");
            key = pending.get("key");
            mode = pending.containsKey("mode") ? pending.get("mode") : "STA";
        }
        pending.clear();
        restarts++;
    }

    // UDP: AT lines

    private void serveUdp() {
        byte[] buffer = new byte[512];
        while (!udpSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udpSocket.receive(packet);
                String line = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                received.add(line);
                String text = answerAt(line);
                if (text == null) {
                    continue;
                }
                byte[] answer = (text + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                udpSocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private synchronized String answerAt(String line) {
        if (line.equals("smartlinkfind")) {
            // Answers with a fixed loopback address and MAC, where a real logger reports its own.
            return "STA".equals(mode) ? "127.0.0.1,02:00:00:00:00:02," + sn : null;
        } else if (line.startsWith("AT+WSSSID=")) {
            pending.put("ssid", line.substring("AT+WSSSID=".length()));
        } else if (line.startsWith("AT+WSKEY=")) {
            String[] parts = line.substring("AT+WSKEY=".length()).split(",", 3);
            if (parts.length < 3) {
                return "+ERR=-4";
            }
            pending.put("security", parts[0] + "," + parts[1]);
            pending.put("key", parts[2]);
        } else if (line.startsWith("AT+WMODE=")) {
            pending.put("mode", line.substring("AT+WMODE=".length()));
        } else if (line.equals("AT+Z")) {
            restart();
        } else {
            return "+ERR=-1";
        }
        return "+ok";
    }

    // SmartLink: settings in datagram lengths

    private void serveSmartlink() {
        byte[] buffer = new byte[1500];
        Map<Integer, Integer> bytes = new HashMap<>();
        int guide = 0;
        int index = -1;
        while (!smartlinkSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                smartlinkSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            int length = packet.getLength();
            if (length >= 20 && length <= 23) {
                guide = length == 20 ? 1 : guide == length - 20 ? guide + 1 : 0;
                if (guide == 4) {
                    bytes.clear();
                    index = -1;
                }
            } else if (length >= 300 && length < 600) {
                index = length - 300;
            } else if (length >= 600 && length < 856 && index >= 0) {
                bytes.put(index, length - 600);
                index = -1;
            } else if (length >= 900 && length < 1156) {
                joinFromSmartlink(bytes, length - 900);
            }
        }
    }

    private synchronized void joinFromSmartlink(Map<Integer, Integer> bytes, int count) {
        byte[] payload = new byte[count];
        for (int i = 0; i < count; i++) {
            if (!bytes.containsKey(i)) {
                return;
            }
            payload[i] = (byte) (int) bytes.get(i);
        }
        String[] parts = new String(payload, StandardCharsets.UTF_8).split("\0", 2);
        if (parts.length == 2 && !"STA".equals(mode)) {
            received.add("smartlink " + parts[0]);
            pending.clear();
            pending.put("ssid", parts[0]);
            pending.put("security", "auto");
            pending.put("key", parts[1]);
            restart();
        }
    }

    // TCP: protocol frames

    private void serveTcp() {
        while (!tcpServer.isClosed()) {
            try (Socket socket = tcpServer.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[3];
                in.readFully(head);
                int length = (head[1] & 0xFF) | (head[2] & 0xFF) << 8;
                byte[] frame = new byte[length + 13];
                System.arraycopy(head, 0, frame, 0, 3);
                in.readFully(frame, 3, length + 10);
                received.add(hex(frame, 0, frame.length));
                socket.getOutputStream().write(answerFrame(frame));
            } catch (IOException e) {
                if (tcpServer.isClosed()) {
                    return;
                }
            }
        }
    }

    private byte[] answerFrame(byte[] frame) {
        int n = frame.length;
        int length = n - 13;
        boolean valid = (frame[0] & 0xFF) == 0xA5 && (frame[n - 1] & 0xFF) == 0x15
                && (frame[n - 2] & 0xFF) == sum(frame, 1, n - 2) && length >= 16
                && littleEndian(frame, 7, 4) == Long.parseLong(sn);
        String settings = null;
        if (valid) {
            int from = 11 + 14;
            int to = n - 2 - 2;
            int crc = crc16(frame, from, to);
            valid = (frame[to] & 0xFF) == crc >> 8 && (frame[to + 1] & 0xFF) == (crc & 0xFF);
            settings = new String(frame, from, to - from, StandardCharsets.UTF_8);
        }
        String[] parts = settings == null ? new String[0] : settings.split(",", 4);
        boolean taken = valid && !refuseFrames && parts.length == 4;
        if (taken) {
            synchronized (this) {
                pending.clear();
                pending.put("ssid", parts[0]);
                pending.put("security", parts[1] + "," + parts[2]);
                pending.put("key", parts[3]);
                restart();
            }
        }
        // Same serial and serial number; data: type, status, the delivery time sent, seconds
        // since power-on, offset.
        byte[] reply = new byte[27];
        reply[0] = (byte) 0xA5;
        reply[1] = 14;
        reply[3] = 0x15;
        reply[4] = 0x10;
        System.arraycopy(frame, 5, reply, 5, 6);
        reply[11] = frame.length > 11 ? frame[11] : 1;
        reply[12] = (byte) (taken ? 1 : 0);
        if (frame.length > 16) {
            System.arraycopy(frame, 13, reply, 13, 4);
        }
        long upSeconds = (System.currentTimeMillis() - startTime) / 1000;
        for (int i = 0; i < 4; i++) {
            reply[17 + i] = (byte) (upSeconds >> (8 * i));
        }
        reply[25] = (byte) sum(reply, 1, 25);
        reply[26] = 0x15;
        return reply;
    }

    private static int sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static long littleEndian(byte[] bytes, int from, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = value << 8 | (bytes[from + i] & 0xFF);
        }
        return value;
    }

    /** CRC-16/Modbus of bytes from..to-1. */
    private static int crc16(byte[] bytes, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    private static String hex(byte[] bytes, int from, int to) {
        StringBuilder builder = new StringBuilder();
        for (int i = from; i < to; i++) {
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    // HTTP: the config page

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = read(exchange.getRequestBody());
        received.add(method + " " + path);
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "login required");
        } else if ("/config".equals(path) && "GET".equals(method)) {
            reply(exchange, 200, "<html><body>sn " + sn + ", mode " + mode + ", ssid " + ssid + "</body></html>");
        } else if ("/config".equals(path) && "POST".equals(method)) {
            Map<String, String> form = parseForm(body);
            if (form.get("ssid") == null || form.get("security") == null || form.get("key") == null) {
                reply(exchange, 400, "ssid, security and key needed");
                return;
            }
            synchronized (this) {
                pending.putAll(form);
            }
            reply(exchange, 200, "saved");
        } else if ("/restart".equals(path) && "POST".equals(method)) {
            restart();
            reply(exchange, 200, "restarting");
        } else {
            reply(exchange, 404, "not found");
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
