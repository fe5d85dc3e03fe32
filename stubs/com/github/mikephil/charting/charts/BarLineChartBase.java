package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's bar/line chart base (the library is not served): keeps the data,
 * axes and highlights, draws them plainly, and handles touch: a tap highlights through the
 * highlighter (tapping the highlighted entry clears), a drag pans the visible x range and two
 * fingers zoom it.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_ZOOM = 2;
    private static final int TOUCH_DONE = 3;

    protected T mData;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    /**
     * The description and legend keep their settings but are never drawn here; MPAndroidChart
     * draws both by default.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final ChartAnimator mAnimator = new ChartAnimator(animation -> postInvalidateOnAnimation());
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DataRenderer mRenderer;
    private ChartHighlighter<?> mHighlighter = new ChartHighlighter<>(this);
    private Highlight[] mIndicesToHighlight;
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;

    private String mNoDataText = "No chart data available.";
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mDrawBorders;
    private boolean mDrawGridBackground;
    private int mBorderColor = Color.BLACK;
    private float mBorderWidth = 1f;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private float mMinOffset = 15f;
    private int mMaxVisibleCount = 100;
    private float mVisibleXRangeMinimum;

    /** How many times the full x range the view is zoomed in, and the visible x window. */
    private float mScaleX = 1f;
    private float mVisibleLow = Float.NaN;
    private float mVisibleHigh = Float.NaN;

    private final int mTouchSlop;
    private int mTouchMode = TOUCH_NONE;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mZoomStartSpan;
    private float mZoomStartScale;
    private float mZoomFocusValue;
    private float mZoomFocusShare;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /**
     * Recomputes the axes and the visible window after the data or an axis changed.
     */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mXAxis.calculate(getDataXMin(), getDataXMax());
            mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
            mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
            mScaleX = Math.max(1f, Math.min(mScaleX, getMaxScaleX()));
            moveVisibleWindow(Float.isNaN(mVisibleLow) ? getXChartMin() : mVisibleLow);
            calculateOffsets();
        }
        invalidate();
    }

    protected float getDataXMin() {
        return mData.getXMin();
    }

    protected float getDataXMax() {
        return mData.getXMax();
    }

    public float getXChartMin() {
        return mXAxis.mAxisMinimum;
    }

    public float getXChartMax() {
        return mXAxis.mAxisMaximum;
    }

    public float getLowestVisibleX() {
        return mVisibleLow;
    }

    public float getHighestVisibleX() {
        return mVisibleHigh;
    }

    private float getMaxScaleX() {
        float range = getXChartMax() - getXChartMin();
        return mVisibleXRangeMinimum > 0f && mVisibleXRangeMinimum < range ? range / mVisibleXRangeMinimum : 1f;
    }

    /**
     * Puts the visible window at low, kept inside the x range.
     */
    private void moveVisibleWindow(float low) {
        float min = getXChartMin();
        float max = getXChartMax();
        float range = (max - min) / mScaleX;
        if (mScaleX <= 1f || low <= min) {
            mVisibleLow = min;
            mVisibleHigh = mScaleX <= 1f ? max : min + range;
        } else if (low + range >= max) {
            mVisibleLow = max - range;
            mVisibleHigh = max;
        } else {
            mVisibleLow = low;
            mVisibleHigh = low + range;
        }
    }

    public float getPixelForX(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - mVisibleLow) / (mVisibleHigh - mVisibleLow) * content.width();
    }

    public float getValueForTouchX(float pixelX) {
        RectF content = mViewPortHandler.getContentRect();
        return mVisibleLow + (pixelX - content.left) / content.width() * (mVisibleHigh - mVisibleLow);
    }

    public float getPixelForY(float y, YAxis.AxisDependency dependency) {
        YAxis axis = getAxis(dependency);
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (y - axis.mAxisMinimum) / (axis.mAxisMaximum - axis.mAxisMinimum) * content.height();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis);
    }

    public void setRenderer(DataRenderer renderer) {
        mRenderer = renderer;
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public void setHighlighter(ChartHighlighter<?> highlighter) {
        mHighlighter = highlighter;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        // Only onChartTranslate, onChartScale and onChartSingleTapped are ever called here;
        // MPAndroidChart also reports gesture start and end, long presses, double taps and flings
        // to this listener.
        mGestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    /**
     * Highlights the entry of set h at h's x, or clears the highlight when h is null or there is
     * no such entry; callListener tells the selection listener which of the two happened.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry entry = null;
        if (h != null && mData != null) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            entry = set == null ? null : set.getEntryForXValue(h.getX(), Float.NaN);
            if (entry != null && entry.getX() != h.getX()) {
                entry = null;
            }
        }
        mIndicesToHighlight = entry == null ? null : new Highlight[]{h};
        if (callListener && mSelectionListener != null) {
            if (entry == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(entry, h);
            }
        }
        invalidate();
    }

    /**
     * Sets the highlights without telling the listener.
     */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        // Only x zooming is switched here; MPAndroidChart's setScaleEnabled sets both the x and
        // the y flag.
        mScaleXEnabled = enabled;
    }

    /**
     * The stand-in zooms along x only.
     */
    public void setScaleYEnabled(boolean enabled) {
    }

    /**
     * The stand-in has no double-tap zoom.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * @param enabled true: a drag moves the highlight instead of panning
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /**
     * @param width dp
     */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * @param minOffset dp kept free around the content and its labels
     */
    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    /**
     * Value labels are drawn while at most count entries are visible.
     */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /**
     * The narrowest x range zooming in shows.
     */
    public void setVisibleXRangeMinimum(float minXRange) {
        mVisibleXRangeMinimum = minXRange;
    }

    public boolean isDrawingValuesAllowed() {
        int visible = 0;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                if (x >= mVisibleLow && x <= mVisibleHigh) {
                    visible++;
                }
            }
        }
        // This counts only entries inside the visible x window and passes when the count equals
        // the maximum; MPAndroidChart instead needs the total entry count to be below the maximum
        // times the current x zoom.
        return visible <= mMaxVisibleCount;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    /**
     * The content area: the view less the minimum offset and room for the axis labels.
     */
    private void calculateOffsets() {
        float left = dp(mMinOffset);
        float top = dp(mMinOffset);
        float right = dp(mMinOffset);
        float bottom = dp(mMinOffset);
        if (mData != null) {
            left += labelWidth(mAxisLeft);
            right += labelWidth(mAxisRight);
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                mPaint.setTextSize(dp(mXAxis.getTextSize()));
                // Every position but BOTTOM puts the labels above the content; in MPAndroidChart
                // BOTH_SIDED labels both edges, and the INSIDE positions draw within the content
                // area.
                if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                    bottom += mPaint.getFontSpacing();
                } else {
                    top += mPaint.getFontSpacing();
                }
            }
        }
        mViewPortHandler.setContentRect(left, top, getWidth() - right, getHeight() - bottom);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        mPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (int i = 0; i < axis.mEntries.length; i++) {
            width = Math.max(width, mPaint.measureText(axis.getFormattedLabel(i)));
        }
        return width + dp(5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawGridBackground) {
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(content, mPaint);
        }
        drawGrid(canvas, content);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(dp(mBorderWidth));
            canvas.drawRect(content, mPaint);
        }
        if (mRenderer != null) {
            canvas.save();
            canvas.clipRect(content);
            mRenderer.drawData(canvas);
            if (mIndicesToHighlight != null) {
                mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
            }
            canvas.restore();
            if (isDrawingValuesAllowed()) {
                mRenderer.drawValues(canvas);
            }
        }
        drawLabels(canvas, content);
    }

    private void drawGrid(Canvas canvas, RectF content) {
        mPaint.setStyle(Paint.Style.STROKE);
        if (mXAxis.isEnabled()) {
            gridPaint(mXAxis);
            for (float value : mXAxis.mEntries) {
                float x = getPixelForX(value);
                if (x >= content.left && x <= content.right) {
                    canvas.drawLine(x, content.top, x, content.bottom, mPaint);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled()) {
                gridPaint(axis);
                for (float value : axis.mEntries) {
                    float y = getPixelForY(value, axis == mAxisRight ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT);
                    canvas.drawLine(content.left, y, content.right, y, mPaint);
                }
            }
        }
        mPaint.setPathEffect(null);
    }

    private void gridPaint(AxisBase axis) {
        mPaint.setColor(axis.getGridColor());
        mPaint.setStrokeWidth(dp(axis.getGridLineWidth()));
        mPaint.setPathEffect(axis.getGridDashPathEffect());
    }

    private void drawLabels(Canvas canvas, RectF content) {
        mPaint.setStyle(Paint.Style.FILL);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + mPaint.getFontSpacing() : content.top - mPaint.descent();
            for (int i = 0; i < mXAxis.mEntries.length; i++) {
                float x = getPixelForX(mXAxis.getLabelPosition(i));
                if (x >= content.left && x <= content.right) {
                    canvas.drawText(mXAxis.getFormattedLabel(i), x, y, mPaint);
                }
            }
        }
        drawYLabels(canvas, mAxisLeft, YAxis.AxisDependency.LEFT, content.left - dp(5f), Paint.Align.RIGHT);
        drawYLabels(canvas, mAxisRight, YAxis.AxisDependency.RIGHT, content.right + dp(5f), Paint.Align.LEFT);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, YAxis.AxisDependency dependency, float x, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setTextAlign(align);
        for (int i = 0; i < axis.mEntries.length; i++) {
            canvas.drawText(axis.getFormattedLabel(i), x, getPixelForY(axis.getLabelPosition(i), dependency), mPaint);
        }
        if (axis.getUnit() != null) {
            canvas.drawText(axis.getUnit(), x, mViewPortHandler.getContentRect().top - dp(axis.getUnitYOffset()), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = TOUCH_NONE;
                mDownX = x;
                mDownY = event.getY();
                mLastX = x;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchMode = TOUCH_DONE;
                if (mScaleXEnabled && event.getPointerCount() == 2 && Math.abs(event.getX(1) - event.getX(0)) > mTouchSlop) {
                    RectF content = mViewPortHandler.getContentRect();
                    float focus = (event.getX(0) + event.getX(1)) / 2f;
                    mTouchMode = TOUCH_ZOOM;
                    mZoomStartSpan = Math.abs(event.getX(1) - event.getX(0));
                    mZoomStartScale = mScaleX;
                    mZoomFocusValue = getValueForTouchX(focus);
                    mZoomFocusShare = (focus - content.left) / content.width();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_ZOOM && event.getPointerCount() >= 2) {
                    zoom(event);
                } else if (mTouchMode == TOUCH_DRAG || mTouchMode == TOUCH_NONE
                        && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop)) {
                    mTouchMode = TOUCH_DRAG;
                    // While highlight per drag is on, a drag here never pans, even when zoomed in,
                    // and onChartTranslate is still called; MPAndroidChart pans once the chart is
                    // zoomed in and highlights by dragging only while fully zoomed out.
                    if (mHighlightPerDragEnabled) {
                        highlightValue(mHighlighter.getHighlight(x, event.getY()), true);
                    } else if (mDragEnabled) {
                        RectF content = mViewPortHandler.getContentRect();
                        moveVisibleWindow(mVisibleLow - (x - mLastX) / content.width() * (mVisibleHigh - mVisibleLow));
                        invalidate();
                    }
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, x - mLastX, 0f);
                    }
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchMode == TOUCH_NONE) {
                    Highlight h = mHighlighter.getHighlight(x, event.getY());
                    if (h != null && mIndicesToHighlight != null && h.equalTo(mIndicesToHighlight[0])) {
                        h = null;
                    }
                    highlightValue(h, true);
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(event);
                    }
                }
                // The gesture stops when the finger lifts, with no fling; by default
                // MPAndroidChart keeps panning with deceleration after a fast drag.
                mTouchMode = TOUCH_DONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = TOUCH_DONE;
                break;
            default:
                break;
        }
        return true;
    }

    private void zoom(MotionEvent event) {
        float span = Math.abs(event.getX(1) - event.getX(0));
        float previous = mScaleX;
        mScaleX = Math.max(1f, Math.min(getMaxScaleX(), mZoomStartScale * span / mZoomStartSpan));
        float range = (getXChartMax() - getXChartMin()) / mScaleX;
        moveVisibleWindow(mZoomFocusValue - mZoomFocusShare * range);
        invalidate();
        if (mGestureListener != null) {
            mGestureListener.onChartScale(event, mScaleX / previous, 1f);
        }
    }
}
