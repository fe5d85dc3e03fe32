/*
 * Bridges JavaScript calls to a native solar-layout view, letting the JS side add, bind, unbind
 * and delete panels, components and electrical lines and read them back. Each method reads its
 * params on the calling thread, then queues a block on UIManagerModule that resolves the React tag
 * to a PhysicalLayoutGroupView and changes its PhysicalLayoutView's dataSet (the panels) or
 * electricalInfo (the lines). After the change the block redraws the view and settles the promise.
 * All editable state lives in that view, so calls see each other's changes only in the order their
 * blocks run. Deleting a device or component also prunes the lines that refer to it through
 * resetElectricalLineByDelete.
 */
package com.torvonix.module.systemLayout

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.UIManagerModule
import com.draradex.solar.powerstationsystemlayout.arrayToRect
import com.draradex.solar.powerstationsystemlayout.bean.Action
import com.draradex.solar.powerstationsystemlayout.bean.BindFlag
import com.draradex.solar.powerstationsystemlayout.bean.ComponentGroup
import com.draradex.solar.powerstationsystemlayout.bean.ComponentInfo
import com.draradex.solar.powerstationsystemlayout.bean.Device
import com.draradex.solar.powerstationsystemlayout.bean.InstallationDirection
import com.draradex.solar.powerstationsystemlayout.bean.Inverter
import com.draradex.solar.powerstationsystemlayout.bean.MicroInverter
import com.draradex.solar.powerstationsystemlayout.bean.Panel
import com.draradex.solar.powerstationsystemlayout.bean.PanelType
import com.draradex.solar.powerstationsystemlayout.bean.PlaceholderFlag
import com.draradex.solar.powerstationsystemlayout.rectToArray
import com.draradex.solar.powerstationsystemlayout.view.PhysicalLayoutGroupView
import com.draradex.solar.powerstationsystemlayout.view.PhysicalLayoutView

/**
 * Holds no layout state of its own. Every method expects the tag to resolve to a
 * PhysicalLayoutGroupView, because each UI block casts the resolved view to that type with a hard
 * cast.
 */
class PhysicalLayoutModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(
    reactContext
) {

    companion object {
        /**
         * getName returns this value, and the JS side looks the module up by it. It also serves as
         * the log tag for every Log.e call below.
         */
        const val NAME = "PhysicalLayoutModule"
        /**
         * 默认上下间距
         */
        const val DEFAULT_VERTICAL_MARGIN = 10
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * Used on each call to look up UIManagerModule, whose UI blocks are the only path by which
     * these methods reach the view.
     */
    val reactContext: ReactApplicationContext = reactContext

    @ReactMethod
    fun reset(tag: Int, promise: Promise) {
        // addUIBlock runs the block on the UI thread after pending view operations, so the tagged
        // view exists by then. When the UI manager is missing, the promise still resolves, so the
        // JS caller never waits forever.
        reactContext.getNativeModule(UIManagerModule::class.java)?.addUIBlock { nativeViewHierarchyManager ->
            val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView
            groupView.zoomLayoutView.reset()
            promise.resolve(null)
        } ?: promise.resolve(null)
    }

    /**
     * 清空已选中的状态
     */
    @ReactMethod
    fun clearSelectedState(tag: Int, promise: Promise) {
        // Resolves true on both paths, whether or not the UI manager was found.
        reactContext.getNativeModule(UIManagerModule::class.java)?.addUIBlock { nativeViewHierarchyManager ->
            val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView
            groupView.physicalLayoutView.clearSelectedState()
            promise.resolve(true)
        } ?: promise.resolve(true)
    }

    /**
     * 添加设备面板
     */
    @ReactMethod
    fun addDevicePanel(tag: Int, params: ReadableMap, promise: Promise) {
        // Picks one of the three branches inside the UI block. A null value skips the block
        // entirely and leads to the rejection at the end of the method.
        val deviceType = MapParseUtil.getStringValue(params, "deviceType", null)
        // 新设备面板色值
        val bgColor = MapParseUtil.getStringValue(params, "color", "#000000")
        // A color the parser refuses, such as "#FFF", is rejected here rather than throwing on the
        // UI thread.
        val color = try { Color.parseColor(bgColor) } catch (e: IllegalArgumentException) { return promise.reject("-1", "invalid color") }

        // 如果没有deviceType直接标记错误
        var valid = false

        // Everything between here and the final check only queues work. The panel is built later
        // on the UI thread, and the promise is settled there.
        if (deviceType != null) {
            val baseUiManager = reactContext.getNativeModule(UIManagerModule::class.java)
            // 临时panelId
            var tmpPanelId = System.currentTimeMillis()
            // Becomes true as soon as the UI manager exists, before the queued block has run, so
            // the final check cannot see what the block will decide.
            valid = baseUiManager != null
            // The block captures params and the parsed color. It reads the view's visible boundary
            // and render sizes at the moment it runs, not when addDevicePanel was called.
            baseUiManager?.addUIBlock { nativeViewHierarchyManager ->
                val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView

                var newPanel: Panel? = null

                // 设备显示在可视区域上方，间距10px
                val visibleBoundary = groupView.physicalLayoutView.mVisibleBoundary


                // Any deviceType outside these three strings matches no branch, so newPanel stays
                // null.
                when (deviceType) {
                    "INVERTER" -> {
                        // The inverter's left edge is aligned with the visible boundary. Its top
                        // is lifted by its own render height plus the margin. Example: boundary
                        // top 200 and height 60 give topYAxis 200 - 60 - 10 = 130, so its bottom
                        // sits 10 above the boundary.
                        val leftXAxis = visibleBoundary.left.toFloat()
                        val topYAxis =
                            (visibleBoundary.top - groupView.physicalLayoutView.inverterRender.size.height - DEFAULT_VERTICAL_MARGIN).toFloat()
                        // Each id is a pre-increment of the millisecond counter, so ids are
                        // distinct within one call. Example: a clock value of 1000 gives panelId
                        // 1001 and cellId 1002.
                        val inverter = Inverter(++tmpPanelId, null).apply {
                            dig = 0F
                            cellId = ++tmpPanelId
                            // The string targets mirror the numeric ids, and belongToPanelId
                            // points the single cell back at its own panel.
                            panelTarget = panelId.toString()
                            cellTarget = cellId.toString()
                            belongToPanelId = panelId
                            this.leftXAxis = leftXAxis
                            this.topYAxis = topYAxis
                            // The color parsed above; the default is opaque black.
                            this.bgColor = color
                            // 占位框
                            placeholderFlag = PlaceholderFlag.PLACEHOLDER
                            bindFlag = BindFlag.UNBIND
                            this.deviceType = 1
                            this.deviceTypeKey = "INVERTER"
                            this.deviceTypeTitle = "逆变器"
                        }
                        newPanel = inverter
                    }
                    "MICRO_INVERTER" -> {
                        val leftXAxis = visibleBoundary.left.toFloat()
                        // Placed by the same rule as the inverter, using the micro-inverter
                        // render's height instead.
                        val topYAxis =
                            (visibleBoundary.top - groupView.physicalLayoutView.microInverterRender.size.height - DEFAULT_VERTICAL_MARGIN).toFloat()

                        // Takes the next two counter values as panelId and cellId, just like the
                        // inverter branch.
                        val microInverter = MicroInverter(++tmpPanelId, null).apply {
                            dig = 0F
                            cellId = ++tmpPanelId
                            panelTarget = panelId.toString()
                            cellTarget = cellId.toString()
                            belongToPanelId = panelId
                            this.leftXAxis = leftXAxis
                            this.topYAxis = topYAxis
                            this.bgColor = color
                            // 占位框
                            placeholderFlag = PlaceholderFlag.PLACEHOLDER
                            bindFlag = BindFlag.UNBIND
                            this.deviceType = 15
                            this.deviceTypeKey = "MICRO_INVERTER"
                            this.deviceTypeTitle = "微逆"

                        }
                        newPanel = microInverter
                    }
                    "MODULE" -> {
                        // 元器件渲染对象
                        val componentRender = groupView.physicalLayoutView.componentRender


                        // 1. 创建组件布局组
                        // 构建组件组基本属性
                        // 行数
                        val rowNum = MapParseUtil.getIntValue(params, "rowCount", 0)
                        // 列数
                        val columnNum = MapParseUtil.getIntValue(params, "columnCount", 0)
                        // 坡面朝向
                        val installationDirectionStr = MapParseUtil.getStringValue(
                            params,
                            "installationDirection",
                            InstallationDirection.VERTICAL.direction
                        )
                        // 坡面角
                        val installationAzimuthAngle =
                            MapParseUtil.getIntValue(params, "azimuth", 0)
                        // Read as an Int with default 0 and stored on the group as a Float; a
                        // missing value gives 0.
                        val dig = MapParseUtil.getIntValue(params, "dig", 0)

                        // 参数有一项设置为0时不创建
                        if ((rowNum != null && rowNum == 0) || (columnNum != null && columnNum == 0)) {
                            // A zero row or column count adds nothing. The return leaves only this
                            // UI block, so this false is the single settlement of the promise on
                            // that path.
                            promise.resolve(false)
                            return@addUIBlock
                        }

                        // Only the exact HORIZONTAL direction string selects HORIZONTAL. Any other
                        // value, including the default, gives VERTICAL.
                        val installationDirection =
                            if (InstallationDirection.HORIZONTAL.direction == installationDirectionStr) {
                                InstallationDirection.HORIZONTAL
                            } else {
                                InstallationDirection.VERTICAL
                            }


                        // 构建组件组 初始化边框
                        val componentGroupRender =
                            groupView.physicalLayoutView.componentGroupRender
                        // The unrotated group frame size comes from the row and column counts, the
                        // direction and the size of one component.
                        val frame = componentGroupRender.calcSize(
                            rowNum!!,
                            columnNum!!,
                            installationDirection, componentRender
                        )


                        // 2 计算组件的位置
                        val matrix = Matrix()
                        // Rotates by the azimuth in degrees about the frame's centre. The frame's
                        // corners are then mapped, which gives the extent of the rotated
                        // footprint.
                        matrix.setRotate(
                            installationAzimuthAngle!!.toFloat(),
                            frame.width / 2f,
                            frame.height / 2f
                        )
                        // Eight floats hold the four corners as x,y pairs. mapPoints rotates them
                        // in place, and arrayToRect writes the mapped corners back into outR.
                        val srcF = FloatArray(8)
                        rectToArray(
                            RectF(
                                0F, 0F, frame.width, frame.height
                            ),
                            srcF
                        )

                        matrix.mapPoints(srcF)
                        val outR = RectF()
                        arrayToRect(srcF, outR)


                        // 旋转后边框相对原边框的偏移
                        var offsetX = 0F
                        var offsetY = 0F

                        // Each offset is half of how much the rotated footprint grew compared with
                        // the frame. Example: a 100x50 frame rotated 90 degrees becomes 50x100,
                        // giving offsetX = 25 - 50 = -25 and offsetY = 50 - 25 = 25.
                        val rotatedWidth = outR.right - outR.left
                        offsetX += rotatedWidth / 2f - frame.width / 2

                        val rotatedHeight = outR.bottom - outR.top
                        offsetY += rotatedHeight / 2f - frame.height / 2

                        // x轴 放置在可视区域
                        // y轴 新创建的组件组显示在可视区域的上方
                        val leftXAxis = visibleBoundary.left + offsetX
                        // Placement keeps the rotated footprint, not the raw frame, at the
                        // boundary's left edge and just above it. Example: left 0, top 300, height
                        // 50 and the offsets above give leftXAxis -25 and topYAxis 300 - 50 - 10 -
                        // 25 = 215. The rotated shape then spans x 0..50 and y 190..290.
                        val topYAxis =
                            visibleBoundary.top - frame.height - DEFAULT_VERTICAL_MARGIN - offsetY


                        // The group takes the next counter value as its panelId. Only the
                        // components inside it receive cellIds.
                        val componentGroup = ComponentGroup(++tmpPanelId).apply {
                            panelTarget = this.panelId.toString()
                            this.installationDirection = installationDirection
                            this.installationAzimuthAngle = installationAzimuthAngle.toFloat()
                            this.dig = dig!!.toFloat()
                            this.rowNum = rowNum
                            this.columnNum = columnNum
                            this.leftXAxis = leftXAxis
                            this.topYAxis = topYAxis
                        }

                        val tmpComponentList = ArrayList<ComponentInfo>()

                        // 3. 依次填充组件
                        for (rowIdx in 0 until rowNum) {
                            // Filled row by row, so list order is row-major. Example: 2 rows by 3
                            // columns give 6 entries, with rows 1,1,1,2,2,2.
                            for (colIdx in 0 until columnNum) {

                                // 创建组件信息
                                val componentInfo = ComponentInfo(null).apply {
                                    // Cell ids continue the same counter after the group id.
                                    // Indices are 1-based: rowIdx 0 and colIdx 2 give yAxisIndex 1
                                    // and xAxisIndex 3. From a clock value of 1000, a 2x3 group
                                    // gets id 1001 and cells 1002 to 1007.
                                    cellId = ++tmpPanelId
                                    cellTarget = cellId.toString()
                                    belongToPanelId = componentGroup.panelId
                                    this.bgColor = color
                                    placeholderFlag = PlaceholderFlag.PLACEHOLDER
                                    bindFlag = BindFlag.UNBIND
                                    this.xAxisIndex = colIdx + 1
                                    this.yAxisIndex = rowIdx + 1
                                    this.deviceType = 16
                                    this.deviceTypeKey = "PV_MODULE"
                                    this.deviceTypeTitle = "组件"
                                }


                                // 按行和列顺序添加组件信息
                                tmpComponentList.add(componentInfo)
                            }

                        }
                        // The whole list is assigned at once, after every cell has been built.
                        componentGroup.componentList = tmpComponentList

                        newPanel = componentGroup
                    }
                }


                // Reached with a panel only when one of the three branches built it.
                if (newPanel != null) {
                    // 将新设备添加到面板中
                    val newDataSet = ArrayList<Panel>()
                    // A new list holding the old panels plus the new one, last, is passed to
                    // updateDateSet; the view's current list is not appended to in place.
                    newDataSet.addAll(groupView.physicalLayoutView.dataSet)

                    newDataSet.add(newPanel)
                    groupView.physicalLayoutView.updateDateSet(newDataSet)

                    // 刷新视图
                    val mainLooper = Looper.getMainLooper()
                    val mainHandler = Handler(mainLooper)
                    // Posted to the main looper, so the reset and redraw run as a separate message
                    // after this UI block has returned.
                    mainHandler.post {
                        // 重置视图
                        groupView.zoomLayoutView.reset()
                        groupView.physicalLayoutView.invalidate()
                    }
                }
                // True only when a panel was added. An unmatched deviceType resolves false here
                // instead of rejecting.
                promise.resolve(newPanel != null)
            }
        }

        // valid only records that deviceType was given and the UI manager exists. An unrecognised
        // deviceType string passes this check, and the block then adds nothing because newPanel
        // stays null, and resolves false.
        if (!valid) {
            promise.reject("-1", "invalid device type")
        }
    }

    /**
     * 点击组件渲染占位框
     * params传入：
     * @param panelId*
     * @param cellId*
     * @param color  占位框颜色 不传该值时即将占位框清空集中例如取消操作
     */
    @ReactMethod
    fun addComponent(tag: Int, params: ReadableMap, promise: Promise) {
        // JS numbers arrive as doubles and are truncated to Long ids, so fractional parts are
        // dropped.
        val panelId = MapParseUtil.getDoubleValue(params, "panelId", null)?.toLong()
        val cellId = MapParseUtil.getDoubleValue(params, "cellId", null)?.toLong()

        val bgColor = MapParseUtil.getStringValue(params, "color", null)
        // A color the parser refuses resolves false here rather than throwing on the UI thread.
        val color = try { if (bgColor != null) Color.parseColor(bgColor) else 0 } catch (e: IllegalArgumentException) { return promise.resolve(false) }

        // Checked after the color, so a bad color resolves false even when an id is also missing.
        if (panelId == null || cellId == null) {
            Log.e(NAME, "panelId or cellId is null")
            promise.resolve(false)
            return
        }
        val baseUiManager = reactContext.getNativeModule(UIManagerModule::class.java)
        if (null != baseUiManager) {
            // 主线程执行
            baseUiManager.addUIBlock { nativeViewHierarchyManager ->
                val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView

                // 查询操作的组件组
                val currPanel = groupView.physicalLayoutView.dataSet.firstOrNull {
                    // The safe cast keeps only component groups. A matching inverter id yields
                    // null, and the call then changes nothing.
                    panelId != null && it.panelId == panelId
                } as? ComponentGroup

                // An unknown panel or cell leaves the data untouched, but the view is still
                // redrawn and the promise still resolves true.
                if (null != currPanel) {
                    val componentInfo =
                        currPanel.componentList?.firstOrNull { it.cellId == cellId }

                    if ( componentInfo != null) {
                            // Marks the cell as an unbound placeholder with the new tint and makes
                            // it the view's selectedDevice.
                            componentInfo.bgColor = color
                            componentInfo.placeholderFlag = PlaceholderFlag.PLACEHOLDER
                            componentInfo.bindFlag = BindFlag.UNBIND
                            groupView.physicalLayoutView.selectedDevice = componentInfo // 设置选中节点
                    }
                }
                groupView.physicalLayoutView.invalidate()
                promise.resolve(true)
            }
        } else {
            promise.resolve(false)
        }


    }

    /**
     * 更新组件组配置
     * type 和 deviceId 不更新数据
     */
    @ReactMethod
    fun updateComponentGroupConfig(tag: Int, params: ReadableMap, promise: Promise) {
        // Unlike most methods here, a missing id rejects instead of resolving false.
        val panelId = MapParseUtil.getDoubleValue(params, "panelId", null)?.toLong()
        if (panelId == null) {
            promise.reject("-1", "panelId is null")
            return
        }

        // Both values default to 0, so omitting azimuth resets the group's rotation rather than
        // keeping it.
        val installationAzimuthAngle = MapParseUtil.getIntValue(params, "azimuth", 0)
        val dig = MapParseUtil.getIntValue(params, "dig", 0)


        val baseUiManager = reactContext.getNativeModule(UIManagerModule::class.java)

        if (baseUiManager != null) {
            baseUiManager.addUIBlock { nativeViewHierarchyManager ->
                val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView

                val currPanel=groupView.physicalLayoutView.dataSet.firstOrNull {
                    panelId != null && it.panelId == panelId
                }

                // Only a component group is updated; any other match, or no match, rejects.
                if (null != currPanel && currPanel.panelType==PanelType.COMPONENT_GROUP) {
                    currPanel.installationAzimuthAngle = installationAzimuthAngle!!.toFloat()
                    currPanel.dig = dig!!.toFloat()

                    val componentGroup = currPanel as ComponentGroup
                    val matrix = Matrix()
                    // Requires the group's bounds to be set already. The rotation is about their
                    // centre: bounds 0,0,100,50 at 90 degrees map to corners spanning x 25..75 and
                    // y -25..75, which become realBounds.
                    matrix.setRotate(
                        installationAzimuthAngle!!.toFloat(), componentGroup.bounds!!.centerX(),
                        componentGroup.bounds!!.centerY()
                    )
                    val src =
                        FloatArray(8)
                    rectToArray(componentGroup.bounds!!, src)
                    matrix.mapPoints(src)
                    val rectF = RectF()
                    arrayToRect(src, rectF)
                    componentGroup.realBounds = rectF


                    // 重新计算可视区域
                    groupView.physicalLayoutView.updateVisibleBoundary()
                    groupView.physicalLayoutView.invalidate()
                    promise.resolve(true)
                }else{
                    promise.reject("-1", "panelId is null")
                }
            }
        } else {
            promise.resolve(false)
        }
    }


    /**
     * 移除面板组
     */
    @ReactMethod
    fun deletePanelGroup(tag: Int, params: ReadableMap, promise: Promise) {
        val panelId = MapParseUtil.getDoubleValue(params, "panelId", null)?.toLong()
        if (panelId == null) {
            Log.e(NAME, "panel id is null")
            promise.resolve(false)
            return
        }

        val baseUiManager = reactContext.getNativeModule(UIManagerModule::class.java)
        if (null != baseUiManager) {
            // 主线程执行
            baseUiManager.addUIBlock { nativeViewHierarchyManager ->
                val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView

                var needDeletePanel: Panel? = null
                val panelList = groupView.physicalLayoutView.dataSet
                // Walking backwards keeps removeAt from shifting the entries not yet visited.
                // Every panel with this id is removed, and needDeletePanel ends up holding the one
                // at the lowest index.
                for (i in panelList.indices.reversed()) {
                    val panel = panelList[i]
                    if (panelId != null && panelId == panel.panelId) {
                        // remove
                        panelList.removeAt(i)
                        needDeletePanel = panel
                    }
                }

                if (null != needDeletePanel) {
                    // Devices are unhooked as line leaders by their own cellId. A group passes all
                    // of its component cellIds, so every line that reaches any of them is handled.
                    when (needDeletePanel) {
                        is MicroInverter -> {
                            resetElectricalLineByDelete(
                                groupView.physicalLayoutView,
                                needDeletePanel.cellId
                            )
                        }
                        is Inverter -> {
                            resetElectricalLineByDelete(
                                groupView.physicalLayoutView,
                                needDeletePanel.cellId
                            )
                        }
                        is ComponentGroup -> {
                            resetElectricalLineByDelete(
                                groupView.physicalLayoutView,
                                null,
                                needDeletePanel.componentList?.map { it.cellId!! } ?: emptyList())
                        }
                    }

                }

                // dataSet was changed in place. The selection is cleared and true is returned even
                // when no panel matched.
                groupView.physicalLayoutView.clearSelectedState()
                promise.resolve(true)
            }

        } else {
            promise.resolve(false)
        }
    }

    /**
     * 移除组件
     */
    @ReactMethod
    fun deleteComponent(tag: Int, params: ReadableMap, promise: Promise) {
        val panelId = MapParseUtil.getDoubleValue(params, "panelId", null)?.toLong()
        val cellId = MapParseUtil.getDoubleValue(params, "cellId", null)?.toLong()

        if (panelId == null || cellId == null) {
            Log.e(NAME, "panelId or cellId is null")
            promise.resolve(false)
            return
        }
        val baseUiManager = reactContext.getNativeModule(UIManagerModule::class.java)
        if (null != baseUiManager) {
            // 主线程执行
            baseUiManager.addUIBlock { nativeViewHierarchyManager ->
                val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView

                // 查询操作的组件组
                val currPanel = groupView.physicalLayoutView.dataSet.firstOrNull {
                    panelId != null && it.panelId == panelId
                } as? ComponentGroup

                if (null != currPanel) {
                    val componentInfo =
                        currPanel.componentList?.firstOrNull { it.cellId == cellId }

                    if ( componentInfo != null) {
                        // Unlike unbindDevice, the cell becomes BLANK rather than a placeholder,
                        // and its lines are dropped as well. The cell stays in the group, so row
                        // and column positions are kept.
                        componentInfo.deviceId = null
                        componentInfo.deviceName = null
                        componentInfo.deviceSn = null
                        componentInfo.bindFlag = BindFlag.UNBIND
                        componentInfo.placeholderFlag = PlaceholderFlag.BLANK
                        //同时删除相关连线信息
                        resetElectricalLineByDelete(groupView.physicalLayoutView, null, listOf(componentInfo.cellId!!))
                    }
                }
                // The selection is cleared even when no cell matched.
                groupView.physicalLayoutView.selectedDevice=null
                groupView.physicalLayoutView.invalidate()
                promise.resolve(true)
            }
        } else {
            promise.resolve(false)
        }
    }



    /**
     * 删除设备或组件时重置电气拓扑图
     */
    private fun resetElectricalLineByDelete(
        physicalLayout: PhysicalLayoutView,
        leaderCellId: Long?,
        componentCellIds: List<Long> = emptyList(),
    ) {
        // With nothing to match, the lines are left as they are, including the empty ones the
        // second pass would remove.
        if (leaderCellId == null && componentCellIds.isEmpty()) {
            return
        }

        val electricalInfo = physicalLayout.electricalInfo

        // A match on the leader only detaches the leader and keeps the line. Any matching child
        // removes the whole line. Example: for a line led by cell 5 with children 10 and 11,
        // deleting 5 keeps the line with no leader, while deleting 10 drops it.
        for (i in electricalInfo.indices.reversed()) {
            val singleLine = electricalInfo[i]

            // When leaderCellId is null, this matches only lines whose leader or leader cellId is
            // already null, so the assignment changes nothing.
            if (leaderCellId == singleLine.leader?.cellId) {
                // 父级断开连接
                singleLine.leader = null
            }
            // 组件断开连接
            singleLine.children?.firstOrNull {
                componentCellIds.contains(it.cellId)
            }?.let {
                // Safe inside the backward walk, since only index i and later indices shift.
                electricalInfo.removeAt(i)
            }
        }

        // 移除既没有父级也没有子集的连线
        for (i in electricalInfo.indices.reversed()) {
            // 没有父级
            if (electricalInfo[i].leader == null) {
                // Removes lines with no leader whose child list exists but is empty. Lines with a
                // null child list are kept.
                val children = electricalInfo[i].children
                if (children != null && children.isEmpty()) {
                    electricalInfo.removeAt(i)
                }
            }
        }
    }


    /**
     * 删除连线
     */
    @ReactMethod
    fun deleteElectricalLine(tag: Int, params: ReadableMap, promise: Promise) {
        // Every line carrying this id is removed, not just the first.
        val lineId = MapParseUtil.getDoubleValue(params, "lineId", null)?.toLong()
        if (lineId == null) {
            // 连线id为空 不处理
            Log.e(NAME, "electrical line id  is null")
            promise.resolve(false)
            return
        }
        val baseUiManager = reactContext.getNativeModule(UIManagerModule::class.java)
        if (null != baseUiManager) {
            // 主线程执行
            baseUiManager.addUIBlock { nativeViewHierarchyManager ->
                val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView

                // Walked backwards for the same index reason as the other removal loops.
                val electricalInfo = groupView.physicalLayoutView.electricalInfo
                for (i in electricalInfo.indices.reversed()) {
                    val singleLine = electricalInfo[i]
                    if (null != lineId && singleLine.lineId == lineId) {
                        electricalInfo.removeAt(i)
                    }
                }


                // The listener is told about the deletion even when no line had this id.
                groupView.physicalLayoutView.onDeviceSelectedListener?.also {
                    it.onOptCallback(Action.ActionLineDelete())
                }


                groupView.physicalLayoutView.clearSelectedState()
                promise.resolve(true)
            }
        } else {
            promise.resolve(false)
        }
    }



    /**
     * 绑定设备
     * 入参：
     * @param deviceType
     * @param panelId*
     * @param cellId*
     * @param deviceId*
     * @param deviceSN*
     */
    @ReactMethod
    fun bindDevice(tag: Int, params: ReadableMap, promise: Promise) {

        // deviceType is only logged; the panel's own class decides how binding is done.
        val deviceType = MapParseUtil.getStringValue(params, "deviceType", null)
        val panelId = MapParseUtil.getDoubleValue(params, "panelId", null)?.toLong()
        val cellId = MapParseUtil.getDoubleValue(params, "cellId", null)?.toLong()
        val deviceId = MapParseUtil.getDoubleValue(params, "deviceId", null)?.toLong()
        val deviceSN = MapParseUtil.getStringValue(params, "deviceSn", null)
        val bgColor = MapParseUtil.getStringValue(params, "color", null)
        // A color the parser refuses resolves false here rather than throwing on the UI thread.
        val color = try { if (bgColor != null) Color.parseColor(bgColor) else 0 } catch (e: IllegalArgumentException) { return promise.resolve(false) }

        // Logs all inputs, at error level, before any validation.
        Log.e(
            NAME,
            "bindDevice: 入参：" +
                    "\n\tdeviceType : $deviceType" +
                    "\n\tpanelId: $panelId" +
                    "\n\tcellId: $cellId" +
                    "\n\tdeviceId: $deviceId" +
                    "\n\tdeviceSN: $deviceSN" +
                    "\n\tbgColor: $bgColor"
        )

        if (panelId == null || cellId == null) {
            Log.e(NAME, "panelId or cellId is null")
            promise.resolve(false)
            return
        }
        // Binding needs both the device id and the serial; missing either resolves false without
        // touching the view.
        if (deviceId == null || deviceSN == null) {
            Log.e(NAME, "deviceId or deviceSN is null")
            promise.resolve(false)
            return
        }

        val baseUiManager = reactContext.getNativeModule(UIManagerModule::class.java)
        if (null != baseUiManager) {
            // 主线程执行
            baseUiManager.addUIBlock { nativeViewHierarchyManager ->
                val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView

                // 查询操作的设备
                val currPanel = groupView.physicalLayoutView.dataSet.firstOrNull {
                    // No panel with this id resolves false and leaves the block without redrawing.
                    panelId != null && it.panelId == panelId
                }
                    ?: let {
                        promise.resolve(false)
                        return@addUIBlock
                    }
                // For an inverter or micro-inverter, the panel itself is bound and cellId is only
                // required to be present. For a group, the cell is chosen by cellId, and a missing
                // cell still resolves true. Panels of other types fall through unchanged.
                when (currPanel) {
                    is MicroInverter, is Inverter -> {
                        (currPanel as Device).apply {
                            this.deviceId = deviceId
                            // Bind stores an empty name, while unbind and delete store null.
                            deviceName = ""
                            this.deviceSn = deviceSN
                            this.bgColor = color //未传色号使用默认色
                            placeholderFlag = PlaceholderFlag.PLACEHOLDER
                            bindFlag = BindFlag.BIND
                        }
                    }
                    is ComponentGroup -> {

                        val componentInfo =
                            currPanel.componentList?.firstOrNull { it.cellId == cellId }

                        if ( componentInfo != null) {


                            // Mirrors the device branch, but on one component cell of the group.
                            componentInfo.deviceId = deviceId
                            componentInfo.deviceName = ""
                            componentInfo.deviceSn = deviceSN
                            componentInfo.bgColor = color
                            componentInfo.placeholderFlag = PlaceholderFlag.PLACEHOLDER
                            componentInfo.bindFlag = BindFlag.BIND

                        }
                    }
                }

                // Redraws and resolves true whenever the panel was found, whether or not a cell
                // matched.
                groupView.physicalLayoutView.invalidate()
                promise.resolve(true)
            }
        } else {
            promise.resolve(false)
        }
    }


    /**
     * 解绑设备
     * 入参：
     * @param deviceType
     * @param panelId*
     * @param cellId*
     */
    @ReactMethod
    fun unbindDevice(tag: Int, params: ReadableMap, promise: Promise) {
        // deviceType is only logged, as in bindDevice.
        val deviceType = MapParseUtil.getStringValue(params, "deviceType", null)
        val panelId = MapParseUtil.getDoubleValue(params, "panelId", null)?.toLong()
        val cellId = MapParseUtil.getDoubleValue(params, "cellId", null)?.toLong()
        val bgColor = MapParseUtil.getStringValue(params, "color", null)
        // A color the parser refuses resolves false here rather than throwing on the UI thread.
        val color = try { if (bgColor != null) Color.parseColor(bgColor) else 0 } catch (e: IllegalArgumentException) { return promise.resolve(false) }

        Log.e(
            NAME,
            "unbindDevice: 入参：" +
                    "\n\tdeviceType : $deviceType" +
                    "\n\tpanelId: $panelId" +
                    "\n\tcellId: $cellId" +
                    "\n\tbgColor: $bgColor"
        )

        if (panelId == null || cellId == null) {
            Log.e(NAME, "panelId or cellId is null")
            promise.resolve(false)
            return
        }
        val baseUiManager = reactContext.getNativeModule(UIManagerModule::class.java)
        // Unlike the other writers, this returns early here instead of using an else branch.
        if (null == baseUiManager) {
            promise.resolve(false)
            return
        }
        // 主线程执行
        baseUiManager.addUIBlock { nativeViewHierarchyManager ->
            val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView

            // 查询操作的设备
            val currPanel = groupView.physicalLayoutView.dataSet.firstOrNull {
                panelId != null && it.panelId == panelId
            }
                ?: let {
                    promise.resolve(false)
                    return@addUIBlock
                }
            when (currPanel) {
                is MicroInverter, is Inverter -> {
                    (currPanel as Device).apply {
                        // Clears the binding but keeps a placeholder, so the slot stays marked as
                        // unbound; deleteComponent marks it BLANK instead.
                        deviceId = null
                        deviceName = null
                        deviceSn = null
                        this.bgColor = color //未传色号使用默认色
                        placeholderFlag = PlaceholderFlag.PLACEHOLDER
                        bindFlag = BindFlag.UNBIND
                    }
                }
                is ComponentGroup -> {

                    val componentInfo =
                        currPanel.componentList?.firstOrNull { it.cellId == cellId }

                    if ( componentInfo != null) {
                        // Same clearing as the device branch, applied to one cell of the group; an
                        // unknown cellId changes nothing.
                        componentInfo.deviceId = null
                        componentInfo.deviceName = null
                        componentInfo.deviceSn = null
                        componentInfo.bgColor = color
                        componentInfo.placeholderFlag = PlaceholderFlag.PLACEHOLDER
                        componentInfo.bindFlag = BindFlag.UNBIND
                    }
                }

            }




            // Redraws and resolves true whenever the panel was found.
            groupView.physicalLayoutView.invalidate()
            promise.resolve(true)
        }

    }

    /**
     * 获取面板信息
     */
    @ReactMethod
    fun getPhysicalDataSet(tag: Int, promise: Promise) {
        val baseUiManager = reactContext.getNativeModule(UIManagerModule::class.java)
        // Created up front, so a missing UI manager still resolves an empty array.
        val resultList = Arguments.createArray()
        if (null != baseUiManager) {
            // 主线程执行
            baseUiManager.addUIBlock { nativeViewHierarchyManager ->
                val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView
                groupView.physicalLayoutView.dataSet.forEach {
                    // One map per panel in dataSet order, each built by the panel's own toRNMap.
                    resultList.pushMap(it.toRNMap(true))
                }
                promise.resolve(resultList)
            }
        } else {
            promise.resolve(resultList)
        }
    }



    /**
     * 获取电气拓扑信息
     */
    @ReactMethod
    fun getElectricalDataSet(tag: Int, promise: Promise) {


        val baseUiManager = reactContext.getNativeModule(UIManagerModule::class.java)
        val resultList = Arguments.createArray()
        if (null != baseUiManager) {
            // 主线程执行
            baseUiManager.addUIBlock { nativeViewHierarchyManager ->
                val groupView = nativeViewHierarchyManager.resolveView(tag) as PhysicalLayoutGroupView
                groupView.physicalLayoutView.electricalInfo.forEach {

                    // Lines without children are left out of the result, even when they still have
                    // a leader.
                    if (it.children.isNullOrEmpty()) {
                        // 无子集排除
                        return@forEach
                    }


                    // Ids are sent as doubles because React Native maps carry numbers as Double.
                    val map = Arguments.createMap().apply {

                        // 即连线id
                        putDouble("lineId", it.lineId.toDouble())

                        // leader
                        if (it.leader != null && it.leader is Panel) {
                            // A leader is written only when it is a Panel; otherwise the map has
                            // no leader key. Its cellId must be non-null.
                            val leaderMap = Arguments.createMap().apply {
                                val cur = it.leader as Panel
                                putDouble("panelId", cur.panelId.toDouble())
                                putString("panelTarget", cur.panelTarget)
                                putDouble("cellId", it.leader!!.cellId!!.toDouble())
                                putString(
                                    "cellTarget", it.leader!!.cellTarget
                                )
                            }
                            putMap("leader", leaderMap)
                        }

                        // children
                        val childArr = Arguments.createArray()
                        it.children?.forEach { child ->
                            val childMap = Arguments.createMap().apply {
                                // A child reports the panel it belongs to, so a component cell
                                // reports its group's id, not an id of its own.
                                putDouble(
                                    "panelId", child.belongToPanelId!!.toDouble()
                                )
                                putDouble(
                                    "cellId", child.cellId!!.toDouble()
                                )
                                putString(
                                    "cellTarget", child.cellTarget
                                )
                            }
                            childArr.pushMap(childMap)
                        }
                        putArray("children", childArr)
                    }
                    resultList.pushMap(map)
                }
                // Resolved on the UI thread once every line has been visited.
                promise.resolve(resultList)
            }
        } else {
            promise.resolve(resultList)
        }
    }
}
