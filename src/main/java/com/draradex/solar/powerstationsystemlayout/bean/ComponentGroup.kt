package com.draradex.solar.powerstationsystemlayout.bean

import android.graphics.RectF

/**
 * A group of components in rowNum rows and columnNum columns.
 */
class ComponentGroup(override val panelId: Long) : Panel {
    override var panelTarget: String? = null
    override val panelType = PanelType.COMPONENT_GROUP
    override var leftXAxis = 0f
    override var topYAxis = 0f
    override var installationAzimuthAngle = 0f
    override var dig = 0f
    var rowNum: Int = 0
    var columnNum: Int = 0
    var installationDirection = InstallationDirection.VERTICAL
    var componentList: MutableList<ComponentInfo>? = null

    /** The group's frame before rotation. */
    var bounds: RectF? = null

    /** The bounding box of the frame turned by installationAzimuthAngle about its centre. */
    var realBounds: RectF? = null
}
