/*
 * Builds and checks Modbus frames kept as hex text: withCrc appends the checksum, and the
 * validators recompute it and compare the reply's fields with the command that was sent, so a
 * caller can reject a reply before reading values from it.
 */
package com.draradex.localmode.deye_5408_full.util;

import com.draradex.localmode.deye_5408_full.bean.command.wifi.LoggerFrame;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiReplyOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiReplyOfWriteCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiSendOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiSendOfWriteCommand;

/**
 * Modbus RTU frames as hex text: the CRC-16 that ends each frame, and the checks a reply must
 * pass before its values are used.
 */
public final class CommandUtils {

    private CommandUtils() {
    }

    /**
     * CRC-16/Modbus of a hex text frame, as the 4 digits sent after it (low byte first):
     * "010300000001" gives "840A".
     */
    public static String crc16(String hex) {
        // The standard Modbus start value; each byte is folded in, then shifted out bit by bit
        // with the reflected polynomial 0xA001.
        int crc = 0xFFFF;
        for (byte b : HexConversionUtils.hexToBytes(hex)) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // The low byte comes first, matching the order the CRC is sent in.
        return String.format("%02X%02X", crc & 0xFF, crc >>> 8);
    }

    /**
     * @return the frame followed by its CRC
     */
    public static String withCrc(String hex) {
        return hex + crc16(hex);
    }

    private static boolean isCrcValid(String frame) {
        // At least 8 digits leaves room for 2 frame bytes plus the CRC; the hex check runs before
        // crc16, so hexToBytes never sees a character it cannot parse.
        return frame.length() >= 8 && frame.length() % 2 == 0 && frame.matches("[0-9A-Fa-f]+")
                && crc16(frame.substring(0, frame.length() - 4)).equalsIgnoreCase(frame.substring(frame.length() - 4));
    }

    /**
     * A BLE reply is the hex text of a Modbus frame; it must carry a right CRC and no exception
     * (a function code with the high bit set).
     */
    public static boolean isBLEReplyCommandValid(String reply) {
        // Thanks to the short-circuit, the function code digits are parsed only after isCrcValid
        // has proved them hex; 10 digits is a 5-byte frame, the shortest one holding address,
        // function code, one data byte and CRC.
        return reply != null && reply.length() >= 10 && isCrcValid(reply)
                && Integer.parseInt(reply.substring(2, 4), 16) < 0x80;
    }

    /**
     * The reply must come from the logger that was asked, carry a right CRC and the function
     * code sent, and hold one value for each register read.
     */
    public static boolean isWifiReadReplyCommandValid(WifiSendOfReadCommand send, WifiReplyOfReadCommand reply) {
        String frame = reply.getModbusFrame();
        // Addresses are inclusive: start 0x10 and end 0x12 give 3 registers.
        int quantity = send.getEndAddress() - send.getStartAddress() + 1;
        // A read reply is address, function code, byte count, 2 bytes per register and the CRC:
        // for 3 registers the count byte is 06 and the frame is (5 + 6) × 2 = 22 digits.
        return LoggerFrame.serialOf(send.getDeviceSN()) == reply.getLoggerSerial()
                && isCrcValid(frame)
                && frame.substring(2, 4).equalsIgnoreCase(send.getFunctionCode())
                && Integer.parseInt(frame.substring(4, 6), 16) == quantity * 2
                && frame.length() == (5 + quantity * 2) * 2;
    }

    /**
     * The reply must come from the logger that was asked, carry a right CRC and the function
     * code sent, and echo the start address and register count written.
     */
    public static boolean isWifiWriteReplyCommandValid(WifiSendOfWriteCommand send, WifiReplyOfWriteCommand reply) {
        String frame = reply.getModbusFrame();
        int quantity = send.getEndAddress() - send.getStartAddress() + 1;
        // A write reply is 8 bytes, 16 digits: address, function code, 2-byte start address,
        // 2-byte register count and CRC; the length check comes first so the fixed substrings are
        // in range.
        return LoggerFrame.serialOf(send.getDeviceSN()) == reply.getLoggerSerial()
                && frame.length() == 16
                && isCrcValid(frame)
                && frame.substring(2, 4).equalsIgnoreCase(send.getFunctionCode())
                && frame.substring(4, 8).equalsIgnoreCase(send.getStartAddressHEX())
                && Integer.parseInt(frame.substring(8, 12), 16) == quantity;
    }
}
