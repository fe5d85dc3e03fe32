/*
 * Runs a camera QR scan screen that turns a scanned code into a collector serial number and, in
 * local mode, sends that serial number down the local-connection flow. The lifecycle callbacks,
 * startScan and the permission overlay share three flags: isFirst, isPermission and isRequesting.
 * Together they decide whether a scan asks for camera permission or only shows the prompt. A
 * decoded result is checked against a remote support query. Depending on the reported comm mode,
 * it then goes to a sensor screen, a device-connection screen or a helper. onActivityResult picks
 * up the returned data and continues the chain by request code.
 */
package com.calsaria.daltelix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.deyesolar.R;
import com.torvonix.activity.FindBarcodeActivity;
import com.torvonix.base.AbstractActivity;
import com.torvonix.constant.RequestCode;
import com.torvonix.dialog.CustomAlertDialog;
import com.torvonix.exception.PermissionRefuseException;
import com.torvonix.exception.PermissionRefusedNeverAskException;
import com.torvonix.help.CollectorHelper;
import com.calsaria.daltelix.help.LocalModeHelper;
import com.calsaria.daltelix.module.rnlocalize.RNLocalizeModule;
import com.calsaria.daltelix.okhttp.retBean.CheckDeviceSupportBean;
import com.calsaria.daltelix.okhttp.serviceImpl.ConfigServiceImpl;
import com.torvonix.okhttp.serviceImpl.DeviceServiceImpl;
import com.torvonix.rxjava.transformer.PermissionTransformer;
import com.torvonix.util.AppUtil;
import com.torvonix.util.ExceptionUtil;
import com.torvonix.util.StringUtil;
import com.calsaria.daltelix.util.TagUtils;
import com.torvonix.widget.SubTextView;
import com.draradex.apblecomponent.activity.ConnectDeviceActivity;
import com.draradex.commonutil.apputil.ActivityManager;
import com.draradex.commonutil.apputil.CompatUtil;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.sensor.view.WifiActivity;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 扫一扫采集器界面
 */
public class ScanCollectorActivity extends AbstractActivity implements QRCodeView.Delegate {
    /**
     * Chosen by the caller through the "actionType" extra; onScanQRCodeSuccess only acts on
     * LOCAL_MODE, while onManual passes any value on to the manual input screen.
     */
    public enum ActionType {
        /**
         * 当前用户无电站 去创建电站并添加采集器
         */
        CREATE_PLANT_TO_ADD,
        /**
         * 配置wifi模式
         */
        SCAN_CONFIG,
        /**
         * 添加采集器
         */
        ADD_COLLECTOR_TO_PLANT,
        /**
         * 本地模式添加采集器
         */
        LOCAL_MODE,
        /**
         * 通讯检查
         */
        COMM_CHECK
    }

    RelativeLayout toolbar;
    SubTextView tvTitle;
    ZXingView mQRCodeView;//扫一扫组件
    ToggleButton btnFlashlight;
    SubTextView tvCodeHelp;
    SubTextView tvPermission;
    LinearLayout llPermissionView;
    View maskBgView;

    /**
     * Defaults to an empty string so that the manual input screen always receives a non-null
     * value, even without the extra.
     */
    private String plantId = "";
    /**
     * Holds the serial number from the last scan; the sensor screen and the LocalModeHelper calls
     * read this field rather than a parameter.
     */
    private String collectorSn = "";
    private DeviceServiceImpl deviceService;//设备服务
    private TimeZone plantTimezone;
    private ActionType actionType;
    /**
     * True until the first onResume; while set, startScan always goes through the permission
     * request instead of only checking the current permission state.
     */
    private boolean isFirst = true;
    /**
     * False once a refusal has been seen; this shows the permission overlay and stops the
     * lifecycle callbacks from restarting the scan.
     */
    private boolean isPermission = true;
    /**
     * Set while a runtime permission request is pending, so that repeated startScan calls do not
     * stack another request or dialog.
     */
    private boolean isRequesting = false;
    /**
     * Set to 0 when a support check starts; the mode actually used for routing comes from the
     * response and not from this field.
     */
    private int localCommMode = -1;
    /**
     * Compared with the channel list in the support response; when the extra is absent it is an
     * empty string, so the check then passes only if the list is empty or contains "".
     */
    String systemName;
    String baseUrl;
    /**
     * getStringArrayListExtra returns null when there is no "tips" extra, so a launch through
     * startFromLocalMode replaces this empty list with null.
     */
    ArrayList<String> tips = new ArrayList<>();

    /**
     * Puts only the action type in the bundle, so plantId, systemName and baseUrl all fall back to
     * empty strings in onCreate.
     */
    public static void startFromLocalMode(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("actionType", ActionType.LOCAL_MODE);
        AppUtil.startActivity_(activity, ScanCollectorActivity.class, bundle);
    }

    /**
     * Reads the launch extras and falls back to CREATE_PLANT_TO_ADD when no action type was
     * passed; the view setup in initView comes after, so the extras are already in the fields by
     * then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_collector_activity);
        ActivityManager.getStackManager().pushActivity(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            plantId = bundle.getString("plantId", "");
            systemName = bundle.getString("systemName", "");
            baseUrl = bundle.getString("baseUrl", "");
            actionType = (ActionType) bundle.getSerializable("actionType");
            plantTimezone = (TimeZone) bundle.getSerializable("plantTimezone");
            tips = getIntent().getStringArrayListExtra("tips");
        }
        if (actionType == null) {
            actionType = ActionType.CREATE_PLANT_TO_ADD;
        }
        initView();
    }


    private void initView() {
        isFirst = true;
        isPermission = true;
        deviceService = new DeviceServiceImpl(mPActivity);
        tvTitle = findViewById(R.id.tvTitle);
        mQRCodeView = findViewById(R.id.zxingview);
        btnFlashlight = findViewById(R.id.btnFlashlight);
        toolbar = findViewById(R.id.toolbar);
        tvCodeHelp = findViewById(R.id.tvCodeHelp);
        llPermissionView = findViewById(R.id.ll_permission);
        tvPermission = findViewById(R.id.tvPermission);
        maskBgView = findViewById(R.id.fl_bg_mask);
        mQRCodeView.setDelegate(this);
        findViewById(R.id.btnManual).setOnClickListener(v -> {
            onManual();
        });
        // Unchecking the toggle, including the programmatic toggle in onStop, goes through this
        // listener and turns the light off.
        btnFlashlight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mQRCodeView.openFlashlight();
            } else {
                mQRCodeView.closeFlashlight();
            }
        });
        findViewById(R.id.btnDoubt).setOnClickListener(v -> {
            onDoubt();
        });
        llPermissionView.setOnClickListener(view -> {
            toRequestPermission();
        });
        findViewById(R.id.btnBack).setOnClickListener(v -> {
            onBackKey();
        });

        String text = getResources().getString(R.string.scan_collector_permission_11);
        SpannableString msp = new SpannableString(text);
        int index = text.indexOf(",");
        // Colours the part of the text after its first comma; with no comma, indexOf gives -1, so
        // the span starts at 0 and covers the whole string.
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#3A7AF4")), index + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPermission.setText(msp);

        updatePermissionUI();
    }

    /**
     * The overlay and the dark mask appear together only when isPermission is false; the help text
     * is hidden in both states.
     */
    private void updatePermissionUI() {
        tvCodeHelp.setVisibility(View.GONE);
        llPermissionView.setVisibility(isPermission ? View.GONE : View.VISIBLE);
        maskBgView.setVisibility(isPermission ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs after onStart, so on the very first launch onStart has already begun the scan and this
     * call only clears isFirst; on each later resume it restarts scanning if permission has not
     * been refused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst && isPermission) {
            startScan();
        }
        isFirst = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Only starts the scan on the first start; later starts leave it to onResume.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //判断相机权限是否打开
        if (isFirst && isPermission) {
            startScan();
        }
    }

    /**
     * Stops the camera whenever the screen is hidden and switches the flashlight off, so the
     * toggle matches the light when the user returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopScan();
        if (btnFlashlight.isChecked()) {
            btnFlashlight.toggle();
        }
    }

    /**
     * Catches and reports any exception from stopping the camera, so that onStop cannot fail
     * because of the scanner view.
     */
    public void stopScan() {
        try {
            if (mQRCodeView != null) {
                mQRCodeView.stopCamera();
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
        }
    }

    /**
     * Lets the scanner view release its own resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mQRCodeView != null) {
            mQRCodeView.onDestroy();
        }
    }

    /**
     * 开始扫描与弹出相机权限请求
     */
    public void startScan() {
        // Skips the call while the activity is closing or while a permission request is still
        // open.
        if (mPActivity.isFinishing() || isRequesting) {
            return;
        }
        //判断相机权限是否打开
        // The first start asks for the permission; later, without it, only the prompt is shown.
        if (!isFirst && ActivityCompat.checkSelfPermission(mPActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            isPermission = false;
            updatePermissionUI();
        } else {
            // Cleared again in both the success and the error callback.
            isRequesting = true;
            // The transformer is given four string resources for its retry prompts; bindUntilEvent
            // ends the subscription at destroy, so these callbacks never touch views after that.
            new RxPermissions(mPActivity).requestEach(Manifest.permission.CAMERA)
                    .compose(PermissionTransformer.retryTransformer(mPActivity,
                            1,
                            getResources().getString(R.string.scan_collector_permission_1),
                            getResources().getString(R.string.scan_collector_permission_2),
                            getResources().getString(R.string.scan_collector_permission_3),
                            getResources().getString(R.string.scan_collector_permission_4)
                    ))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Action1<Permission>() {
                        @Override
                        public void call(Permission permission) {
                            // Every emitted Permission is handled as a go-ahead here: the overlay
                            // is hidden, the camera is opened and QR spotting begins.
                            isRequesting = false;
                            isPermission = true;
                            updatePermissionUI();
                            if (mQRCodeView != null) {
                                mQRCodeView.startCamera();
                                mQRCodeView.startSpotAndShowRect();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Only the two refusal exception types switch to the overlay; any
                            // other error just clears the pending flag and leaves the camera
                            // closed.
                            isRequesting = false;
                            if (throwable instanceof PermissionRefuseException || throwable instanceof PermissionRefusedNeverAskException) {
                                ToastUtil.showShort(mAppContext, getResources().getString(R.string.scan_collector_permission_5));
                                isPermission = false;
                                updatePermissionUI();
                            }
                        }
                    });
        }
    }


    /**
     * Vibrates for 200 ms as feedback for a decoded code.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        Vibrator vibrator = (Vibrator) mPActivity.getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
        // The helper splits the raw result; index 0 is the data logger serial number, which is
        // stored in collectorSn before any action-type check.
        String[] datas = CollectorHelper.getDataLoggerAndPwdSnFromScanResult(result);
        String dataLoggerSn = datas[0];
        collectorSn = dataLoggerSn;
        String pwdSn = datas[1];
        // With no action type, scanning restarts and the result is dropped.
        if (actionType == null) {
            startScan();
            return;
        }
        switch (actionType) {
            case LOCAL_MODE:
                checkIsCanLocalMode(dataLoggerSn);
                break;
        }
    }


    /**
     * Asks the config service whether this serial number supports local mode, then either goes on
     * to the connection step or shows the not-supported dialog and resumes scanning.
     */
    private void checkIsCanLocalMode(String dataLoggerSn) {
        // An empty serial number sends no request; scanning starts again.
        if (TextUtils.isEmpty(dataLoggerSn)) {
            startScan();
            return;
        }
        if (deviceService == null) {
            deviceService = new DeviceServiceImpl(mPActivity);
        }
        localCommMode = 0;
        new ConfigServiceImpl().checkDeviceSupport(dataLoggerSn, baseUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<CheckDeviceSupportBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse failure, a toast is shown and the scan resumes, so
                        // the user can try again.
                        ToastUtil.showShort(mAppContext, getResources().getString(R.string.abshttpresponselistener_1));
                        startScan();
                    }

                    @Override
                    public void onNext(CheckDeviceSupportBean checkDeviceSupportBean) {
                        // A missing response, data, channel list or mode counts as not supported,
                        // and scanning starts again.
                        if (checkDeviceSupportBean == null || checkDeviceSupportBean.data == null || checkDeviceSupportBean.data.channels == null || checkDeviceSupportBean.data.localCommMode == null) {
                            LocalModeHelper.showNotSupportLocalModeDialog(mPActivity);
                            startScan();
                        } else {
                            // Supported when the channel list names this app's systemName or is
                            // empty; for example, with systemName "B", the list ["A","B"] passes,
                            // ["A"] fails and [] passes.
                            if (Arrays.asList(checkDeviceSupportBean.data.channels).contains(systemName) || checkDeviceSupportBean.data.channels.length == 0) {
                                startConnect4LocalModePre(dataLoggerSn, StringUtil.getIntValue(checkDeviceSupportBean.data.localCommMode));
                            } else {
                                LocalModeHelper.showNotSupportLocalModeDialog(mPActivity);
                                startScan();
                            }
                        }
                    }
                });
    }

    /**
     * Records the serial number through TagUtils before branching, so it is tagged even when the
     * mode turns out to be unsupported.
     */
    private void startConnect4LocalModePre(String dataLoggerSn, int localCommMode) {
        TagUtils.addTag(mAppContext, dataLoggerSn);
        // A mode of -1 means not supported and 1 goes to the sensor check; any other value, such
        // as 0 or 2, is passed as-is to the device-connection screen.
        if(localCommMode==-1){
            LocalModeHelper.showNotSupportLocalModeDialog(mPActivity);
            startScan();
        }else if(localCommMode == 1){
            toLocalModeSensorPre();
        }else{
            startConnect4LocalMode(dataLoggerSn,localCommMode);
        }
    }


    /**
     * Asks for the external storage permissions and then opens the sensor screen whatever the
     * answer was, because the callback ignores the granted flag.
     */
    private void  toLocalModeSensorPre(){
        new RxPermissions(mPActivity)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        toLocalModeSensor();
                    }
                });
    }

    /**
     * The sensor screen returns its result under REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR;
     * onActivityResult then reads the "sensor" extra and passes it to toLocalMode4Wifi.
     */
    private void toLocalModeSensor(){
        Intent intent = new Intent(mAppContext, WifiActivity.class);
        intent.putExtra("sn", collectorSn);
        startActivityForResult(intent, RequestCode.REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR);
    }

    private void toLocalMode4Wifi( String sensorSn){
        LocalModeHelper.gotoLocalMode4Wifi(mPActivity,sensorSn,collectorSn);
    }

    private void toLocalMode4Ble(String sensorSn){
        LocalModeHelper.gotoLocalMode4Ble(mPActivity,sensorSn,collectorSn);
    }

    /**
     * The connection screen's result comes back under REQUEST_CODE_LOCAL_MODE_CONNECT and is
     * routed again in onActivityResult.
     */
    private void startConnect4LocalMode(String dataLoggerSn, int localCommMode) {
        ConnectDeviceActivity.startFrom(mPActivity, dataLoggerSn, localCommMode, RequestCode.REQUEST_CODE_LOCAL_MODE_CONNECT, RNLocalizeModule.checkIsDark(getApplicationContext()));
    }

    /**
     * Called by the scanner view when the camera cannot be opened; this offers to send the user to
     * the system settings.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        requestPermissionBySetting();
    }

    /**
     * Opens this app's system settings page; onActivityResult restarts the scan when that request
     * code comes back.
     */
    private void toRequestPermission() {
        Intent intent = CompatUtil.openApplicationSettings(R.class.getPackage().getName());
        mPActivity.startActivityForResult(intent, RequestCode.REQUEST_CODE_ACQUIRE_PERMISSION_FORM_SET);
    }

    /**
     * Going to settings leaves the overlay as it is; declining shows a toast and turns the overlay
     * on at once.
     */
    private void requestPermissionBySetting() {
        new CustomAlertDialog.Builder(mPActivity)
                .setTitle(getResources().getString(R.string.scan_collector_permission_6))
                .setMessage(getResources().getString(R.string.scan_collector_permission_7))
                .setPositiveButton(getResources().getString(R.string.scan_collector_permission_8), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toRequestPermission();
                    }
                }).setNegativeButton(getResources().getString(R.string.scan_collector_permission_9), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.showShort(mAppContext, getResources().getString(R.string.scan_collector_permission_10));
                isPermission = false;
                updatePermissionUI();
            }
        }).create().show();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from settings restarts the scan whatever the result code is, and startScan then
        // checks the permission again.
        if (requestCode == RequestCode.REQUEST_CODE_ACQUIRE_PERMISSION_FORM_SET) {
            startScan();
        }
        // Only successful results carrying data move the local-mode chain forward; cancelled or
        // data-less returns do nothing further.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode==RequestCode.REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR){
                if(data != null){
                    toLocalMode4Wifi(data.getStringExtra("sensor"));
                }
            }else if(requestCode == RequestCode.REQUEST_CODE_LOCAL_MODE_CONNECT){
                if(data != null){
                    // A missing mode defaults to 0; 1 repeats the sensor path, 2 goes to local
                    // mode over BLE with the returned sensor code, and any other value does
                    // nothing.
                    int localCommMode = data.getIntExtra("localCommMode",0);
                    String collectorSn = data.getStringExtra("collectorSn");
                    String sensorCode = data.getStringExtra("sensor");
                    if(localCommMode == 1){
                        toLocalModeSensorPre();
                    }else if(localCommMode == 2){
                        toLocalMode4Ble(sensorCode);
                    }
                }
            }
        }
    }


    /**
     * Passes every launch value through unchanged, so the manual entry screen keeps the same
     * action type and support-check inputs as this scan screen.
     */
    void onManual() {
        InputCollectorActivity.startFrom(this, plantId, actionType, plantTimezone, tips, systemName, baseUrl);

    }

    /**
     * Opens the barcode help screen with the same tips list, which is null when no tips were
     * passed in.
     */
    void onDoubt() {
        FindBarcodeActivity.startFrom(mPActivity, tips);
    }

    @Override
    public void onBackKey() {
        super.onBackKey();
    }
}
