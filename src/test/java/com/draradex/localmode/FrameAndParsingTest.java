/*
 * Checks the byte-level rules of local-mode traffic without a device: how Modbus read and write
 * frames get their CRC, how the Wi-Fi logger frame wraps a Modbus frame, when a reply counts as
 * answering the command sent, and how item definitions turn register text into shown values and
 * typed values back into register text. The helpers loggerReply, item and parsed build the inputs,
 * so each test only states the result it expects. Items read the value_en labels because the
 * language is set to "en".
 */
package com.draradex.localmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLEReplyOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLESendOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLESendOfWriteCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiReplyOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiReplyOfWriteCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiSendOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiSendOfWriteCommand;
import com.draradex.localmode.deye_5408_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5408_full.bean.item.BattTypeItem;
import com.draradex.localmode.deye_5408_full.bean.item.BootloaderSoftwareVersionItem;
import com.draradex.localmode.deye_5408_full.util.CommandUtils;
import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

/**
 * The frame, CRC and parsing rules the reads and writes rest on.
 */
public class FrameAndParsingTest {

    /**
     * As a 32-bit number, 2712345678 is 0xA1AB1C4E. Written low byte first, this gives the
     * "4E1CABA1" that the frames carry.
     */
    private static final String SN = "2712345678";

    /**
     * A reply of the logger with this serial (0xA1AB1C4E) carrying the Modbus frame.
     */
    private static String loggerReply(String serialLowFirst, String modbus) {
        // The payload is a two-byte constant, twelve zero bytes, then the Modbus frame. For a
        // 9-byte Modbus reply this makes 2 + 12 + 9 = 23 bytes.
        String payload = "0201" + "000000000000000000000000" + modbus;
        // The length counts payload bytes only. It is written as one byte followed by "00", so it
        // holds for payloads under 256 bytes. In the 23-byte example it gives "1700". The serial
        // goes in as given, so callers pass it already low byte first.
        String body = String.format("%02X00", payload.length() / 2) + "1015" + "0100" + serialLowFirst + payload;
        // The checksum adds up every body byte as unsigned and keeps the low 8 bits. The leading
        // "A5" and the trailing "15" are left out of the sum.
        int sum = 0;
        for (byte b : HexConversionUtils.hexToBytes(body)) {
            // Masking with 0xFF stops bytes above 0x7F, which are negative in Java, from lowering
            // the sum.
            sum += b & 0xFF;
        }
        // The start marker and end marker wrap the body and its one-byte checksum.
        return "A5" + body + String.format("%02X", sum & 0xFF) + "15";
    }

    private static BaseItemEntity item(String json) {
        // Gson fills the item straight from the lenient JSON, so fields missing from the JSON keep
        // their defaults.
        BaseItemEntity item = new Gson().fromJson(json, BaseItemEntity.class);
        // The language is a static setting, so it applies to every item parsed after this call,
        // including ones built elsewhere in the test.
        BaseItemEntity.setLanguage("en");
        return item;
    }

    /**
     * Register values are assigned by position, so there can be no more values than the JSON
     * declares registers. The view values exist only after parsingValues has run.
     */
    private static BaseItemEntity parsed(String json, String... values) {
        BaseItemEntity item = item(json);
        for (int i = 0; i < values.length; i++) {
            item.getRegisters().get(i).setValue(values[i]);
        }
        item.parsingValues();
        return item;
    }

    @Test
    public void modbusFramesCarryTheRangeAndTheirCrc() {
        // Pins crc16 to one fixed request, so any change in the polynomial, the initial value or
        // the byte order makes this test fail.
        assertEquals("840A", CommandUtils.crc16("010300000001"));
        // A range from 001B to 001E takes in 0x1E − 0x1B + 1 = 4 registers. The frame therefore
        // asks for "0004" with function 03 at unit 01, and the CRC is appended.
        assertEquals("0103001B0004" + CommandUtils.crc16("0103001B0004"), new BLESendOfReadCommand("001B", "001E").toString());
        // A write of 00C0 to 00C1 covers 2 registers and carries 4 data bytes. That gives count
        // "0002", byte count "04", the data, and then the CRC.
        assertEquals("011000C000020400010002" + CommandUtils.crc16("011000C000020400010002"),
                new BLESendOfWriteCommand("00C0", "00C1", "00010002").toString());
    }

    @Test
    public void wifiFramesWrapTheModbusFrameForTheLogger() {
        String frame = new WifiSendOfReadCommand(SN, "03", "002B", "002B").toString();
        // 15 bytes of request header and an 8-byte Modbus frame; the serial low byte first.
        assertEquals("A5" + "1700" + "1045", frame.substring(0, 10));
        // Characters 10 to 13 are two bytes that are not checked here. The serial follows at
        // characters 14 to 21.
        assertEquals("4E1CABA1", frame.substring(14, 22));
        // The payload starts at character 22 and the 15 header bytes take 30 characters, so the
        // 8-byte Modbus request sits at characters 52 to 67.
        assertEquals("0103002B0001" + CommandUtils.crc16("0103002B0001"), frame.substring(52, 68));
        assertTrue(frame.endsWith("15"));
    }

    @Test
    public void repliesAreCheckedAgainstTheCommandSent() {
        WifiSendOfReadCommand read = new WifiSendOfReadCommand(SN, "03", "001B", "001C");
        // A read of 001B to 001C expects 2 registers. The reply therefore says it holds 4 bytes
        // and carries two values.
        String values = CommandUtils.withCrc("010304" + "0898" + "0708");
        WifiReplyOfReadCommand reply = new WifiReplyOfReadCommand(loggerReply("4E1CABA1", values));
        assertArrayEquals(new String[]{"0898", "0708"}, reply.getValues());
        assertTrue(CommandUtils.isWifiReadReplyCommandValid(read, reply));
        // Another logger, too few values, a broken CRC.
        assertFalse(CommandUtils.isWifiReadReplyCommandValid(read, new WifiReplyOfReadCommand(loggerReply("00000000", values))));
        // A command over 001B to 001D expects 3 values, so a reply with 2 is refused even though
        // its frame is sound.
        assertFalse(CommandUtils.isWifiReadReplyCommandValid(new WifiSendOfReadCommand(SN, "03", "001B", "001D"), reply));
        // Cutting off 4 hex characters removes the two CRC bytes. Putting "0000" in their place
        // keeps the length but breaks the check.
        assertFalse(CommandUtils.isWifiReadReplyCommandValid(read,
                new WifiReplyOfReadCommand(loggerReply("4E1CABA1", values.substring(0, values.length() - 4) + "0000"))));

        // A write of the single register 0027 with 03DB, which is 987.
        WifiSendOfWriteCommand write = new WifiSendOfWriteCommand(SN, "10", "0027", "0027", "03DB");
        // A write reply echoes the start address and the register count. This reply echoes 0027
        // and a count of 1, so it matches.
        assertTrue(CommandUtils.isWifiWriteReplyCommandValid(write,
                new WifiReplyOfWriteCommand(loggerReply("4E1CABA1", CommandUtils.withCrc("011000270001")))));
        // The echo names 0028, so the start address differs from the command's and the reply is
        // refused.
        assertFalse(CommandUtils.isWifiWriteReplyCommandValid(write,
                new WifiReplyOfWriteCommand(loggerReply("4E1CABA1", CommandUtils.withCrc("011000280001")))));

        // A BLE reply is the bare Modbus frame, so the same values frame is valid without the
        // logger wrapping.
        assertTrue(CommandUtils.isBLEReplyCommandValid(values));
        // A function byte with its high bit set is a Modbus exception reply. The exception reply
        // is refused even though its CRC is correct.
        assertFalse(CommandUtils.isBLEReplyCommandValid(CommandUtils.withCrc("018302")));
        // Text that is not hex gives false rather than an exception.
        assertFalse(CommandUtils.isBLEReplyCommandValid("not a frame"));
        assertArrayEquals(new String[]{"0898", "0708"}, new BLEReplyOfReadCommand(values).getValues());
    }

    @Test
    public void badLoggerRepliesAreRefused() {
        String good = loggerReply("4E1CABA1", CommandUtils.withCrc("0103020001"));
        // No Modbus frame, a wrong checksum, cut short, not a logger frame.
        assertThrows(IllegalArgumentException.class, () -> new WifiReplyOfReadCommand(loggerReply("4E1CABA1", "")));
        // Dropping the last two bytes and putting back "00" before the end marker leaves the frame
        // whole but with a checksum that does not match.
        assertThrows(IllegalArgumentException.class, () -> new WifiReplyOfReadCommand(good.substring(0, good.length() - 4) + "0015"));
        // Three bytes are cut, so the frame ends before its length says it should.
        assertThrows(IllegalArgumentException.class, () -> new WifiReplyOfReadCommand(good.substring(0, good.length() - 6)));
        // A bare Modbus frame lacks the "A5" logger wrapping and is refused.
        assertThrows(IllegalArgumentException.class, () -> new WifiReplyOfWriteCommand("0103020001"));
    }

    @Test
    public void itemsShowTheirRegistersByTheirRules() {
        // 0x04B5 is 1205, and times the 0.1 ratio that gives 120.5.
        assertEquals("120.5", parsed("{registers:[{address:'0027'}], ratio:0.1}", "04B5").getViewValues().get(0));
        // parserRule −16 reads the register as signed 16-bit, so FFF6 is −10 and with the ratio
        // becomes −1.
        assertEquals("-1", parsed("{registers:[{address:'003B'}], ratio:0.1, parserRule:-16}", "FFF6").getViewValues().get(0));
        // parserRule 32 joins two registers with the first as the high word: 0x000186A0 = 65536 +
        // 34464 = 100000.
        assertEquals("100000", parsed("{registers:[{address:'003C'},{address:'003D'}], parserRule:32}", "0001", "86A0").getViewValues().get(0));
        String choice = "{viewType:'singleChoice', registers:[{address:'0031'}],"
                + " optionRanges:[{key:0, value_en:'Off'},{key:1, value_en:'On'}]}";
        assertEquals("On", parsed(choice, "0001").getViewValues().get(0));
        // A value that no option key matches shows "--".
        assertEquals("--", parsed(choice, "0007").getViewValues().get(0));
        String bits = "{viewType:'multipleChoice', registers:[{address:'0010'}],"
                + " optionRanges:[{key:0, value_en:'A'},{key:3, value_en:'B'},{key:4, value_en:'C'}]}";
        // 0x0011 has bits 0 and 4 set, so it shows the options keyed 0 and 4. Key 3 is not set and
        // is left out.
        assertEquals(java.util.Arrays.asList("A", "C"), parsed(bits, "0011").getViewValues());
        // A register without a value shows nothing.
        assertEquals(Collections.emptyList(), parsed(choice, "").getViewValues());
        // Each register holds two byte fields. 0x18 = 24 gives year 2024 and 05 the month, 06 the
        // day and 0x0D = 13 the hour, then 0x2D = 45 the minutes.
        assertEquals("2024-05-06 13:45", parsed("{viewType:'time', registers:[{address:'0022'},{address:'0023'},"
                + "{address:'0024'}]}", "1805", "060D", "2D00").getViewValues().get(0));
    }

    @Test
    public void versionAndBatteryTypeItemsKeepTheirBitsInOrder() {
        // The version item shows the register text as it stands, not as a number. The same holds
        // for the version item of the charge model.
        BaseItemEntity version = new Gson().fromJson("{registers:[{address:'0011'}]}", BootloaderSoftwareVersionItem.class);
        version.getRegisters().get(0).setValue("0012");
        version.parsingValues();
        assertEquals("0012", version.getViewValues().get(0));
        com.draradex.localmode.deye_charge_full.bean.item.BaseItemEntity chargeVersion = new Gson().fromJson(
                "{registers:[{address:'0011'}]}", com.draradex.localmode.deye_charge_full.bean.item.BootloaderSoftwareVersionItem.class);
        chargeVersion.getRegisters().get(0).setValue("0012");
        chargeVersion.parsingValues();
        assertEquals("0012", chargeVersion.getViewValues().get(0));
        // A battery type written with key 2 reads back as option 2.
        BaseItemEntity batt = new Gson().fromJson("{viewType:'singleChoice', registers:[{address:'0060'},{address:'0061'}],"
                + " optionRanges:[{key:0, value_en:'A'},{key:1, value_en:'B'},{key:2, value_en:'C'}]}", BattTypeItem.class);
        // The hex for one choice spans both registers, 4 characters each. Writing them back and
        // parsing must select the same option again.
        String hex = batt.getHexFromSingleChoiceValue(batt.getOptionRanges().get(2));
        batt.getRegisters().get(0).setValue(hex.substring(0, 4));
        batt.getRegisters().get(1).setValue(hex.substring(4));
        batt.parsingValues();
        assertEquals("C", batt.getViewValues().get(0));
    }

    @Test
    public void newValuesBecomeRegisterText() {
        BaseItemEntity voltage = item("{registers:[{address:'0027'}], ratio:0.1}");
        // 98.7 / 0.1 = 987 = 0x03DB.
        assertEquals("03DB", voltage.getHexFromInputValue("98.7"));
        // Input that is not a number gives null rather than register text.
        assertNull(voltage.getHexFromInputValue("x"));
        // Without a signed rule a negative value cannot be written and gives null.
        assertNull(voltage.getHexFromInputValue("-1"));
        // 6553.6 / 0.1 = 65536, which does not fit in 16 bits, so the result is null.
        assertNull(voltage.getHexFromInputValue("6553.6"));
        // With the signed rule, −10 is written in two's complement as FFF6.
        assertEquals("FFF6", item("{registers:[{address:'003B'}], parserRule:-16}").getHexFromInputValue("-10"));
        // Calendar counts months from 0, yet May is written as 05 after year 0x18. Only year,
        // month and day are compared here.
        assertEquals("180506", item("{viewType:'time'}").getHexFromTimeValue(new GregorianCalendar(2024, Calendar.MAY, 6, 13, 45).getTime())
                .substring(0, 6));
        // hexToBinary_16 gives 16 bit characters with the most significant bit first, so 0x0009
        // ends in "1001".
        assertEquals("0000000000001001", HexConversionUtils.hexToBinary_16("0009", false));
        // Bit indexes count from the right-hand end of the string, so bit 3 is the fourth
        // character from the end.
        assertTrue(HexConversionUtils.getBitValue("0000000000001000", 3));
        assertEquals("0008", HexConversionUtils.binaryToHex_16(HexConversionUtils.setBitValue("0000000000000000", 3, true), false));
    }
}
