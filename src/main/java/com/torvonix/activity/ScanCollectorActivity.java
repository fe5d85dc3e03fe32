/*
 * Runs a camera scanning screen that reads a collector code, looks up the collector's local
 * communication mode from the server, and sends the user to the matching local-mode screen.
 * Lifecycle callbacks start and stop the ZXingView preview. startScan asks for camera access and
 * turns on preview and recognition only once a Permission is delivered. The flags isFirst,
 * isPermission and isRequesting are shared by the lifecycle methods, the permission callbacks and
 * the permission panel, and they decide whether a scan starts. A decoded result flows through
 * checkIsCanLocalMode and startConnect4LocalModePre into WifiActivity or ConnectDeviceActivity,
 * whose answers come back in onActivityResult.
 */
package com.torvonix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.calsaria.daltelix.help.LocalModeHelper;
import com.deyesolar.R;
import com.draradex.apblecomponent.activity.ConnectDeviceActivity;
import com.draradex.commonutil.apputil.ActivityManager;
import com.draradex.commonutil.apputil.CompatUtil;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.sensor.view.WifiActivity;
import com.torvonix.base.AbstractActivity;
import com.torvonix.constant.RequestCode;
import com.torvonix.dialog.CustomAlertDialog;
import com.torvonix.exception.PermissionRefuseException;
import com.torvonix.exception.PermissionRefusedNeverAskException;
import com.torvonix.help.CollectorHelper;
import com.torvonix.okhttp.CommonSubscriber;
import com.torvonix.okhttp.retBean.GatewayConfigInfoRetBean;
import com.torvonix.okhttp.serviceImpl.DeviceServiceImpl;
import com.torvonix.rxjava.transformer.PermissionTransformer;
import com.torvonix.util.AppUtil;
import com.torvonix.util.ExceptionUtil;
import com.torvonix.util.StringUtil;
import com.torvonix.widget.SubTextView;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.TimeZone;

import rx.functions.Action1;

/**
 * initView registers this class as the scan delegate, so decoded text arrives in
 * onScanQRCodeSuccess and camera-open failures arrive in onScanQRCodeOpenCameraError.
 */
public class ScanCollectorActivity extends AbstractActivity implements QRCodeView.Delegate {

    /**
     * ButterKnife.bind in onCreate assigns these views, so they are null before binding and after
     * the binding is unbound; that is why several methods test mQRCodeView for null.
     */
    @BindView(R.id.zxingview)
    ZXingView mQRCodeView;
    @BindView(R.id.btnFlashlight)
    ToggleButton btnFlashlight;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.tvCodeHelp)
    SubTextView tvCodeHelp;//条形码在哪
    @BindView(R.id.ll_permission)
    LinearLayout llPermissionView;
    @BindView(R.id.tvPermission)
    SubTextView tvPermission;//权限提示
    @BindView(R.id.fl_bg_mask)
    View maskBgView;
    @BindView(R.id.tvTitle)
    SubTextView tvTitle;

    /**
     * Read from the launching extras and only forwarded to the manual input screen;
     * startFromLocalMode leaves it null.
     */
    private TimeZone plantTimezone;

    /**
     * Stays empty unless the caller passed "plantId"; like the timezone, it is only forwarded by
     * onManual.
     */
    private String plantId = "";

    /**
     * Set from the first element of the split scan result. The Wi-Fi sensor and BLE routes read
     * this field rather than a parameter, so it must still hold the last scanned serial when their
     * results return.
     */
    private String collectorSn = "";

    /**
     * onCreate falls back to CREATE_PLANT_TO_ADD when the extra is missing; after a scan, only
     * LOCAL_MODE leads to any action.
     */
    private ActionType actionType;

    private boolean isFirst = true;//首次启动由onStart()开始扫描，之后由onResume()开始扫描
    private boolean isPermission = true;//第一次查看默认true
    /**
     * Set while a camera request is outstanding so that another startScan call from a lifecycle
     * callback returns early instead of starting a second request; both subscriber callbacks clear
     * it.
     */
    private boolean isRequesting = false;

    /**
     * Built in initView; checkIsCanLocalMode recreates it if it is null before making a request.
     */
    private DeviceServiceImpl deviceService;

    /**
     * Puts only actionType in the extras, so plantId stays empty and plantTimezone stays null on
     * this route.
     */
    public static void startFromLocalMode(final Activity ctx) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("actionType", ActionType.LOCAL_MODE);
        AppUtil.startActivity_(ctx, ScanCollectorActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan_collector_activity);
        ButterKnife.bind(this);
        ActivityManager.getStackManager().pushActivity(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            plantId = bundle.getString("plantId", "");
            actionType = (ActionType) bundle.getSerializable("actionType");
            plantTimezone = (TimeZone) bundle.getSerializable("plantTimezone");
        }
        if (actionType == null) {
            actionType = ActionType.CREATE_PLANT_TO_ADD;
        }
        initView();
    }

    private void initView() {
        // Resets the flags so that the first onStart starts the scan and the permission panel
        // starts hidden.
        isFirst = true;
        isPermission = true;

        deviceService = new DeviceServiceImpl(mPActivity);

        mQRCodeView.setDelegate(this);

        String permissionStr = getResources().getString(R.string.scan_collector_permission_11);
        SpannableString  span = new SpannableString(permissionStr);
        // Everything after the first comma is coloured. For example, "abc,def" gives index 3 and
        // colours positions 4 to 7, which is "def". With no comma, indexOf returns -1, so the span
        // starts at 0 and the whole text is coloured.
        int index = permissionStr.indexOf(",");
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#3A7AF4")), index+1, permissionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPermission.setText(span);
        updatePermissionUI();
    }
    private void updatePermissionUI(){
        // The barcode help text is hidden in every case; the permission panel and its mask show
        // only while isPermission is false.
        tvCodeHelp.setVisibility(View.GONE);
        llPermissionView.setVisibility(isPermission?View.GONE:View.VISIBLE);
        maskBgView.setVisibility(isPermission?View.GONE:View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first visit onStart has already started the scan, so this call only clears
        // isFirst. On later returns onStart skips the scan and this call starts it, so each
        // visible cycle starts scanning once.
        if (!isFirst && isPermission) {
            startScan();
        }
        isFirst = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst && isPermission) {
            startScan();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is released whenever the screen is hidden. Toggling a checked flashlight
        // fires onFlashlight(false) through the bound listener, which closes the torch and leaves
        // the button unchecked for the next visit.
        stopScan();
        if (btnFlashlight.isChecked()) {
            btnFlashlight.toggle();
        }
    }

    public void stopScan() {
        // Errors from stopping the camera go to ExceptionUtil instead of escaping from onStop.
        try {
            if (mQRCodeView!= null)
            mQRCodeView.stopCamera();
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mQRCodeView != null)
            mQRCodeView.onDestroy();  //销毁二维码扫描控件
    }

    public void startScan() {

        // Does nothing while the activity is finishing or while an earlier request has not yet
        // answered.
        if (mPActivity.isFinishing() || isRequesting) return;
        // The first start asks for camera access. Later, without it, no request is made: the
        // permission panel is shown, and tapping it opens the app settings.
        if (!isFirst && ActivityCompat.checkSelfPermission(mPActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            isPermission = false;
            updatePermissionUI();
            return;
        }
        // Set before subscribing and cleared in both callbacks below.
        isRequesting = true;
        RxPermissions rxPermissions = new RxPermissions(mPActivity);
        // requestEach emits a Permission for CAMERA. The retry transformer gets a retry count of 1
        // plus the refusal, hint, ignore and retry texts. bindUntilEvent(DESTROY) ends the
        // subscription when the activity is destroyed.
        rxPermissions.requestEach(Manifest.permission.CAMERA)
                .compose(PermissionTransformer.retryTransformer(mPActivity, 1,
                        getResources().getString(R.string.scan_collector_permission_1),//您已拒绝获取相机权限。
                        getResources().getString(R.string.scan_collector_permission_2),//请开启您的相机权限，用于扫描相应的二维码。
                        getResources().getString(R.string.scan_collector_permission_3),//忽略
                        getResources().getString(R.string.scan_collector_permission_4)//重试
                )).compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        // Any delivered Permission counts as success: the flags reset, the panel
                        // hides, and preview and recognition start.
                        isRequesting = false;
                        isPermission = true;
                        updatePermissionUI();
                        if (mQRCodeView != null) {
                            mQRCodeView.startCamera();  //开始摄像头预览
                            mQRCodeView.startSpotAndShowRect();//显示扫描框,并开始识别
                        }
                    }
                }, new Action1<Throwable>() {//当权限不被授权或用户选择忽略，都进入到当前回调
                    @Override
                    public void call(Throwable throwable) {
                        // Only the two refusal exceptions show the toast and the panel. Any other
                        // error just clears isRequesting, which leaves the screen without preview
                        // until the next startScan.
                        isRequesting = false;
                        if (throwable instanceof PermissionRefuseException || throwable instanceof PermissionRefusedNeverAskException) {
                            ToastUtil.showShort(mAppContext, getResources().getString(R.string.scan_collector_permission_5));//您已拒绝使用此功能。
                            isPermission = false;
                            updatePermissionUI();
                        }
                    }
                });
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // A 200 ms vibration confirms the read, provided the vibrator service exists.
        Vibrator vibrator = (Vibrator) mPActivity.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
        String[] sns = CollectorHelper.getDataLoggerAndPwdSnFromScanResult(result);
        collectorSn = sns[0];
        String pwdSn = sns[1];
        // With no action type, scanning restarts. LOCAL_MODE is the only case in the switch, so
        // other types end here without restarting the scan.
        if (actionType == null) {
            startScan();
            return;
        }
        switch (actionType) {
            case LOCAL_MODE:
                checkIsCanLocalMode(collectorSn);
                break;
        }
    }


    /**
     * Holds the mode for the current lookup. It is reset to 0 when a request starts and replaced
     * only by a response that names a device, with -1 as the fallback passed to
     * StringUtil.getIntValue.
     */
    private int localCommMode = -1;
    private void checkIsCanLocalMode(final String collectorSn){
        // An empty serial sends no request; scanning starts again.
        if (TextUtils.isEmpty(collectorSn)) { //为空,应该重新扫码
            startScan();
            return;
        }else{
            if (deviceService == null)
                deviceService = new DeviceServiceImpl(mPActivity);
            // Starting at 0 means that a null response, or one without a device serial, still
            // leads to the connect screen rather than the not-supported dialog.
            localCommMode = 0;
            deviceService.getGatewayConfigInfo4C(collectorSn, 0, true).
                    subscribe(new CommonSubscriber<GatewayConfigInfoRetBean>(mPActivity) {
                        @Override
                        protected void onRightReturn(GatewayConfigInfoRetBean data) {
                            if (data == null)
                                return;
                            if (!TextUtils.isEmpty(data.getDeviceSn())) {
                                // Only a response that names a device replaces the mode; the -1
                                // default from getIntValue leads to the not-supported dialog.
                                localCommMode = StringUtil.getIntValue(data.getLocalCommMode(), -1);
                            }
                        }

                        @Override
                        protected void onErrorReturn(int returnStatus, GatewayConfigInfoRetBean data) {
                            super.onErrorReturn(returnStatus, data);
                            // A server error falls back to 0, the same as no answer, so the user
                            // is still sent to the connect screen.
                            localCommMode = 0;
                        }

                        @Override
                        protected void onFinish() {
                            super.onFinish();
                            // Routing happens here, using whatever value the result callbacks left
                            // in localCommMode.
                            startConnect4LocalModePre(collectorSn,localCommMode);
                        }
                    });
        }
    }

    private void startConnect4LocalModePre(final String collectorSn,final int localCommMode){
        // A value of -1 shows the not-supported dialog and resumes scanning. A value of 1 goes
        // through the storage request to WifiActivity. Any other value, including 0, opens the
        // connection chooser.
        if (localCommMode==-1){
            LocalModeHelper.showNotSupportLocalModeDialog(mPActivity);
            startScan();
        }else {
            if (localCommMode == 1) {
                toLocalModeSensorPre();
            } else {
                startConnect4LocalMode(collectorSn, localCommMode);
            }
        }
    }

    private void toLocalModeSensorPre(){
        RxPermissions rxPermissions = new RxPermissions(mPActivity);
        // The Wi-Fi sensor screen opens once the storage request answers, whether or not access
        // was granted.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if(aBoolean){
                            toLocalModeSensor();
                        }else {
                            toLocalModeSensor();
                        }
                    }
                });
    }
    private void toLocalModeSensor() {
        // Passes the collectorSn field as "sn"; the chosen sensor comes back under "sensor" with
        // REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR.
        Intent intent = new Intent(mAppContext, WifiActivity.class);
        intent.putExtra("sn", collectorSn);
        startActivityForResult(intent, RequestCode.REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR);
    }

    private void toLocalMode4Wifi(String mSensor) {
        LocalModeHelper.gotoLocalMode4Wifi(mPActivity, mSensor, collectorSn);
    }


    //跳到连接界面，可以选择连蓝牙还是wifi连接
    private void startConnect4LocalMode(String collectorSn,int localCommMode) {
        // The chooser receives the serial and the resolved mode, and answers with localCommMode
        // and sensor extras.
        ConnectDeviceActivity.startFrom(mPActivity, collectorSn, localCommMode, RequestCode.REQUEST_CODE_LOCAL_MODE_CONNECT);
        //结果在onActivityResult中处理
    }

    //跳到蓝牙本地模式
    private void toLocalMode4Ble(String mSensor) {
        LocalModeHelper.gotoLocalMode4Ble(mPActivity, mSensor, collectorSn);

    }



    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera that fails to open is treated as missing permission and is explained in a
        // dialog instead of a retry.
        requestPermissionBySetting();
    }

    //跳到应用程序权限设置界面
    private void toRequestPermission() {
        // Opens the settings for this app's package, taken from the package of R. Returning from
        // that screen triggers startScan in onActivityResult.
        Intent requestPermissionIntent = CompatUtil.openApplicationSettings(R.class.getPackage().getName());
        mPActivity.startActivityForResult(requestPermissionIntent, RequestCode.REQUEST_CODE_ACQUIRE_PERMISSION_FORM_SET);
    }

    private void requestPermissionBySetting() {
        new CustomAlertDialog.Builder(mPActivity).setTitle(getResources().getString(R.string.scan_collector_permission_6))//权限提示
                .setMessage(getResources().getString(R.string.scan_collector_permission_7))//您已拒绝获取“xxxx”权限。权限状态需要在系统设置中开启
                .setPositiveButton(getResources().getString(R.string.scan_collector_permission_8), new DialogInterface.OnClickListener() {//设置
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toRequestPermission();
                }
            }).setNegativeButton(getResources().getString(R.string.scan_collector_permission_9), new DialogInterface.OnClickListener() {//忽略
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    ToastUtil.showShort(mAppContext, getResources().getString(R.string.scan_collector_permission_10));//您已拒绝使用此功能。
                    // Choosing ignore leaves the camera off and shows the panel, and tapping the
                    // panel opens settings again.
                    isPermission = false;
                    updatePermissionUI();
                    }
         }).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings retries whatever the result code is. startScan then shows the
        // panel again if camera access is still missing.
        if (requestCode == RequestCode.REQUEST_CODE_ACQUIRE_PERMISSION_FORM_SET) { //从应用设置界面返回后重新扫描
            startScan();
        }
        // A cancelled or empty result for codes 11 and 12 does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR) {
                if (data != null) {
                    String sensor = data.getStringExtra("sensor");
                    toLocalMode4Wifi(sensor);
                }
            } else if (requestCode == RequestCode.REQUEST_CODE_LOCAL_MODE_CONNECT) {//连接方案
                if (data != null) {
                    // commMode defaults to 0, which takes neither branch. A value of 1 repeats the
                    // storage and Wi-Fi sensor route, and 2 opens BLE local mode with the returned
                    // sensor and the collectorSn field.
                    int commMode = data.getIntExtra("localCommMode", 0);
                    String collectorSn = data.getStringExtra("collectorSn");
                    String sensor = data.getStringExtra("sensor");
                    if (commMode == 1) {
                        toLocalModeSensorPre();
                    } else if (commMode == 2) {
                        toLocalMode4Ble(sensor);
                    }
                }
            }
        }
    }

    @OnClick(R.id.btnManual)
    void onManual() {
        // Hands the same plant, action type and timezone to the manual entry screen.
        InputCollectorActivity.startFrom(this, plantId, actionType,plantTimezone);
    }

    @OnCheckedChanged(R.id.btnFlashlight)
    void onFlashlight(boolean isChecked) {
        if (isChecked) {
            mQRCodeView.openFlashlight();
        } else {
            mQRCodeView.closeFlashlight();
        }
    }

    @OnClick(R.id.btnDoubt)
    void onDoubt() {
        FindBarcodeActivity.startFrom(mPActivity);
    }

    @OnClick(R.id.ll_permission)
    void onPermission() {
        // Tapping the panel opens the app settings directly, without the explanatory dialog.
        toRequestPermission();
    }

    @OnClick(R.id.btnBack)
    void onBack() {
        onBackKey();
    }

    @Override
    public void onBackKey() {
        super.onBackKey();
    }

    /**
     * Travels as a Serializable extra under "actionType". This screen acts only on LOCAL_MODE
     * after a scan and forwards the others to manual entry.
     */
    public enum ActionType {
        CREATE_PLANT_TO_ADD, //向创建电站页面，配置电站，添加采集器
        SCAN_CONFIG, //扫码进行配置
        ADD_COLLECTOR_TO_PLANT, //向指定已存在电站，添加采集器
        LOCAL_MODE, //本地模式
        COMM_CHECK //通讯检查
    }
}
