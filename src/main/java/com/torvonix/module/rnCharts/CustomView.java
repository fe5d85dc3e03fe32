/*
 * Builds a placeholder React Native view: a blue RelativeLayout with two magenta labels pinned to
 * its top centre and bottom centre. Every constructor calls init, so the view looks the same
 * however it is created. A tap anywhere on it sends a "topChange" event with a fixed message to
 * the JavaScript side.
 */
package com.torvonix.module.rnCharts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class CustomView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "CustomView";

    private Context mContext;

    public CustomView(Context context) {
        super(context);
        init(context);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Builds the children once per instance; calling it a second time would add another pair of
     * labels.
     */
    private void init(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.MAGENTA);
        textView.setText("!!!!!!! TOP_CENTER !!!!!!!");
        addView(textView);
        // addView has already given the label default RelativeLayout params, so the cast succeeds;
        // reading them before addView would return null.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams )textView.getLayoutParams();
        param.addRule(ALIGN_PARENT_TOP);
        param.addRule(CENTER_HORIZONTAL);
        textView.setLayoutParams(param);


        TextView textView1 = new TextView(context);
        textView1.setTextColor(Color.MAGENTA);
        textView1.setText("######## BOTTOM_CENTER ########");
        addView(textView1);
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams )textView1.getLayoutParams();
        param1.addRule(ALIGN_PARENT_BOTTOM);
        param1.addRule(CENTER_HORIZONTAL);
        textView1.setLayoutParams(param1);

        setBackgroundColor(Color.BLUE);
        // The view is its own listener, so any tap on it reaches onClick below.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick: " );
        onReceiveNativeEvent();
    }

    /**
     * The cast requires the view to be hosted in a ReactContext; any other Context throws
     * ClassCastException. getId gives the React tag that routes the event to the matching JS
     * component.
     */
    public void onReceiveNativeEvent() {
        WritableMap event = Arguments.createMap();
        event.putString("message", "MyMessage");
        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "topChange",
                event);
    }
}
