/*
 * Turns layout beans into React Native maps. Panel.toRNMap writes the panel's fields and, when
 * asked, builds its cell list by calling Device.toRNMap for each cell; putId writes the nullable
 * ids for both. Subtype checks add the fields that only component groups or component infos have.
 */
package com.torvonix.module.systemLayout

import com.draradex.solar.powerstationsystemlayout.bean.BindFlag
import com.draradex.solar.powerstationsystemlayout.bean.ComponentGroup
import com.draradex.solar.powerstationsystemlayout.bean.ComponentInfo
import com.draradex.solar.powerstationsystemlayout.bean.Device
import com.draradex.solar.powerstationsystemlayout.bean.Panel
import com.draradex.solar.powerstationsystemlayout.bean.PanelType
import com.draradex.solar.powerstationsystemlayout.bean.PlaceholderFlag
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * A panel as JS sends it to the view managers (the same keys); its cells only when [withCells],
 * an inverter listing itself as its one cell.
 */
fun Panel.toRNMap(withCells: Boolean): WritableMap {
    val map = Arguments.createMap()
    map.putDouble("panelId", panelId.toDouble())
    map.putString("panelTarget", panelTarget)
    // The when covers every PanelType, so a new type fails to compile until it gets a string here.
    map.putString(
        "panelType", when (panelType) {
            PanelType.COMPONENT_GROUP -> SystemLayoutConstants.PANEL_TYPE_MODULE
            PanelType.INVERTER -> SystemLayoutConstants.PANEL_TYPE_INVERTER
            PanelType.MICRO_INVERTER -> SystemLayoutConstants.PANEL_TYPE_MICRO_INVERTER
        }
    )
    map.putDouble("azimuth", installationAzimuthAngle.toDouble())
    map.putDouble("dig", dig.toDouble())
    map.putDouble("x", leftXAxis.toDouble())
    map.putDouble("y", topYAxis.toDouble())
    // Smart cast: only component groups carry the row, column and direction keys.
    if (this is ComponentGroup) {
        map.putInt("rowCount", rowNum)
        map.putInt("columnCount", columnNum)
        map.putString("installationDirection", installationDirection.direction)
    }
    if (withCells) {
        val cellList = Arguments.createArray()
        // A group with a null component list gives an empty cellList, and so does a panel that is
        // neither a group nor a device.
        if (this is ComponentGroup) {
            componentList?.forEach { cellList.pushMap(it.toRNMap()) }
        } else if (this is Device) {
            cellList.pushMap(toRNMap())
        }
        // With withCells the key is always present, even when it holds an empty array.
        map.putArray("cellList", cellList)
    }
    return map
}

/**
 * A cell as JS sends it to the view managers (the same keys).
 */
fun Device.toRNMap(): WritableMap {
    val map = Arguments.createMap()
    // A null id becomes a JS null rather than a missing key.
    putId(map, "cellId", cellId)
    putId(map, "belongToPanelId", belongToPanelId)
    putId(map, "deviceId", deviceId)
    map.putString("cellTarget", cellTarget)
    map.putString("deviceName", deviceName)
    map.putString("deviceSn", deviceSn)
    map.putString("value", value)
    map.putString("unit", unit)
    // Zero-padded uppercase hex of at least eight digits, so 0x336699 gives "#00336699".
    map.putString("color", String.format("#%08X", bgColor))
    map.putString(
        "cellStatus", when {
            // First match wins: a blank placeholder reports blank even when it is bound.
            placeholderFlag == PlaceholderFlag.BLANK -> SystemLayoutConstants.COMPONENT_STATUS_BLANK
            bindFlag == BindFlag.BIND -> SystemLayoutConstants.COMPONENT_STATUS_PLACED
            else -> SystemLayoutConstants.COMPONENT_STATUS_NO_DEVICE
        }
    )
    if (this is ComponentInfo) {
        map.putString("title", title)
        map.putInt("xIndex", xAxisIndex)
        map.putInt("yIndex", yAxisIndex)
    }
    // The type's key, number and title travel as one nested map.
    val deviceTypeMap = Arguments.createMap()
    deviceTypeMap.putString("key", deviceTypeKey)
    deviceTypeMap.putInt("type", deviceType)
    deviceTypeMap.putString("title", deviceTypeTitle)
    map.putMap("deviceType", deviceTypeMap)
    return map
}

/** Ids cross the bridge as doubles. */
private fun putId(map: WritableMap, key: String, id: Long?) {
    if (id == null) map.putNull(key) else map.putDouble(key, id.toDouble())
}
