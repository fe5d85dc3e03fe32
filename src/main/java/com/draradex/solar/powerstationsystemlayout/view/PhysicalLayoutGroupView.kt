package com.draradex.solar.powerstationsystemlayout.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.draradex.solar.powerstationsystemlayout.R
import com.draradex.solar.powerstationsystemlayout.view.zoomlayout.ZoomLayout

/**
 * The physical layout in its zoom layout.
 */
class PhysicalLayoutGroupView(context: Context) : FrameLayout(context) {
    val zoomLayoutView: ZoomLayout
    val physicalLayoutView: PhysicalLayoutView

    init {
        LayoutInflater.from(context).inflate(R.layout.systemlayout_layout_physical_group, this, true)
        zoomLayoutView = requireViewById<ZoomLayout>(R.id.zoom_layout)
        physicalLayoutView = requireViewById<PhysicalLayoutView>(R.id.physical_layout_view)
    }
}
