package com.draradex.solar.powerstationsystemlayout.bean

/**
 * A panel of the physical layout, placed at (leftXAxis, topYAxis) and turned by
 * installationAzimuthAngle degrees about its centre.
 */
interface Panel {
    val panelId: Long
    var panelTarget: String?
    val panelType: PanelType
    var leftXAxis: Float
    var topYAxis: Float
    var installationAzimuthAngle: Float

    /** Tilt angle, kept for the caller. */
    var dig: Float
}
