/*
 * Keys start at 1 while ordinals start at 0, so CSA has key 1 but ordinal 0.
 */
package com.draradex.apconfig.constant

/**
 * The ways a configuration can reach the logger, tried in this order.
 */
enum class ConfigMethodType(val key: Int) {
    /** A protocol frame over the logger's TCP port. */
    CSA(1),

    /** The logger's web configuration page. */
    HTTP(2),

    /** AT lines over the logger's UDP port. */
    Single(3),
    LPT_LPB(4),
}
