/*
 * Reads raw BLE advertisement bytes, which are a chain of length-type-value records, and extracts
 * service UUIDs and a single mode byte from manufacturer-specific data. parseManufacturerValue
 * walks the records and keeps the first payload byte of the last type 0xFF record it meets.
 * hasSpecialMode then tests that value against 49 and 50 through isSpecialMode. parseServiceUuids
 * cuts fixed-size chunks and converts each one with toParcelUuid, which widens 2- and 4-byte UUIDs
 * onto the Bluetooth base UUID. The object keeps no state.
 */
package com.draradex.bleconfig

import android.os.ParcelUuid
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

object ScanRecordParser {
    /**
     * Steps through dataLength bytes uuidLength at a time, appending one converted UUID per step.
     * It returns the position after the last chunk so the caller can continue parsing. For
     * example, currentPos 5, dataLength 4 and uuidLength 2 read chunks at 5 and 7 and return 9. A
     * null chunk makes toParcelUuid throw IllegalArgumentException.
     */
    fun parseServiceUuids(
        scanRecord: ByteArray?, currentPos: Int, dataLength: Int, uuidLength: Int,
        serviceUuids: MutableList<ParcelUuid?>
    ): Int {
        var currentPos = currentPos
        var remainingLen = dataLength
        while (remainingLen > 0) {
            val uuid: ByteArray? = StringUtils.copyOfRange(scanRecord, currentPos, uuidLength)
            serviceUuids.add(
                toParcelUuid(
                    uuid
                )
            )
            remainingLen -= uuidLength
            currentPos += uuidLength
        }
        return currentPos
    }

    fun hasSpecialMode(scanRecord: ByteArray?): Boolean {
        // A null or empty record returns false without any parsing.
        if (scanRecord == null || scanRecord.isEmpty()) return false
        return isSpecialMode(parseManufacturerValue(scanRecord))
    }

    fun isSpecialMode(useMode: Int): Boolean {
        // True only for 49 or 50; isMode50 narrows the test to 50 alone.
        return useMode == 49 || useMode == 50
    }

    fun isMode50(useMode: Int): Boolean {
        return useMode == 50
    }

    fun parseManufacturerValue(scanRecord: ByteArray?): Int {
        // Returns 0 when the record is null, empty or has no type 0xFF record. Exceptions, such as
        // reading past the end of a truncated record, are caught and printed, and the value found
        // so far is kept.
        if (scanRecord == null || scanRecord.isEmpty()) return 0
        var useMode = 0
        try {
            var index = 0
            var dataLength: Int
            var fieldName: Int
            var byte1: Byte
            var byte2: Byte
            var payload: ByteArray?
            while (index < scanRecord.size - 1) {
                // Masking with 0xFF reads the length as 0..255 instead of a signed byte.
                dataLength = scanRecord[index++].toInt() and 0xFF
                if (dataLength == 0) {
                    break  // 0 即为最后1个 LtvTLV
                }
                // The length byte counts the type byte plus the data, so one is subtracted to get
                // the data length alone.
                dataLength--
                fieldName = scanRecord[index++].toInt() and 0xFF
                // manufacturer specific data
                if (fieldName == 255) {
                    byte1 = scanRecord[index + 1]
                    byte2 = scanRecord[index]
                    // With more than two data bytes the payload starts at index+2, with exactly
                    // two at index+1, and otherwise at index.
                    if (dataLength > 2) {
                        payload = StringUtils.copyOfRange(scanRecord, index + 2, dataLength - 2)
                    } else if (dataLength > 1) {
                        payload = StringUtils.copyOfRange(scanRecord, index + 1, dataLength - 1)
                    } else {
                        payload = StringUtils.copyOfRange(scanRecord, index, dataLength)
                    }
                    if (payload != null && payload.isNotEmpty()) {
                        // Byte.toInt() keeps the sign, so payload bytes 0x80 to 0xFF become
                        // negative values and never match 49 or 50.
                        useMode = payload[0].toInt()
                    }
                }
                // index sits just after the type byte, so adding dataLength lands on the next
                // record's length byte whatever the type was.
                index += dataLength
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return useMode
    }

    fun toParcelUuid(uuidBytes: ByteArray?): ParcelUuid? {
        // A null input throws IllegalArgumentException, while sizes other than 2, 4 or 16 return
        // null.
        require(uuidBytes != null) { "uuidBytes cannot be null" }
        val baseUuid = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB")
        val length = uuidBytes.size
        if (length != 16 && length != 4 && length != 2) {
            return null
        }
        if (length == 16) {
            // 16-byte UUIDs arrive least significant byte first. Reading the upper long at offset
            // 8 and the lower long at offset 0 in little-endian order therefore restores standard
            // UUID order.
            val buf: ByteBuffer =
                ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN)
            val msb: Long = buf.getLong(8)
            val lsb: Long = buf.getLong(0)
            return ParcelUuid(UUID(msb, lsb))
        }
        // Short UUIDs are assembled little-endian, so bytes [0xE7, 0xFE] give 0xFEE7.
        val valueLong: Long = if (length == 2) {
            (uuidBytes[0].toInt() and 0xFF) + ((uuidBytes[1].toInt() and 0xFF) shl 8
                    ).toLong()
        } else {
            ((uuidBytes[0].toInt() and 0xFF) + ((uuidBytes[1].toInt() and 0xFF) shl 8)
                    + ((uuidBytes[2].toInt() and 0xFF) shl 16)
                    + ((uuidBytes[3].toInt() and 0xFF).toLong() shl 24))
        }
        // Shifting left 32 places the value in the top 32 bits of the base UUID. For example,
        // 0xFEE7 becomes 0000fee7-0000-1000-8000-00805f9b34fb, which matches UUID_FEE7.
        val mostSigBits: Long = (valueLong shl 32) + baseUuid.uuid.mostSignificantBits
        return ParcelUuid(UUID(mostSigBits, baseUuid.uuid.leastSignificantBits))
    }
}
