package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a data logger in local mode, with the inverter behind it: a table of 65536
 * holding registers that answers Modbus reads (function 03) and writes (function 0x10), and an
 * exception reply to anything else. It listens on this machine on two sides:
 * <ul>
 * <li>Wi-Fi: TCP; each Modbus frame comes in the logger's envelope (Solarman V5 framing) and must
 * carry this logger's serial number, else the logger drops the connection. The app finds it
 * through the system property localmode.logger.address ("127.0.0.1:port").</li>
 * <li>BLE: a TCP link in place of the GATT characteristic. The logger first sends the name it
 * advertises as one line; then each line written to it is the hex text of a Modbus frame, and
 * each answer is one line. The app finds it through the system property localmode.ble.device.</li>
 * </ul>
 * A silent logger stands for an inverter that takes no commands: over Wi-Fi the logger replies
 * with no Modbus frame, over BLE nothing comes back.
 */
public class LoggerDevice {

    private final long serial;
    private final int[] registers = new int[0x10000];
    /** Each Modbus frame received, as hex text, for whoever wants to look. */
    public final List<String> requests = new ArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Socket> bleLinks = new ArrayList<>();
    private volatile boolean silent;
    private volatile int model;

    public LoggerDevice(long serial) {
        this.serial = serial;
    }

    public synchronized void setRegister(int address, int value) {
        registers[address] = value & 0xFFFF;
    }

    public synchronized int getRegister(int address) {
        return registers[address];
    }

    /**
     * The inverter model as four hex digits, e.g. "5412".
     */
    public void setModel(String model) {
        this.model = Integer.parseInt(model, 16);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Starts the Wi-Fi side; returns its "host:port".
     */
    public String startWifi() throws IOException {
        return listen(this::serveWifi);
    }

    /**
     * Starts the BLE side, advertising this name; returns its "host:port".
     */
    public String startBle(String bleName) throws IOException {
        return listen(socket -> serveBle(socket, bleName));
    }

    /**
     * Drops the BLE links, as a logger out of reach does.
     */
    public void dropBle() {
        synchronized (bleLinks) {
            for (Socket link : bleLinks) {
                close(link);
            }
            bleLinks.clear();
        }
    }

    public void stop() {
        dropBle();
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }

    private interface Connection {
        void serve(Socket socket) throws IOException;
    }

    private String listen(Connection connection) throws IOException {
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        servers.add(server);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> {
                        try {
                            connection.serve(socket);
                        } catch (IOException ignored) {
                            // The other side went away.
                        } finally {
                            close(socket);
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void serveWifi(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            byte[] header = new byte[11];
            in.readFully(header);
            int length = (header[1] & 0xFF) | (header[2] & 0xFF) << 8;
            byte[] rest = new byte[length + 2];
            in.readFully(rest);
            byte[] frame = new byte[header.length + rest.length];
            System.arraycopy(header, 0, frame, 0, header.length);
            System.arraycopy(rest, 0, frame, header.length, rest.length);
            long frameSerial = (frame[7] & 0xFFL) | (frame[8] & 0xFFL) << 8 | (frame[9] & 0xFFL) << 16 | (frame[10] & 0xFFL) << 24;
            if ((frame[0] & 0xFF) != 0xA5 || (frame[frame.length - 1] & 0xFF) != 0x15
                    || checksum(frame, 1, frame.length - 2) != (frame[frame.length - 2] & 0xFF)
                    || (frame[3] & 0xFF) != 0x10 || (frame[4] & 0xFF) != 0x45 || frameSerial != serial) {
                return;
            }
            if ((frame[11] & 0xFF) == 0x01) {
                out.write(informationFrame(frame));
                out.flush();
                continue;
            }
            // A request payload has 15 bytes before the Modbus frame.
            String answer = silent ? null : answer(hex(frame, 11 + 15, frame.length - 2));
            // When the inverter gives no answer, the logger still replies, with no Modbus frame.
            byte[] modbus = answer == null ? new byte[0] : bytes(answer);
            int payloadLength = 14 + modbus.length;
            byte[] reply = new byte[13 + payloadLength];
            reply[0] = (byte) 0xA5;
            reply[1] = (byte) payloadLength;
            reply[2] = (byte) (payloadLength >> 8);
            reply[3] = 0x10;
            reply[4] = 0x15;
            System.arraycopy(frame, 5, reply, 5, 6);
            reply[11] = 0x02;
            reply[12] = 0x01;
            System.arraycopy(modbus, 0, reply, 25, modbus.length);
            reply[reply.length - 2] = (byte) checksum(reply, 1, reply.length - 2);
            reply[reply.length - 1] = 0x15;
            out.write(reply);
            out.flush();
        }
    }

    private void serveBle(Socket socket, String bleName) throws IOException {
        synchronized (bleLinks) {
            bleLinks.add(socket);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        OutputStream out = socket.getOutputStream();
        out.write((bleName + "\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            String request = line.toUpperCase();
            String answer;
            if (request.startsWith("A5") && request.length() > 24 && request.startsWith("01", 22)) {
                answer = hex(informationFrame(bytes(request)), 0, 53);
            } else {
                answer = !silent && request.matches("([0-9A-F]{2})+") ? answer(request) : null;
            }
            if (answer != null) {
                out.write((answer + "\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        }
    }

    /**
     * The answer to an information request: the request's serials, frame type 01, status 01, and
     * the model at payload bytes 14 and 15.
     */
    private byte[] informationFrame(byte[] request) {
        byte[] reply = new byte[53];
        reply[0] = (byte) 0xA5;
        reply[1] = 40;
        reply[3] = 0x10;
        reply[4] = 0x15;
        System.arraycopy(request, 5, reply, 5, 6);
        reply[11] = 0x01;
        reply[12] = 0x01;
        reply[25] = (byte) model;
        reply[26] = (byte) (model >> 8);
        reply[51] = (byte) checksum(reply, 1, 51);
        reply[52] = 0x15;
        return reply;
    }

    /**
     * @return the Modbus answer to a Modbus frame, or null to a frame with a wrong CRC
     */
    private synchronized String answer(String request) {
        synchronized (requests) {
            requests.add(request);
        }
        byte[] frame = bytes(request);
        if (frame.length < 8 || crc(frame, frame.length - 2) != ((frame[frame.length - 2] & 0xFF) | (frame[frame.length - 1] & 0xFF) << 8)) {
            return null;
        }
        int function = frame[1] & 0xFF;
        int start = (frame[2] & 0xFF) << 8 | frame[3] & 0xFF;
        int quantity = (frame[4] & 0xFF) << 8 | frame[5] & 0xFF;
        StringBuilder reply = new StringBuilder(hex(frame, 0, 2));
        if (function == 0x03 && quantity >= 1 && quantity <= 125 && start + quantity <= registers.length) {
            reply.append(String.format("%02X", quantity * 2));
            for (int i = 0; i < quantity; i++) {
                reply.append(String.format("%04X", registers[start + i]));
            }
        } else if (function == 0x10 && quantity >= 1 && quantity <= 123 && start + quantity <= registers.length
                && frame.length == 9 + quantity * 2 && (frame[6] & 0xFF) == quantity * 2) {
            for (int i = 0; i < quantity; i++) {
                registers[start + i] = (frame[7 + i * 2] & 0xFF) << 8 | frame[8 + i * 2] & 0xFF;
            }
            reply.append(hex(frame, 2, 6));
        } else {
            // Exception: function with the high bit set; 01 unknown function, 03 bad quantity.
            reply.setLength(2);
            // A request whose start plus quantity runs past the 65536 registers gets exception 03
            // here, while the Modbus standard answers exception 02 (illegal data address) when the
            // quantity is valid but the address range is not.
            reply.append(String.format("%02X%02X", function | 0x80, function == 0x03 || function == 0x10 ? 3 : 1));
        }
        byte[] bytes = bytes(reply.toString());
        int crc = crc(bytes, bytes.length);
        return reply.append(String.format("%02X%02X", crc & 0xFF, crc >> 8)).toString();
    }

    private static int crc(byte[] bytes, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static int checksum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static String hex(byte[] bytes, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }
}
