/*
 * Drives the logger's Wi-Fi setup while the phone is on the logger's hotspot. initialize runs the
 * licence check that sets isAuthDone. prepare(context, …) stores the callbacks and the allowed
 * methods. start validates its input and launches configFlow on the IO scope, cancelling any
 * earlier run. The suspend steps share one UDP socket, which prepare() opens, clearState drains
 * and cleanup closes, plus the frame serial counter. Every outcome reaches the result callback
 * through finish, and progress reaches the main thread through updateStep; both stay silent once
 * exit has set isStopped.
 */
package com.draradex.apconfig

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.draradex.apconfig.constant.EncryptionWayType
import com.draradex.apconfig.constant.ProgressCode
import com.draradex.apconfig.constant.ResultCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.HttpRequestHelper
import java.io.DataInputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import kotlin.jvm.internal.Ref

/**
 * The AP configuration SDK's engine: the licence check, then one configuration run at a time over
 * the logger's hotspot (TCP frame, web page, or UDP AT lines; see configFlow).
 *
 * The logger's address is 10.10.100.254 (UDP 48899, TCP 8899, HTTP 80) unless the system
 * properties apconfig.logger.host, .udpPort, .tcpPort and .httpPort say otherwise.
 */
class APConfigManager {
    /**
     * SupervisorJob keeps one failed or cancelled coroutine from cancelling the whole scope, so a
     * later initialize or start can still launch. The IO dispatcher suits the blocking socket
     * calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Progress callbacks are posted through this handler, so they run on the main thread whichever
     * thread calls updateStep.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Only the application context is kept, because the shared instance outlives the activities
     * that pass theirs in.
     */
    private var context: Context? = null
    private var isRestart = false
    private var methods: ArrayList<Int>? = null
    private var resultCallback: APConfigurationResultCallback? = null
    private var progressCallback: APConfigurationProgressCallback? = null
    /**
     * start and exit cancel this job before anything else, so a new run never overlaps a reported
     * one.
     */
    private var job: Job? = null
    /**
     * null means no link, and sendAt then fails at once.
     */
    private var udpSocket: DatagramSocket? = null
    /**
     * Serial of CSA requests. It is advanced once per built frame and kept within 16 bits, so a
     * reply can be matched to the latest request.
     */
    private var serial = 0

    /** Set by the licence check only. */
    var isAuthDone = false
    var step = 0
    var running = false
    /**
     * Set by exit and cleared by start; while it is set, finish and queued progress report
     * nothing.
     */
    var isStopped = false

    /** The phone is on a Wi-Fi network (the logger's hotspot). */
    var onLoggerNetwork = false

    /** The UDP link to the logger is open. */
    var linkOpen = false

    fun initialize(mContext: Context?, appKey: String?, callback: APConfigurationResultCallback?) {
        context = mContext?.applicationContext
        // A null or empty appKey fails at once, on the caller's thread. Any other key is checked
        // on the IO scope, and the callback is handed over with it.
        if (appKey.isNullOrEmpty()) {
            isAuthDone = false
            callback?.onResult(ResultCode.AP_AUTH_ERROR)
            return
        }
        scope.launch { CheckAuthCoroutine(appKey, this@APConfigManager, callback).run() }
    }

    fun prepare(
        mContext: Context, isRestart: Boolean, methods: ArrayList<Int>?,
        callback: APConfigurationResultCallback?, progressCallback: APConfigurationProgressCallback?
    ) {
        context = mContext.applicationContext
        this.isRestart = isRestart
        this.methods = methods
        resultCallback = callback
        this.progressCallback = progressCallback
    }

    /**
     * Checks the input and the phone, then runs configFlow in the background; the result comes
     * once through the callback given to prepare.
     */
    fun start(sn: String?, ssid: String?, password: String, encryptionWay: EncryptionWayType) {
        // The first failing check wins: with no licence and an empty SSID, the result is
        // AP_AUTH_ERROR. The password is not checked, so an empty one passes.
        val code = when {
            !isAuthDone -> ResultCode.AP_AUTH_ERROR
            // The CSA settings text joins SSID, encryption and password with commas, so a comma in
            // the SSID would shift the fields.
            ssid.isNullOrEmpty() || ssid.any { it in ",='\"" } -> ResultCode.AP_SSID_RULE_ERROR
            sn.isNullOrEmpty() -> ResultCode.AP_SN_ERROR
            !ApPermissionHelper.hasLocationPermissions(context) -> ResultCode.AP_LOCATION_ERROR
            !ApPermissionHelper.isLocationEnabled(context) -> ResultCode.AP_LOCATION_DISABLE
            else -> 0
        }
        // The earlier run is cancelled even when this start fails its checks. isStopped is cleared
        // so that the failure code below still gets reported.
        job?.cancel()
        isStopped = false
        if (code != 0) {
            finish(code)
            return
        }
        ApDebugLogger.instance.addMessage("start config: sn $sn, ssid $ssid, ${encryptionWay.value}, restart $isRestart", 0)
        updateStep(ProgressCode.PRE_CHECK)
        // The checks above proved that ssid and sn are non-empty, so these assertions cannot
        // throw.
        job = scope.launch { configFlow(ssid!!, password, sn!!, encryptionWay) }
    }

    /**
     * Stops the run; no result is reported afterwards.
     */
    fun exit() {
        // isStopped is set first, so a finish or progress post still in flight from the cancelled
        // run stays silent. After exit, prepare must supply the callbacks again before any further
        // result can be seen.
        isStopped = true
        job?.cancel()
        job = null
        cleanup()
        resultCallback = null
        progressCallback = null
    }

    internal fun finish(code: Int) {
        running = false
        if (!isStopped) {
            ApDebugLogger.instance.addMessage("config result: $code", 0)
            resultCallback?.onResult(code)
        }
    }

    fun updateStep(step: Int) {
        this.step = step
        val callback = progressCallback
        // The callback is captured now, but isStopped is read only when the post runs, so progress
        // queued just before exit is dropped.
        mainHandler.post { if (!isStopped) callback?.onProgress(step) }
    }

    /**
     * A null list enables every key. With [1, 3], keys 1 and 3 are enabled and 2 is not; an empty
     * list enables none.
     */
    fun isMethodEnabled(key: Int): Boolean = methods?.contains(key) ?: true

    /**
     * Sees whether the phone is on a network and opens the UDP link to the logger.
     */
    suspend fun prepare() = withContext(Dispatchers.IO) {
        // Any non-empty SSID sets this flag, not only the logger's; a null context gives false.
        onLoggerNetwork = context?.let { ConfigStateHolder.getCurrentSsid(it) }?.isNotEmpty() == true
        linkOpen = try {
            val socket = DatagramSocket()
            socket.soTimeout = AT_TIMEOUT_MS
            // Connecting a UDP socket only fixes the peer address and sends nothing. linkOpen
            // being true therefore does not prove the logger answers; that shows only when sendAt
            // gets a reply.
            socket.connect(InetSocketAddress(host(), port("udpPort", 48899)))
            udpSocket = socket
            true
        } catch (e: IOException) {
            ApDebugLogger.instance.logReceiveResult("open udp link failed $e", e)
            false
        }
    }

    /**
     * Drops answers left over from an earlier method.
     */
    fun clearState() {
        // Reads and discards every datagram already queued, so that a later sendAt cannot take a
        // stale reply as the answer to its own command.
        running = false
        val socket = udpSocket ?: return
        try {
            // With a 1 ms timeout, each receive either returns a queued packet or throws
            // SocketTimeoutException, an IOException, and that ends the loop.
            socket.soTimeout = 1
            while (true) {
                socket.receive(DatagramPacket(ByteArray(512), 512))
            }
        } catch (e: IOException) {
            // Nothing more waiting.
        } finally {
            // The AT timeout is restored on every path; left at 1 ms, every later sendAt would
            // give up almost at once.
            socket.soTimeout = AT_TIMEOUT_MS
        }
    }

    /**
     * CSA: sends the settings in one protocol frame over TCP. 1 when the logger took them, -1
     * when it refused, 0 when they could not be sent (no frame for this serial, no link, no
     * valid answer).
     */
    suspend fun applyConfig(ssid: String?, password: String?, sn: String?, encryptionWayType: EncryptionWayType?): Int =
        withContext(Dispatchers.IO) {
            if (ssid == null || sn == null || encryptionWayType == null) {
                return@withContext 0
            }
            // A null frame means the SN is not a 32-bit number. In that case no socket is opened
            // and serial is not advanced.
            val request = buildConfigFrame(sn, ssid, password ?: "", encryptionWayType)
                ?: return@withContext 0
            ApDebugLogger.instance.logSendCommand(request.toString())
            try {
                // use closes the socket on every path. connect and each read wait at most 5 s, and
                // a timeout or a short read lands in the catch as 0.
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(host(), port("tcpPort", 8899)), TCP_TIMEOUT_MS)
                    socket.soTimeout = TCP_TIMEOUT_MS
                    socket.getOutputStream().write(request.toBytes())
                    val reply = readFrame(DataInputStream(socket.getInputStream()))
                    ApDebugLogger.instance.logReceiveResult(reply, null)
                    val frame = ProtocolFrame(reply)
                    when {
                        // A malformed reply, or one carrying another serial, counts as not sent
                        // (0) rather than as a refusal. Only a matching frame with status 01 is
                        // success.
                        !isValidFrame(reply, frame) || frame.serial != request.serial -> 0
                        frame.statusCode == "01" -> 1
                        else -> -1
                    }
                }
            } catch (e: IOException) {
                ApDebugLogger.instance.logReceiveResult(null, e)
                0
            }
        }

    /**
     * HTTP: logs in to the logger's web page as user, sends the settings and restarts it.
     */
    suspend fun configViaHttp(
        user: String, password: String, ssid: String, wifiPassword: String, sn: String, encryptionWayType: EncryptionWayType
    ): Boolean = withContext(Dispatchers.IO) {
        StatisticsReporter.instance.report("http")
        // NO_WRAP keeps the Base64 text on one line, as a header needs it. User "user" with
        // password "pw" gives "Basic dXNlcjpwdw==".
        val auth = "Basic " + Base64.encodeToString("$user:$password".toByteArray(), Base64.NO_WRAP)
        val ref = Ref.ObjectRef<ApConfigResult?>()
        // The outcome comes back through ref, not a return value; a null result or a false status
        // yields false.
        webConfigCheck(ref, auth, auth, ssid, wifiPassword, encryptionWayType)
        ApDebugLogger.instance.addMessage("web config of $sn: ${ref.element}", 0)
        ref.element?.status == true
    }

    suspend fun checkWebConfig(auth: String): ApConfigResult? = withContext(Dispatchers.IO) {
        HttpRequestHelper.request(webUrl("config"), mapOf("Authorization" to auth), null, null, false)
    }

    fun sendWebConfig(auth: String, ssid: String, password: String, encryptionWayType: EncryptionWayType): ApConfigResult? {
        val params = mapOf("ssid" to ssid, "security" to encryptionWayType.value, "key" to password)
        return HttpRequestHelper.request(webUrl("config"), mapOf("Authorization" to auth), params, null, true)
    }

    fun restartDevice(auth: String): ApConfigResult? {
        return HttpRequestHelper.request(webUrl("restart"), mapOf("Authorization" to auth), emptyMap(), null, true)
    }

    /**
     * Gives the restarted logger time to join the router, then reports success.
     */
    suspend fun awaitConnection(millis: Int) {
        // The delay suspends without blocking a thread; cancelling the job during it throws, so no
        // success is reported.
        delay(millis.toLong())
        withContext(Dispatchers.Main) { ConfigOnSuccessBlock(this@APConfigManager) }
    }

    /**
     * Single / LPT_LPB: AT lines over the UDP link, each answered "+ok".
     */
    suspend fun configSingle(ssid: String, password: String, sn: String, encryptionWayType: EncryptionWayType) {
        val done = withContext(Dispatchers.IO) {
            ApDebugLogger.instance.addMessage("single config of $sn", 0)
            // && stops at the first command that fails, so no later command is sent after a
            // refusal. RESTART is reported just before AT+Z.
            sendAt("AT+WSSSID=$ssid") && sendAt("AT+WSKEY=${encryptionWayType.value},$password")
                    && sendAt("AT+WMODE=STA") && run { updateStep(ProgressCode.RESTART); sendAt("AT+Z") }
        }
        if (done) {
            updateStep(ProgressCode.VERIFY)
            withContext(Dispatchers.Main) { ConfigOnSuccessBlock(this@APConfigManager) }
        } else {
            // Any failed command ends the run with AP_SINGLE_CONFIG_ERROR.
            withContext(Dispatchers.Main) { SingleConfigFallbackBlock(this@APConfigManager) }
        }
    }

    fun cleanup() {
        running = false
        // From here on, sendAt returns false at once until prepare() opens a new socket.
        udpSocket?.close()
        udpSocket = null
    }

    private fun sendAt(command: String): Boolean {
        val socket = udpSocket ?: return false
        ApDebugLogger.instance.logSendCommand(command)
        // A silent logger costs AT_RETRY_COUNT tries of AT_TIMEOUT_MS each, which is 3 × 2 s = 6 s
        // per command.
        repeat(AT_RETRY_COUNT) {
            val answer = exchange(socket, command, linkCallback)
            if (answer != null) {
                // The first reply decides: an answer not starting with +ok returns false without a
                // retry. Because repeat is inline, return leaves sendAt itself.
                return answer.startsWith("+ok")
            }
        }
        return false
    }

    private fun exchange(socket: DatagramSocket, command: String, callback: ApConnectionCallback): String? {
        callback.onStart()
        return try {
            // Each AT command goes out as one datagram ending in CRLF.
            val bytes = "$command\r\n".toByteArray()
            socket.send(DatagramPacket(bytes, bytes.size))
            val packet = DatagramPacket(ByteArray(512), 512)
            // The receive blocks up to the socket timeout. A reply longer than 512 bytes is cut to
            // 512, and trim drops the line ending before the +ok check.
            socket.receive(packet)
            val data = String(packet.data, 0, packet.length).trim()
            callback.onData(data)
            callback.onComplete()
            data
        } catch (e: SocketTimeoutException) {
            callback.onTimeout(e)
            null
        } catch (e: IOException) {
            callback.onError(e)
            null
        }
    }

    private val linkCallback = object : ApConnectionCallback {
        override fun onStart() {}
        override fun onFailure(e: Exception) = ApDebugLogger.instance.logReceiveResult(null, e)
        override fun onData(data: String) = ApDebugLogger.instance.addMessage("receive: $data", 3)
        override fun onComplete() {}
        override fun onError(e: Exception) = ApDebugLogger.instance.logReceiveResult(null, e)
        override fun onTimeout(e: Exception) = ApDebugLogger.instance.logReceiveResult(null, e)
    }

    /**
     * The CSA frame: A5, data length (2 bytes LE), control code, serial, serial number (4 bytes
     * LE), data (type, status, delivery time, power-on time, offset time, settings text with its
     * CRC-16), checksum of the bytes between start and checksum, 15. Null when the serial number
     * is no 32-bit number.
     */
    private fun buildConfigFrame(sn: String, ssid: String, password: String, encryptionWayType: EncryptionWayType): ProtocolFrame? {
        // The SN must parse as a number from 0 to 0xFFFFFFFF. "4294967295" fits, while
        // "4294967296", "-1" or "ABC" give null.
        val snValue = sn.toLongOrNull()?.takeIf { it in 0..0xFFFFFFFFL } ?: return null
        val settings = HexUtils.textToHex("$ssid,${encryptionWayType.value},$password")
        // The data fields are built as hex text. The delivery time is the current time in whole
        // seconds as 32 bits, and the power-on and offset times are zero. The settings text is
        // followed by the CRC-16 of its own bytes.
        val data = FRAME_TYPE_CONFIG + "00" + HexUtils.reverseHex(HexUtils.toHex32(TimeUtils.getCurrent() / 1000)) +
                "00000000" + "00000000" + settings + HexUtils.crc16(HexUtils.hexToBytes(settings))
        // 65535 is followed by 0.
        serial = (serial + 1) and 0xFFFF
        val frame = ProtocolFrame(null)
        frame.start = "A5"
        // data holds two hex characters per byte, so 40 characters give a length of 20.
        frame.dataLength = HexUtils.reverseHex(HexUtils.toUnsignedHex16(data.length / 2))
        frame.controlCode = CONTROL_CONFIG
        frame.serial = HexUtils.reverseHex(HexUtils.toUnsignedHex16(serial))
        frame.deviceSN = HexUtils.reverseHex(HexUtils.toHex32(snValue))
        frame.dataField = data
        // The checksum covers length, control code, serial, SN and data, and leaves out start,
        // checksum and end; isValidFrame recomputes it over the same span of a reply.
        frame.checksum = HexUtils.sumChecksum(frame.dataLength + frame.controlCode + frame.serial + frame.deviceSN + data)
        frame.end = "15"
        return frame
    }

    /**
     * host() and the httpPort property give the address, so the config and restart requests reach
     * the same logger as the UDP and TCP calls.
     */
    private fun webUrl(path: String) = "http://${host()}:${port("httpPort", 80)}/$path"

    companion object {
        /**
         * Created on first access under a lock; every caller then shares one manager and its
         * state.
         */
        @JvmStatic
        val instance: APConfigManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ManagerFactory.instance)

        const val FRAME_TYPE_CONFIG = "01"
        const val CONTROL_CONFIG = "4510"
        private const val TCP_TIMEOUT_MS = 5000
        private const val AT_TIMEOUT_MS = 2000
        private const val AT_RETRY_COUNT = 3

        /**
         * The property is read on each call, so setting it before a run redirects the UDP, TCP and
         * HTTP traffic alike.
         */
        private fun host(): String = System.getProperty("apconfig.logger.host", "10.10.100.254")!!

        /**
         * A missing or non-numeric property falls back to the default port.
         */
        private fun port(name: String, default: Int): Int =
            System.getProperty("apconfig.logger.$name")?.toIntOrNull() ?: default

        /**
         * Reads one frame: start, the 2-byte length, then the rest it announces.
         */
        @JvmStatic
        fun readFrame(input: DataInputStream): String {
            val head = ByteArray(3)
            input.readFully(head)
            // Bytes 1 and 2 of the head are the length field.
            val length = HexUtils.hexToInt16(HexUtils.reverseHex(HexUtils.bytesToHex(head.copyOfRange(1, 3))))
            // The rest is length + 10 bytes: control code 2, serial 2, SN 4, checksum 1 and end 1
            // around the data. A 20-byte data field therefore means 30 more bytes, 33 in all.
            // readFully throws EOFException if the stream ends early.
            val rest = ByteArray(length + 10)
            input.readFully(rest)
            return HexUtils.bytesToHex(head + rest)
        }

        /**
         * Start, end, length and checksum agree with the frame's bytes.
         */
        @JvmStatic
        fun isValidFrame(hex: String?, frame: ProtocolFrame): Boolean {
            if (hex == null || frame.start != "A5" || frame.end != "15" || frame.dataLength == null) {
                return false
            }
            val length = HexUtils.hexToInt16(HexUtils.reverseHex(frame.dataLength))
            // A whole frame is length + 13 bytes, or twice that in hex, so 20 bytes of data need
            // 66 characters. The checksum is recomputed over everything between the start byte and
            // the last two bytes.
            return hex.length == (length + 13) * 2 &&
                    HexUtils.sumChecksum(hex.substring(2, hex.length - 4)) == frame.checksum
        }
    }
}
