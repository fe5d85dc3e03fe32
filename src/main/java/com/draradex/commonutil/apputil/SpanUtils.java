/*
 * Text goes into one SpannableStringBuilder while style spans wait in a pending list. Each append
 * first attaches the pending spans to the previous piece, then marks where the new piece starts.
 * Setters therefore come after the append they style, and create closes the last piece. create
 * returns the builder itself, so later calls on this object still change it.
 */
package com.draradex.commonutil.apputil;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds styled text piece by piece: each setter styles the piece appended last.
 */
public class SpanUtils {
    private final Context context;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private final List<Object> spans = new ArrayList<>();
    /**
     * -1 means no piece is open, so spans set before the first append are dropped by the next
     * applyLast.
     */
    private int start = -1;

    public SpanUtils(Context context) {
        this.context = context;
    }

    public SpanUtils append(CharSequence text) {
        // For example, append("ab"), setUnderline(), append("cd") underlines only the range 0 to
        // 2, which is closed here.
        applyLast();
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils appendLine() {
        return append("\n");
    }

    public SpanUtils appendLine(CharSequence text) {
        return append(text + "\n");
    }

    public SpanUtils setFontSize(int size) {
        return setFontSize(size, false);
    }

    /**
     * @param isDp size in dp, else in pixels
     */
    public SpanUtils setFontSize(int size, boolean isDp) {
        spans.add(new AbsoluteSizeSpan(size, isDp));
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        spans.add(new ForegroundColorSpan(color));
        return this;
    }

    /**
     * @param height line height in pixels
     */
    public SpanUtils setLineHeight(final int height) {
        spans.add(new LineHeightSpan() {
            @Override
            public void chooseHeight(CharSequence text, int lineStart, int lineEnd, int spanstartv, int lineHeight,
                                     android.graphics.Paint.FontMetricsInt fm) {
                // This only ever grows the line: with height 60, ascent -30 and descent 10, the
                // text spans 40, so descent moves down by 20.
                int grow = height - (fm.descent - fm.ascent);
                if (grow > 0) {
                    fm.descent += grow;
                    fm.bottom = Math.max(fm.bottom, fm.descent);
                }
            }
        });
        return this;
    }

    public SpanUtils setUnderline() {
        spans.add(new UnderlineSpan());
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        spans.add(clickSpan);
        return this;
    }

    public SpannableStringBuilder create() {
        applyLast();
        return builder;
    }

    private void applyLast() {
        if (start >= 0) {
            for (Object span : spans) {
                // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the span.
                builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        spans.clear();
        start = -1;
    }
}
