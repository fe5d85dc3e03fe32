package com.draradex.apconfig

import android.text.TextUtils
import com.draradex.apconfig.log.APDebugLog

/**
 * A single shared instance, created on first access through the holder object.
 */
class ApDebugLogger private constructor() {
    private var maxLogSize: Int = 1000
    private var logs: List<APDebugLog>? = ArrayList()
    fun getLogs(): List<APDebugLog>? {
        return logs
    }

    init {
        logs = ArrayList()
    }

    /**
     * 清空日志列表
     * Clear the log list
     */
    fun clearLogs() {
        // A new list replaces the old one, so lists returned earlier by getLogs keep their
        // entries.
        logs = ArrayList()
    }

    /**
     * 设置最大消息数，默认1000
     * Set the maximum number of messages, default is 1000
     *
     * @param count 最大消息数
     *              The maximum number of messages
     */
    fun setMaxLogSize(count: Int) {
        // Zero and negative counts are ignored, and the previous limit stays.
        if (count > 0) {
            maxLogSize = count
        }
    }

    /**
     * 添加新的日志信息，默认类型 0
     *
     * @param msg - log content
     */
    fun addMessage(msg: String?) {
        // A one-argument call resolves to this overload, not to the two-argument one with its
        // default.
        addMessage(msg, 0)
    }

    /**
     * 添加新的日志信息
     *
     * @param msg - log content
     * @param type - log type
     */
    fun addMessage(msg: String?, type: Int = 0) {
        if (logs == null) {
            logs = ArrayList()
        }
        // The oldest entries are dropped to make room, so the list never holds more than the limit,
        // also after the limit was lowered.
        if (logs!!.size >= maxLogSize) {
            logs = logs!!.takeLast(maxLogSize - 1)
        }
        // Null or empty messages are stored as "--".
        val message = if (TextUtils.isEmpty(msg)) { "--" } else { msg }
        val current = TimeUtils.getCurrent()
        val time = TimeUtils.formatTime(current, "yyyy-MM-dd HH:mm:ss.SSS")
        // plus builds a new list, so earlier getLogs results are not changed by later adds.
        logs = logs!!.plus(APDebugLog(type, current, time, message!!))
    }

    /**
     * 记录发送命令
     * Log that a command was sent
     */
    fun logSendCommand(command: String?) {
        // Only a type-2 marker is stored. The command text is not recorded.
        addMessage("send command", 2)
    }

    /**
     * 记录收到的结果
     * Log the received result
     */
    fun logReceiveResult(result: String?, e: java.lang.Exception?) {
        addMessage(
            if (e != null) {
                // Stored as type 3. On an exception, any result text wins over the exception
                // message.
                result ?: "receive data failed $e"
            } else "receive data success",
            3
        )
    }

    /**
     * Does nothing.
     */
    fun discardMessage(msg: String?) {
    }

    companion object {
        @JvmStatic
        val instance: ApDebugLogger
            get() = InstanceHolder.instance
    }

    private object InstanceHolder {
        val instance = ApDebugLogger()
    }
}
