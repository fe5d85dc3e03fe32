/*
 * Computes and draws the connector lines and arrowheads of a flow diagram whose nodes sit in fixed
 * layout positions. createFlowPath and createFlowPath2 pick start and end points from the source
 * node's position, the connection type and the neighbouring nodes, store them on the source
 * legend, and pass them to createPath, which builds an orthogonal route with rounded corners.
 * drawFlowLine later strokes the paths stored on the legend, and drawFlowArrow reads the stored
 * endpoints to place a triangular head, so the path builders must run before either draw call for
 * the same legend. Both draw methods share one Paint and reset its style, width and colour on each
 * call.
 */
package com.draradex.solar.flowdiagram.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;

import com.draradex.solar.flowdiagram.FlowLegend;
import com.draradex.solar.flowdiagram.SizeUtils;

/**
 * Takes the paint, colours, stroke width and margin values used in the point calculations below
 * from the ILineRender base class.
 */
public class DefaultLineRender extends ILineRender {

    private final int DEFAULT_CENTER_OFFSET = SizeUtils.dp2px(mContext, 10.0F); // 相邻中心点的连线位置偏移量

    public DefaultLineRender(Context context) {
        super(context);
    }

    /**
     * 生成流向图的走线。
     * 通过开始和结束图标的位置生成PointF的连接点。
     */
    @Override
    public Path createFlowPath(FlowLegend[] flowLegends, FlowLegend fromLegend, FlowLegend toLegend) {
        // Set only by the simple corner routes; createPath then makes a single bend instead of
        // two.
        boolean hasOffset = false; //连线是否先纵向再横向
        PointF start = new PointF(); //连线起点
        PointF end = new PointF(); //连线终点

        //布局单元格是否存在节点，有则分配连接到节点的边距（导电区边距/充放电区边距），否则默认为0。
        int energyMargin = 0; // 导电区边距 (有导电区就为导电区边距, 下方没有充放电区的, 都贴近下一个图标)
        int lodeMargin = 0; // 充放电区边距

        // Any non-null entry among these slots gives TOP_LEFT and BOTTOM_LEFT end points a
        // vertical offset of mLineMargin; with all five empty the offset stays 0.
        FlowLegend[] energyLegends = new FlowLegend[]{
                flowLegends[0],
                flowLegends[3],
                flowLegends[6],
                flowLegends[13],
                flowLegends[14]
        };

        //布局单元格上是否存在节点（导电区）
        int energyCount = notNullCount(energyLegends);

        //布局单元格上是否存在节点（充放电区）
        int lodeCount = notNullCount(
                flowLegends[2],
                flowLegends[5],
                flowLegends[8],
                flowLegends[15],
                flowLegends[16]
        );

        //计算导电区边距
        if (energyCount > 0) {
            energyMargin = mLineMargin;
        }

        //计算充放电区边距
        if (lodeCount > 0) {
            // The same rule for the second slot set, which feeds TOP_RIGHT and BOTTOM_RIGHT end
            // points; with the bottom-with-EV flag the margin shrinks by lineMarginOffset, e.g. 20
            // minus 8 gives 12.
            lodeMargin = mLineMargin;

            //有自发自用电的充放电区下移
            if (fromLegend.isBottomWithEv()) {
                lodeMargin -= lineMarginOffset;
            }
        }

        //从充放电区的安全区内两侧延伸连接
        FlowLegend leftSafeLegend = flowLegends[FlowLegend.LegendPosition.CENTER_LEFT.ordinal()];
        FlowLegend rightSafeLegend = flowLegends[FlowLegend.LegendPosition.CENTER_RIGHT.ordinal()];

        //电路图 type 为 SIMPLE 且 位置为 TOP_LEFT 的节点会从 底部区域 直连 顶部区域
        boolean isSimpleConnect = fromLegend.getPathType() == FlowLegend.PathType.SIMPLE;

        // Each listed case fills start and end; a position with no case leaves both points at the
        // origin. For INNER connections lines run from near the icon centres, otherwise they stop
        // mConnectMargin or mCenterConnectMargin beyond the icon edges.
        switch (fromLegend.getLegendPosition()) {
            case CENTER_LEFT: {
                // When both icons share a centre height, start.y equals end.y and createPath draws
                // one straight horizontal line.
                if (mConnectType == ILineRender.ConnectType.INNER) {
                    start.x = fromLegend.getIconCenterPoint().x + mConnectMargin;
                    start.y = fromLegend.getIconCenterPoint().y;
                    end.x = toLegend.getIconCenterPoint().x;
                } else {
                    // Outer connection starts half an icon width plus mConnectMargin right of the
                    // source centre, e.g. centre x 100, width 40, margin 5 gives 125, and ends the
                    // mirrored distance left of the target.
                    start.x = fromLegend.getIconCenterPoint().x + fromLegend.getIconBitmap().getWidth() / 2.0F + mConnectMargin;
                    start.y = fromLegend.getIconCenterPoint().y;
                    end.x = toLegend.getIconCenterPoint().x - toLegend.getIconBitmap().getWidth() / 2.0F - mCenterConnectMargin;
                }

                end.y = toLegend.getIconCenterPoint().y;
            }
            break;
            case CENTER_RIGHT: {
                if (mConnectType == ILineRender.ConnectType.INNER) {
                    start.x = fromLegend.getIconCenterPoint().x - mConnectMargin;
                    start.y = fromLegend.getIconCenterPoint().y;
                    end.x = toLegend.getIconCenterPoint().x;
                } else {
                    // Mirror of CENTER_LEFT: the line leaves the source's left edge and ends right
                    // of the target.
                    start.x = fromLegend.getIconCenterPoint().x - fromLegend.getIconBitmap().getWidth() / 2.0F - mConnectMargin;
                    start.y = fromLegend.getIconCenterPoint().y;
                    end.x = toLegend.getIconCenterPoint().x + toLegend.getIconBitmap().getWidth() / 2.0F + mCenterConnectMargin;
                }

                end.y = toLegend.getIconCenterPoint().y;
            }
            break;
            case TOP_LEFT: {
                //如果左右中心存在节点，在左上角的节点一定要在上面绕一圈
                if (leftSafeLegend != null) {
                    isSimpleConnect = false;
                    fromLegend.setPathType(FlowLegend.PathType.NORMAL);
                }

                // Simple route drops from below the source's area, then bends once toward the
                // target.
                if (isSimpleConnect) {
                    start.x = fromLegend.getIconCenterPoint().x;
                    start.y = fromLegend.getAreaInfo().bottom + mConnectMargin;

                    // When the sub-value slot is configured at sequence index 3 but its text is
                    // empty, the line starts just under the icon rather than under the whole area.
                    if (isTopLegend(fromLegend) && TextUtils.isEmpty(fromLegend.getSubValue())
                            && isSubValueAtIndex(fromLegend, 3)) {
                        start.y = fromLegend.getIconCenterPoint().y + fromLegend.getIconBitmap().getHeight() / 2.0F + mConnectMargin;
                    }
                    hasOffset = true;
                } else {
                    // Normal route leaves the icon's right edge at its centre height.
                    start.x = fromLegend.getIconCenterPoint().x + fromLegend.getIconBitmap().getWidth() / 2.0F + mConnectMargin;
                    start.y = fromLegend.getIconCenterPoint().y;
                }

                if (mConnectType == ILineRender.ConnectType.INNER) {
                    // INNER replaces the points set above: centre plus mConnectMargin downward for
                    // the simple route, rightward otherwise.
                    start.x = fromLegend.getIconCenterPoint().x + (isSimpleConnect ? 0 : mConnectMargin);
                    start.y = fromLegend.getIconCenterPoint().y + (isSimpleConnect ? mConnectMargin : 0);
                    end.x = toLegend.getIconCenterPoint().x;
                } else {
                    end.x = toLegend.getIconCenterPoint().x - toLegend.getIconBitmap().getWidth() / 2.0F - mCenterConnectMargin;
                }

                // Lifted by energyMargin when any slot in the first set holds a node.
                end.y = toLegend.getIconCenterPoint().y - energyMargin;
            }
            break;
            case TOP_CENTER: {
                // Outer default directly below the source's area; replaced below for INNER, or for
                // an empty sub-value at index 3.
                start.x = fromLegend.getIconCenterPoint().x;
                start.y = fromLegend.getAreaInfo().bottom + mConnectMargin;

                if (mConnectType == ILineRender.ConnectType.INNER) {
                    start.x = fromLegend.getIconCenterPoint().x;
                    start.y = fromLegend.getIconCenterPoint().y + mConnectMargin;
                    end.y = toLegend.getIconCenterPoint().y;
                } else {
                    if (isTopLegend(fromLegend) && TextUtils.isEmpty(fromLegend.getSubValue())
                            && isSubValueAtIndex(fromLegend, 3)) {
                        start.y = fromLegend.getIconCenterPoint().y + fromLegend.getIconBitmap().getHeight() / 2.0F + mConnectMargin;
                    }

                    // Stops mCenterConnectMargin above the target's area, so between icons sharing
                    // an x the line is a straight vertical drop.
                    end.y = toLegend.getAreaInfo().top - mCenterConnectMargin;
                }

                if (fromLegend.getLegendPosition() == FlowLegend.LegendPosition.TOP_CENTER) {
                    end.x = toLegend.getIconCenterPoint().x;
                } else {
                    //偏移至center_top
                    end.x = toLegend.getIconCenterPoint().x + DEFAULT_CENTER_OFFSET;
                }
            }
            break;
            case TOP_RIGHT: {
                //如果左右中心存在节点，在右上角的节点一定要在上面绕一圈
                if (rightSafeLegend != null) {
                    // Same override as TOP_LEFT, driven by the CENTER_RIGHT node.
                    isSimpleConnect = false;
                    fromLegend.setPathType(FlowLegend.PathType.NORMAL);
                }

                if (isSimpleConnect) {
                    start.x = fromLegend.getIconCenterPoint().x;
                    start.y = fromLegend.getAreaInfo().bottom + mConnectMargin;

                    if (isTopLegend(fromLegend) && TextUtils.isEmpty(fromLegend.getSubValue())
                            && isSubValueAtIndex(fromLegend, 3)) {
                        start.y = fromLegend.getIconCenterPoint().y + fromLegend.getIconBitmap().getHeight() / 2.0F + mConnectMargin;
                    }
                    hasOffset = true;
                } else {
                    // Normal route leaves the icon's left edge.
                    start.x = fromLegend.getIconCenterPoint().x - fromLegend.getIconBitmap().getWidth() / 2.0F - mConnectMargin;
                    start.y = fromLegend.getIconCenterPoint().y;
                }


                if (mConnectType == ILineRender.ConnectType.INNER) {
                    start.x = fromLegend.getIconCenterPoint().x - (isSimpleConnect ? 0 : mConnectMargin);
                    start.y = fromLegend.getIconCenterPoint().y + (isSimpleConnect ? mConnectMargin : 0);
                    end.x = toLegend.getIconCenterPoint().x;
                } else {
                    end.x = toLegend.getIconCenterPoint().x + toLegend.getIconBitmap().getWidth() / 2.0F + mCenterConnectMargin;
                }

                // Lifted by lodeMargin, the value from the second slot set.
                end.y = toLegend.getIconCenterPoint().y - lodeMargin;
            }
            break;
            case BOTTOM_LEFT: {
                //如果左右中心存在节点，在左下角的节点一定要在下面绕一圈
                if (leftSafeLegend != null) {
                    isSimpleConnect = false;
                    fromLegend.setPathType(FlowLegend.PathType.NORMAL);
                }

                if (isSimpleConnect) {
                    start.x = fromLegend.getIconCenterPoint().x;
                    // Mirrors the top case upward: rises from just above the source's area, or
                    // above the icon when the sub-value slot at index 0 is empty.
                    start.y = fromLegend.getAreaInfo().top - mConnectMargin;

                    if (isBottomLegend(fromLegend) && TextUtils.isEmpty(fromLegend.getSubValue())
                            && isSubValueAtIndex(fromLegend, 0)) {
                        start.y = fromLegend.getIconCenterPoint().y - fromLegend.getIconBitmap().getHeight() / 2.0F - mConnectMargin;
                    }
                    hasOffset = true;
                } else {
                    start.x = fromLegend.getIconCenterPoint().x + fromLegend.getIconBitmap().getWidth() / 2.0F + mConnectMargin;
                    start.y = fromLegend.getIconCenterPoint().y;
                }

                if (mConnectType == ILineRender.ConnectType.INNER) {
                    start.x = fromLegend.getIconCenterPoint().x + (isSimpleConnect ? 0 : mConnectMargin);
                    start.y = fromLegend.getIconCenterPoint().y - (isSimpleConnect ? mConnectMargin : 0);
                    end.x = toLegend.getIconCenterPoint().x;
                } else {
                    end.x = toLegend.getIconCenterPoint().x - toLegend.getIconBitmap().getWidth() / 2.0F - mCenterConnectMargin;
                }

                // Lowered by energyMargin, the opposite sign to TOP_LEFT.
                end.y = toLegend.getIconCenterPoint().y + energyMargin;
            }
            break;
            case BOTTOM_CENTER: {
                start.x = fromLegend.getIconCenterPoint().x;
                start.y = fromLegend.getAreaInfo().top - mConnectMargin;

                if (mConnectType == ILineRender.ConnectType.INNER) {
                    start.x = fromLegend.getIconCenterPoint().x;
                    start.y = fromLegend.getIconCenterPoint().y - mConnectMargin;
                    end.y = toLegend.getIconCenterPoint().y;
                } else {
                    if (isBottomLegend(fromLegend) && TextUtils.isEmpty(fromLegend.getSubValue())
                            && isSubValueAtIndex(fromLegend, 0)) {
                        start.y = fromLegend.getIconCenterPoint().y - fromLegend.getIconBitmap().getHeight() / 2.0F - mConnectMargin;
                    }

                    // Ends mCenterConnectMargin below the target's area.
                    end.y = toLegend.getAreaInfo().bottom + mCenterConnectMargin;
                }
                end.x = toLegend.getIconCenterPoint().x;
            }
            break;
            case BOTTOM_RIGHT: {
                //如果左右中心存在节点，在右下角的节点一定要在下面绕一圈
                if (rightSafeLegend != null) {
                    isSimpleConnect = false;
                    fromLegend.setPathType(FlowLegend.PathType.NORMAL);
                }

                if (isSimpleConnect) {
                    start.x = fromLegend.getIconCenterPoint().x;
                    start.y = fromLegend.getAreaInfo().top - mConnectMargin;

                    if (isBottomLegend(fromLegend) && TextUtils.isEmpty(fromLegend.getSubValue())
                            && isSubValueAtIndex(fromLegend, 0)) {
                        start.y = fromLegend.getIconCenterPoint().y - fromLegend.getIconBitmap().getHeight() / 2.0F - mConnectMargin;
                    }
                    hasOffset = true;
                } else {
                    start.x = fromLegend.getIconCenterPoint().x - fromLegend.getIconBitmap().getWidth() / 2.0F - mConnectMargin;

                    // Raised by getLineMarginOffset() under the bottom-with-EV flag; this pairs
                    // with createFlowPath2, whose start lies lineMarginOffset below the centre.
                    if (fromLegend.isBottomWithEv()) {
                        start.y = fromLegend.getIconCenterPoint().y - getLineMarginOffset();
                    } else {
                        start.y = fromLegend.getIconCenterPoint().y;
                    }
                }

                if (mConnectType == ILineRender.ConnectType.INNER) {
                    start.x = fromLegend.getIconCenterPoint().x - (isSimpleConnect ? 0 : mConnectMargin);
                    start.y = fromLegend.getIconCenterPoint().y - (isSimpleConnect ? mConnectMargin : 0);
                    end.x = toLegend.getIconCenterPoint().x;
                } else {
                    end.x = toLegend.getIconCenterPoint().x + toLegend.getIconBitmap().getWidth() / 2.0F + mCenterConnectMargin;
                }

                // Lowered by lodeMargin.
                end.y = toLegend.getIconCenterPoint().y + lodeMargin;
            }
            break;
        }

        // Stored so drawFlowArrow can place the head later; it returns without drawing while these
        // are null.
        fromLegend.setLineStartPos(start);
        fromLegend.setLineEndPos(end);

        // false marks the primary path, which takes the positive vertical-segment offset in
        // createPath.
        return createPath(fromLegend, start, end, hasOffset, false);
    }

    /**
     * 电池充放电连线
     */
    @Override
    public Path createFlowPath2(FlowLegend[] flowLegends, FlowLegend fromLegend, FlowLegend toLegend) {
        PointF start = new PointF(); //连线起点
        PointF end = new PointF(); //连线终点

        // 连线终点相对目标图标的纵向边距
        int energyMargin = mLineMargin + lineMarginOffset;

        // Always uses the normal route and rewrites the legend's path type to match.
        fromLegend.setPathType(FlowLegend.PathType.NORMAL);

        // Starts at the source icon's left edge, lineMarginOffset below its centre; ends right of
        // the target, mLineMargin plus lineMarginOffset below its centre, e.g. centre y 200,
        // margin 20, offset 8 gives 228.
        start.x = fromLegend.getIconCenterPoint().x - fromLegend.getIconBitmap().getWidth() / 2.0F - mConnectMargin;
        start.y = fromLegend.getIconCenterPoint().y + lineMarginOffset;

        end.x = toLegend.getIconCenterPoint().x + toLegend.getIconBitmap().getWidth() / 2.0F + mCenterConnectMargin;
        end.y = toLegend.getIconCenterPoint().y + energyMargin;

        // Kept in the second slots, which drawFlowArrow reads when isSecondFlow is true.
        fromLegend.setLineStartPos2(start);
        fromLegend.setLineEndPos2(end);

        // true shifts the vertical segment the opposite way from the primary path when the
        // bottom-with-EV flag is set.
        return createPath(fromLegend, start, end, false, true);
    }

    /**
     * 连线点是否存在文字
     */
    private boolean isSubValueAtIndex(FlowLegend fromLegend, int position) {
        int result = -1; // 未找到副值

        // CENTER nodes never match.
        if (fromLegend.getLegendPosition() == FlowLegend.LegendPosition.CENTER) {
            return false;
        }

        // The legend's render must be a DefaultLegendRender, otherwise this cast throws
        // ClassCastException.
        DefaultLegendRender.ItemSequence[] sequence = ((DefaultLegendRender) fromLegend.getLegendRender()).getItemConfig();

        if (sequence.length == 0) {
            return false;
        }

        // Only the first SUB_VALUE entry counts; when none exists result stays -1 and matches no
        // valid position, and a sequence whose first SUB_VALUE sits at index 2 returns false for
        // position 3.
        for (int i = 0; i < sequence.length; i++) {
            if (sequence[i] == DefaultLegendRender.ItemSequence.SUB_VALUE) {
                result = i;
                break;
            }
        }

        return result == position;
    }

    /**
     * 根据流向图走线绘制流向
     */
    @Override
    public void drawFlowLine(Canvas canvas, FlowLegend flowLegend) {
        // Nothing is drawn until a path has been stored on the legend.
        if (canvas == null || flowLegend == null) {
            return;
        }

        Path path = flowLegend.getPath();

        if (path == null) {
            return;
        }

        // Style and width are reset each time because drawFlowArrow switches the shared paint to
        // FILL.
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(mStrokeWidth);

        // The enabled state picks the colour of the main line only.
        if (flowLegend.isEnable()) {
            mLinePaint.setColor(mColor);
        } else {
            mLinePaint.setColor(mDisableColor);
        }

        canvas.drawPath(path, mLinePaint);

        Path path2 = flowLegend.getPath2();
        // The second line needs the bottom-with-EV flag and is always drawn in lineColor2,
        // whatever the enabled state.
        if (flowLegend.isBottomWithEv() && path2 != null) {
            mLinePaint.setColor(lineColor2);
            canvas.drawPath(path2, mLinePaint);
        }
    }

    /**
     * 绘制箭头
     */
    @Override
    public void drawFlowArrow(Canvas canvas, FlowLegend flowLegend, boolean isSecondFlow) {
        if (canvas == null || flowLegend == null) {
            return;
        }

        Path pathArrow = new Path();

        mLinePaint.setStrokeWidth(mStrokeWidth);
        mLinePaint.setStyle(Paint.Style.FILL);
        //判断方向设置颜色
        if (isSecondFlow) {
            mLinePaint.setColor(lineColor2);
            // These endpoints come from createFlowPath2; without them the head has no anchor.
            if (flowLegend.getLineEndPos2() == null || flowLegend.getLineStartPos2() == null) {
                return;
            }
        } else {
            if (flowLegend.isEnable()) {
                mLinePaint.setColor(mColor);
            } else {
                mLinePaint.setColor(mDisableColor);
            }

            // These endpoints come from createFlowPath.
            if (flowLegend.getLineEndPos() == null || flowLegend.getLineStartPos() == null) {
                return;
            }
        }

        Boolean direction = flowLegend.getFlowDirection() == FlowLegend.FlowDirection.FORWARD;
        float flowAngle = 0;
        // Angles follow canvas coordinates where y grows downward: 0 points right, 90 down, 180
        // left, 270 up; reverse flow turns the head by 180 degrees.
        switch (flowLegend.getLegendPosition()) {
            case CENTER_LEFT:
            case TOP_LEFT:
            case BOTTOM_LEFT:
                flowAngle = direction ? 0f : 180f;
                break;
            case CENTER_RIGHT:
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                flowAngle = direction ? 180 : 0f;
                break;
            case TOP_CENTER:
                flowAngle = direction ? 90f : 270f;
                break;
            case BOTTOM_CENTER:
                flowAngle = direction ? 270f : 90f;
                break;
            // Other positions point right.
            default:
                flowAngle = 0f;
                break;

        }

        // The tip sits on the end point for forward flow and on the start point for reverse flow.
        float startX = direction ? flowLegend.getLineEndPos().x : flowLegend.getLineStartPos().x;
        float startY = direction ? flowLegend.getLineEndPos().y : flowLegend.getLineStartPos().y;

        if (isSecondFlow) {
            startX = direction ? flowLegend.getLineEndPos2().x : flowLegend.getLineStartPos2().x;
            startY = direction ? flowLegend.getLineEndPos2().y : flowLegend.getLineStartPos2().y;
        }

        // The base centre lies arrowSize back from the tip along the flow, and the two rear
        // corners lie 30 units from it at 150 degrees either side, e.g. angle 0, tip (100,50),
        // arrowSize 20 gives base (80,50) and corners (54.0,65) and (54.0,35).
        int arrowSize = getArrowSize();

        // 绘制箭头 (画一个三角形)
        float fixedPoint1X = startX - (float) (arrowSize * Math.cos(Math.toRadians(flowAngle)));
        float fixedPoint1Y = startY - (float) (arrowSize * Math.sin(Math.toRadians(flowAngle)));

        float movePoint2X = fixedPoint1X + (float) (30.0 * Math.cos(Math.toRadians(flowAngle + 150)));
        float movePoint2Y = fixedPoint1Y + (float) (30.0 * Math.sin(Math.toRadians(flowAngle + 150)));

        float movePoint3X = fixedPoint1X + (float) (30.0 * Math.cos(Math.toRadians(flowAngle - 150)));
        float movePoint3Y = fixedPoint1Y + (float) (30.0 * Math.sin(Math.toRadians(flowAngle - 150)));

        // Closed triangle from the tip through both rear corners, filled with the paint set above.
        pathArrow.moveTo(startX, startY);
        pathArrow.lineTo(movePoint2X, movePoint2Y);
        pathArrow.lineTo(movePoint3X, movePoint3Y);
        pathArrow.close();

        canvas.drawPath(pathArrow, mLinePaint);
    }

    /**
     * 创建走线
     */
    private Path createPath(FlowLegend flowLegend, PointF start, PointF end, boolean hasOffset, boolean isSecondPath) {
        Path path = new Path();
        path.moveTo(start.x, start.y);

        // Points sharing an x or a y skip the bends and get one straight segment from the final
        // lineTo.
        if (start.x != end.x && start.y != end.y) {
            // 其他状况, 需要计算端点的偏移量
            float distance = Math.min(Math.min(Math.abs(end.x - start.x), Math.abs(end.y - start.y)), mCornerRadius);
            // The corner size is capped by mCornerRadius and by both spans so a bend never
            // overshoots; the two-bend route uses half of it per curve.
            float distance2 = distance / 2;

            boolean turnDownLeft = end.x > start.x; // 是否向右延伸
            boolean turnDownDown = end.y > start.y; // 是否向下拐弯

            // Vertical-then-horizontal route, e.g. start (0,0), end (100,40), corner 20 gives a
            // line to (0,20), a curve through (0,40) to (20,40), then the final line to (100,40).
            if (hasOffset) {
                // 第一个拐弯点
                path.lineTo(start.x, start.y + (end.y - start.y) - (turnDownDown ? distance : -distance));
                // 第二个拐弯点
                path.quadTo(start.x, end.y, start.x + (turnDownLeft ? distance : -distance), end.y);
            } else {
                // Route with its vertical segment halfway across, e.g. start (0,0), end (100,40),
                // corner 20, offset 0: line to (40,0), curve through (50,0) to (50,10), line to
                // (50,30), curve through (50,40) to (60,40), then on to (100,40).
                int offset = 0;  //偏移量
                // Under the bottom-with-EV flag the vertical segment moves by +lineMarginOffset
                // for the primary path and by -lineMarginOffset for the second, so the two lines
                // do not overlap.
                if (flowLegend.isBottomWithEv()) {
                    //有自发自用电流向电池，逆向偏移
                    if (!isSecondPath) {
                        offset += lineMarginOffset;
                    } else {
                        offset -= lineMarginOffset;
                    }
                }
                // 第一个拐弯点
                path.lineTo(start.x + (end.x - start.x) / 2 - (turnDownLeft ? distance2 : -distance2) + offset, start.y);
                // 第二个拐弯点
                path.quadTo(start.x + (end.x - start.x) / 2 + offset, start.y, start.x + (end.x - start.x) / 2 + offset,
                        start.y + (turnDownDown ? distance2 : -distance2));
                // 第三个拐弯点
                path.lineTo(start.x + (end.x - start.x) / 2 + offset, end.y - (turnDownDown ? distance2 : -distance2));
                // 第四个拐弯点
                path.quadTo(start.x + (end.x - start.x) / 2 + offset, end.y, start.x + offset + (end.x - start.x) / 2 + (turnDownLeft ? distance2 : -distance2),
                        end.y);
            }

        }

        // Each route finishes at the exact end point, which drawFlowArrow uses as the tip for
        // forward flow.
        path.lineTo(end.x, end.y);
        return path;
    }

    /**
     * 创建走线
     */
    private Path createPath2(PointF start, PointF end, boolean hasOffset) {
        Path path = new Path();
        path.moveTo(start.x, start.y);

        if (start.x != end.x && start.y != end.y) {
            // 其他状况, 需要计算端点的偏移量
            float distance = Math.min(Math.min(Math.abs(end.x - start.x), Math.abs(end.y - start.y)), mCornerRadius);
            float distance2 = distance / 2;

            boolean turnDownLeft = end.x > start.x; // 是否向右延伸
            boolean turnDownDown = end.y < start.y; // 是否向上拐弯

            // 第一个拐弯点
            path.lineTo(start.x, start.y + (end.y - start.y) / 2 + (turnDownDown ? distance2 : -distance2));
            // 第二个拐弯点
            path.quadTo(start.x, start.y + (end.y - start.y) / 2, start.x + (turnDownLeft ? distance2 : -distance2), start.y + (end.y - start.y) / 2);
            // 第三个拐弯点
            path.lineTo(end.x - (turnDownLeft ? distance2 : -distance2), end.y - (end.y - start.y) / 2);
            // 第四个拐弯点
            path.quadTo(end.x, end.y - (end.y - start.y) / 2, end.x, end.y - (end.y - start.y) / 2 - (turnDownDown ? distance2 : -distance2));
        }

        path.lineTo(end.x, end.y);
        return path;
    }

    /**
     * 计算非空布局单元格数量
     *
     * @param legends 布局单元格上的节点
     */
    private int notNullCount(FlowLegend... legends) {
        // Starts from the total and drops one per null, e.g. five slots with two empty gives 3; no
        // arguments gives 0.
        int count = legends.length;
        for (FlowLegend legend : legends) {
            if (legend == null) {
                count--;
            }
        }
        return count;
    }

    /**
     * 是否顶部节点
     */
    private boolean isTopLegend(FlowLegend legend) {
        return legend.getLegendPosition() == FlowLegend.LegendPosition.TOP_LEFT
                || legend.getLegendPosition() == FlowLegend.LegendPosition.TOP_CENTER
                || legend.getLegendPosition() == FlowLegend.LegendPosition.TOP_RIGHT;
    }

    /**
     * 是否底部节点
     */
    private boolean isBottomLegend(FlowLegend legend) {
        return legend.getLegendPosition() == FlowLegend.LegendPosition.BOTTOM_LEFT
                || legend.getLegendPosition() == FlowLegend.LegendPosition.BOTTOM_CENTER
                || legend.getLegendPosition() == FlowLegend.LegendPosition.BOTTOM_RIGHT;
    }
}
