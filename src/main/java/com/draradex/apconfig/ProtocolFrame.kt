/*
 * Splits a received hex frame into two-character byte chunks and assigns fixed byte positions to
 * header fields: start at 0, length at 1 to 2, control code at 3 to 4, serial at 5 to 6, and
 * device SN at 7 to 10. The data field runs from 11 up to the checksum and end bytes, which are
 * the last two chunks. Frames longer than 25 chunks also expose the information-frame subfields
 * that sit at the start of the data field. toString and toBytes rebuild the frame from the header,
 * data, checksum and end fields.
 */
package com.draradex.apconfig

import android.text.TextUtils
import java.util.Locale

class ProtocolFrame(receive: String?) {
    var start: String? = null
    var dataLength: String? = null
    var controlCode: String? = null
    var serial: String? = null
    var deviceSN: String? = null
    var dataField: String? = null
    var informationFrameType: String? = null //信息帧类型
    var statusCode: String? = null//状态码
    var deliveryTime: String? = null//下发时间
    var powerOnTime: String? = null//上电时间
    var offsetTime: String? = null//偏移时间
    var info: String? = null
    var checksum: String? = null
    var end: String? = null

    init {
        var chunks: Array<String>?
        if (!TextUtils.isEmpty(receive)) {
            chunks = StringUtils.splitChunks(receive?.uppercase(Locale.getDefault()), 2)
            if (chunks != null) {
                // Header, data, checksum and end fields are set only when there are at least 14
                // chunks; otherwise they stay null.
                if (chunks.size > 13) {
                    start = chunks[0]
                    dataLength = StringUtils.joinRange(chunks, 1, 2)
                    controlCode = StringUtils.joinRange(chunks, 3, 4)
                    serial = StringUtils.joinRange(chunks, 5, 6)
                    deviceSN = StringUtils.joinRange(chunks, 7, 10)

                    // This value is replaced below when the frame is long enough for the
                    // subfields; for shorter frames it keeps this result.
                    info = StringUtils.joinRange(chunks, 25, chunks.size - 3)

                    dataField = StringUtils.joinRange(chunks, 11, chunks.size - 3)
                    checksum = chunks[chunks.size - 2]
                    end = chunks[chunks.size - 1]
                }

                // At 26 or more chunks, bytes 11 to 24 are read as type, status and three 4-byte
                // times, and info starts at byte 25.
                if (chunks.size > 25) {
                    informationFrameType = chunks[11]
                    statusCode = chunks[12]
                    deliveryTime = StringUtils.joinRange(chunks, 13, 16)
                    powerOnTime = StringUtils.joinRange(chunks, 17, 20)
                    offsetTime = StringUtils.joinRange(chunks, 21, 24)
                    info = StringUtils.joinRange(chunks, 25, chunks.size - 3)
                }
            }
        }
    }

    fun toBytes(): ByteArray {
        return HexUtils.hexToBytes(toString())
    }

    override fun toString(): String {
        // The subfields are left out because they are already inside dataField.
        return "$start$dataLength$controlCode$serial$deviceSN$dataField$checksum$end".uppercase(
            Locale.getDefault()
        )
    }
}
