/*
 * Keeps the shared drawing state for the legend items of a flow diagram: four Paint objects,
 * title, value and sub-value colors, pixel text sizes and a number format. Subclasses supply item
 * sizing, icon placement and drawing. The constructor fills every field with the older default
 * look, and setIsNewType later swaps the sizes and the three main colors as one set. Text-size
 * setters take sp and store pixels, while getters return those pixels, so the context given to the
 * constructor must stay usable for any setter or style switch.
 */
package com.draradex.solar.flowdiagram.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Size;
import android.view.View;

import com.draradex.solar.flowdiagram.FlowLegend;
import com.draradex.solar.flowdiagram.SizeUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public abstract class ILegendRender {

    protected Context mContext;
    protected Paint mBitmapPaint;
    protected Paint mTitlePaint;
    protected Paint mValuePaint;
    protected Paint mSubValuePaint;

    public static final int DEFAULT_TEXT_SIZE_SP = 15;

    // 老版本默认样式
    public static final int DEFAULT_TITLE_COLOR = Color.parseColor("#999999");
    public static final int DEFAULT_VALUE_COLOR = Color.parseColor("#39414A");
    public static final int DEFAULT_SUB_VALUE_COLOR = Color.parseColor("#9B9999");

    // 新版本默认样式
    public static final int DEFAULT_TITLE_COLOR_NEW = Color.parseColor("#99ffffff");
    public static final int DEFAULT_VALUE_COLOR_NEW = Color.parseColor("#ffffff");
    public static final int DEFAULT_SUB_VALUE_COLOR_NEW = Color.parseColor("#ffffff");
    public static final int DEFAULT_TEXT_SIZE_SP_NEW = 18;

    /**
     * Primary colors; setIsNewType replaces them, so custom values must be set after choosing the
     * style.
     */
    protected int mTitleColor = DEFAULT_TITLE_COLOR;
    protected int mValueColor = DEFAULT_VALUE_COLOR;

    /**
     * Secondary colors start at the old defaults and are left untouched by setIsNewType.
     */
    protected int mTitleColor2 = DEFAULT_TITLE_COLOR;
    protected int mValueColor2 = DEFAULT_VALUE_COLOR;

    protected int mSubValueColor = DEFAULT_SUB_VALUE_COLOR;

    /**
     * Pixel sizes, already converted from sp; passing a getter result back into its setter
     * converts it a second time.
     */
    protected int mTitleTextSize;
    protected int mValueTextSize;
    protected int mSubValueTextSize;

    public static final String DEFAULT_VALUE_UNABLE_TEXT = "--";
    /**
     * Shared formatter configured in the constructor; setValueFormat replaces it outright, so the
     * replacement must carry its own separator and rounding.
     */
    protected DecimalFormat mValueFormat;

    protected boolean isNewType = false;


    public int getTitleColor2() {
        return mTitleColor2;
    }

    public void setTitleColor2(int mTitleColor2) {
        this.mTitleColor2 = mTitleColor2;
    }

    public int getValueColor2() {
        return mValueColor2;
    }

    public void setValueColor2(int mValueColor2) {
        this.mValueColor2 = mValueColor2;
    }

    /**
     * Overwrites the value, title and sub-value sizes and colors, so it undoes earlier calls to
     * those setters.
     */
    public void setIsNewType(boolean isNewType) {
        this.isNewType = isNewType;
        if (isNewType) {
            mValueTextSize = SizeUtils.sp2px(mContext, DEFAULT_TEXT_SIZE_SP_NEW);
            // 0.9 × 12 -> 10.8
            mTitleTextSize = SizeUtils.sp2px(mContext, (float) Math.floor(0.90 * 12));
            // Flooring turns 10.8 into 10 sp for both title and sub-value text, while value text
            // gets 18 sp.
            mSubValueTextSize = SizeUtils.sp2px(mContext, (float) Math.floor(0.90 * 12));
            mTitleColor = DEFAULT_TITLE_COLOR_NEW;
            mValueColor = DEFAULT_VALUE_COLOR_NEW;
            mSubValueColor = DEFAULT_SUB_VALUE_COLOR_NEW;
        } else {
            mValueTextSize = SizeUtils.sp2px(mContext, DEFAULT_TEXT_SIZE_SP);
            // 0.8 × 18 -> 14.4
            mTitleTextSize = SizeUtils.sp2px(mContext, (float) Math.floor(0.80 * 18));
            // Both title and sub-value sizes floor 14.4 down to 14 sp, and value text falls back
            // to 15 sp.
            mSubValueTextSize = SizeUtils.sp2px(mContext, (float) Math.floor(0.80 * 18));
            mTitleColor = DEFAULT_TITLE_COLOR;
            mValueColor = DEFAULT_VALUE_COLOR;
            mSubValueColor = DEFAULT_SUB_VALUE_COLOR;
        }
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int mTitleColor) {
        this.mTitleColor = mTitleColor;
    }

    public int getValueColor() {
        return mValueColor;
    }

    public void setValueColor(int mValueColor) {
        this.mValueColor = mValueColor;
    }

    public int getTitleTextSize() {
        return mTitleTextSize;
    }

    public void setTitleTextSize(int mTitleTextSize) {
        // The argument is in sp; the stored and returned value is in pixels.
        this.mTitleTextSize = SizeUtils.sp2px(mContext, mTitleTextSize);
    }

    public Paint getTitlePaint() {
        return mTitlePaint;
    }

    public void setTitlePaint(Paint mTitlePaint) {
        this.mTitlePaint = mTitlePaint;
    }

    public Paint getValuePaint() {
        return mValuePaint;
    }

    public void setValuePaint(Paint mValuePaint) {
        this.mValuePaint = mValuePaint;
    }

    public Paint getSubValuePaint() {
        return mSubValuePaint;
    }

    public void setSubValuePaint(Paint mSubValuePaint) {
        this.mSubValuePaint = mSubValuePaint;
    }

    public Paint getBitmapPaint() {
        return mBitmapPaint;
    }

    public void setBitmapPaint(Paint mBitmapPaint) {
        this.mBitmapPaint = mBitmapPaint;
    }

    public DecimalFormat getValueFormat() {
        return mValueFormat;
    }

    public void setValueFormat(DecimalFormat mValueFormat) {
        this.mValueFormat = mValueFormat;
    }

    public int getSubValueColor() {
        return mSubValueColor;
    }

    public void setSubValueColor(int mSubValueColor) {
        this.mSubValueColor = mSubValueColor;
    }

    public int getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextSize(int mValueTextSize) {
        this.mValueTextSize = SizeUtils.sp2px(mContext, mValueTextSize);
    }

    public int getSubValueTextSize() {
        return mSubValueTextSize;
    }

    public void setSubValueTextSize(int mSubValueTextSize) {
        this.mSubValueTextSize = SizeUtils.sp2px(mContext, mSubValueTextSize);
    }

    /**
     * Needs a usable Context because every default size is converted through it at once.
     */
    public ILegendRender(Context context) {
        mContext = context;

        mValueTextSize = SizeUtils.sp2px(mContext, DEFAULT_TEXT_SIZE_SP);
        // Flooring leaves 12 sp for titles but turns 13.5 into 13 sp for sub-values; values get 15
        // sp.
        mTitleTextSize = SizeUtils.sp2px(mContext, (float) Math.floor(12.0));
        mSubValueTextSize = SizeUtils.sp2px(mContext, (float) Math.floor(13.5));

        mValueFormat = new DecimalFormat("0.00");
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        // Fixes the separator to a dot whatever the device locale, so 3.5 prints "3.50" rather
        // than "3,50".
        decimalFormatSymbols.setDecimalSeparator('.');
        mValueFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        // Truncates toward zero instead of rounding: 1.239 becomes "1.23" and -1.239 becomes
        // "-1.23".
        mValueFormat.setRoundingMode(RoundingMode.DOWN);

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
        mBitmapPaint.setColor(Color.RED);

        mTitlePaint = new Paint();
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setDither(true);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        // The value paint keeps Paint's default left alignment, while the title and sub-value
        // paints draw text centered on the given x.
        mValuePaint = new Paint();
        mValuePaint.setAntiAlias(true);
        mValuePaint.setDither(true);
        mValuePaint.setTextSize(mTitleTextSize);
        // Value text uses synthetic bold and starts with the title pixel size rather than
        // mValueTextSize.
        mValuePaint.setFakeBoldText(true);
        mSubValuePaint = new Paint();
        mSubValuePaint.setAntiAlias(true);
        mSubValuePaint.setDither(true);
        mSubValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public abstract Size calcLegendItemSize(Context context, FlowLegend legend, int width);

    /**
     * The default offset is zero on both axes, returned as a fresh array; subclasses may override
     * it to shift a legend.
     */
    public int[] calcLegendOffset(View parent, FlowLegend legend) {
        return new int[]{0, 0};
    }

    public abstract PointF calcLegendIconCenterPoint(View parent, FlowLegend legend, int leftWidth, int rightWidth);

    public abstract void drawLegend(Canvas canvas, FlowLegend legend);

}
