/*
 * Lets the user type a data-logger serial number and, in local mode, decides how to reach that
 * device. startFrom packs plantId, actionType and plantTimezone into the extras, and onCreate
 * reads them back; actionType picks the title. Confirm taps pass through a 500 ms debounced
 * subject into the Saripaar validator. When validation succeeds, the handler parses the serial
 * and, only for LOCAL_MODE, asks the server for the gateway's local communication mode. That mode
 * leads to an unsupported dialog, the Wi-Fi sensor page or a device-connection screen, and their
 * results come back through onActivityResult. A flashlight toggle lights the back torch after a
 * camera permission request, and onStop toggles it off.
 */
package com.torvonix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calsaria.daltelix.help.LocalModeHelper;
import com.deyesolar.R;
import com.draradex.apblecomponent.activity.ConnectDeviceActivity;
import com.draradex.commonutil.apputil.ActivityManager;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.sensor.view.WifiActivity;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.torvonix.base.AbstractActivity;
import com.torvonix.constant.RequestCode;
import com.torvonix.exception.PermissionRefuseException;
import com.torvonix.exception.PermissionRefusedNeverAskException;
import com.torvonix.help.CollectorHelper;
import com.torvonix.okhttp.CommonSubscriber;
import com.torvonix.okhttp.retBean.GatewayConfigInfoRetBean;
import com.torvonix.okhttp.serviceImpl.DeviceServiceImpl;
import com.torvonix.rxjava.transformer.PermissionTransformer;
import com.torvonix.util.AbsValidationListener;
import com.torvonix.util.AppUtil;
import com.torvonix.util.KeyboardUtil;
import com.torvonix.util.StringUtil;
import com.torvonix.widget.SubButton;
import com.torvonix.widget.SubEditText;
import com.torvonix.widget.SubTextView;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class InputCollectorActivity extends AbstractActivity {

    public static void startFrom(final Activity ctx, final String plantId,
                                 final ScanCollectorActivity.ActionType actionType,
                                 final TimeZone plantTimezone) {
        // actionType may be null here; initView then sets no title, and the validation handler
        // stops before its switch.
        Bundle bundle = new Bundle();
        bundle.putString("plantId", plantId);
        bundle.putSerializable("actionType", actionType);
        bundle.putSerializable("plantTimezone", plantTimezone);
        AppUtil.startActivity_(ctx, InputCollectorActivity.class, bundle);
    }

    @BindView(R.id.btnBack)
    SubImageButton btnBack;
    @BindView(R.id.tvTitle)
    SubTextView tvTitle;
    @BindView(R.id.btnDoubt)
    SubImageButton btnDoubt;
    @BindView(R.id.btnFlashlight)
    SubImageButton btnFlashlight;
    /**
     * With trim set to true, a field holding only spaces fails validation with the text5 message,
     * so onValidationSucceeded never sees blank input.
     */
    @NotEmpty(messageResId = R.string.input_collector_activity_text5, trim = true)
    @BindView(R.id.etSn)
    SubEditText etSn;
    @BindView(R.id.btnConfirm)
    SubButton btnConfirm;
    @BindView(R.id.iv_1)
    ImageView mIv1;

    /**
     * Stays empty when no extras Bundle arrives.
     */
    private String plantId = "";
    private ScanCollectorActivity.ActionType actionType;
    /**
     * Set from the parsed field text on each successful validation. It is the serial later sent to
     * the sensor page and to both local-mode helpers.
     */
    private String collectorSn = "";

    private Validator mvalidator;
    /**
     * Confirm taps are pushed into this subject; the debounce in initView collapses a burst of
     * taps within 500 ms into one validate call.
     */
    private PublishSubject<Object> checkAction = PublishSubject.create();
    private DeviceServiceImpl deviceService;

    /**
     * Holds the gateway's local mode: -1 leads to the unsupported dialog, 1 to the Wi-Fi sensor
     * page, and any other value to the connect screen.
     */
    private int localCommMode = -1;

    private TimeZone plantTimezone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_collector_activity);
        ButterKnife.bind(InputCollectorActivity.this);
        ActivityManager.getStackManager().pushActivity(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras, plantId stays empty and actionType stays null.
        if (bundle != null) {
            plantId = bundle.getString("plantId", "");
            actionType = (ScanCollectorActivity.ActionType) bundle.getSerializable("actionType");

            plantTimezone = (TimeZone) bundle.getSerializable("plantTimezone");
        }
        // initView must run after binding, because it touches btnFlashlight, tvTitle and etSn.
        initView();
    }

    private void initView() {
        // Created here; checkIsCanLocalMode creates another one if this field is null.
        deviceService = new DeviceServiceImpl(mPActivity);
        btnFlashlight.setSelected(false);
        // CREATE_PLANT_TO_ADD, ADD_COLLECTOR_TO_PLANT and COMM_CHECK share one title. Any other
        // value, including null, leaves the layout's own title in place.
        if (actionType == ScanCollectorActivity.ActionType.CREATE_PLANT_TO_ADD) {
            tvTitle.setText(getResources().getString(R.string.input_collector_activity_text1));
        } else if (actionType == ScanCollectorActivity.ActionType.SCAN_CONFIG) {
            tvTitle.setText(getResources().getString(R.string.scan_collector_activity_text5));
        } else if (actionType == ScanCollectorActivity.ActionType.ADD_COLLECTOR_TO_PLANT) {
            tvTitle.setText(getResources().getString(R.string.input_collector_activity_text1));
        } else if (actionType == ScanCollectorActivity.ActionType.LOCAL_MODE) {
            tvTitle.setText(getResources().getString(R.string.scan_collector_activity_text10));
        } else if (actionType == ScanCollectorActivity.ActionType.COMM_CHECK) {
            tvTitle.setText(getResources().getString(R.string.input_collector_activity_text1));
        }

        mvalidator = new Validator(this);
        mvalidator.setValidationListener(new AbsValidationListener() {
            @Override
            public void onValidationSucceeded() {
                // The raw field text is parsed by CollectorHelper. An empty result, which
                // @NotEmpty cannot catch, shows the text6 toast and stops here.
                collectorSn = CollectorHelper.getDataLoggerSnFromScanResult(etSn.getText().toString());

                if (TextUtils.isEmpty(collectorSn)) {
                    ToastUtil.showShort(mAppContext, getResources().getString(R.string.input_collector_activity_text6));
                    return;
                }

                // A switch on a null enum throws NullPointerException, so a null actionType
                // returns before the switch.
                if (actionType == null) {
                    return;
                }

                // Only LOCAL_MODE acts on a valid serial; every other type ends here with
                // collectorSn stored.
                switch (actionType) {
                    case LOCAL_MODE:
                        checkIsCanLocalMode(collectorSn);
                        break;
                    default:
                        break;
                }
            }
        });
        etSn.setSubEditTextWatcher(new SubEditText.SubEditTextWatcher() {
            @Override
            public void onTextChanged(int lastLength, String afterText) {
                // Runs on every edit, so the confirm button tracks whether the field is empty.
                enableConfirmBtn();
            }
        });
        // debounce emits only after 500 ms pass without a new tap. observeOn then moves the
        // validate call back to the main thread, where the validator reads the views.
        checkAction.debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object object) {
                        if (mvalidator != null) {
                            mvalidator.validate();
                        }
                    }
                });
    }

    private void enableConfirmBtn() {
        // Spaces count toward the length here, so a field of spaces enables the button even though
        // the trimmed @NotEmpty check still rejects it.
        if (etSn.getText().length() > 0) {
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setEnabled(false);
        }
    }

    private void checkIsCanLocalMode(final String collectorSn) {
        if (TextUtils.isEmpty(collectorSn)) {
            return;
        }
        if (deviceService == null) {
            deviceService = new DeviceServiceImpl(mPActivity);
        }
        // Reset before each request, so a value from an earlier lookup cannot carry over. For
        // example, a reply with an empty device serial leaves 0, and onFinish then opens the
        // connect screen with mode 0.
        localCommMode = 0;
        deviceService.getGatewayConfigInfo4C(collectorSn, 0, true)
                .subscribe(new CommonSubscriber<GatewayConfigInfoRetBean>(mPActivity) {

                    @Override
                    protected void onRightReturn(GatewayConfigInfoRetBean retBean) {
                        if (retBean != null && !TextUtils.isEmpty(retBean.getDeviceSn())) {
                            // getIntValue is given -1 as its fallback, and -1 later leads to the
                            // unsupported dialog. A value of 1 takes the Wi-Fi route.
                            localCommMode = StringUtil.getIntValue(retBean.getLocalCommMode(), -1);
                        }
                    }

                    @Override
                    protected void onErrorReturn(int code, GatewayConfigInfoRetBean retBean) {
                        super.onErrorReturn(code, retBean);
                        // Any error reply forces mode 0, so the flow goes on to the connect screen
                        // instead of stopping.
                        localCommMode = 0;
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        // The route is chosen here, from whatever value the callbacks above left
                        // in localCommMode.
                        startConnect4LocalModePre(collectorSn, localCommMode);
                    }
                });
    }

    private void startConnect4LocalModePre(final String collectorSn, final int localCommMode) {
        // For example, -1 shows the dialog, 1 requests storage permission and opens the sensor
        // page, and 0, 2 or any other value opens the connect screen with that mode.
        if (localCommMode == -1) {//不支持
            LocalModeHelper.showNotSupportLocalModeDialog(mPActivity);
        } else if (localCommMode == 1) {//wifi
            toLocalModeSensorPre();
        } else {//Bluetooth
            startConnect4LocalMode(collectorSn, localCommMode);
        }
    }

    // Request storage permissions, then open the sensor page whatever the result
    private void toLocalModeSensorPre() {
        RxPermissions rxPermissions = new RxPermissions(mPActivity);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        toLocalModeSensor();
                    }
                });
    }

    private void toLocalModeSensor() {
        // The result returns under REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR, and onActivityResult
        // passes its "sensor" extra to toLocalMode4Wifi.
        Intent intent = new Intent(mAppContext, com.draradex.sensor.view.WifiActivity.class);
        intent.putExtra("sn", collectorSn);
        startActivityForResult(intent, RequestCode.REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR);
    }

    private void toLocalMode4Wifi(String wifiSsid) {
        // wifiSsid holds the "sensor" extra from the sensor page's result.
        LocalModeHelper.gotoLocalMode4Wifi(mPActivity, wifiSsid, collectorSn);
    }

    /**
     * The parameter holds the "sensor" extra from request 12, while collectorSn is the serial
     * typed on this screen. Both are passed on.
     */
    private void toLocalMode4Ble(String sensor) {
        LocalModeHelper.gotoLocalMode4Ble(mPActivity, sensor, collectorSn);
    }

    private void startConnect4LocalMode(String collectorSn, int commMode) {
        // The connect screen reports back under REQUEST_CODE_LOCAL_MODE_CONNECT with
        // "localCommMode" and "sensor" extras, which onActivityResult reads.
        ConnectDeviceActivity.startFrom(mPActivity, collectorSn, commMode, RequestCode.REQUEST_CODE_LOCAL_MODE_CONNECT);
    }

    private void changeFlashLightPre(final boolean isOpen) {
        // Once the activity is finishing, no permission request is made.
        if (mPActivity.isFinishing() || mPActivity.isFinishing()) {
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(mPActivity);
        // The retry transformer receives mPActivity, a count of 1 and four prompt strings.
        // bindUntilEvent ends the stream at DESTROY, so no torch call runs after that.
        rxPermissions
                .requestEach(Manifest.permission.CAMERA)
                .compose(PermissionTransformer
                        .<Permission>retryTransformer(mPActivity, 1,
                                getResources().getString(R.string.input_collector_permission_1),
                                getResources().getString(R.string.input_collector_permission_2),
                                getResources().getString(R.string.input_collector_permission_3),
                                getResources().getString(R.string.input_collector_permission_4)))
                .compose(this.<Permission>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission p) {
                        // The Permission's granted flag is not read, so every emitted item turns
                        // the torch to the requested state.
                        changeFlashLight(isOpen);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only the two refusal exceptions show the text5 toast; any other
                        // throwable is dropped without a message.
                        if (throwable instanceof PermissionRefuseException || throwable instanceof PermissionRefusedNeverAskException) {
                            ToastUtil.showShort(mAppContext, getResources().getString(R.string.input_collector_permission_5));
                            return;
                        }
                    }
                });
    }

    private Camera mCamera;

    /**
     * Above API N, the torch is set on every back-facing camera that reports a flash, and failures
     * are only logged. Older versions keep a legacy Camera in mCamera, which is released when the
     * screen stops.
     */
    private void changeFlashLight(boolean isOpen) {
        // The check is strictly greater than N, so API N itself takes the legacy Camera branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            try {
                CameraManager cameraManager = (CameraManager) mAppContext.getSystemService(Context.CAMERA_SERVICE);
                if (null == cameraManager) {
                    return;
                }

                String[] cameraIdArray = cameraManager.getCameraIdList();
                if (null != cameraIdArray && cameraIdArray.length > 0) {
                    for (String cameraId : cameraIdArray) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                        Boolean isFlashAvailable = characteristics.get(
                                CameraCharacteristics.FLASH_INFO_AVAILABLE);

                        Integer integer = characteristics.get(CameraCharacteristics.LENS_FACING);

                        // Both boxed values are null-checked before unboxing, because
                        // characteristics.get returns null for a key the camera does not report.
                        if (isFlashAvailable != null && isFlashAvailable
                                && integer != null && integer == CameraCharacteristics.LENS_FACING_BACK) {
                            // If this call throws, the catch below logs the error and the loop
                            // stops, so any later cameras are skipped.
                            cameraManager.setTorchMode(cameraId, isOpen);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reuse the camera opened for the torch; opening it a second time fails
            if (mCamera == null) {
                mCamera = Camera.open();
            }
            Camera.Parameters mParameters = mCamera.getParameters();
            if (isOpen) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            // The new flash mode takes effect only once the changed Parameters object is written
            // back.
            mCamera.setParameters(mParameters);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are routed; a cancelled sensor or connect screen leaves this
        // screen as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR) {
                if (intent != null) {
                    String sensor = intent.getStringExtra("sensor");
                    toLocalMode4Wifi(sensor);
                }
            } else if (requestCode == RequestCode.REQUEST_CODE_LOCAL_MODE_CONNECT) {//蓝牙连接返回结果
                if (intent != null) {
                    // A missing extra defaults to 0, which matches neither branch, so nothing
                    // happens. A value of 1 goes back through the storage step to the sensor page,
                    // and 2 passes the sensor extra to toLocalMode4Ble.
                    int localCommMode = intent.getIntExtra("localCommMode", 0);
                    String sensor = intent.getStringExtra("sensor");

                    if (localCommMode == 1) {
                        toLocalModeSensorPre();
                    } else if (localCommMode == 2) {
                        toLocalMode4Ble(sensor);
                    }
                }
            }
        }
    }

    @OnClick(R.id.btnConfirm)
    void onConfirm() {
        // hide Keyboard
        KeyboardUtil.hideKeyboardAnyWay(mAppContext, getCurrentFocus());
        if (checkAction != null) {
            // The value sent is ignored; only the timing of the tap matters to the debounce.
            checkAction.onNext(null);
        }
    }

    @OnClick(R.id.btnDoubt)
    void onDoubt() {
        // Opens the barcode help screen without tips.
        FindBarcodeActivity.startFrom(mPActivity);
    }

    @OnClick(R.id.btnFlashlight)
    void onFlashlight() {
        // The button's selected state stands for the requested torch state. It flips first, and
        // the new value is passed on.
        btnFlashlight.setSelected(!btnFlashlight.isSelected());
        changeFlashLightPre(btnFlashlight.isSelected());
    }

    @OnClick(R.id.btnBack)
    void onBack() {
        onBackKey();
    }

    @Override
    public void onBackKey() {
        super.onBackKey();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Toggling through onFlashlight clears the selected state and asks for the torch to turn
        // off.
        if (btnFlashlight.isSelected()) {
            onFlashlight();
        }
        // The legacy camera is let go, so other apps can use it; the next torch tap opens it again.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            mCamera.release();
        }
    }
}
