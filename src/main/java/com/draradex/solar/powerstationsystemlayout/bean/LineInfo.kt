package com.draradex.solar.powerstationsystemlayout.bean

/**
 * An electrical line (string): a leader device and the components wired to it, in order.
 */
class LineInfo @JvmOverloads constructor(
    val lineId: Long,
    val children: MutableList<ComponentInfo>?,
    var leader: Device? = null
)
