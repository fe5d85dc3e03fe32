package standin;

import com.draradex.bleconfig.BleCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the data logger's BLE configuration side and its answer on the Wi-Fi. It
 * advertises its SN as name and its mode in the manufacturer data; its GATT service FEE7 takes AT
 * commands written to FEC7 and answers on FEC8 ({@link #onWrite}; a test joins it to Robolectric's
 * Bluetooth shadows). In mode 49 or 50 the messages are AES/CBC encrypted, keyed by the device
 * password (mode 50) or by the key derived from the SN. AT+CONFIG joins one of the routers in
 * reach ({@link #routers}); once joined it answers the UDP "smartlinkfind" search on this machine.
 */
public class BleLogger {
    public final String sn;
    public final int mode;
    public volatile String devicePassword;
    public volatile boolean authOpen;
    public volatile String version = "LSW3_15_FFFF_1.0.65";
    /** The Wi-Fi networks in reach: SSID to password. */
    public final Map<String, String> routers = new ConcurrentHashMap<>();
    /** The router joined by AT+CONFIG, or null. */
    public volatile String routerSsid;
    public volatile String routerPassword;
    private DatagramSocket udp;

    public BleLogger(String sn, int mode, String devicePassword) {
        this.sn = sn;
        this.mode = mode;
        this.devicePassword = devicePassword;
        this.authOpen = devicePassword != null && !devicePassword.isEmpty();
    }

    /** The advertisement: complete local name (the SN) and manufacturer data ending in the mode. */
    public byte[] scanRecord() {
        byte[] name = sn.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(4);
        out.write(0xFF);
        out.write(0x46);
        out.write(0x00);
        out.write(mode);
        return out.toByteArray();
    }

    /**
     * One write to FEC7; returns the notifications FEC8 sends back, in order.
     */
    public synchronized List<byte[]> onWrite(byte[] data) {
        List<byte[]> out = new ArrayList<>();
        String key = null;
        String command;
        if (mode == 49 || mode == 50) {
            boolean hasPassword = mode == 50 && devicePassword != null && !devicePassword.isEmpty();
            String passwordKey = hasPassword ? BleCipher.INSTANCE.toHexKey(devicePassword) : null;
            command = passwordKey == null ? null : decrypt(data, passwordKey);
            if (command != null) {
                key = passwordKey;
            } else if (!(hasPassword && authOpen)) {
                key = BleCipher.INSTANCE.deriveKeyFromSn(sn);
                command = decrypt(data, key);
            }
            if (command == null) {
                out.add("+ok=psd error".getBytes(StandardCharsets.UTF_8));
                return out;
            }
        } else {
            command = new String(data, StandardCharsets.UTF_8);
        }
        for (String reply : answer(command.replace("\r\n", ""))) {
            out.add(key == null ? reply.getBytes(StandardCharsets.UTF_8) : encrypt(reply, key));
        }
        return out;
    }

    private List<String> answer(String command) {
        List<String> replies = new ArrayList<>();
        if (command.equals("AT+VER")) {
            replies.add("+ok=" + version);
        } else if (command.startsWith("AT+IGDEVAUTH=214028,7,")) {
            if (mode != 50) {
                replies.add("+err=not support");
            } else {
                authOpen = command.endsWith(",1");
                replies.add("+ok");
            }
        } else if (command.startsWith("AT+IGTNETT=214028,")) {
            replies.add(mode == 49 || mode == 50 ? "+ok" : "+err=not support");
        } else if (command.startsWith("AT+CONFIG=") && command.indexOf(',') > 0) {
            String[] parts = command.substring("AT+CONFIG=".length()).split(",", 2);
            String ssid = unescape(parts[0]);
            String password = parts[1].equals("none") ? "" : unescape(parts[1]);
            String known = routers.get(ssid);
            if (known == null) {
                replies.add("ssid error");
            } else if (!known.equals(password)) {
                replies.add("pass error");
            } else {
                routerSsid = ssid;
                routerPassword = password;
                replies.add("+ok=Connecting");
                replies.add("+ok=Connected");
            }
        } else {
            replies.add("+ok=error");
        }
        return replies;
    }

    private static String unescape(String text) {
        return text.replace("\\\\0D", "\r").replace("\\\\0A", "\n").replace("\\\\20", " ")
                .replace("\\\\2C", ",").replace("\\\\3D", "=").replace("\\\\3F", "?");
    }

    private static Cipher cipher(int opmode, String key) throws Exception {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(opmode, new SecretKeySpec(bytes, "AES"), new IvParameterSpec(bytes));
        return cipher;
    }

    /** The command, or null when this key does not open it. */
    private static String decrypt(byte[] data, String key) {
        try {
            String text = new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
            return text.startsWith("AT+") ? text : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] encrypt(String text, String key) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers "smartlinkfind" on a free UDP port of the loopback address, while joined to a
     * router, with "ip,mac,sn". Returns the port.
     */
    public int startSearchAnswer() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    if (text.equals("smartlinkfind") && routerSsid != null) {
                        byte[] reply = ("127.0.0.1,ACCF23000001," + sn).getBytes(StandardCharsets.UTF_8);
                        udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // Closed.
                }
            }
        }, "BleLogger-udp");
        thread.setDaemon(true);
        thread.start();
        return udp.getLocalPort();
    }

    public void stop() {
        if (udp != null) {
            udp.close();
        }
    }
}
