/*
 * Exposes the electrical layout group view to React Native as the native component
 * RNElectricalLayout. Each view's "electricPanelList" prop is stored under the view id and then
 * rebuilt by refreshLayout into ElectricalGroupItem objects. A group holds a root inverter or
 * micro-inverter and lines of numbered panel cells, and getDeviceFromMap turns each raw cell map
 * into a Device. The debuggable and bgColor props adjust drawing. Taps on panel cells go back to
 * JavaScript as the bubbling "onPanelDeviceSelectChanged" event, addressed to the tapped view's
 * id.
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
import com.draradex.solar.powerstationsystemlayout.bean.ComponentInfo;
import com.draradex.solar.powerstationsystemlayout.bean.Device;
import com.draradex.solar.powerstationsystemlayout.bean.ElectricalGroupItem;
import com.draradex.solar.powerstationsystemlayout.bean.Inverter;
import com.draradex.solar.powerstationsystemlayout.bean.LineInfo;
import com.draradex.solar.powerstationsystemlayout.bean.MicroInverter;
import com.draradex.solar.powerstationsystemlayout.bean.Panel;
import com.draradex.solar.powerstationsystemlayout.bean.PlaceholderFlag;
import com.draradex.solar.powerstationsystemlayout.render.component.DefaultComponentRender;
import com.draradex.solar.powerstationsystemlayout.view.ElectricalLayoutGroupView;
import com.draradex.solar.powerstationsystemlayout.view.ElectricalLayoutView;
import com.draradex.solar.powerstationsystemlayout.view.zoomlayout.ZoomLayout;
import com.torvonix.util.MeasureUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RNElectricalLayoutManager extends SimpleViewManager<ElectricalLayoutGroupView> {
    public static final String REACT_CLASS = "RNElectricalLayout";
    private static final String TAG = REACT_CLASS;
    /**
     * Holds the latest dataSet per view id, so refreshLayout can look up the data for the view it
     * was given when several instances exist.
     */
    private Map<Integer, ReadableMap> mDataSetsMap = new HashMap<>();
    private ReactApplicationContext mCallerContext;

    public RNElectricalLayoutManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ElectricalLayoutGroupView createViewInstance(ThemedReactContext reactContext) {
        ElectricalLayoutGroupView view = new ElectricalLayoutGroupView(reactContext);
        // Configures the zoom container once per instance: RN mode, 50dp initial padding on each
        // axis, and scrolling allowed past the content bounds.
        view.getZoomLayoutView().setInRN(true);
        view.getZoomLayoutView().setInitPaddingHorizontal(MeasureUtil.dip2px(reactContext, 50));
        view.getZoomLayoutView().setInitPaddingVertical(MeasureUtil.dip2px(reactContext, 50));
        view.getZoomLayoutView().setEnableScrollOutBounds(true);
        // Only panel cell selection is forwarded to JavaScript; line selection, blank taps and
        // action callbacks are received and ignored.
        view.getElectricalLayoutView().setOnDeviceSelectedListener(new OnDeviceSelectedListener() {
            @Override
            public void onElectricalLineSelectChanged(Long selectedLineId) {

            }

            @Override
            public void onBlankClicked() {

            }

            @Override
            public void onPanelDeviceSelected(Panel panel, Device cell) {
                // The view's id is the React tag, so the event reaches the matching JS component.
                handlePanelDeviceSelectedChange(reactContext, view.getId(), panel, cell);
            }

            @Override
            public void onOptCallback(Action action) {

            }
        });
        // Sets the divider color on the shared companion, so every render uses it; #4DFFFFFF is
        // white with alpha 0x4D out of 0xFF.
        DefaultComponentRender.Companion.setDividerColor(Color.parseColor("#4DFFFFFF"));
        return view;
    }

    @ReactProp(name = "electricPanelList")
    public void setDataSets(ElectricalLayoutGroupView electricalLayoutGroupView, ReadableMap dataSet) {
        Log.e(TAG, "电气布局参数：\n" + (dataSet == null ? null : dataSet.toHashMap()));
        // The map is stored before refreshing because refreshLayout reads it back from
        // mDataSetsMap rather than taking it as an argument.
        mDataSetsMap.put(electricalLayoutGroupView.getId(), dataSet);
        refreshLayout(electricalLayoutGroupView);
    }

    @ReactProp(name = "debuggable")
    public void setDebuggable(ElectricalLayoutGroupView electricalLayoutGroupView, Boolean debuggable) {
        Log.e(TAG, "是否可调试：" + debuggable);
        // A null prop is treated as false.
        electricalLayoutGroupView.getElectricalLayoutView().setDebuggable(debuggable != null && debuggable);
        // Posted to the main looper so the zoom reset and redraw run after the current prop update
        // has been applied.
        new Handler(Looper.getMainLooper()).post(() -> {
            electricalLayoutGroupView.getZoomLayoutView().reset();
            electricalLayoutGroupView.getElectricalLayoutView().invalidate();
        });
    }

    @ReactProp(name = "bgColor")
    public void setBackgroundColor(ElectricalLayoutGroupView electricalLayoutGroupView, String bgColor) {
        Log.e(TAG, "设置背景色：" + bgColor);
        try {
            // A string Color.parseColor accepts, such as #RRGGBB or #AARRGGBB; a null or
            // unparseable color falls back to transparent.
            electricalLayoutGroupView.getZoomLayoutView().setBackgroundColor(Color.parseColor(bgColor));
        } catch (Exception e) {
            electricalLayoutGroupView.getZoomLayoutView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Walks data → item → root / lineList → cellList. Malformed or unsupported entries are dropped
     * rather than failing the whole update.
     */
    private void refreshLayout(ElectricalLayoutGroupView electricalLayoutGroupView) {
        ArrayList<ElectricalGroupItem> dataList = new ArrayList<>();
        ReadableMap dataSet = mDataSetsMap.get(electricalLayoutGroupView.getId());
        ReadableArray dataArr = dataSet == null ? null : dataSet.getArray("data");
        // When dataSet is null, MapParseUtil returns false, so no reset is requested.
        boolean needReset = MapParseUtil.getBooleanValue(dataSet, "needReset", false);
        ElectricalLayoutView electricalLayoutView = electricalLayoutGroupView.getElectricalLayoutView();
        ZoomLayout zoomLayoutView = electricalLayoutGroupView.getZoomLayoutView();
        if (dataArr != null && dataArr.size() > 0) {
            Device inverterData;
            for (int i = 0; i < dataArr.size(); i++) {
                // Cleared for each item so a previous group's inverter can't leak into the next
                // group or into its cell titles.
                inverterData = null;
                ReadableMap itemMap = dataArr.getMap(i);
                // A root is kept only if it parses as an Inverter or MicroInverter; a type-16 cell
                // given as root is discarded.
                if (itemMap.hasKey("root")) {// 根设备：逆变器或微逆
                    ReadableMap rootMap = itemMap.getMap("root");
                    if (rootMap != null && rootMap.toHashMap().size() > 0) {
                        Device rootDevice = getDeviceFromMap(rootMap);
                        if (rootDevice instanceof MicroInverter || rootDevice instanceof Inverter)
                            inverterData = rootDevice;
                    }
                }
                List<LineInfo> lineInfos = new ArrayList<>();
                if (itemMap.hasKey("lineList")) {
                    ReadableArray lineListArr = itemMap.getArray("lineList");
                    if (lineListArr != null && lineListArr.size() > 0) {
                        for (int i1 = 0; i1 < lineListArr.size(); i1++) {
                            ReadableMap lineInfoMap = lineListArr.getMap(i1);
                            // A line without a parsable lineId still gets its cells parsed, but is
                            // dropped at the size check below.
                            Long lineId = MapParseUtil.getLongValue(lineInfoMap, "lineId", null);
                            List<ComponentInfo> cellInfos = new ArrayList<>();
                            if (lineInfoMap.hasKey("cellList")) {
                                ReadableArray cellListArr = lineInfoMap.getArray("cellList");
                                if (cellListArr != null && cellListArr.size() > 0) {
                                    for (int i2 = 0; i2 < cellListArr.size(); i2++) {
                                        ReadableMap cellMap = cellListArr.getMap(i2);
                                        // Empty cell maps are skipped, but their index still
                                        // counts, so numbering leaves a gap; with the third cell
                                        // of the first line of the second item, the title is
                                        // "2.1.3".
                                        if (cellMap.toHashMap().size() > 0) {
                                            Device cellDeviceData = getDeviceFromMap(cellMap);
                                            // Only type-16 cells (ComponentInfo) are accepted
                                            // inside a line; inverters listed there are ignored.
                                            if (cellDeviceData instanceof ComponentInfo) {
                                                String title = "";
                                                // Titles are 1-based "item.line.cell" positions and
                                                // are given only when the group has a root device;
                                                // otherwise they stay empty.
                                                if (inverterData != null)
                                                    title = (i + 1) + "." + (i1 + 1) + "." + (i2 + 1);
                                                ((ComponentInfo) cellDeviceData).setTitle(title);
                                                cellInfos.add((ComponentInfo) cellDeviceData);
                                            }
                                        }
                                    }
                                }
                            }
                            if (lineId != null && cellInfos.size() > 0)
                                lineInfos.add(new LineInfo(lineId, cellInfos));
                        }
                    }
                }
                // A group is kept if it has either a root or at least one non-empty line; a root
                // with no lines still appears.
                if (inverterData != null || lineInfos.size() > 0)
                    dataList.add(new ElectricalGroupItem(inverterData, lineInfos, null));
            }
        }
        // Called even when the list is empty, so a null or empty dataSet clears what the view
        // shows.
        electricalLayoutView.updateDataSet(dataList);
        // The 100 ms delay lets the new data settle before the optional zoom reset and the redraw.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (needReset) zoomLayoutView.reset();
            electricalLayoutView.invalidate();
        }, 100L);
    }

    /**
     * Returns null when deviceType is absent, belongToPanelId is missing, or the type is not 1
     * (Inverter), 15 (MicroInverter) or 16 (ComponentInfo).
     */
    private Device getDeviceFromMap(ReadableMap cellMap) {
        if (!cellMap.hasKey("deviceType")) return null;
        ReadableMap deviceTypeMap = cellMap.getMap("deviceType");
        String deviceTypeKey = MapParseUtil.getStringValue(deviceTypeMap, "key", "");
        // A missing type defaults to 0, which matches no case, so the device is discarded.
        int deviceType = MapParseUtil.getIntValue(deviceTypeMap, "type", 0);
        String deviceTypeTitle = MapParseUtil.getStringValue(deviceTypeMap, "title", "");
        Long cellId = MapParseUtil.getLongValue(cellMap, "cellId", null);
        String cellStatus = MapParseUtil.getStringValue(cellMap, "cellStatus", "");
        Long deviceId = MapParseUtil.getLongValue(cellMap, "deviceId", null);
        String deviceName = MapParseUtil.getStringValue(cellMap, "deviceName", "");
        String deviceSn = MapParseUtil.getStringValue(cellMap, "deviceSn", "");
        Long belongToPanelId = MapParseUtil.getLongValue(cellMap, "belongToPanelId", null);
        String value = MapParseUtil.getStringValue(cellMap, "value", "");
        String unit = MapParseUtil.getStringValue(cellMap, "unit", "");
        // The default is null, so a missing color makes parseColor throw and the catch below sets
        // transparent.
        String bgColor = MapParseUtil.getStringValue(cellMap, "color", null);
        // belongToPanelId is required for every device type, including panel cells.
        if (belongToPanelId == null) return null;
        Device deviceData = null;

        switch (deviceType) {
            case 1:
                deviceData = new Inverter(belongToPanelId, deviceId);
                break;
            case 15:
                deviceData = new MicroInverter(belongToPanelId, deviceId);
                break;
            case 16:
                deviceData = new ComponentInfo(deviceId);
                ((ComponentInfo) deviceData).setTitle("");
                break;
        }
        if (deviceData != null) {
            deviceData.setCellId(cellId);
            deviceData.setBelongToPanelId(belongToPanelId);
            deviceData.setValue(value);
            deviceData.setUnit(unit);
            try {
                // Any string parseColor rejects, including null, gives a transparent background.
                deviceData.setBgColor(Color.parseColor(bgColor));
            } catch (Exception e) {
                deviceData.setBgColor(Color.TRANSPARENT);
            }
            deviceData.setDeviceName(deviceName);
            deviceData.setDeviceSn(deviceSn);
            deviceData.setDeviceType(deviceType);
            deviceData.setDeviceTypeKey(deviceTypeKey);
            deviceData.setDeviceTypeTitle(deviceTypeTitle);
            // The status check ignores case. "BLANK" only marks the cell BLANK and sets no bind
            // flag. Any other status, including empty, marks it PLACEHOLDER, bound when the status
            // is "PLACED" and unbound otherwise.
            if ("BLANK".equalsIgnoreCase(cellStatus))
                deviceData.setPlaceholderFlag(PlaceholderFlag.BLANK);
            else {
                deviceData.setPlaceholderFlag(PlaceholderFlag.PLACEHOLDER);
                if ("PLACED".equalsIgnoreCase(cellStatus))
                    deviceData.setBindFlag(BindFlag.BIND);
                else
                    deviceData.setBindFlag(BindFlag.UNBIND);
            }
        }
        return deviceData;
    }

    /**
     * Native event name; it must match the key registered below and the name passed to
     * receiveEvent.
     */
    private final static String ON_INNER_COMPONENT_CLICK = "panelDeviceSelectChanged";

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Registers a bubbling event so the JavaScript component receives it through the
        // onPanelDeviceSelectChanged prop.
        return MapBuilder.<String, Object>builder()
                .put(ON_INNER_COMPONENT_CLICK,
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPanelDeviceSelectChanged"))).build();
    }

    /**
     * 点击组件事件回调
     */
    private void handlePanelDeviceSelectedChange(ThemedReactContext reactContext, int id, Panel panelGroup, Device cell) {
        // A null panel or cell is sent as an explicit null, so the JS payload always carries both
        // keys.
        WritableMap event = Arguments.createMap();
        if (panelGroup != null)
            event.putMap("panel", SystemLayoutRNUtilsKt.toRNMap(panelGroup, false));
        else
            event.putNull("panel");
        if (cell != null)
            event.putMap("cell", SystemLayoutRNUtilsKt.toRNMap(cell));
        else
            event.putNull("cell");
        // Dispatched by view id through RCTEventEmitter under ON_INNER_COMPONENT_CLICK, which the
        // exported constants map to the JS prop.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(id, ON_INNER_COMPONENT_CLICK, event);
    }
}
