/*
 * Lays out and paints one flow-diagram legend: an icon, a main block (name and value lines) and a
 * sub-value line, stacked vertically in the order given by an ItemSequence array.
 * calcLegendItemSize measures text and icon and stores the main and sub text heights on the
 * FlowLegend. calcLegendIconCenterPoint and calcLegendOffset read those stored heights to place
 * the icon centre and the area's top-left corner inside the parent view. drawLegend then paints
 * everything relative to the icon centre, so for a given legend the sizing call must run before
 * positioning and drawing. The paints inherited from ILegendRender are shared, and most helpers
 * reset the size, colour, alpha or alignment they need before drawing.
 */
package com.draradex.solar.flowdiagram.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;

import com.draradex.solar.flowdiagram.FlowLegend;
import com.draradex.solar.flowdiagram.FlowLegend.LegendPosition;
import com.draradex.solar.flowdiagram.LegendTitle;
import com.draradex.solar.flowdiagram.R;
import com.draradex.solar.flowdiagram.SizeUtils;

import java.math.BigDecimal;

/**
 * Every height and gap it works with is in pixels; dp-valued settings are converted on entry
 * through SizeUtils.dp2px, so the getters return pixel values rather than the numbers passed to
 * the setters.
 */
public class DefaultLegendRender extends ILegendRender {

    /**
     * Line spacing between the value and name lines, in dp; the constructor converts it to pixels
     * and stores the result in mLegendTextMargin.
     */
    private final int DEFAULT_LEGEND_TEXT_MARGIN = 4;

    /**
     * 小字体所占大字体的比例
     */
    private double mSmallTextScale = 0.5;

    /**
     * 文字行间距
     */
    protected int mLegendTextMargin;

    /**
     * 文字测量区域
     */
    private Rect mAreaRect = new Rect();

    /**
     * icon上下padding
     */
    private double mIconPadding;


    /**
     * The four legend parts; their order in mItemConfig fixes their vertical order, index 0 being
     * the topmost.
     */
    public enum ItemSequence {
        ICON,
        NAME,
        VALUE,
        SUB_VALUE,
    }

    /**
     * Top-to-bottom order of the parts. The index scans fall back to 0 when ICON is missing, and
     * calcTopY and calcBottomY only handle icon indices 0 to 3.
     */
    private ItemSequence[] mItemConfig;

    /**
     * 默认顺序
     *
     * @param context
     */
    public DefaultLegendRender(Context context) {
        // Delegates with isNewType false, giving the default order with the icon on top.
        this(context, false);
    }

    /**
     * 默认顺序
     * @param context
     * @param isNewType  新水流图设计true
     */
    public DefaultLegendRender(Context context, boolean isNewType) {
        // The default order ICON, NAME, VALUE, SUB_VALUE puts the icon on top, then the name line
        // above the value line, then the sub-value last.
        this(context, new ItemSequence[]{ItemSequence.ICON, ItemSequence.NAME, ItemSequence.VALUE, ItemSequence.SUB_VALUE}, isNewType);
    }

    /**
     * @param context       上下文
     * @param sequenceItems 内部元素顺序
     */
    public DefaultLegendRender(Context context, ItemSequence[] sequenceItems) {
        this(context,sequenceItems,false);
    }

    public DefaultLegendRender(Context context, ItemSequence []sequenceItems,boolean isNewType) {
        super(context);
        this.mItemConfig = sequenceItems;
        // Only the text margin is converted here; icon padding and the main/sub margin start at
        // zero pixels and change only through their dp setters.
        mLegendTextMargin = SizeUtils.dp2px(context, DEFAULT_LEGEND_TEXT_MARGIN);
        mIconPadding = 0;
        mMainSubAreaMargin = 0;
        this.setIsNewType(isNewType);

    }

    /**
     * Measures the legend's bounding size and records its main and sub text heights on the
     * FlowLegend for the later positioning and drawing calls. Returns null, recording nothing,
     * when the context, the legend or its icon bitmap is missing. The width argument is not read.
     * Line heights come from glyph bounds, so the value and sub-value lines are sized by the digit
     * "9" rather than by their real content.
     */
    @Override
    public Size calcLegendItemSize(Context context, FlowLegend flowLegend, int width) {
        if (context == null || flowLegend == null || flowLegend.getIconBitmap() == null)
            return null;

        Rect rect = new Rect();

        //  计算数值字体高度
        int valueTextHeight = 0;
        mValuePaint.setTextSize(mValueTextSize);
        // Measuring a fixed "9" gives a content-independent line height, so legends showing
        // different numbers reserve the same value line height.
        mValuePaint.getTextBounds("9", 0, 1, rect);
        valueTextHeight = rect.bottom - rect.top;

        //  计算item 包含的宽度
        int titleWidth = 0;
        int titleTextHeight = 0;

        rect = new Rect();

        if (!TextUtils.isEmpty(flowLegend.getName())) {
            mTitlePaint.setTextSize(mTitleTextSize);
            mTitlePaint.getTextBounds(flowLegend.getName(), 0, flowLegend.getName().length(), rect);
            titleWidth = rect.right - rect.left;
            titleTextHeight = rect.bottom - rect.top;
        }
        // When a second value is shown, the width becomes that of the whole "value unit / value2
        // unit2" string at the value paint's current size, replacing the name width even if the
        // name is wider.
        if(flowLegend.getHasEv()&&flowLegend.getValue2()!=null){
            titleWidth = (int) mValuePaint.measureText(flowLegend.getValue() + flowLegend.getUnit() + " / " + flowLegend.getValue2() + flowLegend.getUnit2());
        }
        //  计算主体内容高度
        int mainTextHeight = valueTextHeight + mLegendTextMargin + titleTextHeight;
        flowLegend.setMainTextHeight(mainTextHeight);

        // A CENTER legend with no name draws no main block (drawValueAndNameArea returns early),
        // so its stored height is reset to 0 and no space is reserved for it.
        if (LegendPosition.CENTER == flowLegend.getLegendPosition() && TextUtils.isEmpty(flowLegend.getName())) {
            mainTextHeight = 0;
            flowLegend.setMainTextHeight(mainTextHeight);
        }

        //  计算附加项字体高度
        int subTextHeight = 0;

        rect = new Rect();
        mSubValuePaint.setTextSize(mSubValueTextSize);
        mSubValuePaint.getTextBounds("9",0,1,rect);
        subTextHeight = rect.bottom - rect.top;
        flowLegend.setSubTextHeight(subTextHeight);

        // Likewise a CENTER legend with an empty sub-value reserves no sub line; at other
        // positions the sub line height is kept even when there is no text.
        if (LegendPosition.CENTER == flowLegend.getLegendPosition() && TextUtils.isEmpty(flowLegend.getSubValue())) {
            subTextHeight = 0;
            flowLegend.setSubTextHeight(subTextHeight);
        }

        int height = 0;

        // With the icon neither first nor last, text sits on both sides of it, so one icon padding
        // is added per non-empty side. Otherwise all text is on one side: one padding, plus the
        // main/sub margin when both blocks exist. Example, icon first: main 42, sub 12, icon 60,
        // padding 4 and margin 6 give 42 + 12 + 60 + 4 + 6 = 124.
        if (mItemConfig[0] != ItemSequence.ICON && mItemConfig[mItemConfig.length - 1] != ItemSequence.ICON) {
            height += mainTextHeight + subTextHeight + flowLegend.getIconBitmap().getHeight();

            if (flowLegend.getMainTextHeight() > 0) {
                height += mIconPadding;
            }
            if (flowLegend.getSubTextHeight() > 0) {
             height += mIconPadding;
            }
        } else {
            height += mainTextHeight + subTextHeight + flowLegend.getIconBitmap().getHeight();

            if (flowLegend.getMainTextHeight() > 0 || flowLegend.getSubTextHeight() > 0) {
                height += mIconPadding;
            }

            if (flowLegend.getMainTextHeight() > 0 && flowLegend.getSubTextHeight() > 0) {
                height += mMainSubAreaMargin;
            }
        }


        // Width is the larger of the text width and the icon with padding on both sides; e.g. a 50
        // px name against a 60 px icon with 4 px padding gives 68. The cast comes after max
        // because mIconPadding is a double.
        int currentWidth = (int) Math.max(titleWidth, flowLegend.getIconBitmap().getWidth() + mIconPadding*2);

        return new Size(currentWidth, height);
    }

    /**
     * Places the icon centre on a 3×3 grid of legend positions. Columns use the left padding plus
     * half of leftWidth, the view's horizontal centre, or the right edge minus padding minus half
     * of rightWidth. Rows use calcTopY, the vertical centre or calcBottomY, and the top and bottom
     * rows depend on the text heights stored by calcLegendItemSize. Returns null when the view,
     * legend or icon is missing.
     */
    @Override
    public PointF calcLegendIconCenterPoint(View parentView, FlowLegend flowLegend, int leftWidth, int rightWidth) {
        if (parentView == null || flowLegend == null || flowLegend.getIconBitmap() == null)
            return null;
        PointF pointF = new PointF();

        switch (flowLegend.getLegendPosition()) {
            case TOP_LEFT:
                pointF.x = parentView.getPaddingLeft() + leftWidth / 2f;
                pointF.y = calcTopY(flowLegend, parentView.getPaddingTop());
                break;

            case TOP_CENTER:
                pointF.x = parentView.getWidth() / 2f;
                pointF.y = calcTopY(flowLegend, parentView.getPaddingTop());
                break;

            case TOP_RIGHT:
                pointF.x = parentView.getWidth() - parentView.getPaddingRight() - rightWidth / 2f;
                pointF.y = calcTopY(flowLegend, parentView.getPaddingTop());
                break;

            case CENTER_LEFT:
                pointF.x = parentView.getPaddingLeft() + leftWidth / 2f;
                pointF.y = parentView.getHeight() / 2f;
                break;

            case CENTER:
                pointF.x = parentView.getWidth() / 2f;
                pointF.y = parentView.getHeight() / 2f;
                break;

            case CENTER_RIGHT:
                pointF.x = parentView.getWidth() - parentView.getPaddingRight() - rightWidth / 2f;
                pointF.y = parentView.getHeight() / 2f;
                break;

            case BOTTOM_LEFT:
                pointF.x = parentView.getPaddingLeft() + leftWidth / 2f;
                pointF.y = calcBottomY(flowLegend, parentView.getHeight(), parentView.getPaddingBottom());
                break;

            case BOTTOM_CENTER:
                pointF.x = parentView.getWidth() / 2f;
                pointF.y = calcBottomY(flowLegend, parentView.getHeight(), parentView.getPaddingBottom());
                break;

            case BOTTOM_RIGHT:
                pointF.x = parentView.getWidth() - parentView.getPaddingRight() - rightWidth / 2f;
                pointF.y = calcBottomY(flowLegend, parentView.getHeight(), parentView.getPaddingBottom());
                break;
        }

        return pointF;
    }

    /**
     * Returns {left, top} of the legend area in parent coordinates. The icon centre and area info
     * must already be set on the legend; left centres the area's width on the icon centre x. Only
     * the centre row derives top from the icon; the top and bottom rows are overwritten by the
     * switch below.
     */
    @Override
    public int[] calcLegendOffset(View parentView, FlowLegend flowLegend) {
        int left = 0;
        int top = 0;

        left = (int) (flowLegend.getIconCenterPoint().x - flowLegend.getAreaInfo().width() / 2);

        if (flowLegend.getLegendPosition() == LegendPosition.CENTER_LEFT
                || flowLegend.getLegendPosition() == LegendPosition.CENTER
                || flowLegend.getLegendPosition() == LegendPosition.CENTER_RIGHT) {
            // Centre row: start at the icon's top edge, then move up by whatever text mItemConfig
            // stacks above the icon.
            top = (int) (flowLegend.getIconCenterPoint().y - flowLegend.getIconBitmap().getHeight() / 2);
            if (mItemConfig[0] == ItemSequence.ICON) {
                top += 0;
            } else if (mItemConfig[mItemConfig.length - 1] == ItemSequence.ICON) {
                top -= flowLegend.getMainTextHeight() + flowLegend.getSubTextHeight();

                if (flowLegend.getMainTextHeight() > 0 || flowLegend.getSubTextHeight() > 0)
                    top -= mIconPadding;

                if (flowLegend.getMainTextHeight() > 0 && flowLegend.getSubTextHeight() > 0)
                    top -= mMainSubAreaMargin;

            } else {
                // Icon in the middle: whichever of NAME and SUB_VALUE comes first is the block
                // above the icon. MAX_VALUE lets a part missing from the array lose the
                // comparison; if both are missing, the sub-value branch is taken.
                int titleIndex = Integer.MAX_VALUE;
                int subValueIndex = Integer.MAX_VALUE;

                for (int i = 0; i < mItemConfig.length; i++) {
                    if (mItemConfig[i] == ItemSequence.NAME) {
                        titleIndex = i;
                    } else if (mItemConfig[i] == ItemSequence.SUB_VALUE) {
                        subValueIndex = i;
                    }
                }

                if (titleIndex < subValueIndex) {
                    if (flowLegend.getMainTextHeight() > 0) {
                        top -= mIconPadding + flowLegend.getMainTextHeight();
                    }
                } else {
                    if (flowLegend.getSubTextHeight() > 0) {
                        top -= mIconPadding + flowLegend.getSubTextHeight();
                    }
                }
            }
        }

        // Top rows pin top to the top padding, and bottom rows end the area at the bottom padding
        // using its height; centre rows keep the value computed above.
        switch (flowLegend.getLegendPosition()) {
            case TOP_CENTER:
            case TOP_LEFT:
            case TOP_RIGHT:
                top = parentView.getPaddingTop();
                break;
            case CENTER_LEFT:
            case CENTER:
            case CENTER_RIGHT:
                break;
            case BOTTOM_LEFT:
            case BOTTOM_CENTER:
            case BOTTOM_RIGHT:
                top = parentView.getHeight() - parentView.getPaddingBottom() - flowLegend.getAreaInfo().height();
                break;
        }

        return new int[]{left, top};
    }

    /**
     * Paints the icon, the text blocks around it, the bottom title for the CENTER position, the
     * state icon and the CT bitmap. Each y passed to the text helpers is a text baseline
     * (Canvas.drawText's y), so a block below the icon gets the icon's bottom edge plus padding
     * plus the block's height. Needs the icon centre set beforehand, and returns quietly when the
     * canvas, legend or icon is missing.
     */
    @Override
    public void drawLegend(Canvas canvas, FlowLegend flowLegend) {
        if (canvas == null || flowLegend == null || flowLegend.getIconBitmap() == null)
            return;

        float iconLeftX = flowLegend.getIconCenterPoint().x - flowLegend.getIconBitmap().getWidth() / 2f;
        float iconTopY  = flowLegend.getIconCenterPoint().y - flowLegend.getIconBitmap().getHeight() / 2f;
        // New-flow legends draw their icon 5 dp below the centre point; the text placement below
        // still uses the unshifted centre.
        if(!flowLegend.isNewFlow()){
            canvas.drawBitmap(flowLegend.getIconBitmap(), iconLeftX, iconTopY, mBitmapPaint);
        }else{
            canvas.drawBitmap(flowLegend.getIconBitmap(), iconLeftX, (iconTopY + SizeUtils.dp2px(mContext,5)), mBitmapPaint);
        }


        //  定义顺序, 增加容错率，文字以icon为参照系，统一下换行方式
        int iconIndex = 0;
        int nameIndex = 0;
        int valueIndex = 0;
        int subValueIndex = 0;

        // Records each part's index. Anything other than ICON, NAME or VALUE counts as the
        // sub-value, and a part absent from the array stays at index 0.
        for (int i = 0; i < mItemConfig.length; i++) {
            if (mItemConfig[i] == ItemSequence.ICON) {
                iconIndex = i;
            } else if (mItemConfig[i] == ItemSequence.NAME) {
                nameIndex = i;
            } else if (mItemConfig[i] == ItemSequence.VALUE) {
                valueIndex = i;
            } else {
                subValueIndex = i;
            }
        }

        // True when the name comes before the value, which puts the name line above the value
        // line.
        boolean isTitleFollowByValue = nameIndex < valueIndex;

        //  icon 第一个,并且  sub 比 main 高，则sub处理上面
        if (iconIndex == 0) {
            if (subValueIndex < valueIndex) {
                int topY = (int) (flowLegend.getIconCenterPoint().y + flowLegend.getIconBitmap().getHeight() / 2f + mIconPadding + flowLegend.getSubTextHeight());
                drawSubValueArea(canvas, topY,flowLegend);
                topY = topY + mMainSubAreaMargin +flowLegend.getMainTextHeight();
                drawValueAndNameArea(canvas, topY, flowLegend, isTitleFollowByValue);
            } else {
                int topY = (int) (flowLegend.getIconCenterPoint().y + flowLegend.getIconBitmap().getHeight() / 2f + mIconPadding + flowLegend.getMainTextHeight());
                drawValueAndNameArea(canvas, topY, flowLegend, isTitleFollowByValue);
                topY = topY + mMainSubAreaMargin + flowLegend.getSubTextHeight();
                drawSubValueArea(canvas, topY,flowLegend);
            }
        } else if (iconIndex == mItemConfig.length - 1) {
            int bottomY = (int) (flowLegend.getIconCenterPoint().y - flowLegend.getIconBitmap().getHeight() / 2f - mIconPadding);
            if (subValueIndex < valueIndex) {
                drawValueAndNameArea(canvas, bottomY,flowLegend,isTitleFollowByValue);
                bottomY = bottomY - mMainSubAreaMargin - flowLegend.getMainTextHeight();
                drawSubValueArea(canvas, bottomY,flowLegend);
            } else {
                drawSubValueArea(canvas, bottomY,flowLegend);
                bottomY = bottomY - mMainSubAreaMargin - flowLegend.getSubTextHeight();
                drawValueAndNameArea(canvas, bottomY,flowLegend,isTitleFollowByValue);
            }
        } else {
            // Icon in the middle: when SUB_VALUE precedes the icon the sub line goes above it and
            // the main block below, otherwise the reverse.
            if (subValueIndex < iconIndex) {
                if(flowLegend.isNewFlow()){
                    // A new-flow BOTTOM_LEFT legend replaces the sub-value line with drawBattery,
                    // which draws text and a fill bar over the icon itself.
                    if(flowLegend.getLegendPosition() == LegendPosition.BOTTOM_LEFT){ //电池单独绘制
                        drawBattery(canvas, flowLegend);
                    }else if(flowLegend.getLegendPosition() == LegendPosition.TOP_RIGHT){
                        drawSubValueArea(canvas, (int) (flowLegend.getIconCenterPoint().y - flowLegend.getIconBitmap().getHeight() / 2f + SizeUtils.dp2px(mContext,10)),flowLegend);
                    }else{
                        drawSubValueArea(canvas, (int) (flowLegend.getIconCenterPoint().y - flowLegend.getIconBitmap().getHeight() / 2f - mIconPadding),flowLegend);
                    }
                    drawValueAndNameArea(canvas, (int) (flowLegend.getIconCenterPoint().y + flowLegend.getIconBitmap().getHeight() / 2f + mIconPadding + flowLegend.getMainTextHeight()), flowLegend, isTitleFollowByValue);
                }else {
                    drawSubValueArea(canvas, (int) (flowLegend.getIconCenterPoint().y - flowLegend.getIconBitmap().getHeight() / 2f - mIconPadding),flowLegend);
                    drawValueAndNameArea(canvas, (int) (flowLegend.getIconCenterPoint().y + flowLegend.getIconBitmap().getHeight() / 2f + mIconPadding + flowLegend.getMainTextHeight()), flowLegend, isTitleFollowByValue);
                }
            } else {
                drawValueAndNameArea(canvas, (int) (flowLegend.getIconCenterPoint().y - flowLegend.getIconBitmap().getHeight() / 2f - mIconPadding), flowLegend, isTitleFollowByValue);
                drawSubValueArea(canvas, (int) (flowLegend.getIconCenterPoint().y + flowLegend.getIconBitmap().getHeight() / 2f + mIconPadding + flowLegend.getSubTextHeight()),flowLegend);
            }
        }


        // Centre legend bottom title: the background is as wide as the text bounds and extends 10
        // px beyond them vertically, starting contentYOffset below the area's bottom; the baseline
        // sits one text-bounds height below that start.
        if (LegendPosition.CENTER == flowLegend.getLegendPosition()) {
            LegendTitle bottomTitle = flowLegend.getBottomTitle();
            if (bottomTitle != null) {
                Paint paint = bottomTitle.getPaint();
                Rect rect = new Rect();
                paint.getTextBounds(bottomTitle.content, 0,
                        bottomTitle.content.length(), rect);
                float bgLeftX = flowLegend.getIconCenterPoint().x - rect.width() / 2f;
                float bgRightX = flowLegend.getIconCenterPoint().x + rect.width() / 2f;
                float bgTop = flowLegend.getAreaInfo().bottom + bottomTitle.contentYOffset - 10;
                float bgBottom = flowLegend.getAreaInfo().bottom + bottomTitle.contentYOffset + rect.height() + 10;
                RectF rectF = new RectF(bgLeftX, bgTop, bgRightX, bgBottom);
                canvas.drawRect(rectF, bottomTitle.getBgPaint());
                canvas.drawText(bottomTitle.content, flowLegend.getIconCenterPoint().x, flowLegend.getAreaInfo().bottom + bottomTitle.contentYOffset + rect.height(), paint);
            }
        }

        //  CENTER 位置不绘制状态icon
        if (LegendPosition.CENTER == flowLegend.getLegendPosition())
            return;

        // The state icon is centred on getStateIconPos and drawn only when both the position and
        // the bitmap exist.
        if (flowLegend.isStateIconEnable()) {
            if (flowLegend.getStateIconPos() != null && flowLegend.getStateIcon() != null) {
                float leftX = flowLegend.getStateIconPos().x - flowLegend.getStateIcon().getWidth() / 2f;
                float topY = flowLegend.getStateIconPos().y - flowLegend.getStateIcon().getHeight() / 2f;
                canvas.drawBitmap(flowLegend.getStateIcon(), leftX, topY, mBitmapPaint);
            }

        }

        // For TOP_RIGHT with isShowCT, the CT bitmap is centred horizontally 10 dp left of the
        // area's left edge, with its bottom 5.5 dp below the line start's y. The bitmap is decoded
        // from resources on each call.
        if (LegendPosition.TOP_RIGHT == flowLegend.getLegendPosition()){
            if(flowLegend.isShowCT()){
                Bitmap bitmapCT = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_flowgroup_ct);
                canvas.drawBitmap(bitmapCT, flowLegend.getAreaInfo().left - SizeUtils.dp2px(mContext,10) - bitmapCT.getWidth()/2, (int)flowLegend.getLineStartPos().y - bitmapCT.getHeight() + SizeUtils.dp2px(mContext,5.5f), mBitmapPaint);
            }
        }
    }

    /**
     * True when the string parses as a BigDecimal, e.g. "42", "-3.5" or "1E3"; null, empty and
     * text such as "12%" give false. The converted string is discarded; only whether parsing
     * throws matters.
     */
    public static boolean isNumeric(String str) {
        boolean bIsNumeric = false;
        if (str == null || str.isEmpty()) {
            return false;
        }
        try {
            new BigDecimal(str).toString();
            bIsNumeric = true;
        } catch (Exception e) {
            bIsNumeric = false;
        }
        return bIsNumeric;
    }

    /**
     * Draws a battery level over the icon: the sub-value text near the top and a horizontal bar
     * whose length is proportional to the percentage. Positions are fixed fractions of the icon
     * size, measured from its top-left corner shifted 5 dp down, like the new-flow icon in
     * drawLegend. A null sub-value is replaced with "" on the legend itself. The paint's colour is
     * left as set here; only the text size is reset at the end.
     */
    private void drawBattery(Canvas canvas, FlowLegend flowLegend) {
        Float value = 0f;
        int bottomY = (int) (flowLegend.getIconCenterPoint().y - SizeUtils.dp2px(mContext,7));
        if(flowLegend.getSubValue()==null){
            flowLegend.setSubValue("");
        }
        // The "%" is removed only for parsing; the text drawn later is the sub-value as stored,
        // percent sign included.
        String subValue = flowLegend.getSubValue().replace("%","");
        // Nothing is drawn when the sub-value is empty and no no-data state is requested.
        if(!subValue.isEmpty() || flowLegend.isShowNoData()){
            if(flowLegend.isShowNoData() || isNumeric(subValue)){
                // The no-data state draws a full bar (value 100) in a fixed colour, regardless of
                // the text.
                if(flowLegend.isShowNoData()){
                    value = 100f;
                    mSubValuePaint.setColor(Color.parseColor("#cccccc"));
                }else{
                    value = Float.parseFloat(subValue);
                    // Colour thresholds: below 6 is red, 6 up to below 26 a second fixed colour,
                    // and 26 or more the configured sub-value colour.
                    if (value < 6) {
                        mSubValuePaint.setColor(Color.RED);
                    } else if (value < 26) {
                        mSubValuePaint.setColor(Color.parseColor("#FF7F23"));
                    } else {
                        mSubValuePaint.setColor(mSubValueColor);
                    }
                }

                //默认电池身
                float battLeft = flowLegend.getIconCenterPoint().x - flowLegend.getIconBitmap().getWidth() / 2f;
                float battTop = flowLegend.getIconCenterPoint().y - flowLegend.getIconBitmap().getHeight() / 2f + SizeUtils.dp2px(mContext,5);

                if(!TextUtils.isEmpty(flowLegend.getSubValue())){
                    canvas.drawText(flowLegend.getSubValue(), flowLegend.getIconCenterPoint().x, flowLegend.getIconBitmap().getHeight() * 74 / 216f + battTop, mSubValuePaint);
                }
                //根据比例绘制颜色色块
                float rectLeft = battLeft + flowLegend.getIconBitmap().getWidth() * 62 / 216f;
                float rectTop = battTop + flowLegend.getIconBitmap().getHeight() * 95 / 216f;
                float rectRight = rectLeft + flowLegend.getIconBitmap().getWidth() * 82 / 216f * value / 100f;
                float rectBottom = rectTop + flowLegend.getIconBitmap().getHeight() * 35 / 216f;
                canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, mSubValuePaint);
            } else {
                //非数值时直接绘制文字
                mSubValuePaint.setColor(mSubValueColor);
                canvas.drawText(flowLegend.getSubValue(), flowLegend.getIconCenterPoint().x, bottomY, mSubValuePaint);
            }

        }



        // Only the size is restored; the colour stays until drawSubValueArea or this method sets
        // it again.
        mSubValuePaint.setTextSize(mSubValueTextSize);

    }

    /**
     * Draws the sub-value at the icon centre x with centerY as its baseline. Colour and size are
     * reset each time because drawBattery leaves its own colour on the shared paint. Alignment is
     * not set here, so it follows whatever the paint currently holds.
     */
    private void drawSubValueArea(Canvas canvas, float centerY, FlowLegend flowLegend) {
        if (canvas == null || flowLegend == null || TextUtils.isEmpty(flowLegend.getSubValue()))
            return;
        if (LegendPosition.CENTER == flowLegend.getLegendPosition() && TextUtils.isEmpty(flowLegend.getSubValue()))
            return;

        mSubValuePaint.setColor(mSubValueColor);
        mSubValuePaint.setTextSize(mSubValueTextSize);
        canvas.drawText(flowLegend.getSubValue(), flowLegend.getIconCenterPoint().x, centerY, mSubValuePaint);
    }

    /**
     * centerY is the baseline of the lower of the two lines; the upper line is drawn higher by the
     * lower line's glyph height plus the line margin. A CENTER legend without a name draws
     * nothing, matching the zero main height calcLegendItemSize gives it.
     */
    private void drawValueAndNameArea(Canvas canvas, float centerY, FlowLegend flowLegend, boolean isTitleFollowByValue) {

        if (LegendPosition.CENTER == flowLegend.getLegendPosition()) {
            if(TextUtils.isEmpty(flowLegend.getName())){
                return;
            }
        }
        int titleHeight = 0;
        int valueHeight = 0;

        // Name before value: the value line is at the bottom and the name above it, stepped by the
        // "9" glyph height used in sizing.
        if (isTitleFollowByValue) {
            mValuePaint.setColor(mValueColor);
            mValuePaint.setTextSize(mValueTextSize);
            mValuePaint.getTextBounds("9", 0, 1, mAreaRect);
            valueHeight = mAreaRect.bottom - mAreaRect.top;

            drawValueArea(canvas, centerY,flowLegend);
            centerY = centerY - valueHeight - mLegendTextMargin;
            drawNameArea(canvas, centerY,flowLegend);
        } else {
            // Value before name: the name line is at the bottom, stepped by the name's own bounds
            // height.
            mTitlePaint.setTextSize(mTitleTextSize);
            mTitlePaint.getTextBounds(flowLegend.getName(), 0, flowLegend.getName().length(), mAreaRect);
            titleHeight = mAreaRect.bottom - mAreaRect.top;

            if (flowLegend.getValue() != null) {

                drawNameArea(canvas, centerY,flowLegend);
                centerY = centerY - titleHeight - mLegendTextMargin;

                drawValueArea(canvas, centerY,flowLegend);
            } else {

                // Without a value the name still takes the upper slot and the bottom line stays
                // empty, consistent with the height reserved during sizing.
                drawNameArea(canvas, centerY - titleHeight - mLegendTextMargin,flowLegend);
            }
        }


    }

    /**
     * Picks one of three value styles: "--" when the legend is disabled, the new-flow layouts, or
     * the legacy split layout. The legacy path leaves mValuePaint at the small size with LEFT
     * alignment.
     */
    private void drawValueArea(Canvas canvas, float centerY, FlowLegend flowLegend) {
        if (canvas == null || flowLegend == null)
            return;

        mValuePaint.setColor(mValueColor);
        mValuePaint.setTextSize(mValueTextSize);
        if (!flowLegend.isEnable()) {
            mValuePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("--", flowLegend.getIconCenterPoint().x, centerY, mValuePaint);
        }else if (flowLegend.isNewFlow()) {
            // New flow hides a null value unless isShowEmptyValue is set, in which case the
            // formatted 0 is drawn.
            if (!flowLegend.isShowEmptyValue() && flowLegend.getValue() == null) {
                return;
            }
            if(flowLegend.getHasEv()){
                realDrawValue2(canvas,centerY,flowLegend);
            }else{
                realDrawValue(canvas,centerY,flowLegend);
            }
        } else {
            mValuePaint.setTextAlign(Paint.Align.LEFT);
            // Legacy layout: number plus unit is split at the first "." so the integer part is
            // drawn large and the rest (dot, decimals, unit) small; a format giving "12.50kW"
            // yields "12" and ".50kW". The pair is centred on the icon x with a 2 px gap, and a
            // null value shows as the formatted 0. The text must contain a "." for the split.
            String value = mValueFormat.format(flowLegend.getValue() == null ? 0.0 : flowLegend.getValue().doubleValue()) + flowLegend.getUnit();
            String valueBeforeDot = value.substring(0, value.indexOf("."));
            String valueAfterDot = value.substring(value.indexOf("."));

            mValuePaint.getTextBounds(valueBeforeDot, 0, valueBeforeDot.length(), mAreaRect);
            int valueBeforeDotWidth = mAreaRect.right - mAreaRect.left;

            //  文字内容小的字体大小
            mValuePaint.setTextSize((float) Math.ceil(mValueTextSize * mSmallTextScale));
            mValuePaint.getTextBounds(valueAfterDot, 0, valueAfterDot.length(), mAreaRect);
            
            int valueDotAfterWidth = mAreaRect.right - mAreaRect.left;

            float startX = flowLegend.getIconCenterPoint().x - (valueDotAfterWidth + valueBeforeDotWidth) / 2f;

            mValuePaint.setTextSize(mValueTextSize);
            canvas.drawText(valueBeforeDot, startX, centerY, mValuePaint);

            mValuePaint.setTextSize((float) Math.ceil(mValueTextSize * mSmallTextScale));
            canvas.drawText(valueAfterDot, startX + (valueBeforeDotWidth + 2), centerY, mValuePaint);
        }
    }

    /**
     * Draws "value unit / value2 unit2" on one baseline, centred as a whole on the icon x. Numbers
     * and the divider use the full size and units the small size. Every width is measured first so
     * the total can be centred, then each piece is drawn left-aligned right after the previous
     * one. Null values show as the formatted 0.
     */
    private void realDrawValue2(Canvas canvas, float centerY, FlowLegend flowLegend) {

        mValuePaint.setTextAlign(Paint.Align.LEFT);
        String value = mValueFormat.format(flowLegend.getValue() == null ? 0.0 : flowLegend.getValue().doubleValue());
        String value2 = mValueFormat.format(flowLegend.getValue2() != null ? flowLegend.getValue2().doubleValue() : 0.0);
        String unit = flowLegend.getUnit();
        String unit2 = flowLegend.getUnit2();

        // These widths use the size the paint has on entry; drawValueArea sets mValueTextSize just
        // before calling here.
        float valueWidth = mValuePaint.measureText(value);
        float value2Width = mValuePaint.measureText(value2);
        float dividerWidth = mValuePaint.measureText(" / ");

        mValuePaint.setTextSize((float) Math.ceil(mValueTextSize * mSmallTextScale));
        float unitWidth = mValuePaint.measureText(unit);
        float unit2Width = mValuePaint.measureText(unit2);

        float valueStartX = flowLegend.getIconCenterPoint().x - (valueWidth + unitWidth + value2Width + unit2Width + dividerWidth) / 2f;

        mValuePaint.setTextSize(mValueTextSize);


        mValuePaint.setAlpha(255);
        mValuePaint.setColor(mValueColor);
        canvas.drawText(value, valueStartX, centerY, mValuePaint);
        mValuePaint.setTextSize((float) Math.ceil(mValueTextSize * mSmallTextScale));
        float unitStartX = valueStartX + valueWidth;
        canvas.drawText(unit, unitStartX, centerY, mValuePaint);


        // The divider uses the first value's colour at alpha 102 of 255 (40%). The later setColor
        // brings in mValueColor2 with that colour's own alpha.
        mValuePaint.setAlpha(102);
        mValuePaint.setTextSize(mValueTextSize);
        float dividerStartX = unitStartX+unitWidth;
        canvas.drawText(" / ", dividerStartX, centerY, mValuePaint);

        mValuePaint.setAlpha(255);
        mValuePaint.setColor(mValueColor2);
        float value2StartX = dividerStartX + dividerWidth;
        canvas.drawText(value2, value2StartX, centerY, mValuePaint);
        mValuePaint.setTextSize((float) Math.ceil(mValueTextSize * mSmallTextScale));
        float unit2StartX = value2StartX + value2Width;

        canvas.drawText(unit2, unit2StartX, centerY, mValuePaint);
    }

    /**
     * Draws the value large and its unit small on one baseline, centred together on the icon x
     * using their text-bounds widths. The unit starts 7 px after the value's bounds width, and
     * that gap is not part of the width used for centring.
     */
    private void realDrawValue(Canvas canvas, float centerY, FlowLegend flowLegend) {

        mValuePaint.setTextAlign(Paint.Align.LEFT);
        String value = mValueFormat.format(flowLegend.getValue() == null ? 0.0 : flowLegend.getValue().doubleValue());
        String unit = flowLegend.getUnit();


        mValuePaint.getTextBounds(value, 0, value.length(), mAreaRect);
        int valueWidth = mAreaRect.right - mAreaRect.left;

        //  文字内容小的字体大小
        mValuePaint.setTextSize((float) Math.ceil(mValueTextSize * mSmallTextScale));
        mValuePaint.getTextBounds(unit, 0, unit.length(), mAreaRect);
        int unitWidth = mAreaRect.right - mAreaRect.left;

        float valueStartX = flowLegend.getIconCenterPoint().x - (valueWidth + unitWidth) / 2f;

        mValuePaint.setTextSize(mValueTextSize);

        canvas.drawText(value, valueStartX, centerY, mValuePaint);

        mValuePaint.setTextSize((float) Math.ceil(mValueTextSize * mSmallTextScale));
        canvas.drawText(unit, valueStartX + (valueWidth + 7), centerY, mValuePaint);
    }

    /**
     * With a non-empty second name, draws "name / name2" centred as a group: name in mTitleColor,
     * the divider at alpha 102, name2 in mTitleColor2. Otherwise draws the single name centred on
     * the icon x.
     */
    private void drawNameArea(Canvas canvas, float centerY, FlowLegend flowLegend) {


        if(flowLegend.getName2()!=null&&!flowLegend.getName2().isEmpty()){
            mTitlePaint.setTextAlign(Paint.Align.LEFT);
            String title = flowLegend.getName();
            String title2 = flowLegend.getName2();
            // These widths use the paint's size on entry, because the size is set only after
            // measuring.
            float titleWidth = mTitlePaint.measureText(title);
            float title2Width = mTitlePaint.measureText(title2);
            float dividerWidth = mTitlePaint.measureText(" / ");
            mTitlePaint.setAlpha(255);
            mTitlePaint.setColor(mTitleColor);
            mTitlePaint.setTextSize(mTitleTextSize);
            canvas.drawText(title, flowLegend.getIconCenterPoint().x - (titleWidth + title2Width + dividerWidth)/2f,centerY,mTitlePaint);

            mTitlePaint.setAlpha(102);
            canvas.drawText(" / ", flowLegend.getIconCenterPoint().x - (titleWidth + title2Width + dividerWidth)/2f+titleWidth,centerY,mTitlePaint);

            mTitlePaint.setAlpha(255);
            mTitlePaint.setColor(mTitleColor2);
            mTitlePaint.setTextSize(mTitleTextSize);
            canvas.drawText(title2, flowLegend.getIconCenterPoint().x - (titleWidth + title2Width + dividerWidth)/2f+titleWidth+dividerWidth,centerY,mTitlePaint);
        }else{
            mTitlePaint.setTextAlign(Paint.Align.CENTER);
            mTitlePaint.setColor(mTitleColor);
            mTitlePaint.setTextSize(mTitleTextSize);
            canvas.drawText(flowLegend.getName(), flowLegend.getIconCenterPoint().x, centerY, mTitlePaint);
        }


    }

    /**
     * Icon centre y for the top row: top padding, plus the text stacked above the icon for its
     * index in mItemConfig, plus half the icon height. Index 1 reserves the sub line, index 2 the
     * main block, and index 3 both plus the margin. Example: padding 16 and a 60 px icon placed
     * first give 16 + 30 = 46; at index 2 with main 42 and padding 4, 16 + 42 + 4 + 30 = 92.
     */
    private float calcTopY(FlowLegend flowLegend, int paddingTop) {
        int iconIndex = 0;
        for (int i = 0; i < mItemConfig.length; i++) {
            if (mItemConfig[i] == ItemSequence.ICON) {
                iconIndex = i;
                break;
            }
        }
        float height = paddingTop;
        float currentHeight = flowLegend.getIconBitmap().getHeight() / 2f;
        //  小区域大靠上
        if (iconIndex == 0) {
            height += currentHeight;
        } else if (iconIndex == 1) {
            // New-flow TOP_RIGHT draws its sub-value over the icon (see drawLegend), so no sub
            // line is reserved above it.
            if(flowLegend.isNewFlow() && flowLegend.getLegendPosition() == LegendPosition.TOP_RIGHT) {
                height += currentHeight;
            }else{
                height += (float) (flowLegend.getSubTextHeight() + mIconPadding + currentHeight);
            }
        } else if (iconIndex == 2) {
            height += (float) (flowLegend.getMainTextHeight() + mIconPadding + currentHeight);
        } else if (iconIndex == 3) {
            height += (float) (flowLegend.getMainTextHeight() + mMainSubAreaMargin + flowLegend.getSubTextHeight() + mIconPadding + currentHeight);
        }

        return height;
    }

    /**
     * Mirror of calcTopY for the bottom row: from the padded bottom edge, subtract the text
     * stacked below the icon and half the icon. Index 0 has both blocks below it, index 1 the main
     * block, index 2 the sub line and index 3 nothing. Example: a 400 px view with 16 px bottom
     * padding and a 60 px icon at index 3 gives 384 − 30 = 354.
     */
    private float  calcBottomY(FlowLegend flowLegend, int height, int paddingBottom) {
        int iconIndex = 0;
        for (int i = 0; i < mItemConfig.length; i++) {
            if (mItemConfig[i] == ItemSequence.ICON) {
                iconIndex = i;
                break;
            }
        }

        float bottomY = height - paddingBottom;

        float currentHeight = flowLegend.getIconBitmap().getHeight() / 2f;

        if (iconIndex == 0) {
            bottomY -= flowLegend.getMainTextHeight() + mMainSubAreaMargin + flowLegend.getSubTextHeight() + mIconPadding + currentHeight;
        } else if (iconIndex == 1) {
            bottomY -= (flowLegend.getMainTextHeight() + mIconPadding + currentHeight);
        } else if (iconIndex == 2) {
            bottomY -= (flowLegend.getSubTextHeight() + mIconPadding + currentHeight);
        } else if (iconIndex == 3) {
            bottomY -= currentHeight;
        }


        return bottomY;
    }

    public ItemSequence[] getItemConfig() {
        return mItemConfig;
    }

    /**
     * The array is stored as given and read by each later measure, position and draw call; heights
     * stored by an earlier calcLegendItemSize are not recomputed.
     */
    public void setItemConfig(ItemSequence[] itemConfig) {
        mItemConfig = itemConfig;
    }

    public double getSmallTextScale() {
        return mSmallTextScale;
    }

    /**
     * Fraction of mValueTextSize used for units and decimal parts; the product is rounded up when
     * applied.
     */
    public void setSmallTextScale(double smallTextScale) {
        mSmallTextScale = smallTextScale;
    }

    public int getLegendTextMargin() {
        return mLegendTextMargin;
    }

    /**
     * Takes dp and stores pixels, so on densities other than 1 the getter returns a different
     * number than was set.
     */
    public void setLegendTextMargin(int legendTextMargin) {
        mLegendTextMargin = SizeUtils.dp2px(mContext, legendTextMargin);
    }

    public double getIconPadding() {
        return mIconPadding;
    }

    /**
     * dp is converted to pixels; the padding separates the icon from each adjacent text block and
     * is added on both sides of the icon's width during sizing.
     */
    public void setIconPadding(double iconPadding) {
        mIconPadding = SizeUtils.dp2px(mContext, (float) iconPadding);
    }

    public int getMainSubAreaMargin() {
        return mMainSubAreaMargin;
    }

    /**
     * dp is converted to pixels; the value becomes the gap between the main block and the sub
     * line.
     */
    public void setMainSubAreaMargin(int mainSubAreaMargin) {
        mMainSubAreaMargin = SizeUtils.dp2px(mContext, mainSubAreaMargin);
    }

    /**
     * Pixel gap between the main block and the sub line; the constructor sets it to 0.
     */
    private int mMainSubAreaMargin;

}
