/*
 * Holds the keys the layout view manager matches against React Native data: panel types and cell
 * statuses are compared ignoring case, and the "reset" command name is paired with id 1.
 */
package com.torvonix.module.systemLayout;

public class SystemLayoutConstants {

    /**
     * receiveCommand compares incoming command ids against this value.
     */
    public static final int CMD_RESET = 1;

    //状态
    public static final String COMPONENT_STATUS_BLANK = "BLANK";
    public static final String COMPONENT_STATUS_NO_DEVICE = "NODEVICE";
    public static final String COMPONENT_STATUS_PLACED = "PLACED";

    //类型
    public static final String PANEL_TYPE_MODULE = "MODULE";
    public static final String PANEL_TYPE_INVERTER = "INVERTER";
    public static final String PANEL_TYPE_MICRO_INVERTER = "MICRO_INVERTER";

    //重置
    public static final String M_JS_Native_RESET = "reset";

}
