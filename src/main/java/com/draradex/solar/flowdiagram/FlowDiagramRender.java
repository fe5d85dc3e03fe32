package com.draradex.solar.flowdiagram;

import android.content.Context;

import com.draradex.solar.flowdiagram.render.DefaultDotRender;
import com.draradex.solar.flowdiagram.render.DefaultLineRender;
import com.draradex.solar.flowdiagram.render.IDotRender;
import com.draradex.solar.flowdiagram.render.ILineRender;

/**
 * What a FlowDiagram draws: its legends by position and the renders shared by their flow lines and
 * dots. Each legend carries its own legend render.
 */
public class FlowDiagramRender {

    /**
     * Slots by LegendPosition ordinal. The line render also counts slots 13 to 16, which no
     * position fills here, so they stay null.
     */
    public static final int LEGEND_SLOT_COUNT = 17;

    private final FlowLegend[] mFlowLegends = new FlowLegend[LEGEND_SLOT_COUNT];
    private final ILineRender mLineRender;
    private final IDotRender mDotRender;

    public FlowDiagramRender(Context context) {
        mLineRender = new DefaultLineRender(context);
        mDotRender = new DefaultDotRender(context);
    }

    public ILineRender getLineRender() {
        return mLineRender;
    }

    public IDotRender getDotRender() {
        return mDotRender;
    }

    /**
     * Puts the legend at the position; null removes the one there.
     */
    public void setFlowLegend(FlowLegend.LegendPosition position, FlowLegend legend) {
        mFlowLegends[position.ordinal()] = legend;
    }

    public FlowLegend getFlowLegendByPosition(FlowLegend.LegendPosition position) {
        return mFlowLegends[position.ordinal()];
    }

    /**
     * The slots themselves, not a copy, as the line render reads them.
     */
    public FlowLegend[] getFlowLegends() {
        return mFlowLegends;
    }
}
