/*
 * Keeps a list of panels in content coordinates and draws, hit-tests and links them, each turned
 * about its own frame centre by its azimuth. updateDateSet must run first: it gives component
 * groups their frame and turned bounds, then rebuilds the visible boundary that contentBounds
 * hands to a ZoomLayout. onDraw draws the panels in list order, then the electrical lines between
 * device centres found by centreOf, which applies the same turn. A tap reverses that turn to find
 * the frame and then the cell by column and row index, stores the selection and tells the
 * listener.
 */
package com.draradex.solar.powerstationsystemlayout.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.draradex.solar.powerstationsystemlayout.OnDeviceSelectedListener
import com.draradex.solar.powerstationsystemlayout.arrayToRect
import com.draradex.solar.powerstationsystemlayout.bean.ComponentGroup
import com.draradex.solar.powerstationsystemlayout.bean.ComponentInfo
import com.draradex.solar.powerstationsystemlayout.bean.Device
import com.draradex.solar.powerstationsystemlayout.bean.LineInfo
import com.draradex.solar.powerstationsystemlayout.bean.MicroInverter
import com.draradex.solar.powerstationsystemlayout.bean.Panel
import com.draradex.solar.powerstationsystemlayout.rectToArray
import com.draradex.solar.powerstationsystemlayout.render.component.DefaultComponentRender
import com.draradex.solar.powerstationsystemlayout.render.device.DefaultDeviceRender
import com.draradex.solar.powerstationsystemlayout.render.group.DefaultComponentGroupRender
import com.draradex.solar.powerstationsystemlayout.view.zoomlayout.ZoomContent

/**
 * Draws the panels of a site as they lie: component groups cell by cell, inverters and micro
 * inverters as boxes, each turned by its azimuth, and the electrical lines between them. A tap
 * selects the cell (or inverter) under it.
 */
class PhysicalLayoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ZoomContent {

    /**
     * Gets onPanelDeviceSelected with the hit panel and the cell or device found in it, or
     * onBlankClicked when the tap misses every frame. The device is null when no cell of a group
     * has the tapped column and row.
     */
    var onDeviceSelectedListener: OnDeviceSelectedListener? = null

    /** Also draws each panel's rotated bounds and the visible boundary. */
    var debuggable = false

    /**
     * Public and mutable, but only updateDateSet also sets group bounds and rebuilds the boundary;
     * after changing the list directly, updateVisibleBoundary has to run before a zoom fits it
     * again.
     */
    val dataSet: MutableList<Panel> = ArrayList()

    /** The electrical lines, drawn from the leader through the children. */
    val electricalInfo: MutableList<LineInfo> = ArrayList()

    /** The union of the panels' rotated bounds. */
    val mVisibleBoundary = RectF()

    /** Drawn highlighted. */
    var selectedDevice: Device? = null

    val componentRender = DefaultComponentRender(context)
    val componentGroupRender = DefaultComponentGroupRender(context)
    /**
     * boundsOf takes each device's frame size from its render's size, so these renders set both
     * how big inverters are drawn and where taps on them land.
     */
    val inverterRender = DefaultDeviceRender(context, 96f, 64f)
    val microInverterRender = DefaultDeviceRender(context, 64f, 40f)

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0x21, 0x96, 0xF3)
        // Two density-independent pixels: on a screen of density 3 the stroke is 6 px wide.
        strokeWidth = 2 * context.resources.displayMetrics.density
    }
    private val debugPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.RED
    }

    /**
     * Returns the live RectF, not a copy, so a ZoomLayout reading it after a later updateDateSet
     * sees the new boundary.
     */
    override val contentBounds: RectF
        get() = mVisibleBoundary

    /**
     * Shows these panels: sets each group's bounds and rotated bounds, then the visible boundary.
     */
    fun updateDateSet(panels: List<Panel>) {
        dataSet.clear()
        dataSet.addAll(panels)
        for (panel in dataSet) {
            if (panel is ComponentGroup) {
                // The frame's size comes from the group's row and column counts and installation
                // direction; its top-left is the group's axis values in content coordinates.
                val size = componentGroupRender.calcSize(panel.rowNum, panel.columnNum, panel.installationDirection, componentRender)
                val bounds = RectF(panel.leftXAxis, panel.topYAxis, panel.leftXAxis + size.width, panel.topYAxis + size.height)
                panel.bounds = bounds
                // Cached for groups because updateVisibleBoundary and the debug pass read it;
                // devices have theirs worked out on each call in realBoundsOf.
                panel.realBounds = rotatedBounds(bounds, panel.installationAzimuthAngle)
            }
        }
        // Must follow the loop, since the boundary is the union of the turned bounds set just
        // above.
        updateVisibleBoundary()
    }

    fun updateVisibleBoundary() {
        // RectF.union adopts the first non-empty rectangle while it is empty, so starting empty
        // works. With no panels the boundary stays empty, and ZoomLayout.reset then leaves the
        // zoom at identity.
        mVisibleBoundary.setEmpty()
        for (panel in dataSet) {
            realBoundsOf(panel)?.let { mVisibleBoundary.union(it) }
        }
    }

    fun clearSelectedState() {
        selectedDevice = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        for (panel in dataSet) {
            val bounds = boundsOf(panel) ?: continue
            // The canvas is turned about the frame centre for this panel only. restore undoes the
            // turn so it does not reach the next panel or the lines, which are drawn unturned
            // because centreOf turns their ends itself.
            canvas.save()
            canvas.rotate(panel.installationAzimuthAngle, bounds.centerX(), bounds.centerY())
            if (panel is ComponentGroup) {
                panel.componentList?.forEach {
                    // Cells are placed by their 1-based column and row, and are highlighted only
                    // when they are the selected object itself, compared by identity.
                    componentRender.draw(canvas, cellRect(panel, bounds, it), it, it === selectedDevice)
                }
                // Drawn after the cells, so the group's frame lies over them.
                componentGroupRender.draw(canvas, bounds)
            } else if (panel is Device) {
                deviceRender(panel).draw(canvas, bounds, panel, panel === selectedDevice)
            }
            canvas.restore()
        }
        for (line in electricalInfo) {
            // Each line is a chain from the leader through the children in order. A child whose
            // panel is not shown is skipped, and the next one joins the last drawn point: leader
            // A, unshown B and then C give one segment A–C. Without a leader centre, the first
            // shown child only starts the chain.
            var from = line.leader?.let { centreOf(it) }
            line.children?.forEach { child ->
                val to = centreOf(child) ?: return@forEach
                from?.let { canvas.drawLine(it.x, it.y, to.x, to.y, linePaint) }
                from = to
            }
        }
        if (debuggable) {
            for (panel in dataSet) {
                realBoundsOf(panel)?.let { canvas.drawRect(it, debugPaint) }
            }
            canvas.drawRect(mVisibleBoundary, debugPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Selection happens on lift only. Inside a ZoomLayout a drag or a second finger sends
        // ACTION_CANCEL instead, so panning never selects.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            onTap(event.x, event.y)
        }
        return true
    }

    /** Selects the cell (or inverter) under the point; the panel drawn last lies on top. */
    private fun onTap(x: Float, y: Float) {
        // Tested in the order opposite to drawing, so the first hit is the topmost panel.
        for (panel in dataSet.asReversed()) {
            val bounds = boundsOf(panel) ?: continue
            val point = floatArrayOf(x, y)
            // Turning the tap back by the azimuth puts it in the unturned frame. With the frame
            // centred at (100,100) and azimuth 90, a tap at (100,120) maps to (120,100), to the
            // right of the centre.
            rotation(-panel.installationAzimuthAngle, bounds).mapPoints(point)
            if (!bounds.contains(point[0], point[1])) {
                continue
            }
            val device = if (panel is ComponentGroup) {
                val cell = componentGroupRender.cellSize(panel.installationDirection, componentRender)
                // Indices are 1-based: with cells 40 wide, a tap 90 from the left edge gives 2.25,
                // truncated to 2, plus 1, so column 3.
                val column = ((point[0] - bounds.left) / cell.width).toInt() + 1
                val row = ((point[1] - bounds.top) / cell.height).toInt() + 1
                // No matching cell gives null, which is still stored as the selection and reported
                // together with the panel.
                panel.componentList?.firstOrNull { it.xAxisIndex == column && it.yAxisIndex == row }
            } else {
                panel as? Device
            }
            selectedDevice = device
            invalidate()
            onDeviceSelectedListener?.onPanelDeviceSelected(panel, device)
            return
        }
        onDeviceSelectedListener?.onBlankClicked()
    }

    private fun deviceRender(device: Device) = if (device is MicroInverter) microInverterRender else inverterRender

    /** The panel's frame before rotation. */
    private fun boundsOf(panel: Panel): RectF? {
        if (panel is ComponentGroup) {
            return panel.bounds
        }
        // A panel that is neither a group nor a device has no frame, so it is never drawn, hit or
        // boxed.
        val size = deviceRender(panel as? Device ?: return null).size
        return RectF(panel.leftXAxis, panel.topYAxis, panel.leftXAxis + size.width, panel.topYAxis + size.height)
    }

    /** The bounding box of the panel's frame turned by its azimuth. */
    private fun realBoundsOf(panel: Panel): RectF? =
        if (panel is ComponentGroup) panel.realBounds else boundsOf(panel)?.let { rotatedBounds(it, panel.installationAzimuthAngle) }

    private fun cellRect(group: ComponentGroup, bounds: RectF, component: ComponentInfo): RectF {
        val cell = componentGroupRender.cellSize(group.installationDirection, componentRender)
        // Cells 40 by 60 at column 3, row 2 start 80 right of and 60 below the frame's top-left.
        val left = bounds.left + (component.xAxisIndex - 1) * cell.width
        val top = bounds.top + (component.yAxisIndex - 1) * cell.height
        return RectF(left, top, left + cell.width, top + cell.height)
    }

    /** Where a device's centre is drawn, or null when its panel is not shown. */
    private fun centreOf(device: Device): PointF? {
        // The first shown panel with a matching id is used. A device inside a group is placed at
        // its cell's centre, and any other device at its frame's centre.
        val panel = dataSet.firstOrNull { it.panelId == device.belongToPanelId } ?: return null
        val bounds = boundsOf(panel) ?: return null
        val rect = if (panel is ComponentGroup && device is ComponentInfo) cellRect(panel, bounds, device) else bounds
        val point = floatArrayOf(rect.centerX(), rect.centerY())
        // Applies the same turn onDraw gives the panel, so line ends meet the drawn cells and
        // boxes.
        rotation(panel.installationAzimuthAngle, bounds).mapPoints(point)
        return PointF(point[0], point[1])
    }

    /**
     * Same pivot and angle convention as Canvas.rotate, so mapped points agree with what onDraw
     * draws; a negative angle undoes the turn.
     */
    private fun rotation(degrees: Float, bounds: RectF) = Matrix().apply { setRotate(degrees, bounds.centerX(), bounds.centerY()) }

    private fun rotatedBounds(bounds: RectF, degrees: Float): RectF {
        // Eight floats hold the frame's four corners as x,y pairs; they are turned together, and
        // arrayToRect builds the result from them.
        val corners = FloatArray(8)
        rectToArray(bounds, corners)
        rotation(degrees, bounds).mapPoints(corners)
        val result = RectF()
        arrayToRect(corners, result)
        return result
    }
}
