/*
 * Stand-in for TagContainerLayout of AndroidTagView (co.lujun.androidtagview), which the Maven
 * registry does not serve: it shows one clickable TagView per tag, one under the other, and hands
 * a tap or long tap to the listener with the tag's position and text.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

public class TagContainerLayout extends LinearLayout {

    private TagView.OnTagClickListener listener;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tags stack one per line here, while AndroidTagView's container wraps them in rows across
        // its width.
        setOrientation(VERTICAL);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags) {
        removeAllTags();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final String text = tags.get(i);
            TagView tag = new TagView(getContext(), text);
            tag.setPadding(24, 12, 24, 12);
            // Colours and padding are fixed here; the library takes them from its XML attributes
            // and setters.
            tag.setBackgroundColor(Color.parseColor("#E3ECFD"));
            tag.setTextColor(Color.parseColor("#1F3F7A"));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = 8;
            tag.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTagClick(position, text);
                }
            });
            tag.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onTagLongClick(position, text);
                }
                return listener != null;
            });
            addView(tag, params);
        }
    }

    public void removeAllTags() {
        removeAllViews();
    }
}
