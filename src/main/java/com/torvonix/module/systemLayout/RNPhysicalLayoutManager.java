/*
 * Exposes a zoomable physical layout of panel groups and inverters to React Native as the
 * RNPhysicalLayout component. Each view's "physicalPanelList" prop is cached by view id.
 * refreshLayout then turns its "data" array into Panel objects through getDeviceFromMap and hands
 * them to the PhysicalLayoutView. Redraws and zoom resets are posted to the main looper. Touch
 * selections go back to JS as a bubbling "panelDeviceSelectChanged" event, and the JS "reset"
 * command resets the zoom.
 */
package com.torvonix.module.systemLayout;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.draradex.solar.powerstationsystemlayout.OnDeviceSelectedListener;
import com.draradex.solar.powerstationsystemlayout.bean.Action;
import com.draradex.solar.powerstationsystemlayout.bean.BindFlag;
import com.draradex.solar.powerstationsystemlayout.bean.ComponentGroup;
import com.draradex.solar.powerstationsystemlayout.bean.ComponentInfo;
import com.draradex.solar.powerstationsystemlayout.bean.Device;
import com.draradex.solar.powerstationsystemlayout.bean.InstallationDirection;
import com.draradex.solar.powerstationsystemlayout.bean.Inverter;
import com.draradex.solar.powerstationsystemlayout.bean.MicroInverter;
import com.draradex.solar.powerstationsystemlayout.bean.Panel;
import com.draradex.solar.powerstationsystemlayout.bean.PlaceholderFlag;
import com.draradex.solar.powerstationsystemlayout.render.component.DefaultComponentRender;
import com.draradex.solar.powerstationsystemlayout.view.PhysicalLayoutGroupView;
import com.draradex.solar.powerstationsystemlayout.view.PhysicalLayoutView;
import com.draradex.solar.powerstationsystemlayout.view.zoomlayout.ZoomLayout;
import com.torvonix.util.MeasureUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 物理布局
 */
public class RNPhysicalLayoutManager extends SimpleViewManager<PhysicalLayoutGroupView> {

    private static final String TAG = "RNPhysicalLayout";

    /**
     * Component name returned by getName; JS code refers to this native view by this string.
     */
    public static final String REACT_CLASS = "RNPhysicalLayout";
    //每个视图的数据对
    private Map<Integer, ReadableMap> mDataSetsMap = new HashMap<>();

    private ReactApplicationContext mCallerContext;

    public RNPhysicalLayoutManager(ReactApplicationContext callerContext) {
        this.mCallerContext = callerContext;
    }

    @Override
    protected PhysicalLayoutGroupView createViewInstance(final ThemedReactContext reactContext) {
        // The zoom container is set up for use inside RN, gets the same initial padding
        // horizontally and vertically, and may be scrolled beyond its content bounds.
        final PhysicalLayoutGroupView physicalLayoutGroupView = new PhysicalLayoutGroupView(reactContext);
        physicalLayoutGroupView.getZoomLayoutView().setInRN(true);
        //外边框给50dp
        physicalLayoutGroupView.getZoomLayoutView().setInitPaddingHorizontal(MeasureUtil.dip2px(reactContext, 50));
        physicalLayoutGroupView.getZoomLayoutView().setInitPaddingVertical(MeasureUtil.dip2px(reactContext, 50));
        physicalLayoutGroupView.getZoomLayoutView().setEnableScrollOutBounds(true);
        // Only panel/device selection is forwarded to JS; blank clicks, electrical line changes
        // and action callbacks do nothing in this manager.
        physicalLayoutGroupView.getPhysicalLayoutView().setOnDeviceSelectedListener(new OnDeviceSelectedListener() {
            @Override
            public void onPanelDeviceSelected(Panel selectedPanel, Device selectedCell) {
                // The view id is read when the selection happens rather than captured at creation,
                // and it becomes the target tag of the emitted event.
                handlePanelDeviceSelectedChange(reactContext, physicalLayoutGroupView.getId(), selectedPanel, selectedCell);
            }

            @Override
            public void onBlankClicked() {

            }

            @Override
            public void onElectricalLineSelectChanged(Long selectedLineId) {

            }

            @Override
            public void onOptCallback(Action action) {
            }
        });
        //设计规范白色 30%
        DefaultComponentRender.Companion.setDividerColor(Color.parseColor("#4DFFFFFF"));
        return physicalLayoutGroupView;
    }


    @ReactProp(name = "physicalPanelList")
    public void setDataSets(final PhysicalLayoutGroupView physicalLayoutGroupView, final ReadableMap propData) {
        Log.e(TAG, "物理布局参数：\n" + propData);
        //缓存这个View的所有参数数据
        mDataSetsMap.put(physicalLayoutGroupView.getId(), propData);
        // Every prop update rebuilds the whole panel list from the cached map; nothing is merged
        // with the previous data.
        refreshLayout(physicalLayoutGroupView);
    }

    @ReactProp(name = "debuggable")
    public void setDebuggable(final PhysicalLayoutGroupView physicalLayoutGroupView, final Boolean debuggable) {
        Log.e(TAG, "是否可调试：" + debuggable);
        // A null value is treated as false.
        physicalLayoutGroupView.getPhysicalLayoutView().setDebuggable(debuggable == null ? false : debuggable);
        // Reset and redraw are posted to the main looper, so they run after the work already
        // queued on that thread and pick up the new debug flag.
        new Handler(Looper.getMainLooper()).post(() -> {
            physicalLayoutGroupView.getZoomLayoutView().reset();
            physicalLayoutGroupView.getPhysicalLayoutView().invalidate();
        });
    }


    /**
     * 设置背景色
     *
     * @param physicalLayoutGroupView view
     * @param bgColorStr              背景色RGB
     */
    @ReactProp(name = "bgColor")
    public void setBackgroundColor(final PhysicalLayoutGroupView physicalLayoutGroupView, final String bgColorStr) {
        Log.e(TAG, "设置背景色：" + bgColorStr);
        // Color.parseColor accepts strings such as "#1A1A1A"; a null or malformed string throws,
        // and the background falls back to transparent.
        try {
            physicalLayoutGroupView.getZoomLayoutView().setBackgroundColor(Color.parseColor(bgColorStr));
        } catch (Exception e) {
            physicalLayoutGroupView.getZoomLayoutView().setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Rebuilds the panel list for one view from its cached props. MODULE entries become a
     * ComponentGroup holding its cells. INVERTER and MICRO_INVERTER entries become the device
     * built from their first cell, and any other type is dropped. Missing or empty "data" yields
     * an empty list, which still replaces the view's previous data.
     */
    private void refreshLayout(final PhysicalLayoutGroupView physicalLayoutGroupView) {
        ReadableMap propData = mDataSetsMap.get(physicalLayoutGroupView.getId());
        ReadableArray panelList = propData == null ? null : propData.getArray("data");
        // needReset decides whether the delayed redraw also resets the zoom; it defaults to false,
        // so a plain data refresh keeps the current pan and zoom.
        boolean needRefreshMatrix = MapParseUtil.getBooleanValue(propData, "needReset", false);
        PhysicalLayoutView physicalLayoutView = physicalLayoutGroupView.getPhysicalLayoutView();
        ZoomLayout zoomLayoutView = physicalLayoutGroupView.getZoomLayoutView();

        ArrayList<Panel> panels = new ArrayList<>();
        if (panelList == null || panelList.size() <= 0) {

        } else {
            for (int i = 0; i < panelList.size(); i++) {
                ReadableMap panelMap = panelList.getMap(i);
                Long panelId = MapParseUtil.getLongValue(panelMap, "panelId", null);
                String panelType = MapParseUtil.getStringValue(panelMap, "panelType", "");
                double azimuth = MapParseUtil.getDoubleValue(panelMap, "azimuth", 0.0);
                double dig = MapParseUtil.getDoubleValue(panelMap, "dig", 0.0);
                double x = MapParseUtil.getDoubleValue(panelMap, "x", 0.0);
                double y = MapParseUtil.getDoubleValue(panelMap, "y", 0.0);
                Panel panel = null;
                // Types are upper-cased before matching, so "module" and "Module" both take the
                // MODULE branch.
                switch (panelType.toUpperCase()) {
                    case SystemLayoutConstants.PANEL_TYPE_MODULE:
                        int rowCount = MapParseUtil.getIntValue(panelMap, "rowCount", 0);
                        int colCount = MapParseUtil.getIntValue(panelMap, "columnCount", 0);
                        String direction = MapParseUtil.getStringValue(panelMap, "installationDirection", "");
                        panel = new ComponentGroup(panelId);
                        // Coordinates and angles arrive as doubles and are turned into floats
                        // through their string form; for example, 12.5 becomes "12.5" and then
                        // 12.5f.
                        panel.setLeftXAxis(Float.parseFloat(String.valueOf(x)));
                        panel.setTopYAxis(Float.parseFloat(String.valueOf(y)));
                        panel.setInstallationAzimuthAngle(Float.parseFloat(String.valueOf(azimuth)));
                        panel.setDig(Float.parseFloat(String.valueOf(dig)));

                        ((ComponentGroup) panel).setRowNum(rowCount);
                        ((ComponentGroup) panel).setColumnNum(colCount);
                        // Any value other than HORIZONTAL, in any letter case, gives VERTICAL, and
                        // so does a missing value.
                        if ("HORIZONTAL".equalsIgnoreCase(direction)) {
                            ((ComponentGroup) panel).setInstallationDirection(InstallationDirection.HORIZONTAL);
                        } else {
                            ((ComponentGroup) panel).setInstallationDirection(InstallationDirection.VERTICAL);
                        }
                        ArrayList<ComponentInfo> cellList = new ArrayList<>();
                        ReadableArray cellArray = panelMap.getArray("cellList");
                        if (cellArray == null || cellArray.size() <= 0) {

                        } else {
                            for (int j = 0; j < cellArray.size(); j++) {
                                // For the MODULE type getDeviceFromMap builds a ComponentInfo,
                                // which is what the cast below relies on; a null device is
                                // skipped.
                                Device device = getDeviceFromMap(panelType, panelId, cellArray.getMap(j));
                                if (device != null) {
                                    cellList.add((ComponentInfo) device);
                                }
                            }
                        }
                        ((ComponentGroup) panel).setComponentList(cellList);
                        break;
                    case SystemLayoutConstants.PANEL_TYPE_INVERTER:
                    case SystemLayoutConstants.PANEL_TYPE_MICRO_INVERTER:
                        // Inverter types have no separate group object: the first cell's device is
                        // itself the panel, and further cells are ignored. With no cells, panel
                        // stays null and nothing is added.
                        cellArray = panelMap.getArray("cellList");
                        if (cellArray == null || cellArray.size() <= 0) {
                        } else {
                            panel = (Panel) getDeviceFromMap(panelType, panelId, cellArray.getMap(0));
                            if (panel != null) {
                                panel.setLeftXAxis(Float.parseFloat(String.valueOf(x)));
                                panel.setTopYAxis(Float.parseFloat(String.valueOf(y)));
                                panel.setInstallationAzimuthAngle(Float.parseFloat(String.valueOf(azimuth)));
                                panel.setDig(Float.parseFloat(String.valueOf(dig)));
                            }
                        }
                        break;
                }
                if (panel != null) {
                    panels.add(panel);
                }
            }
        }
        // The view's data is replaced even when panels is empty.
        physicalLayoutView.updateDateSet(panels);

        //  视图完成重绘
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // This runs 100 ms later on the main looper; when needReset is set, the zoom is reset
            // before the view is invalidated.
            if (needRefreshMatrix) {
                zoomLayoutView.reset();
            }
            physicalLayoutView.invalidate();
        }, 100);
    }

    /**
     * Builds one Device from a cell map. The subclass depends on panelType: Inverter,
     * MicroInverter, or ComponentInfo with grid indexes. An unknown type returns null; otherwise
     * the common fields below are filled in on whichever object was made.
     */
    private Device getDeviceFromMap(String panelType, Long panelId, ReadableMap cellMap) {
        Long cellId = MapParseUtil.getLongValue(cellMap, "cellId", null);
        Long deviceId = MapParseUtil.getLongValue(cellMap, "deviceId", null);
        String deviceName = MapParseUtil.getStringValue(cellMap, "deviceName", "");
        String deviceSn = MapParseUtil.getStringValue(cellMap, "deviceSn", "");
        String value = MapParseUtil.getStringValue(cellMap, "value", "");
        String unit = MapParseUtil.getStringValue(cellMap, "unit", "");
        String cellColor = MapParseUtil.getStringValue(cellMap, "color", null);
        String cellStatus = MapParseUtil.getStringValue(cellMap, "cellStatus", "");
        Device device = null;
        switch (panelType.toUpperCase()) {
            case SystemLayoutConstants.PANEL_TYPE_INVERTER:
                device = new Inverter(panelId, deviceId);
                break;
            case SystemLayoutConstants.PANEL_TYPE_MICRO_INVERTER:
                device = new MicroInverter(panelId, deviceId);
                break;
            case SystemLayoutConstants.PANEL_TYPE_MODULE:
                // Grid indexes default to 1 when absent, so a cell without them gets indexes (1,
                // 1).
                int xIndex = MapParseUtil.getIntValue(cellMap, "xIndex", 1);
                int yIndex = MapParseUtil.getIntValue(cellMap, "yIndex", 1);
                device = new ComponentInfo(deviceId);
                ((ComponentInfo) device).setTitle("");
                ((ComponentInfo) device).setXAxisIndex(xIndex);
                ((ComponentInfo) device).setYAxisIndex(yIndex);
                break;
        }
        if (device != null) {
            device.setCellId(cellId);
            device.setBelongToPanelId(panelId);
            device.setDeviceName(deviceName);
            device.setDeviceSn(deviceSn);
            device.setValue(value);
            device.setUnit(unit);
            //内部不存处理color的读取异常
            try {
                // cellColor defaults to null, so a cell with no "color" or an unparseable one
                // prints a stack trace and gets color 0, which is fully transparent.
                device.setBgColor(Color.parseColor(cellColor));
            } catch (Exception e) {
                e.printStackTrace();
                device.setBgColor(0);
            }
            // BLANK gives a BLANK placeholder and sets no bind flag. Every other status, including
            // NODEVICE or an empty one, gives a PLACEHOLDER that is BIND only for PLACED and
            // UNBIND otherwise.
            if (SystemLayoutConstants.COMPONENT_STATUS_BLANK.equalsIgnoreCase(cellStatus)) {
                device.setPlaceholderFlag(PlaceholderFlag.BLANK);
            } else {
                device.setPlaceholderFlag(PlaceholderFlag.PLACEHOLDER);
                if (SystemLayoutConstants.COMPONENT_STATUS_PLACED.equalsIgnoreCase(cellStatus)) {
                    device.setBindFlag(BindFlag.BIND);
                } else {
                    device.setBindFlag(BindFlag.UNBIND);
                }
            }
            // deviceType is optional, and an empty sub-map is ignored, leaving the type fields as
            // they were.
            if (cellMap.hasKey("deviceType")) {
                ReadableMap subMap = cellMap.getMap("deviceType");
                if (subMap != null && subMap.toHashMap().size() > 0) {
                    device.setDeviceTypeKey(MapParseUtil.getStringValue(subMap, "key", ""));
                    device.setDeviceType(MapParseUtil.getIntValue(subMap, "type", 0));
                    device.setDeviceTypeTitle(MapParseUtil.getStringValue(subMap, "title", ""));
                }
            }
        }
        return device;
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Maps the native event name used in receiveEvent to the JS prop
        // onPanelDeviceSelectChanged, and registers it as a bubbling event.
        return MapBuilder.<String, Object>builder()
                .put("panelDeviceSelectChanged", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPanelDeviceSelectChanged")))
                .build();
    }

    /**
     * Sends the selection to JS as {panel, cell}; either key is an explicit null when nothing of
     * that kind is selected, so a panel selected without a cell gives cell: null.
     */
    private void handlePanelDeviceSelectedChange(ThemedReactContext reactContext, int rootId, Panel selectedPanel, Device selectedCell) {
        WritableMap event = Arguments.createMap();
        if (selectedPanel == null) {
            event.putNull("panel");
        } else {
            WritableMap map = SystemLayoutRNUtilsKt.toRNMap(selectedPanel, false);
            event.putMap("panel", map);
        }

        if (selectedCell == null) {
            event.putNull("cell");
        } else {
            WritableMap map = SystemLayoutRNUtilsKt.toRNMap(selectedCell);
            event.putMap("cell", map);
        }

        // rootId is the view's id, which routes the event to the matching JS component.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(rootId, "panelDeviceSelectChanged", event);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Exposes the "reset" command name to JS under the id CMD_RESET, which receiveCommand
        // checks for.
        return MapBuilder.of(SystemLayoutConstants.M_JS_Native_RESET, SystemLayoutConstants.CMD_RESET);
    }

    @Override
    public void receiveCommand(PhysicalLayoutGroupView root, int commandId, ReadableArray args) {
        // Any other command id is ignored.
        if (commandId == SystemLayoutConstants.CMD_RESET) {
            root.getZoomLayoutView().reset();
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
