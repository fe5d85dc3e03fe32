package com.draradex.solar.powerstationsystemlayout.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.draradex.solar.powerstationsystemlayout.OnDeviceSelectedListener
import com.draradex.solar.powerstationsystemlayout.bean.ComponentInfo
import com.draradex.solar.powerstationsystemlayout.bean.Device
import com.draradex.solar.powerstationsystemlayout.bean.ElectricalGroupItem
import com.draradex.solar.powerstationsystemlayout.bean.Panel
import com.draradex.solar.powerstationsystemlayout.render.component.DefaultComponentRender
import com.draradex.solar.powerstationsystemlayout.render.device.DefaultDeviceRender
import com.draradex.solar.powerstationsystemlayout.view.zoomlayout.ZoomContent
import kotlin.math.max

/**
 * Draws the wiring of a site: each group one below the other, its root inverter on the left and
 * one row of component cells per line, wired to the root. A tap selects the device under it.
 */
class ElectricalLayoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ZoomContent {

    /** A device and where it is drawn. */
    private class Placed(val item: ElectricalGroupItem, val device: Device, val rect: RectF)

    var onDeviceSelectedListener: OnDeviceSelectedListener? = null

    /** Also draws the content bounds. */
    var debuggable = false

    private val componentRender = DefaultComponentRender(context)
    private val rootRender = DefaultDeviceRender(context, 96f, 64f)
    private val placed = ArrayList<Placed>()
    private var selectedDevice: Device? = null

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0x21, 0x96, 0xF3)
        strokeWidth = 2 * context.resources.displayMetrics.density
    }
    private val debugPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.RED
    }

    override val contentBounds = RectF()

    /** Shows these groups and places their devices. */
    fun updateDataSet(items: List<ElectricalGroupItem>) {
        placed.clear()
        contentBounds.setEmpty()
        val cell = componentRender.size
        val gap = cell.width / 2
        var top = 0f
        for (item in items) {
            item.root?.let { placed.add(Placed(item, it, RectF(0f, top, rootRender.size.width, top + rootRender.size.height))) }
            item.lineList.forEachIndexed { row, line ->
                line.children?.forEachIndexed { index, child ->
                    val left = rootRender.size.width + gap + index * cell.width
                    val cellTop = top + row * cell.height
                    placed.add(Placed(item, child, RectF(left, cellTop, left + cell.width, cellTop + cell.height)))
                }
            }
            top += max(rootRender.size.height, item.lineList.size * cell.height) + gap
        }
        placed.forEach { contentBounds.union(it.rect) }
    }

    override fun onDraw(canvas: Canvas) {
        // Each line is wired from the root's right edge to its first cell; its cells abut.
        for (root in placed.filter { it.device === it.item.root }) {
            for (line in root.item.lineList) {
                val first = placed.firstOrNull { it.device === line.children?.firstOrNull() } ?: continue
                canvas.drawLine(root.rect.right, root.rect.centerY(), first.rect.left, first.rect.centerY(), linePaint)
            }
        }
        for (p in placed) {
            if (p.device is ComponentInfo) {
                componentRender.draw(canvas, p.rect, p.device, p.device === selectedDevice)
            } else {
                rootRender.draw(canvas, p.rect, p.device, p.device === selectedDevice)
            }
        }
        if (debuggable) {
            canvas.drawRect(contentBounds, debugPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val hit = placed.firstOrNull { it.rect.contains(event.x, event.y) }
            if (hit == null) {
                onDeviceSelectedListener?.onBlankClicked()
            } else {
                selectedDevice = hit.device
                invalidate()
                onDeviceSelectedListener?.onPanelDeviceSelected(hit.item.root as? Panel, hit.device)
            }
        }
        return true
    }
}
