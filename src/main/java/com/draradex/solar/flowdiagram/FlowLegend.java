/*
 * Holds everything needed to draw one legend node of a flow diagram: its texts (name, up to two
 * values with units, a sub value), an icon and an optional state icon, where it sits on a
 * three-by-three grid, its area rectangle, and up to two animation paths. Most members are plain
 * accessors. The path setters build a matching PathMeasure, so each measure tracks only the path
 * most recently passed in. The few derived answers (isBottomWithEv, isNewFlow, translateArea) read
 * this shared state, and rendering is handed to whatever ILegendRender is stored.
 */
package com.draradex.solar.flowdiagram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.DrawableRes;

import com.draradex.solar.flowdiagram.render.ILegendRender;

public class FlowLegend {

    public String getName2() {
        return mName2;
    }

    public void setName2(String mName2) {
        this.mName2 = mName2;
    }

    public LegendTitle getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(LegendTitle topTitle) {
        this.topTitle = topTitle;
    }

    public LegendTitle getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(LegendTitle bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    private LegendTitle topTitle;
    private LegendTitle bottomTitle;

    public int getHorizontalCenterItemYOffset() {
        return horizontalCenterItemYOffset;
    }

    public void setHorizontalCenterItemYOffset(int horizontalCenterItemYOffset) {
        this.horizontalCenterItemYOffset = horizontalCenterItemYOffset;
    }

    /**
     * Starts at 0 and is only stored here; no method in this class applies it to the area or the
     * icon position.
     */
    private int horizontalCenterItemYOffset;

    private String mName2;
    public enum PathType {
        NORMAL, //正常队列
        SIMPLE, //没有中间流动点，回路线就不绘制了
    }

    public enum FlowDirection {
        FORWARD, //正常方向
        REVERSE,
    }
    private String mName;//名字
    /**
     * Boxed so that null can mean there is no reading, which is different from a reading of 0.0.
     */
    private Double mValue = null;//值
    private Double mValue2;//值
    /**
     * Decides isNewFlow: null or an empty string counts as the older flow, and any other text,
     * even a space, counts as new.
     */
    private String type = null;
    private boolean showNoData;
    private String mSubValue;
    private String mUnit;//单位
    private String mUnit2;//单位

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Boxed and starting at false. If it is set to null, isBottomWithEv throws
     * NullPointerException when unboxing it, but only when the position is BOTTOM_RIGHT, because
     * the position check runs first and short-circuits.
     */
    private Boolean hasEv = false;
    private boolean showCT;

    //classic 类型才有
    private boolean showEmptyValue;

    /**
     * 当下游设备没有接入，值没有数据让显示 --
     */
    private boolean enable = true;

    private boolean mFlowEnable = true; //动画显示开关
    private Bitmap mIconBitmap; //图标
    private PathType mPathType = PathType.NORMAL;//路径类型
    /**
     * Has no default on its declaration; each constructor assigns it, and the full constructor may
     * store null if it is given null.
     */
    private FlowDirection mFlowDirection;
    private LegendPosition mLegendPosition;//legend 显示的位置
    private PointF mIconCenterPoint; //图标的中心位置

    /**
     * The same Rect object that getAreaInfo returns, so translateArea's shift is also seen by
     * anyone holding that reference.
     */
    private Rect mAreaInfo;
    private int mMainTextHeight = 0; //文本的高度
    private int mSubTextHeight = 0; //子文本的高度
    private Path mPath; //动画路径
    private Path mPath2; //动画路径
    /**
     * Built from mPath at the time setPath is called, so edits made later to that Path object are
     * not reflected in the measured length until setPath is called again.
     */
    private PathMeasure mPathMeasure;///用于动画路径测量相关计算
    private PathMeasure mPathMeasure2;///用于动画路径测量相关计算

    /**
     * Independent of mStateIcon: a bitmap can be set while this flag stays false, and the flag can
     * be true while no bitmap is set.
     */
    private boolean mStateIconEnable = false; //状态
    private Bitmap mStateIcon; //状态图标
    private PointF mStateIconPos; //状态


    private PointF mLineStartPos; //竖向导线的起始位置
    private PointF mLineEndPos; //竖向导线的结束位置
    private PointF mLineStartPos2; //横向导线的起始位置
    private PointF mLineEndPos2; //横向导线的结束位置
    private Object mAttachInfo;
    private ILegendRender mLegendRender; //不同版本的legend实现的渲染逻辑

    /**
     * Sets only the flow direction; every other field keeps its declared default, for example path
     * type NORMAL, enable and mFlowEnable true, and null texts and value.
     */
    public FlowLegend() {
        mFlowDirection = FlowDirection.FORWARD;
    }

    public FlowLegend(String mName, Double mValue, String mUnit) {
        this.mName = mName;
        this.mValue = mValue;
        this.mUnit = mUnit;
        mFlowDirection = FlowDirection.FORWARD;
    }

    /**
     * Sets every field it takes directly, the direction included. Fields it doesn't take keep
     * their declared defaults, so showCT is false, hasEv is false and both text heights are 0.
     */
    public FlowLegend(String mName, Double mValue, String mUnit, String mSubValue, Bitmap mIconBitmap, boolean mFlowEnable,
                      boolean enable,
                      PathType mPathType, FlowDirection direction, LegendPosition legendPosition) {
        this.mName = mName;
        this.mValue = mValue;
        this.mUnit = mUnit;
        this.mSubValue = mSubValue;
        this.mIconBitmap = mIconBitmap;
        this.mFlowEnable = mFlowEnable;
        this.enable = enable;
        this.mPathType = mPathType;
        this.mFlowDirection = direction;
        mLegendPosition = legendPosition;
    }

    public Double getValue2() {
        return mValue2;
    }

    public void setValue2(Double mValue2) {
        this.mValue2 = mValue2;
    }

    public boolean isShowNoData() {
        return showNoData;
    }

    public void setShowNoData(boolean showNoData) {
        this.showNoData = showNoData;
    }

    public String getUnit2() {
        return mUnit2;
    }

    public void setUnit2(String mUnit2) {
        this.mUnit2 = mUnit2;
    }




    public Boolean getHasEv() {
        return hasEv;
    }

    /**
     * True only when both conditions hold. For example, a CENTER_RIGHT legend with hasEv true
     * gives false.
     */
    public boolean isBottomWithEv() {
        return this.mLegendPosition == LegendPosition.BOTTOM_RIGHT && hasEv;
    }

    public void setHasEv(Boolean hasEv) {
        this.hasEv = hasEv;
    }


    //classic 类型才有
    public boolean isShowEmptyValue() {
        return showEmptyValue;
    }

    public void setShowEmptyValue(boolean showEmptyValue) {
        this.showEmptyValue = showEmptyValue;
    }

    public boolean isShowCT() {
        return showCT;
    }

    public void setShowCT(boolean showCT) {
        this.showCT = showCT;
    }

    /**
     * Shifts the rectangle in place. Left, top, right and bottom all move, so (10,20,110,70) with
     * deltas (5,-10) becomes (15,10,115,60). It is a no-op when no area has been set yet.
     */
    public void translateArea(int deltaX, int deltaY) {
        if (mAreaInfo == null) {
            return;
        }
        mAreaInfo.offset(deltaX, deltaY);
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public Double getValue() {
        return mValue;
    }

    public void setValue(Double mValue) {
        this.mValue = mValue;
    }

    public String getSubValue() {
        return mSubValue;
    }

    public void setSubValue(String mSubValue) {
        this.mSubValue = mSubValue;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String mUnit) {
        this.mUnit = mUnit;
    }

    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }

    public void setIconBitmap(Bitmap mIconBitmap) {
        this.mIconBitmap = mIconBitmap;
    }

    /**
     * BitmapFactory.decodeResource returns null when the resource can't be decoded, and in that
     * case it replaces any earlier icon with null.
     */
    public void setIconResource(Context context, @DrawableRes int resId) {
        mIconBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public PathType getPathType() {
        return mPathType;
    }

    public void setPathType(PathType mPathType) {
        this.mPathType = mPathType;
    }

    public boolean isFlowEnable() {
        return mFlowEnable;
    }

    public void setFlowEnable(boolean mFlowEnable) {
        this.mFlowEnable = mFlowEnable;
    }

    public FlowDirection getFlowDirection() {
        return mFlowDirection;
    }

    public void setFlowDirection(FlowDirection mFlowDirection) {
        this.mFlowDirection = mFlowDirection;
    }


    public LegendPosition getLegendPosition() {
        return mLegendPosition;
    }

    public void setLegendPosition(LegendPosition mLegendPosition) {
        this.mLegendPosition = mLegendPosition;
    }

    public PointF getIconCenterPoint() {
        return mIconCenterPoint;
    }

    public void setIconCenterPoint(PointF mIconCenterPoint) {
        this.mIconCenterPoint = mIconCenterPoint;
    }

    public Rect getAreaInfo() {
        return mAreaInfo;
    }

    public void setAreaInfo(Rect mAreaInfo) {
        this.mAreaInfo = mAreaInfo;
    }

    public int getMainTextHeight() {
        return mMainTextHeight;
    }

    public void setMainTextHeight(int mMainTextHeight) {
        this.mMainTextHeight = mMainTextHeight;
    }

    public int getSubTextHeight() {
        return mSubTextHeight;
    }

    public void setSubTextHeight(int mSubTextHeight) {
        this.mSubTextHeight = mSubTextHeight;
    }

    public Path getPath() {
        return mPath;
    }

    public Path getPath2() {
        return mPath2;
    }

    /**
     * Replaces both the second path and its measure together, so getPathMeasure2 stays null until
     * this has been called at least once.
     */
    public void setPath2(Path mPath2) {
        this.mPath2 = mPath2;
        this.mPathMeasure2 = new PathMeasure(mPath2, false);
    }

    /**
     * Uses forceClosed false, so the measured length runs along the path as drawn and doesn't add
     * a closing segment back to the start.
     */
    public void setPath(Path mPath) {
        this.mPath = mPath;
        this.mPathMeasure = new PathMeasure(mPath, false);
    }

    public PathMeasure getPathMeasure() {
        return mPathMeasure;
    }

    public PathMeasure getPathMeasure2() {
        return mPathMeasure2;
    }

    public ILegendRender getLegendRender() {
        return mLegendRender;
    }

    public void setLegendRender(ILegendRender mLegendRender) {
        this.mLegendRender = mLegendRender;
    }

    public boolean isStateIconEnable() {
        return mStateIconEnable;
    }

    public void setStateIconEnable(boolean mStateIconEnable) {
        this.mStateIconEnable = mStateIconEnable;
    }

    public Bitmap getStateIcon() {
        return mStateIcon;
    }

    public void setStateIcon(Bitmap mStateIcon) {
        this.mStateIcon = mStateIcon;
    }

    /**
     * Like setIconResource: a resource that fails to decode leaves the state icon null, and
     * mStateIconEnable is not changed.
     */
    public void setStateIconResource(Context context, @DrawableRes int resId) {
        mStateIcon = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public PointF getStateIconPos() {
        return mStateIconPos;
    }

    public void setStateIconPos(PointF mStateIconPos) {
        this.mStateIconPos = mStateIconPos;
    }

    public PointF getLineStartPos() {
        return mLineStartPos;
    }

    public void setLineStartPos(PointF mLineStartPos) {
        this.mLineStartPos = mLineStartPos;
    }

    public PointF getLineEndPos() {
        return mLineEndPos;
    }

    public void setLineEndPos(PointF mLineEndPos) {
        this.mLineEndPos = mLineEndPos;
    }

    public PointF getLineStartPos2() {
        return mLineStartPos2;
    }

    public void setLineStartPos2(PointF lineStartPos2) {
        this.mLineStartPos2 = lineStartPos2;
    }

    public PointF getLineEndPos2() {
        return mLineEndPos2;
    }

    public void setLineEndPos2(PointF lineEndPos2) {
        this.mLineEndPos2 = lineEndPos2;
    }

    public Object getAttachInfo() {
        return mAttachInfo;
    }

    /**
     * Stored and returned unchanged as an untyped payload; nothing in this class reads it.
     */
    public void setAttachInfo(Object mAttachInfo) {
        this.mAttachInfo = mAttachInfo;
    }

    /**
     * For example, null gives false, "" gives false and "x" gives true.
     */
    public boolean isNewFlow() {
        return type != null && !type.isEmpty();
    }

    /**
     * Codes run 0 to 8 row by row, left to right: top row 0–2, center row 3–5, bottom row 6–8.
     * Because they follow declaration order, each stored code equals the constant's ordinal().
     */
    public enum LegendPosition {
        TOP_LEFT(0), TOP_CENTER(1),TOP_RIGHT(2),
        CENTER_LEFT(3), CENTER(4), CENTER_RIGHT(5),
        BOTTOM_LEFT(6), BOTTOM_CENTER(7), BOTTOM_RIGHT(8);
        private int legendPosition;

        LegendPosition(int positon) {
            this.legendPosition = positon;
        }
    }
}
