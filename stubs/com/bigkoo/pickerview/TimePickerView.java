package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the time picker of Android-PickerView (com.bigkoo.pickerview), which is not
 * served: a dialog with a wheel for each field of its type (year, month, day, hour, minute, or
 * hour and minute), each followed by its label, and cancel and submit buttons. Submit reports the
 * date picked, on the date given to the builder for the fields without a wheel.
 */
public class TimePickerView extends Dialog {

    /**
     * Only two layouts exist here; the library's Type enum offers more, such as YEAR_MONTH_DAY and
     * MONTH_DAY_HOUR_MIN.
     */
    public enum Type {
        YEAR_MONTH_DAY_HOUR_MIN, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.YEAR_MONTH_DAY_HOUR_MIN;
        private String[] labels = {"", "", "", "", "", ""};
        private Calendar date = Calendar.getInstance();
        private int contentSize = 16;
        private String cancelText = "Cancel";
        private String submitText = "Submit";
        private int cancelColor = Color.DKGRAY;
        private int submitColor = Color.BLUE;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /**
         * Look only: the labels always stand after their wheels.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /**
         * Look only: the plain wheels draw their own dividers.
         */
        public Builder setDividerColor(int color) {
            return this;
        }

        /**
         * Look only: the plain wheels keep their own text colour.
         */
        public Builder setTextColorCenter(int color) {
            return this;
        }

        /**
         * Look only: the plain wheels keep their own text colour.
         */
        public Builder setTextColorOut(int color) {
            return this;
        }

        /**
         * Text size of the labels, in sp.
         */
        public Builder setContentSize(int size) {
            // This sizes only the labels here; the library applies it to the wheel text.
            contentSize = size;
            return this;
        }

        /**
         * The date the wheels start at.
         */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * Look only: the plain wheels keep their own spacing.
         */
        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    /**
     * The ranges are fixed, and there is no setRangDate as the library has: years run 1970 to
     * 2099, and days run 1 to 31 whatever the month, where the library's day wheel follows the
     * chosen month.
     */
    private static final int[][] RANGES = {{1970, 2099}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};

    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    private TimePickerView(Builder builder) {
        super(builder.context);
        setCanceledOnTouchOutside(builder.outSideCancelable);
        Context context = builder.context;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int first = builder.type == Type.HOURS_MINS ? 3 : 0;
        for (int i = first; i < FIELDS.length; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setMinValue(RANGES[i][0]);
            wheels[i].setMaxValue(RANGES[i][1]);
            // Calendar counts months from 0, the wheel from 1.
            wheels[i].setValue(builder.date.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            row.addView(wheels[i]);
            TextView label = new TextView(context);
            label.setText(builder.labels[i]);
            label.setTextSize(builder.contentSize);
            row.addView(label);
        }

        TextView cancel = OptionsPickerView.button(context, builder.cancelText, builder.cancelColor);
        cancel.setOnClickListener(v -> dismiss());
        TextView submit = OptionsPickerView.button(context, builder.submitText, builder.submitColor);
        submit.setOnClickListener(v -> {
            Calendar picked = (Calendar) builder.date.clone();
            picked.set(Calendar.SECOND, 0);
            picked.set(Calendar.MILLISECOND, 0);
            if (wheels[0] != null) {
                picked.set(Calendar.DAY_OF_MONTH, 1);
                picked.set(Calendar.YEAR, wheels[0].getValue());
                picked.set(Calendar.MONTH, wheels[1].getValue() - 1);
                // A day past the month's end is cut to that month's last day, so 31 with February
                // 2023 gives the 28th; setting the day to 1 first keeps a start day of 31 from
                // rolling the new month over.
                picked.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
            picked.set(Calendar.HOUR_OF_DAY, wheels[3].getValue());
            picked.set(Calendar.MINUTE, wheels[4].getValue());
            builder.listener.onTimeSelect(picked.getTime(), v);
            dismiss();
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(submit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(buttons);
        root.addView(row);
        setContentView(root);
    }
}
