package com.draradex.solar.powerstationsystemlayout

import com.draradex.solar.powerstationsystemlayout.bean.Action
import com.draradex.solar.powerstationsystemlayout.bean.Device
import com.draradex.solar.powerstationsystemlayout.bean.Panel

/**
 * What a layout view tells about taps and edits.
 */
interface OnDeviceSelectedListener {
    /** An electrical line was selected, or none (null). */
    fun onElectricalLineSelectChanged(selectedLineId: Long?)

    /** A tap hit no panel. */
    fun onBlankClicked()

    /** A tap hit a panel; the device is the cell hit, or the panel itself for an inverter. */
    fun onPanelDeviceSelected(selectedPanel: Panel?, selectedCell: Device?)

    /** An edit was made on the layout's data. */
    fun onOptCallback(action: Action)
}
