/*
 * FlowDiagramRender holds the legend array, indexed by LegendPosition ordinal, along with the line
 * and dot renders; each legend carries its own legend render. Layout runs on size changes and on
 * notifyDataSetChanged: it measures the legends, places icons and areas, then builds flow paths to
 * the CENTER legend. onDraw draws lines, arrows and dots first with the legends on top, and keeps
 * requesting frames while any legend flows. Touch handling hit-tests the areas set during layout.
 */
package com.draradex.solar.flowdiagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.draradex.solar.flowdiagram.FlowLegend.LegendPosition;
import com.draradex.solar.flowdiagram.render.ILegendRender;
import com.draradex.solar.flowdiagram.render.ILineRender;

/**
 * Lays out up to nine legends on a 3 x 3 grid, joins each to the CENTER legend by a flow line and
 * draws them, with dots running along the lines of the legends that flow. A tap reports the legend
 * whose area it hits, or a blank tap.
 */
public class FlowDiagram extends View {

    /**
     * Time for a dot to run the whole length of its path.
     */
    private static final long FLOW_DURATION_MS = 2000;

    private final FlowDiagramRender mRender;
    private OnLegendClickListener mOnLegendClickListener;

    public FlowDiagram(Context context) {
        this(context, null);
    }

    public FlowDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRender = new FlowDiagramRender(context);
    }

    public FlowDiagramRender getRender() {
        return mRender;
    }

    public void setOnLegendClickListener(OnLegendClickListener listener) {
        mOnLegendClickListener = listener;
    }

    /**
     * Lays the legends out again and redraws; call it after changing legends or renders.
     */
    public void notifyDataSetChanged() {
        layoutLegends();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout depends on the view's width, so it runs again on every size change.
        layoutLegends();
    }

    /**
     * Sizes each legend, places its icon (the side columns centred on their widest legend), moves
     * its area there and routes its flow line to CENTER. A legend that cannot be sized yet (no
     * icon) gets no area and no line until a later layout.
     */
    private void layoutLegends() {
        FlowLegend[] legends = mRender.getFlowLegends();
        LegendPosition[] positions = LegendPosition.values();
        // Sizes are kept by ordinal so the second pass can reuse them. A null entry means the
        // legend was skipped or could not be sized.
        Size[] sizes = new Size[positions.length];
        int leftWidth = 0;
        int rightWidth = 0;
        for (LegendPosition position : positions) {
            FlowLegend legend = legends[position.ordinal()];
            if (legend == null || legend.getLegendRender() == null) {
                continue;
            }
            Size size = legend.getLegendRender().calcLegendItemSize(getContext(), legend, getWidth());
            sizes[position.ordinal()] = size;
            if (size == null) {
                continue;
            }
            // Positions outside the three left and three right slots do not affect either width.
            if (position == LegendPosition.TOP_LEFT || position == LegendPosition.CENTER_LEFT
                    || position == LegendPosition.BOTTOM_LEFT) {
                leftWidth = Math.max(leftWidth, size.getWidth());
            } else if (position == LegendPosition.TOP_RIGHT || position == LegendPosition.CENTER_RIGHT
                    || position == LegendPosition.BOTTOM_RIGHT) {
                rightWidth = Math.max(rightWidth, size.getWidth());
            }
        }

        for (LegendPosition position : positions) {
            FlowLegend legend = legends[position.ordinal()];
            Size size = sizes[position.ordinal()];
            if (legend == null) {
                continue;
            }
            if (size == null) {
                // Clearing the area hides the legend from drawing and hit testing, and later makes
                // its path null too.
                legend.setAreaInfo(null);
                continue;
            }
            ILegendRender legendRender = legend.getLegendRender();
            legend.setIconCenterPoint(legendRender.calcLegendIconCenterPoint(this, legend, leftWidth, rightWidth));
            // The area is built at the origin with the measured size, then shifted by the render's
            // offset to its place in the view.
            legend.setAreaInfo(new Rect(0, 0, size.getWidth(), size.getHeight()));
            int[] offset = legendRender.calcLegendOffset(this, legend);
            legend.translateArea(offset[0], offset[1]);
            // The state icon sits on the icon's top right corner.
            PointF center = legend.getIconCenterPoint();
            // getIconBitmap must be non-null for every legend that got a size.
            legend.setStateIconPos(new PointF(center.x + legend.getIconBitmap().getWidth() / 2f,
                    center.y - legend.getIconBitmap().getHeight() / 2f));
        }

        FlowLegend center = legends[LegendPosition.CENTER.ordinal()];
        boolean hasCenter = center != null && sizes[LegendPosition.CENTER.ordinal()] != null;
        ILineRender lineRender = mRender.getLineRender();
        for (LegendPosition position : positions) {
            FlowLegend legend = legends[position.ordinal()];
            if (legend == null || position == LegendPosition.CENTER) {
                continue;
            }
            // Without a sized CENTER legend, or without its own area, a legend has no line to
            // route. Its old path is cleared and onDraw skips the line.
            if (!hasCenter || legend.getAreaInfo() == null) {
                legend.setPath(null);
                continue;
            }
            legend.setPath(lineRender.createFlowPath(legends, legend, center));
            if (legend.isBottomWithEv()) {
                // A second path is built only for legends flagged isBottomWithEv; onDraw gives it
                // its own arrow.
                legend.setPath2(lineRender.createFlowPath2(legends, legend, center));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ILineRender lineRender = mRender.getLineRender();
        // Progress is the fraction of the current 2000 ms cycle. At uptime 12345 ms it is 345 /
        // 2000 = 0.1725, and every dot shares the same phase.
        float progress = (SystemClock.uptimeMillis() % FLOW_DURATION_MS) / (float) FLOW_DURATION_MS;
        boolean flowing = false;
        for (FlowLegend legend : mRender.getFlowLegends()) {
            if (legend == null || legend.getPath() == null) {
                continue;
            }
            lineRender.drawFlowLine(canvas, legend);
            // Boolean.TRUE.equals treats a null setting as off.
            if (Boolean.TRUE.equals(lineRender.getShowArrow())) {
                lineRender.drawFlowArrow(canvas, legend, false);
                if (legend.isBottomWithEv()) {
                    lineRender.drawFlowArrow(canvas, legend, true);
                }
            }
            // Dots need both the flow flag and the enabled flag.
            if (legend.isFlowEnable() && legend.isEnable()) {
                mRender.getDotRender().drawFlowDot(canvas, legend, progress);
                flowing = true;
            }
        }
        // Legends are drawn in a second pass so their icons cover the line ends.
        for (FlowLegend legend : mRender.getFlowLegends()) {
            if (legend != null && legend.getAreaInfo() != null) {
                legend.getLegendRender().drawLegend(canvas, legend);
            }
        }
        // The dots move on as long as something flows.
        if (flowing) {
            // Redrawing stops once no legend flows, so a still diagram does not redraw every
            // frame.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            // Moves and cancels go to View's default handling. An UP counts as a tap wherever the
            // finger went down.
            return super.onTouchEvent(event);
        }
        if (mOnLegendClickListener == null) {
            return true;
        }
        // Legends are tested in ordinal order, and the first area containing the point wins when
        // areas overlap.
        for (FlowLegend legend : mRender.getFlowLegends()) {
            if (legend != null && legend.getAreaInfo() != null
                    && legend.getAreaInfo().contains((int) event.getX(), (int) event.getY())) {
                mOnLegendClickListener.onLegendClick(legend.getLegendPosition(), legend);
                return true;
            }
        }
        mOnLegendClickListener.onBlankClick();
        return true;
    }

    /**
     * Told of each tap: the legend it hit, or that it hit none.
     */
    public interface OnLegendClickListener {
        void onLegendClick(LegendPosition legendPosition, FlowLegend legend);

        void onBlankClick();
    }
}
