/*
 * Holds a status flag, a numeric code and optional content. codeNumber, contentText and isSuccess
 * just return those fields.
 */
package com.draradex.apconfig

data class ApConfigResult(
    val status: Boolean,
    val code: Int,
    val content: String?,
) {

    val codeNumber: Int
        get() = code

    val contentText: String?
        get() = content

    val isSuccess: Boolean
        get() = status

    override fun toString(): String {
        return "status: $status, code: $code, content: $content"
    }
}
