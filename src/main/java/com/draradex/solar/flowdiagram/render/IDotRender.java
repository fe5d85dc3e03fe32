package com.draradex.solar.flowdiagram.render;

import android.content.Context;
import android.graphics.Canvas;

import com.draradex.solar.flowdiagram.FlowLegend;

/**
 * Base for renderers of the dots that move along a legend's flow path while it flows.
 */
public abstract class IDotRender {

    protected Context mContext;

    public IDotRender(Context context) {
        mContext = context;
    }

    /**
     * Draws the legend's dots where they are at progress, 0 to 1 of one run along the path.
     */
    public abstract void drawFlowDot(Canvas canvas, FlowLegend legend, float progress);
}
