package com.draradex.solar.powerstationsystemlayout.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.draradex.solar.powerstationsystemlayout.R
import com.draradex.solar.powerstationsystemlayout.view.zoomlayout.ZoomLayout

/**
 * The electrical layout in its zoom layout.
 */
class ElectricalLayoutGroupView(context: Context) : FrameLayout(context) {
    val zoomLayoutView: ZoomLayout
    val electricalLayoutView: ElectricalLayoutView

    init {
        LayoutInflater.from(context).inflate(R.layout.systemlayout_layout_electrical_group, this, true)
        zoomLayoutView = requireViewById<ZoomLayout>(R.id.zoom_layout)
        electricalLayoutView = requireViewById<ElectricalLayoutView>(R.id.electrical_layout_view)
    }
}
