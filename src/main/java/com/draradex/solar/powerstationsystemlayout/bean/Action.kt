package com.draradex.solar.powerstationsystemlayout.bean

/**
 * An edit made on a layout's data, told to OnDeviceSelectedListener.onOptCallback.
 */
sealed class Action {
    /** An electrical line was deleted. */
    class ActionLineDelete : Action()
}
