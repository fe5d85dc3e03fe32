/*
 * Holds geometry, color and arrow settings plus one stroke Paint for the connecting lines of a
 * flow diagram. Building paths between legends and drawing lines and arrows are left to
 * subclasses. Sizes given to setters are in dp and stored as pixels through the constructor's
 * context, while colors and the arrow size are stored as given.
 */
package com.draradex.solar.flowdiagram.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.draradex.solar.flowdiagram.FlowLegend;
import com.draradex.solar.flowdiagram.SizeUtils;

public abstract class ILineRender {

    /**
     * These are instance constants rather than static ones, so each renderer carries its own copy.
     */
    public final int DEFAULT_LINE_COLOR = Color.parseColor("#BECEEB");
    /**
     * Default line margin in dp, converted to pixels in the constructor.
     */
    public final int DEFAULT_LINE_DIVIDER = 30;
    public final int DEFAULT_LINE_DISABLE_COLOR = Color.parseColor("#E0E0E0");

    protected Context mContext;

    protected int mLineMargin;
    protected int mConnectMargin;
    protected int mCenterConnectMargin;
    protected float mStrokeWidth;

    protected int mColor = DEFAULT_LINE_COLOR;
    protected int mDisableColor = DEFAULT_LINE_DISABLE_COLOR;

    /**
     * Secondary line color; it starts equal to the primary default.
     */
    protected int lineColor2 = DEFAULT_LINE_COLOR;

    /**
     * The corner radius has no constructor default and stays 0 until setCornerRadius is called.
     */
    protected float mCornerRadius;
    protected ConnectType mConnectType;

    protected Paint mLinePaint;

    /**
     * Arrow size and color start at 0 and are stored without dp conversion.
     */
    protected int arrowSize;
    protected int arrowColor;
    /**
     * A boxed flag that is null until set, so unboxing it beforehand throws NullPointerException.
     */
    protected Boolean showArrow;

    protected int lineMarginOffset;

    public int getLineMarginOffset() {
        return lineMarginOffset;
    }

    public void setLineMarginOffset(int lineMarginOffset) {
        // Takes dp and keeps pixels, like the margin, stroke and radius setters.
        this.lineMarginOffset = SizeUtils.dp2px(mContext, lineMarginOffset);
    }

    public Boolean getShowArrow() {
        return showArrow;
    }

    public void setShowArrow(Boolean showArrow) {
        this.showArrow = showArrow;
    }

    public int getArrowSize() {
        return arrowSize;
    }

    public void setArrowSize(int arrowSize) {
        this.arrowSize = arrowSize;
    }

    public int getArrowColor() {
        return arrowColor;
    }

    public void setArrowColor(int arrowColor) {
        this.arrowColor = arrowColor;
    }

    public int getLineColor2() {
        return lineColor2;
    }

    public void setLineColor2(int lineColor2) {
        this.lineColor2 = lineColor2;
    }

    public Paint getLinePaint() {
        return mLinePaint;
    }

    public void setLinePaint(Paint mLinePaint) {
        this.mLinePaint = mLinePaint;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    public int getDisableColor() {
        return mDisableColor;
    }

    public void setDisableColor(int mDisableColor) {
        this.mDisableColor = mDisableColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float mStrokeWidth) {
        this.mStrokeWidth = SizeUtils.dp2px(mContext, mStrokeWidth);
    }

    public int getLineMargin() {
        return mLineMargin;
    }

    public void setLineMargin(int mLineMargin) {
        this.mLineMargin = SizeUtils.dp2px(mContext, mLineMargin);
    }

    public int getConnectMargin() {
        return mConnectMargin;
    }

    public void setConnectMargin(int mConnectMargin) {
        this.mConnectMargin = SizeUtils.dp2px(mContext, mConnectMargin);
    }

    public int getCenterConnectMargin() {
        return mCenterConnectMargin;
    }

    public void setCenterConnectMargin(int mCenterConnectMargin) {
        this.mCenterConnectMargin = SizeUtils.dp2px(mContext, mCenterConnectMargin);
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public void setCornerRadius(float mCornerRadius) {
        this.mCornerRadius = SizeUtils.dp2px(mContext, mCornerRadius);
    }

    public ConnectType getConnectType() {
        return mConnectType;
    }

    public void setConnectType(ConnectType mConnectType) {
        this.mConnectType = mConnectType;
    }

    public ILineRender(Context context) {
        mContext = context;

        // Defaults are a 30 dp line margin, a 2 dp stroke, zero connect margins and an inner
        // connection.
        mLineMargin = SizeUtils.dp2px(mContext, DEFAULT_LINE_DIVIDER);
        mStrokeWidth = SizeUtils.dp2px(mContext, 2.0f);
        mConnectMargin = SizeUtils.dp2px(mContext, 0.f);
        mCenterConnectMargin = SizeUtils.dp2px(mContext, 0.f);
        mConnectType = ConnectType.INNER;

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setDither(true);
        // Stroke style draws paths as outlines only; color and width are not applied to the paint
        // here.
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The connection side is chosen here, and the constructor picks INNER.
     */
    public enum ConnectType {
        INNER, OUTER
    }

    public abstract Path createFlowPath(FlowLegend[] legends, FlowLegend start, FlowLegend end);

    public abstract Path createFlowPath2(FlowLegend[] legends, FlowLegend start, FlowLegend end);

    public abstract void drawFlowLine(Canvas canvas, FlowLegend legend);

    public abstract void drawFlowArrow(Canvas canvas, FlowLegend legend, boolean isReverse);
}
