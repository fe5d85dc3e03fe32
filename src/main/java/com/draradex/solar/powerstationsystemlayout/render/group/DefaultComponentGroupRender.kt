package com.draradex.solar.powerstationsystemlayout.render.group

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.SizeF
import com.draradex.solar.powerstationsystemlayout.bean.InstallationDirection
import com.draradex.solar.powerstationsystemlayout.render.component.DefaultComponentRender

/**
 * Sizes a component group and draws its frame.
 */
class DefaultComponentGroupRender(context: Context) {
    private val density = context.resources.displayMetrics.density

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }

    /** A cell's size: the component's, turned on its side for HORIZONTAL. */
    fun cellSize(direction: InstallationDirection, componentRender: DefaultComponentRender): SizeF {
        val size = componentRender.size
        return if (direction == InstallationDirection.HORIZONTAL) SizeF(size.height, size.width) else size
    }

    /** The frame of rows x columns cells. */
    fun calcSize(rows: Int, columns: Int, direction: InstallationDirection, componentRender: DefaultComponentRender): SizeF {
        val cell = cellSize(direction, componentRender)
        return SizeF(columns * cell.width, rows * cell.height)
    }

    fun draw(canvas: Canvas, bounds: RectF) {
        framePaint.color = DefaultComponentRender.dividerColor
        canvas.drawRect(bounds, framePaint)
    }
}
