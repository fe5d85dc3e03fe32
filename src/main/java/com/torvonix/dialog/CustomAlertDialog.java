package com.torvonix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.deyesolar.R;
import com.torvonix.util.ExceptionUtil;
import com.torvonix.widget.SubButton;
import com.torvonix.widget.SubTextView;

/**
 * Dialog built through Builder from custom_alert_dialog_layout. It has up to two buttons and
 * either a message or a custom body.
 */
public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomAlertDialog(Context context) {
        super(context);
    }

    /**
     * Collects text, buttons and flags. No view is touched until create().
     */
    public static class Builder {
        private Context context;
        private String title;
        private CharSequence titleSequence;
        private String message;
        private CharSequence messageSequence;
        private String positiveButtonText;
        private CharSequence positiveButtonSequence;
        private String negativeButtonText;
        private CharSequence negativeButtonSequence;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;

        /**
         * Defaults: touching outside does not cancel, the back key does, and a button click
         * dismisses after its listener has run.
         */
        private boolean canCancelOnTouchOutSide = false;//监听屏幕触摸外部来关闭对话框
        private boolean canCancelByBackKey = true;//监听屏幕back键关闭对话框
        private boolean canCancelByClickButton = true;//点击按钮是否可以关闭对话框


        public Builder(Context ctx) {
            this.context = ctx;
        }

        /**
         * Set the Dialog cancelable
         *
         * @param cancelable
         * @return
         */
        public Builder setCancelByBackKey(boolean cancelable) {
            this.canCancelByBackKey = cancelable;
            return this;
        }

        /**
         * Set the Dialog CanceledOnTouchOutside
         *
         * @param isCancel
         * @return
         */
        public Builder setCancelOnTouchOutSide(boolean isCancel) {
            this.canCancelOnTouchOutSide = isCancel;
            return this;
        }

        public Builder setCanCancelByClickButton(boolean canCancel) {
            this.canCancelByClickButton = canCancel;
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            // The resource must be plain text. getText returns a CharSequence, and a styled string
            // will not cast to String.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the Dialog title from CharSequence
         *
         * @param title
         * @return
         */
        public Builder setTitle(CharSequence title) {
            // In create() the CharSequence title wins over the String title, whichever setter ran
            // last. Messages and both buttons follow the same rule.
            this.titleSequence = title;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // Same rule as the title: the resource must be plain text for the String cast.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from CharSequence
         *
         * @param message
         * @return
         */
        public Builder setMessage(CharSequence message) {
            // A CharSequence message gets link handling in create() and wins over any String
            // message.
            this.messageSequence = message;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * It replaces the content of the dialog body.
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            // The custom view replaces everything create() put into lyContent, including the
            // message text.
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            // Same plain-text rule for the cast as the resource title.
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            // The text and the listener are stored together. A null listener leaves the button
            // with no click handler.
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button CharSequence and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(CharSequence positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonSequence = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button CharSequence and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(CharSequence negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonSequence = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.AlertActivity_AlertStyle);
            // The flags are read only here; setter calls on the Builder afterwards do not reach
            // this dialog.
            dialog.setCancelable(canCancelByBackKey);
            dialog.setCanceledOnTouchOutside(canCancelOnTouchOutSide);
            // The layout is inflated with no parent, so its size comes from the params passed to
            // addContentView.
            View layout = inflater.inflate(R.layout.custom_alert_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (titleSequence != null) {
                ((SubTextView) layout.findViewById(R.id.tvTitle)).setText(titleSequence);
            } else {
                ((SubTextView) layout.findViewById(R.id.tvTitle)).setText(title == null ? "" : title);
            }

            // Divider between the two buttons. It is hidden whenever either button is missing.
            View view = layout.findViewById(R.id.line);

            // set the confirm button
            if ((positiveButtonSequence != null)
                    || (positiveButtonText != null)) {
                ((SubButton) layout.findViewById(R.id.btnPositive)).
                        setText(positiveButtonSequence == null ? positiveButtonText
                                : positiveButtonSequence);
                // Without a listener the button gets no click handler, so clicking it does not
                // dismiss the dialog either.
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener runs before dismiss, so it still sees the dialog
                            // showing.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            // When button clicks may not close the dialog, the listener itself has
                            // to dismiss it.
                            if (canCancelByClickButton) {
                                try {
                                    // dismiss throws IllegalArgumentException when the window is
                                    // no longer attached, for example after its activity is gone.
                                    // The exception is reported instead of crashing.
                                    dialog.dismiss();
                                } catch (IllegalArgumentException e) {
                                    ExceptionUtil.handleException(e);
                                }
                            }
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.btnPositive).setVisibility(
                        View.GONE);
                // With only one button left, the negative button gets the
                // selector_btn_choose_or_not_bottom background.
                view.setVisibility(View.GONE);
                layout.findViewById(R.id.btnNegative).
                        setBackgroundResource(R.drawable.selector_btn_choose_or_not_bottom);
            }
            // set the cancel button
            if ((negativeButtonSequence != null)
                    || (negativeButtonText != null)) {
                ((SubButton) layout.findViewById(R.id.btnNegative))
                        .setText(negativeButtonSequence == null ? negativeButtonText
                                : negativeButtonSequence);
                // Same rule as the positive button: no listener means no click handler and no
                // dismiss.
                if (negativeButtonClickListener != null) {
                    layout.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                            if (canCancelByClickButton) {
                                try {
                                    dialog.dismiss();
                                } catch (IllegalArgumentException e) {
                                    ExceptionUtil.handleException(e);
                                }
                            }
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.btnNegative).setVisibility(
                        View.GONE);
                // Mirror of the positive case. If both buttons are absent, both are hidden.
                view.setVisibility(View.GONE);
                layout.findViewById(R.id.btnPositive).
                        setBackgroundResource(R.drawable.selector_btn_choose_or_not_bottom);
            }

            // Message order: CharSequence first, then String. With neither and no custom view, the
            // whole lyContent block is hidden.
            SubTextView subTextView = layout.findViewById(R.id.tvMessage);
            // set the content message
            if (messageSequence != null) {
                subTextView.setText(messageSequence);
                // LinkMovementMethod makes spans clickable, and the transparent highlight removes
                // the tint shown on tap.
                subTextView.setMovementMethod(LinkMovementMethod.getInstance());
                subTextView.setHighlightColor(Color.TRANSPARENT);
            } else if (message != null) {
                subTextView.setText(message);
                // A plain message gets ScrollingMovementMethod so that long text scrolls inside
                // the view.
                subTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else if (contentView == null) {
                layout.findViewById(R.id.lyContent).setVisibility(View.GONE);
            }

            // replace the dialog body with the custom content view
            if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.lyContent)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.lyContent)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
