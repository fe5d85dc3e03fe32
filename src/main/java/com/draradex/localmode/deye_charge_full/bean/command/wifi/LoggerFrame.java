/*
 * Wraps outgoing Modbus frames and unwraps replies. wrap builds a request from the serial number
 * and a shared sequence counter. The constructor checks a reply's shape, length, checksum and
 * control code, in that order, before taking out the logger serial and the Modbus frame.
 */
package com.draradex.localmode.deye_charge_full.bean.command.wifi;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The envelope a Modbus frame travels in between the app and the logger over Wi-Fi (Solarman V5
 * framing), as hex text: start A5, payload length (2 bytes, low first), control code, sequence
 * number, logger serial (4 bytes, low first), payload, checksum (sum of the bytes from the length
 * to the end of the payload), end 15. A request payload is 15 bytes of header and then the Modbus
 * frame, a reply payload 14 bytes and then the Modbus frame.
 */
public final class LoggerFrame {

    private static final String START = "A5";
    private static final String END = "15";
    private static final String CONTROL_REQUEST = "1045";
    private static final String CONTROL_REPLY = "1015";
    private static final String REQUEST_HEADER = "02" + "0000" + "00000000" + "00000000" + "00000000";
    private static final int REPLY_HEADER_LENGTH = 14;
    /**
     * Shared by every request in the process; incrementAndGet keeps the numbers distinct across
     * threads, and the first request gets 1.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final long loggerSerial;
    private final String modbusFrame;

    /**
     * Reads a reply envelope.
     *
     * @throws IllegalArgumentException when the text is no whole, sound reply envelope
     */
    LoggerFrame(String hex) {
        String frame = hex.toUpperCase();
        if (frame.length() < 26 || !frame.startsWith(START) || !frame.endsWith(END)) {
            throw new IllegalArgumentException("not a logger frame: " + hex);
        }
        // The length is stored low byte first, so "1700" is read as 0x0017 = 23.
        int length = Integer.parseInt(frame.substring(4, 6) + frame.substring(2, 4), 16);
        // The frame is 13 bytes plus the payload, so a length of 23 means 36 bytes, or 72 digits.
        // The payload needs the 14-byte header and at least 5 Modbus bytes.
        if (frame.length() != (13 + length) * 2 || length < REPLY_HEADER_LENGTH + 5) {
            throw new IllegalArgumentException("wrong length: " + hex);
        }
        String body = frame.substring(2, frame.length() - 4);
        if (checksum(body) != Integer.parseInt(frame.substring(frame.length() - 4, frame.length() - 2), 16)) {
            throw new IllegalArgumentException("wrong checksum: " + hex);
        }
        // Compared as stored, with no byte swap, unlike the length and the serial.
        if (!CONTROL_REPLY.equals(frame.substring(6, 10))) {
            throw new IllegalArgumentException("not a reply: " + hex);
        }
        loggerSerial = Long.parseLong(littleEndian(frame.substring(14, 22)), 16);
        // Starts 50 digits in: 22 for the start, length, control, sequence and serial, and 28 for
        // the header. It ends before the checksum and the end byte.
        modbusFrame = frame.substring(22 + REPLY_HEADER_LENGTH * 2, frame.length() - 4);
    }

    /**
     * @return the Modbus frame in the envelope of a request to the logger with this serial number
     */
    static String wrap(String deviceSN, String modbusFrame) {
        String payload = REQUEST_HEADER + modbusFrame;
        // Example: an 8-byte read frame makes a 23-byte payload, so the length field is "1700".
        // The sequence is cut to 16 bits, and the serial is written low byte first.
        String body = littleEndian(String.format("%04X", payload.length() / 2)) + CONTROL_REQUEST
                + littleEndian(String.format("%04X", SEQUENCE.incrementAndGet() & 0xFFFF))
                + littleEndian(String.format("%08X", serialOf(deviceSN))) + payload;
        return START + body + String.format("%02X", checksum(body)) + END;
    }

    /**
     * The logger serial a serial number text stands for: its decimal value, or 0 when it has
     * none.
     */
    public static long serialOf(String deviceSN) {
        try {
            // Decimal digits only, after trimming. A value wider than 32 bits keeps its low 32,
            // and null or non-digit text gives 0 instead of throwing.
            return Long.parseLong(deviceSN.trim()) & 0xFFFFFFFFL;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    long getLoggerSerial() {
        return loggerSerial;
    }

    String getModbusFrame() {
        return modbusFrame;
    }

    private static int checksum(String hex) {
        int sum = 0;
        for (byte b : HexConversionUtils.hexToBytes(hex)) {
            sum += b & 0xFF;
        }
        // Bytes are summed unsigned and only the low byte is kept, e.g. bytes 0xFF and 0x02 give
        // 0x01.
        return sum & 0xFF;
    }

    /**
     * Reverses the byte order of an even-length hex text, e.g. "001B" becomes "1B00".
     */
    private static String littleEndian(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
