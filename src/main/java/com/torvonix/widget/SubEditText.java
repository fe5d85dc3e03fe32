/*
 * EditText that records the text length in beforeTextChanged and, in afterTextChanged, passes that
 * length and the new text to the watcher set by setSubEditTextWatcher. Every constructor registers
 * that one TextWatcher through init.
 */
package com.torvonix.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports each change of its text to one {@link SubEditTextWatcher}.
 */
public class SubEditText extends AppCompatEditText {
    /**
     * One watcher at a time: setting another replaces it, and null stops the reports.
     */
    private SubEditTextWatcher subEditTextWatcher;
    /**
     * Written before each change and read after it, so the pair spans one edit.
     */
    private int lastLength;

    public SubEditText(Context context) {
        super(context);
        init();
    }

    public SubEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting one character from "abc" reports 3 and "ab"; changes made while no
                // watcher is set are not reported.
                if (subEditTextWatcher != null) {
                    subEditTextWatcher.onTextChanged(lastLength, s.toString());
                }
            }
        });
    }

    public void setSubEditTextWatcher(SubEditTextWatcher subEditTextWatcher) {
        this.subEditTextWatcher = subEditTextWatcher;
    }

    public interface SubEditTextWatcher {
        /**
         * @param lastLength the length of the text before the change
         * @param afterText  the text after it
         */
        void onTextChanged(int lastLength, String afterText);
    }
}
