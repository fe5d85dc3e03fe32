/*
 * Builds the read-information request frame for a logger serial number, using TextUtil for the hex
 * fields and the checksum.
 */
package com.draradex.sensor.model;

import com.draradex.sensor.util.TextUtil;

import java.util.Locale;

/**
 * The request that asks the logger for its information frame, written as hex text: start 0xA5,
 * payload length (2 bytes, little endian), control code, serial, the logger's serial number
 * (4 bytes, little endian), the payload, a checksum (the low byte of the sum of every byte after
 * the start) and end 0x15.
 */
public class SendOfRead {
    public static final String START = "A5";
    public static final String END = "15";
    public static final String CONTROL_READ_INFO = "1045";
    private static final String SERIAL = "0000";
    /** Frame type 1 (logger information), then an empty request. */
    private static final String PAYLOAD = "01000000000000000000000000000000";

    private final String sn;

    public SendOfRead(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        // For sn "1" the body is 1000 1045 0000 01000000 followed by the payload. Its bytes 10,
        // 10, 45, 01 and 01 sum to 0x67, so the frame is A5 + body + 67 + 15. An sn that is not a
        // decimal 32-bit number gives -1, written as FFFFFFFF.
        String body = TextUtil.toLittleEndianHex(PAYLOAD.length() / 2, 2) + CONTROL_READ_INFO + SERIAL
                + TextUtil.toLittleEndianHex(TextUtil.parseUnsignedInt(sn, true), 4) + PAYLOAD;
        return (START + body + TextUtil.checksum(body) + END).toUpperCase(Locale.ROOT);
    }
}
