package com.draradex.solar.flowdiagram;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A flow diagram over its background image.
 */
public class FlowDiagramGroup extends FrameLayout {

    private final ImageView mBgImageView;
    private final FlowDiagram mFlowDiagram;

    /**
     * React Native sets this view's frame itself and does not lay its children out again when they
     * ask for it, so in RN the group measures and lays itself out after each request.
     */
    private boolean mInRN;

    private final Runnable mMeasureAndLayout = () -> {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    public FlowDiagramGroup(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.flow_diagram_layout_group, this, true);
        mBgImageView = findViewById(R.id.iv_bg);
        mFlowDiagram = findViewById(R.id.flow_diagram);
    }

    public FlowDiagram getFlowDiagram() {
        return mFlowDiagram;
    }

    public ImageView getBgImageView() {
        return mBgImageView;
    }

    public void setInRN(boolean inRN) {
        mInRN = inRN;
    }

    public void setLegendClickListener(FlowDiagram.OnLegendClickListener listener) {
        mFlowDiagram.setOnLegendClickListener(listener);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (mInRN) {
            post(mMeasureAndLayout);
        }
    }
}
