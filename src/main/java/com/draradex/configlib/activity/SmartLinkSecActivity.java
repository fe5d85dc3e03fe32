/*
 * Broadcasts the router name and password to the logger over UDP until it answers or time runs
 * out, then opens the result screen. Next stores the ConfigParam with type "smartlink", encodes
 * the settings into a list of lengths, and runs the send-and-listen loop in an Observable tied to
 * DESTROY. Whether or not the logger was found, the user goes on to the result screen. An error
 * re-enables Next and shows its message.
 */
package com.draradex.configlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.configlib.R;
import com.draradex.configlib.base.AbstractBaseActivity;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.socket.udp.NoNioUdpManager;
import com.draradex.configlib.utils.ConfigUtil;
import com.draradex.rxassist.transformer.CommonTf;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * SmartLink step 2: with the phone on the router's Wi-Fi, sends the router's name and password
 * to the logger in SmartLink mode, then lets the user tell the result by the logger's light.
 * <p>
 * The settings travel in datagram lengths (the logger only sees lengths): guide lengths 20-23,
 * then for each byte of "ssid", 0, "password" its index (300 + i) and value (600 + byte), then the
 * byte count (900 + n). The rounds repeat for at most a minute, and stop early once the logger,
 * joined, answers "smartlinkfind" with its serial number.
 */
@Route(path = "/com/draradex/configlib/activity/SmartLinkSecActivity", group = "configlib")
public class SmartLinkSecActivity extends AbstractBaseActivity {
    /**
     * Four guide lengths are sent at the start of every round, ahead of the encoded bytes.
     */
    private static final int[] GUIDE = {20, 21, 22, 23};
    /**
     * Index of each payload byte, sent as 300 plus its position.
     */
    private static final int INDEX_BASE = 300;
    /**
     * Each byte value is sent unsigned as 600 plus the byte, so values range from 600 to 855.
     */
    private static final int VALUE_BASE = 600;
    /**
     * The closing length is 900 plus the payload's byte count.
     */
    private static final int END_BASE = 900;
    /**
     * The loop's total limit; the deadline is fixed once, before the first round.
     */
    private static final long SEND_MILLIS = 60_000;
    /**
     * Pause after each datagram; one round therefore takes at least 5 ms times the number of
     * lengths, plus the listen.
     */
    private static final int PACKET_GAP_MS = 5;
    /**
     * How long each round waits for the logger's answer before sending again.
     */
    private static final int FIND_TIMEOUT_MS = 300;

    private String loggerSn;
    private String loggerSSID;
    private int configMode = 2;
    private String loggerFrequencyBrand = "";

    private EditText etSSID;
    private EditText etPwd;
    /**
     * Kept as a field so that the error path can enable it again.
     */
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_smartlink_sec_activity);
        ARouter.getInstance().inject(this);

        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");
        if (TextUtils.isEmpty(loggerSSID)) {
            loggerSSID = ConfigUtil.getSSIDFromSn(loggerSn);
        }
        // No configType is read here; send always stores "smartlink".
        configMode = intent.getIntExtra("configMode", 2);
        loggerFrequencyBrand = intent.getStringExtra("loggerFrequencyBrand");
        if (loggerFrequencyBrand == null) {
            loggerFrequencyBrand = "";
        }

        SubImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKey();
            }
        });
        etSSID = findViewById(R.id.etSSID);
        etPwd = findViewById(R.id.etPwd);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String routerSSID = etSSID.getText().toString().trim();
                if (TextUtils.isEmpty(routerSSID)) {
                    ToastUtil.showShort(mAppContext, getString(R.string.configlib_input_param_activity_1));
                    return;
                }
                send(routerSSID, etPwd.getText().toString());
            }
        });
    }

    private void send(String routerSSID, String routerPwd) {
        // Parameters are stored first, so the result screen and later steps find them in
        // ParamInstance.
        ParamInstance.getInstance().setConfigParam(ApModeWiFiFormDataActivity.buildConfigParam(loggerSn, loggerSSID,
                routerSSID, routerPwd, "smartlink", configMode, loggerFrequencyBrand));
        // Next is disabled for the whole broadcast so that a second tap cannot start a second
        // loop. Only the error path enables it again.
        btnNext.setEnabled(false);
        broadcast(lengthsOf(routerSSID, routerPwd), loggerSn)
                .compose(new CommonTf<Boolean>())
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean found) {
                        // Both a found and a not-found result open the same result screen with the
                        // logger values.
                        ARouter.getInstance().build("/com/draradex/configlib/activity/SmartLinkResultUnknowActivity", "configlib")
                                .withString("loggerSn", loggerSn)
                                .withString("loggerSSID", loggerSSID)
                                .withInt("configMode", configMode)
                                .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                                .navigation();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        btnNext.setEnabled(true);
                        ToastUtil.showShort(mAppContext, String.valueOf(throwable.getMessage()));
                    }
                });
    }

    /**
     * Emits whether the logger answered before the time ran out.
     */
    private static Observable<Boolean> broadcast(final int[] lengths, final String loggerSn) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Every exit path releases the UDP manager in the finally block below.
                NoNioUdpManager udp = NoNioUdpManager.getInstance(null);
                long end = System.currentTimeMillis() + SEND_MILLIS;
                try {
                    boolean found = false;
                    // Each round sends all lengths and then listens once. The loop stops on an
                    // answer, an unsubscribe (for example when the screen is destroyed) or the
                    // one-minute deadline.
                    while (!found && !subscriber.isUnsubscribed() && System.currentTimeMillis() < end) {
                        for (int length : lengths) {
                            udp.sendData(length);
                            Thread.sleep(PACKET_GAP_MS);
                        }
                        String answer = udp.find("smartlinkfind", FIND_TIMEOUT_MS);
                        // An answer counts only if it contains the serial number. With an empty
                        // serial nothing ever matches, so the loop runs the full minute and emits
                        // false.
                        found = answer != null && !TextUtils.isEmpty(loggerSn) && answer.contains(loggerSn);
                    }
                    subscriber.onNext(found);
                    subscriber.onCompleted();
                } catch (IOException | InterruptedException e) {
                    subscriber.onError(e);
                } finally {
                    udp.release(true);
                }
            }
        });
    }

    /**
     * Builds one round of lengths from ssid, a 0 byte and password in UTF-8. For example, "ab" and
     * "1" give the bytes 97,98,0,49, and so 20,21,22,23,300,697,301,698,302,600,303,649,904.
     */
    static int[] lengthsOf(String ssid, String password) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        payload.write(ssidBytes, 0, ssidBytes.length);
        // The single 0 byte separates the name from the password inside the payload.
        payload.write(0);
        payload.write(passwordBytes, 0, passwordBytes.length);
        byte[] bytes = payload.toByteArray();
        // Four guide lengths, two per payload byte, and one closing length: 4 + 2n + 1.
        int[] lengths = new int[GUIDE.length + bytes.length * 2 + 1];
        System.arraycopy(GUIDE, 0, lengths, 0, GUIDE.length);
        for (int i = 0; i < bytes.length; i++) {
            lengths[GUIDE.length + i * 2] = INDEX_BASE + i;
            // The & 0xFF makes the byte unsigned, so a byte of -1 is sent as 600 + 255 = 855.
            lengths[GUIDE.length + i * 2 + 1] = VALUE_BASE + (bytes[i] & 0xFF);
        }
        lengths[lengths.length - 1] = END_BASE + bytes.length;
        return lengths;
    }
}
