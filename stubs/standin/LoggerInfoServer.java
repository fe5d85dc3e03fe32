package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a data logger's TCP side as the sensor read sees it, listening on this machine:
 * it answers an information request (control code 0x4510) addressed to its serial number with
 * its information frame, which carries the inverter model (the "sensor") in bytes 25 and 26,
 * least significant first. A frame that is not a valid request for it gets a short error frame.
 * The app finds it through the logger.host and logger.port system properties.
 */
public class LoggerInfoServer {
    private final long sn;
    /** The model as four hex digits, e.g. "5412". */
    private final String model;
    private ServerSocket server;

    public LoggerInfoServer(long sn, String model) {
        this.sn = sn;
        this.model = model;
    }

    /**
     * Starts on a free port of the loopback address; returns the port.
     */
    public int start() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "logger-info");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[512];
                int length = in.read(buffer);
                OutputStream out = socket.getOutputStream();
                out.write(isInfoRequest(buffer, length) ? frame(0x1510, infoPayload()) : frame(0x1510, new byte[]{0x00, 0x00}));
                out.flush();
            } catch (IOException ignored) {
                // Closed, or the client went away.
            }
        }
    }

    private boolean isInfoRequest(byte[] frame, int length) {
        if (length < 13 || (frame[0] & 0xFF) != 0xA5 || (frame[length - 1] & 0xFF) != 0x15) {
            return false;
        }
        int sum = 0;
        for (int i = 1; i < length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        return (sum & 0xFF) == (frame[length - 2] & 0xFF)
                && littleEndian(frame, 3, 2) == 0x4510
                && littleEndian(frame, 7, 4) == sn;
    }

    private byte[] infoPayload() {
        byte[] payload = new byte[40];
        payload[0] = 0x02;
        payload[1] = 0x01;
        int value = Integer.parseInt(model, 16);
        // Frame bytes 25 and 26: 11 header bytes before the payload.
        payload[14] = (byte) (value & 0xFF);
        payload[15] = (byte) (value >> 8);
        return payload;
    }

    private byte[] frame(int control, byte[] payload) {
        byte[] frame = new byte[13 + payload.length];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) payload.length;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) control;
        frame[4] = (byte) (control >> 8);
        for (int i = 0; i < 4; i++) {
            frame[7 + i] = (byte) (sn >> (8 * i));
        }
        System.arraycopy(payload, 0, frame, 11, payload.length);
        int sum = 0;
        for (int i = 1; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 2] = (byte) sum;
        frame[frame.length - 1] = 0x15;
        return frame;
    }

    private static long littleEndian(byte[] bytes, int offset, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
