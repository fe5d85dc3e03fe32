package com.draradex.solar.powerstationsystemlayout.bean

/**
 * One group of the electrical layout: a root inverter and its lines; tag is kept for the caller.
 */
class ElectricalGroupItem(val root: Device?, val lineList: List<LineInfo>, val tag: Any?)
