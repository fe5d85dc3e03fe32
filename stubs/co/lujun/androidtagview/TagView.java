/*
 * Stand-in for TagView of AndroidTagView (co.lujun.androidtagview), which the Maven registry does
 * not serve: one tag, a clickable text that reports taps to the container's listener.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.widget.TextView;

public class TagView extends TextView {

    /** What the container reports about its tags. */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * Never called in this stub; the library calls these once tag dragging or the cross is
         * turned on.
         */
        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setClickable(true);
    }
}
