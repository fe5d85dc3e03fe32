/*
 * Runs one BLE configuration at a time on an IO coroutine scope. startConfiguration launches
 * runFlow, which reports each stage, checks preconditions, drives BleLink through scan, connect
 * and setup, and then sends commands. Each command goes through exchange, which stores that
 * command's callback and continuation in current. The link's event object forwards GATT events
 * only to that callback, and only while its continuation is still active. configure must run
 * before startConfiguration, which reads the callbacks and flags configure stored. The licence
 * flag must already be set, or the run ends at once.
 */
package com.draradex.bleconfig

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.draradex.bleconfig.constant.DeviceDataMode
import com.draradex.bleconfig.constant.ProgressCode
import com.draradex.bleconfig.constant.ResultCode
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import java.io.IOException

/**
 * Runs the BLE configuration of a logger: licence check, then pre-check, scan by SN, connect,
 * password check, auth change, data mode, the AT+CONFIG command and the search of the logger on
 * the Wi-Fi. Each command waits in one of the *Callback classes, to which the GATT events of the
 * link are forwarded while it waits.
 *
 * Settings (system properties): "bleconfig.searchPort" and "bleconfig.devicePort" for the UDP
 * search (default 48899 and 49999); see also NetworkUtils and WifiNameProvider.
 */
class BleConfigurator {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later start and
     * startConfiguration calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * This is the running configuration; startConfiguration and release cancel it. The licence
     * check started by start is not tracked here.
     */
    private var job: Job? = null
    private var context: Context? = null

    /**
     * The link's events set this on STATE_CONNECTED and clear it on any other state. runFlow
     * resets it just before connecting.
     */
    @Volatile
    var ready = false

    /**
     * A STATE_CONNECTED event sets this to true. After a failed auth change, runFlow reads it to
     * choose between the auth-failed and disconnected codes.
     */
    @Volatile
    var bleConnected = false

    /** The logger encrypts its messages (its advertised mode is 49 or 50). */
    @Volatile
    var encrypted = false

    /** The licence check passed. */
    @Volatile
    internal var licensed = false

    @Volatile
    private var status = 0

    @Volatile
    private var timestamp = 0L
    /**
     * This is true only when the advertised mode passes isMode50 and a device password was given.
     * It decides whether BleCipher gets the device password or "" as its key.
     */
    private var usePasswordKey = false
    /**
     * This is the manufacturer value parsed from the advertisement. It decides encryption,
     * password and auth support, and data-mode support for the rest of the run.
     */
    private var mode = 0

    /**
     * These options are set by configure and read by runFlow. They stay in force until the next
     * configure call.
     */
    private var onlyCheckPassword = false
    private var onlyChangeAuth = false
    private var needChangeAuth = false
    private var openAuth = true
    private var dataMode = DeviceDataMode.NONE
    private var resultCallback: BLEConfigurationResultCallback? = null
    private var progressCallback: BLEConfigurationProgressCallback? = null

    /** The callback of the command that waits, with its wait. */
    @Volatile
    private var current: Pair<BLEGattCallback, CancellableContinuation<*>>? = null
    /**
     * exchange sets this when the write could not start. Callers read it right after their own
     * exchange, before the next one resets it.
     */
    private var writeFailed = false

    /**
     * These events arrive from the platform's GATT callbacks. The flags are updated before
     * forwarding, so code that resumes from the waiting callback sees the new connection state.
     */
    private val link = BleLink(object : BLEGattCallback() {
        override fun onConnectionStatus(status: Int) {
            // Any state other than connected, including connecting, clears ready.
            if (status == BluetoothProfile.STATE_CONNECTED) {
                ready = true
                bleConnected = true
            } else {
                ready = false
            }
            waiting()?.onConnectionStatus(status)
        }

        override fun onCommandSent(data: ByteArray?, ok: Boolean) {
            waiting()?.onCommandSent(data, ok)
        }

        override fun onDataReceived(data: ByteArray?) {
            waiting()?.onDataReceived(data)
        }

        override fun onWriteResult(command: ByteArray, success: Boolean) {
            waiting()?.onWriteResult(command, success)
        }
    })

    /** The waiting callback, or null once its wait ended: a second reply must not resume it. */
    private fun waiting(): BLEGattCallback? = current?.takeIf { it.second.isActive }?.first

    fun setStatus(status: Int) {
        this.status = status
    }

    fun setTimestamp(time: Long) {
        timestamp = time
    }

    /** The device password is the key of the messages. */
    fun usesPasswordKey(): Boolean = usePasswordKey

    /**
     * Starts the licence check of [appKey]; [callback] gets 1001 when it passed, else -1000.
     */
    fun start(context: Context?, appKey: String?, callback: BLEConfigurationResultCallback?) {
        // The application-wide context is kept when there is one, so the singleton does not hold
        // the caller's context.
        this.context = context?.applicationContext ?: context
        // With an empty or null key there is no coroutine: licensed is cleared and the failure is
        // reported at once on the caller's thread.
        if (appKey.isNullOrEmpty()) {
            licensed = false
            callback?.onResult(ResultCode.BLE_CODE_TYPE_CHECK_FAILED)
            return
        }
        // The check runs on the IO scope, and its outcome reaches callback from
        // ConfigCheckCoroutine.
        scope.launch { ConfigCheckCoroutine(appKey, this@BleConfigurator, callback).run() }
    }

    /**
     * This only stores the options and callbacks; nothing runs until startConfiguration.
     */
    fun configure(
        context: Context,
        onlyCheckPassword: Boolean,
        onlyChangeAuth: Boolean,
        needChangeAuth: Boolean,
        openAuth: Boolean,
        dataMode: DeviceDataMode,
        callback: BLEConfigurationResultCallback,
        progressCallback: BLEConfigurationProgressCallback?
    ) {
        this.context = context.applicationContext ?: context
        this.onlyCheckPassword = onlyCheckPassword
        this.onlyChangeAuth = onlyChangeAuth
        this.needChangeAuth = needChangeAuth
        this.openAuth = openAuth
        this.dataMode = dataMode
        this.resultCallback = callback
        this.progressCallback = progressCallback
    }

    /**
     * Runs the configuration; the result callback of [configure] gets one code on the main thread.
     */
    fun startConfiguration(sn: String?, ssid: String?, password: String, devicePassword: String) {
        // The callbacks are captured here, so a later configure call cannot redirect this run's
        // result.
        val callback = resultCallback
        val progress = progressCallback
        // An earlier run is cancelled and so never delivers a result, because
        // CancellationException is rethrown before the result line.
        job?.cancel()
        // The log is cleared so that getLogsOfLastConfiguration shows only this run.
        AppLog.clear()
        job = scope.launch {
            val code = try {
                // Without a passed licence check the run ends with CHECK_FAILED and does no
                // Bluetooth work. A null sn becomes "", which runFlow rejects with BLE_SN_ERROR.
                if (!isConnected(this@BleConfigurator)) ResultCode.BLE_CODE_TYPE_CHECK_FAILED
                else runFlow(sn ?: "", ssid ?: "", password, devicePassword, progress)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLog.log("configuration error: $e", 0)
                ResultCode.BLE_CODE_COMMON_ERROR
            } finally {
                // This runs on every exit, including cancellation. It drops the waiting callback
                // and closes both the GATT link and the UDP client.
                current = null
                link.close()
                UdpClient.instance.close()
            }
            AppLog.log("configuration result: $code", 0)
            // The result is posted on the main thread. If the job is cancelled before this point,
            // withContext throws and no result is sent.
            withContext(Dispatchers.Main) { callback?.onResult(code) }
        }
    }

    /**
     * Stops a running configuration; no result follows.
     */
    fun release() {
        // This does the same cleanup as the run's finally block. It also drops the callbacks, so
        // configure must be called again before a later run can report anything.
        job?.cancel()
        job = null
        current = null
        resultCallback = null
        progressCallback = null
        link.close()
        UdpClient.instance.close()
    }

    /**
     * Returns the first failing code or the final result. The cheap checks come before any radio
     * work, and each stage is announced through step before it starts.
     */
    private suspend fun runFlow(
        sn: String, ssid: String, password: String, devicePassword: String,
        progress: BLEConfigurationProgressCallback?
    ): Int {
        // The context is null when neither start nor configure has set it.
        val context = context ?: return ResultCode.BLE_CODE_COMMON_ERROR
        // withContext suspends until the progress callback returns. Progress calls therefore
        // arrive in order and before their stage does any work.
        suspend fun step(code: Int) {
            AppLog.log("step $code", 0)
            withContext(Dispatchers.Main) { progress?.onProgress(code) }
        }

        step(ProgressCode.PRE_CHECK)
        // A missing BluetoothManager or adapter ends the run with BLUETOOTH_ERROR.
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
            ?: return ResultCode.BLE_CODE_TYPE_BLUETOOTH_ERROR
        if (!adapter.isEnabled) return ResultCode.BLE_CODE_TYPE_NOT_POWER_ON
        // Fine location is always required. On Android 12 and later, the scan and connect
        // permissions are required too.
        if (!hasPermissions(context)) return ResultCode.BLE_CODE_TYPE_LOCATION_ERROR
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && locationManager?.isLocationEnabled != true) {
            return ResultCode.BLE_CODE_TYPE_LOCATION_DISABLE
        }
        // The Wi-Fi SSID and password are checked only when the run goes on to AT+CONFIG.
        // Password-only and auth-only runs end before that point.
        if (!onlyCheckPassword && !onlyChangeAuth) {
            if (!WifiConfigHelper.isValidSsid(ssid)) return ResultCode.BLE_SSID_RULE_ERROR
            if (!WifiConfigHelper.isValidWifiPassword(password)) return ResultCode.BLE_PASSWORD_ERROR
        }
        if (sn.isEmpty()) return ResultCode.BLE_SN_ERROR
        // The device password must follow the rule whenever it is given, and always in check-only
        // mode.
        if ((devicePassword.isNotEmpty() || onlyCheckPassword) && !WifiConfigHelper.isValidPassword(devicePassword)) {
            return ResultCode.BLE_DEVICE_PASSWORD_RULE_ERROR
        }

        step(ProgressCode.SCAN)
        var found: BleLink.Found? = null
        // The scan is tried up to SET_RETRY_COUNT times, each lasting BLE_SCAN_TIMEOUT ms, and
        // stops at the first match. The worst case is the product of the two.
        for (i in 0 until BleConstants.SET_RETRY_COUNT) {
            found = link.scan(adapter, sn, BleConstants.BLE_SCAN_TIMEOUT.toLong())
            if (found != null) break
        }
        if (found == null) return ResultCode.BLE_CODE_TYPE_SCAN_FAILED
        // The mode comes from the raw advertisement, which can be null; ScanRecordParser handles
        // that case.
        mode = ScanRecordParser.parseManufacturerValue(found.scanRecord)
        encrypted = ScanRecordParser.isSpecialMode(mode)
        usePasswordKey = ScanRecordParser.isMode50(mode) && devicePassword.isNotEmpty()
        AppLog.log("found $sn, mode $mode", 0)

        step(ProgressCode.CONNECT)
        // ready is cleared so that it reflects only the events of this connection.
        ready = false
        // connect closes any previous GATT connection first. It waits five times
        // BLE_CONNECT_TIMEOUT for the connected state.
        if (!link.connect(context, found.device, BleConstants.BLE_CONNECT_TIMEOUT * 5L)) {
            return ResultCode.BLE_CODE_TYPE_CONNECT_FAILED
        }
        if (!link.discover(BleConstants.UUID_FEE7, BleConstants.BLE_CONNECT_TIMEOUT * 5L)) {
            return ResultCode.BLE_CODE_TYPE_FIND_SERVICE_FAILED
        }
        // Two characteristic pairs under the FEE7 service are tried in order. The second pair is
        // tried only when the first is missing or its notification cannot be enabled.
        if (!link.openCharacteristics(BleConstants.UUID_FEE7, BleConstants.UUID_FEC7, BleConstants.UUID_FEC8) &&
            !link.openCharacteristics(BleConstants.UUID_FEE7, BleConstants.UUID_FED4, BleConstants.UUID_FED6)
        ) {
            return ResultCode.BLE_CODE_TYPE_FIND_CHARACTERISTICS_FAILED
        }
        step(ProgressCode.SET_MTU)
        // The run ends unless onMtuChanged reports success within the timeout.
        if (!link.requestMtu(MTU, BleConstants.BLE_CONNECT_TIMEOUT.toLong())) {
            return ResultCode.BLE_CODE_TYPE_SET_MTU_FAILED
        }

        // The password check runs when a device password is given or in check-only mode, and it
        // needs a mode-50 logger. The outcome that WriteCommandCoroutine writes to checked becomes
        // the run's result unless it is COMMON_OK.
        if (devicePassword.isNotEmpty() || onlyCheckPassword) {
            step(ProgressCode.CHECK_PASSWORD)
            if (!ScanRecordParser.isMode50(mode)) return ResultCode.BLE_DEVICE_PASSWORD_NOT_SUPPORT
            val checked = Ref.IntRef()
            WriteCommandCoroutine(this, sn, devicePassword, BleConstants.versionCommand, checked).run()
            if (checked.element != ResultCode.BLE_CODE_COMMON_OK) return checked.element
            if (onlyCheckPassword) return ResultCode.BLE_CODE_TYPE_PASSWORD_OK
        }

        // devAuthFormat is filled with 1 to open auth and 0 to close it.
        if (needChangeAuth || onlyChangeAuth) {
            step(ProgressCode.CHANGE_AUTH)
            if (!ScanRecordParser.isMode50(mode)) return ResultCode.BLE_DEVICE_AUTH_NOT_SUPPORT
            val result = Ref.BooleanRef()
            runSendCommand(result, sn, devicePassword, String.format(BleConstants.devAuthFormat, if (openAuth) 1 else 0))
            if (!result.element) {
                return if (bleConnected) ResultCode.BLE_DEVICE_AUTH_FAILED else ResultCode.BLE_CODE_TYPE_DISCONNECTED
            }
            if (onlyChangeAuth) return ResultCode.BLE_CODE_TYPE_AUTH_OK
        }

        // Only loggers that pass isSpecialMode accept this. MOBILE_DATA sends the on command, and
        // any other mode except NONE sends the off command.
        if (dataMode != DeviceDataMode.NONE) {
            step(ProgressCode.CHANGE_DATA_MODE)
            if (!ScanRecordParser.isSpecialMode(mode)) return ResultCode.BLE_DEVICE_MOBILE_DATA_NOT_SUPPORT
            val command = if (dataMode == DeviceDataMode.MOBILE_DATA) BleConstants.tnettOnCommand else BleConstants.tnettOffCommand
            if (!changeDataMode(sn, devicePassword, command)) return ResultCode.BLE_DEVICE_MOBILE_DATA_FAILED
        }

        step(ProgressCode.CONFIG)
        // After AT+CONFIG the link is closed, because the rest of the run uses Wi-Fi and UDP.
        val configCode = sendConfig(sn, ssid, password, devicePassword)
        if (configCode != ResultCode.BLE_CODE_COMMON_OK) return configCode
        link.close()

        step(ProgressCode.VERIFY)
        // The phone must be on the same network to find the logger by broadcast. The comparison is
        // exact and case-sensitive, and a null name never matches.
        val phoneSsid = BLEConfigurationManager.getCurrentWifiName(context)
        if (phoneSsid != ssid) {
            AppLog.log("phone is on \"$phoneSsid\", not \"$ssid\"", 0)
            return ResultCode.BLE_CODE_TYPE_CONNECTED_WRONG_SSID
        }
        return searchDevice(context, sn)
    }

    private fun hasPermissions(context: Context): Boolean {
        val permissions = mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        // Every listed permission must be granted; a single missing one gives false.
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Writes [data] and waits up to [timeoutMs] in the callback [make] builds; null on silence or
     * when the write could not start ([writeFailed]).
     */
    private suspend fun <T> exchange(
        timeoutMs: Long, data: ByteArray?, make: (CancellableContinuation<T>) -> BLEGattCallback
    ): T? {
        // The flag is reset here so that it describes only this write.
        writeFailed = false
        try {
            // On timeout, withTimeoutOrNull cancels the suspended wait and returns null.
            return withTimeoutOrNull(timeoutMs) {
                suspendCancellableCoroutine<T?> { continuation ->
                    @Suppress("UNCHECKED_CAST")
                    current = Pair(make(continuation as CancellableContinuation<T>), continuation)
                    // If the write cannot start, the wait resumes with null at once instead of
                    // lasting the full timeout. isActive guards against a callback that has
                    // already resumed.
                    if (!link.write(data) && continuation.isActive) {
                        writeFailed = true
                        continuation.resume(null, null)
                    }
                }
            }
        } finally {
            // current is cleared on every exit, so late events reach no callback.
            current = null
        }
    }

    /**
     * Matches a reply against the success and error texts: whole text when [expected] is true,
     * else contained. True on success, false on error, null when neither.
     */
    fun matchesResponse(
        text: String, expected: Boolean?, success: Array<out String>, error: Array<out String>
    ): Boolean? {
        // Example: "+OK" with expected true and success "+ok" matches by equality and gives true.
        // With expected false, a reply of "AT +err 3" contains "+err" and gives false. Success is
        // checked first, so a text that contains both counts as success.
        val match: (String) -> Boolean =
            if (expected == true) { it -> text.equals(it, ignoreCase = true) }
            else { it -> text.contains(it, ignoreCase = true) }
        return when {
            success.any(match) -> true
            error.any(match) -> false
            else -> null
        }
    }

    /**
     * Writes a plain command; with [waitForAck] the reply decides, else a finished write does.
     */
    suspend fun sendDataMode(
        waitForAck: Boolean, sn: String, authPrefix: String, data: ByteArray?, expected: Boolean?,
        success: Array<out String>, error: Array<out String>
    ): Boolean {
        val resultRef = Ref.ObjectRef<Boolean>()
        // Only an explicit true counts. A timeout, a failed write and a false reply all give
        // false.
        return exchange<Boolean>(BleConstants.BLE_CONFIG_TIMEOUT.toLong(), data) {
            ConnectAndSendCallback(waitForAck, it, resultRef, this, expected, success, error)
        } == true
    }

    /**
     * Writes a command and waits for "+ok" or "+err" in the decoded reply; true for "+ok".
     */
    suspend fun sendAndAwaitResponse(
        sn: String, authPrefix: String, data: ByteArray?, expected: Boolean?,
        success: Array<out String>, error: Array<out String>
    ): Boolean {
        val authResult = Ref.BooleanRef()
        val replied = Ref.ObjectRef<Boolean>().apply { element = false }
        val resultCode = Ref.IntRef()
        // The return value of exchange is not used. The result comes from the refs the callback
        // fills, and a timeout leaves replied at false.
        exchange<Boolean>(BleConstants.BLE_CONFIG_TIMEOUT.toLong(), data) {
            AuthResponseCallback(sn, this, authPrefix, expected, authResult, replied, it, resultCode)
        }
        return replied.element == true && authResult.element
    }

    /**
     * Writes the password check: 1 accepted, -1 wrong password, -1008 link lost, -1020 silence.
     */
    suspend fun sendAndCheckResult(sn: String, password: String, data: ByteArray?): Int {
        val statusRef = Ref.IntRef()
        val result = Ref.ObjectRef<Boolean?>()
        exchange<Boolean?>(BleConstants.BLE_CONFIG_TIMEOUT.toLong(), data) {
            PasswordCheckCallback(statusRef, result, sn, this, password, it)
        }
        // The write-failure flag is checked first because statusRef stays 0 in that case. Example:
        // a callback that sets PASSWORD_ERROR gives COMMON_ERROR, and a status left at 0 gives
        // TIMEOUT.
        if (writeFailed) return ResultCode.BLE_CODE_TYPE_WRITE_FAILED
        return when (statusRef.element) {
            ResultCode.BLE_CODE_COMMON_OK -> ResultCode.BLE_CODE_COMMON_OK
            ResultCode.BLE_DEVICE_PASSWORD_ERROR -> ResultCode.BLE_CODE_COMMON_ERROR
            ResultCode.BLE_CODE_TYPE_DISCONNECTED -> ResultCode.BLE_CODE_TYPE_DISCONNECTED
            else -> ResultCode.BLE_CODE_TYPE_TIMEOUT
        }
    }

    /**
     * AT+IGTNETT: an encrypting logger answers through MobileDataModeCallback, a plain one through
     * runDataModeCommand.
     */
    private suspend fun changeDataMode(sn: String, devicePassword: String, command: String): Boolean {
        // Plain loggers get the command through runDataModeCommand, which waits for the
        // acknowledgement.
        if (!encrypted) {
            val result = Ref.BooleanRef()
            runDataModeCommand(result, true, sn, devicePassword, command)
            return result.element
        }
        // The device password becomes the key only when usesPasswordKey is true; otherwise the key
        // is "".
        val data = BleCipher.encodeData(command, sn, if (usesPasswordKey()) devicePassword else "", encrypted)
        val success = Ref.BooleanRef()
        val result = Ref.ObjectRef<Boolean?>()
        val statusRef = Ref.IntRef()
        exchange<Boolean?>(BleConstants.BLE_CONFIG_TIMEOUT.toLong(), data) {
            // The first argument is true for MOBILE_DATA and false for the other modes.
            MobileDataModeCallback(dataMode == DeviceDataMode.MOBILE_DATA, sn, this, devicePassword, false,
                success, result, it, statusRef)
        }
        // The change counts only when both the reply result and the success flag are true.
        return result.element == true && success.element
    }

    /**
     * AT+CONFIG with the router's SSID and password; 1 when the logger reports it connected.
     */
    private suspend fun sendConfig(sn: String, ssid: String, password: String, devicePassword: String): Int {
        // configFormat is filled with the SSID as processed by WifiConfigHelper and the encoded
        // Wi-Fi password.
        val command = String.format(
            BleConstants.configFormat, WifiConfigHelper.processSsid(ssid), WifiConfigHelper.encodePassword(password)
        )
        val data = BleCipher.encodeData(command, sn, if (usesPasswordKey()) devicePassword else "", encrypted)
        val resultCode = Ref.IntRef()
        val successRef = Ref.ObjectRef<Boolean>().apply { element = false }
        // This wait uses PAGE4_TIMEOUT rather than BLE_CONFIG_TIMEOUT.
        exchange<Boolean>(BleConstants.PAGE4_TIMEOUT.toLong(), data) {
            AtCommandCallback(this, sn, devicePassword, null, resultCode, successRef, it)
        }
        if (writeFailed) return ResultCode.BLE_CODE_TYPE_WRITE_FAILED
        // A code of 0 means the callback never set one. CONNECTING means the logger still reported
        // connecting when the wait ended. Both count as a timeout.
        return when (resultCode.element) {
            0, ResultCode.BLE_CODE_TYPE_CONNECTING -> ResultCode.BLE_CODE_TYPE_TIMEOUT
            else -> resultCode.element
        }
    }

    /**
     * Broadcasts "smartlinkfind" until a logger answers with [sn]: 1000, or -1009 / -1010 / -1020.
     */
    private suspend fun searchDevice(context: Context, sn: String): Int {
        // The code starts as TIMEOUT. The listener changes it on a bind error, on a send error, or
        // on a reply that contains sn.
        var code = ResultCode.BLE_CODE_TYPE_TIMEOUT
        val listener = object : UdpListener {
            override fun onBound() {}
            override fun onBindError(e: Exception) {
                code = ResultCode.BLE_CODE_TYPE_UDP_CONNECT_FAILED
            }

            override fun onSent() {
                AppLog.log("udp send: ${BleConstants.searchCommand}", 0)
            }

            override fun onSendError(e: Exception) {
                code = ResultCode.BLE_CODE_TYPE_UDP_SEND_FAILED
            }

            override fun onReceived(data: ByteArray, address: String?) {
                val text = String(data, Charsets.UTF_8)
                AppLog.log("udp receive from $address: $text", 0)
                // The test is a substring match: any reply that contains sn marks the logger as
                // found.
                if (text.contains(sn)) code = ResultCode.BLE_CODE_TYPE_OK
            }

            override fun onReceiveError(e: Exception) {
                AppLog.log("udp receive: $e", 0)
            }
        }
        val client = UdpClient.instance
        try {
            for (i in 0 until BleConstants.SET_RETRY_COUNT) {
                try {
                    // The client is configured again on each try. The ports come from system
                    // properties, with the BleConstants values as defaults.
                    client.configure(context, setting("bleconfig.searchPort", BleConstants.SEARCH_PORT),
                        setting("bleconfig.devicePort", BleConstants.DEVICE_PORT), BleConstants.GET_IP_TIMEOUT, listener)
                } catch (e: IOException) {
                    listener.onBindError(e)
                }
                // A bind failure ends the search at once, without sending.
                if (code == ResultCode.BLE_CODE_TYPE_UDP_CONNECT_FAILED) return code
                client.send(BleConstants.searchCommand, true, listener)
                // Only what the listener has set by the time send returns is seen here. Any change
                // from TIMEOUT, whether found or a send failure, ends the loop.
                if (code != ResultCode.BLE_CODE_TYPE_TIMEOUT) return code
                delay(BleConstants.SEND_INTERVAL.toLong())
            }
            return code
        } finally {
            // The client is closed even when the search is cancelled.
            client.close()
        }
    }

    /**
     * Integer.getInteger returns the default when the property is missing or not a number.
     */
    private fun setting(name: String, default: Int): Int = Integer.getInteger(name, default)

    companion object {
        private const val MTU = 512

        // The instance is built once, under a lock, on first access.
        val instance: BleConfigurator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BleConfigurator() }
    }
}

fun setReady(configurator: BleConfigurator, ready: Boolean) {
    configurator.ready = ready
}

fun isReady(configurator: BleConfigurator): Boolean = configurator.ready

fun setStatus(configurator: BleConfigurator, status: Int) {
    configurator.setStatus(status)
}

fun usesPasswordKey(configurator: BleConfigurator): Boolean = configurator.usesPasswordKey()

/** The licence check passed. */
fun isConnected(configurator: BleConfigurator): Boolean = configurator.licensed

/**
 * This writes the flag that startConfiguration checks before any Bluetooth work. With false, the
 * next run ends with CHECK_FAILED.
 */
fun setConnected(configurator: BleConfigurator, connected: Boolean) {
    configurator.licensed = connected
}
