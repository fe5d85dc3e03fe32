package com.draradex.solar.flowdiagram;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * A title drawn under the CENTER legend: its text and colors as given by the caller, the font size
 * and y offset in pixels.
 */
public class LegendTitle {

    public String bgColor;
    public String textColor;
    public String content;
    public int fontSize;
    public int contentYOffset;

    /**
     * The text paint: textColor at fontSize, centred on the x it is drawn at.
     */
    public Paint getPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(textColor));
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * The background paint, filled with bgColor.
     */
    public Paint getBgPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(bgColor));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }
}
