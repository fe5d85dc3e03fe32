package com.draradex.solar.flowdiagram.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;

import com.draradex.solar.flowdiagram.FlowLegend;
import com.draradex.solar.flowdiagram.SizeUtils;

/**
 * Draws one round dot on each flow path of a legend: from the legend towards CENTER when FORWARD,
 * the other way when REVERSE. Radius and stroke width setters take dp and store pixels.
 */
public class DefaultDotRender extends IDotRender {

    public static final int DEFAULT_DOT_COLOR = Color.parseColor("#4C8BF5");
    public static final int DEFAULT_DOT_RADIUS_DP = 3;

    private int mDotColor = DEFAULT_DOT_COLOR;
    private int mDotRadius;
    private int mDotStrokeWidth;

    private final Paint mDotPaint;
    private final float[] mPos = new float[2];

    public DefaultDotRender(Context context) {
        super(context);
        mDotRadius = SizeUtils.dp2px(context, DEFAULT_DOT_RADIUS_DP);
        mDotPaint = new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setDither(true);
        // The stroke widens the dot beyond its radius, in the same color.
        mDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void drawFlowDot(Canvas canvas, FlowLegend legend, float progress) {
        if (canvas == null || legend == null || legend.getPath() == null) {
            return;
        }
        mDotPaint.setColor(mDotColor);
        mDotPaint.setStrokeWidth(mDotStrokeWidth);
        boolean reverse = legend.getFlowDirection() == FlowLegend.FlowDirection.REVERSE;
        drawDot(canvas, legend.getPathMeasure(), progress, reverse);
        // The battery line of an EV bottom legend carries its own dot.
        if (legend.isBottomWithEv() && legend.getPath2() != null) {
            drawDot(canvas, legend.getPathMeasure2(), progress, reverse);
        }
    }

    private void drawDot(Canvas canvas, PathMeasure pathMeasure, float progress, boolean reverse) {
        float length = pathMeasure.getLength();
        if (length <= 0) {
            return;
        }
        pathMeasure.getPosTan((reverse ? 1 - progress : progress) * length, mPos, null);
        canvas.drawCircle(mPos[0], mPos[1], mDotRadius, mDotPaint);
    }

    public void setDotColor(int dotColor) {
        mDotColor = dotColor;
    }

    public void setDotRadius(int dotRadius) {
        mDotRadius = SizeUtils.dp2px(mContext, dotRadius);
    }

    public void setDotStrokeWidth(int dotStrokeWidth) {
        mDotStrokeWidth = SizeUtils.dp2px(mContext, dotStrokeWidth);
    }
}
