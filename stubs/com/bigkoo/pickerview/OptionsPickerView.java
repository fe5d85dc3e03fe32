package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the options picker of Android-PickerView (com.bigkoo.pickerview), which is not
 * served: a dialog with one wheel for the first level of options and one for the options under
 * the first level's choice, and cancel and submit buttons. Submit reports the positions picked.
 */
public class OptionsPickerView<T> extends Dialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String cancelText = "Cancel";
        private String submitText = "Submit";
        private int cancelColor = Color.DKGRAY;
        private int submitColor = Color.BLUE;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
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

        public OptionsPickerView build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<List<T>> options2Items;

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        setCanceledOnTouchOutside(builder.outSideCancelable);
        Context context = builder.context;
        wheel1 = new NumberPicker(context);
        wheel2 = new NumberPicker(context);
        wheel1.setOnValueChangedListener((picker, oldValue, newValue) -> showOptions2(newValue));

        TextView cancel = button(context, builder.cancelText, builder.cancelColor);
        cancel.setOnClickListener(v -> dismiss());
        TextView submit = button(context, builder.submitText, builder.submitColor);
        submit.setOnClickListener(v -> {
            // The third position is always 0, since this stub has no third wheel; the library's
            // setPicker also takes a third level.
            builder.listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0, v);
            dismiss();
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(submit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(wheel1);
        wheels.addView(wheel2);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(buttons);
        root.addView(wheels);
        setContentView(root);
    }

    static TextView button(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setPadding(24, 24, 24, 24);
        return button;
    }

    /**
     * @param options1Items the first level
     * @param options2Items for each first-level option, the options under it
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options2Items = options2Items;
        setOptions(wheel1, options1Items);
        showOptions2(0);
    }

    public void setSelectOptions(int option1, int option2) {
        wheel1.setValue(option1);
        showOptions2(option1);
        wheel2.setValue(option2);
    }

    private void showOptions2(int option1) {
        setOptions(wheel2, options2Items.get(option1));
    }

    private static <T> void setOptions(NumberPicker wheel, List<T> options) {
        String[] values = new String[options.size()];
        for (int i = 0; i < values.length; i++) {
            // Items show their String.valueOf text; the library shows getPickerViewText() for
            // items that implement IPickerViewData.
            values[i] = String.valueOf(options.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
    }
}
