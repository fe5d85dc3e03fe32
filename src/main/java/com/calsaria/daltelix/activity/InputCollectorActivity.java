/*
 * Lets the user type or pick a saved data-logger serial number and, for the local-mode action,
 * asks a config service whether that logger supports local communication before routing to a
 * connect, Wi-Fi sensor or BLE screen. The confirm button and the history tags both push into a
 * debounced subject whose subscriber runs the field validator, so a burst of taps yields one
 * check. Validation success extracts the serial via CollectorHelper, the service reply selects a
 * mode, and onActivityResult continues the flow when the connect or sensor screen returns. History
 * tags live in TagUtils storage and are reloaded on every resume.
 */
package com.calsaria.daltelix.activity;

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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.deyesolar.R;
import com.torvonix.activity.FindBarcodeActivity;
import com.torvonix.base.AbstractActivity;
import com.torvonix.constant.RequestCode;
import com.torvonix.exception.PermissionRefuseException;
import com.torvonix.exception.PermissionRefusedNeverAskException;
import com.torvonix.help.CollectorHelper;
import com.calsaria.daltelix.help.LocalModeHelper;
import com.calsaria.daltelix.module.rnlocalize.RNLocalizeModule;
import com.calsaria.daltelix.okhttp.retBean.CheckDeviceSupportBean;
import com.calsaria.daltelix.okhttp.serviceImpl.ConfigServiceImpl;
import com.torvonix.okhttp.serviceImpl.DeviceServiceImpl;
import com.torvonix.rxjava.transformer.PermissionTransformer;
import com.torvonix.util.AbsValidationListener;
import com.torvonix.util.AppUtil;
import com.torvonix.util.KeyboardUtil;
import com.torvonix.util.StringUtil;
import com.calsaria.daltelix.util.TagUtils;
import com.torvonix.widget.SubButton;
import com.torvonix.widget.SubEditText;
import com.torvonix.widget.SubTextView;
import com.draradex.apblecomponent.activity.ConnectDeviceActivity;
import com.draradex.commonutil.apputil.ActivityManager;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.sensor.view.WifiActivity;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * 手动输入数采sn
 */
public class InputCollectorActivity extends AbstractActivity {
    ImageView btnBack;
    SubTextView tvTitle;
    /**
     * Saripaar checks this annotation when mvalidator.validate() runs, so onValidationSucceeded is
     * reached only when the trimmed text is non-empty; a field holding only spaces fails here even
     * though enableConfirmBtn enabled the button.
     */
    @NotEmpty(trim = true)
    SubEditText etSn;
    SubButton btnConfirm;
    private Validator mvalidator;
    private String plantId = "";
    private DeviceServiceImpl deviceService;
    private String collectorSn = "";
    /**
     * Read from the launch extras; it stays null when no extras were passed, and then the title is
     * left unchanged and validation success returns early.
     */
    private ScanCollectorActivity.ActionType actionType;
    private TimeZone plantTimezone;
    /**
     * Confirm events go through this subject instead of calling the validator directly, so the 500
     * ms debounce in initView can merge rapid taps into a single validation.
     */
    private PublishSubject<Object> checkAction = PublishSubject.create();

    /**
     * Set only by the pre-API-25 branch of changeFlashLight; onDestroy releases it when non-null.
     */
    private Camera mCamera;
    private boolean isDark;

    private int localCommMode = -1;
    TagContainerLayout tagContainerLayout;
    FrameLayout fraHistory;
    LinearLayout llClear;
    ArrayList<String> tips = new ArrayList<>();

    String systemName;
    String baseUrl;

    /**
     * Packs the arguments into a Bundle under the same keys onCreate reads back. systemName is
     * stored with putSerializable but read with getStringExtra, which works because the stored
     * object is a String.
     */
    public static void startFrom(Activity mActivity, String plantId, ScanCollectorActivity.ActionType actionType, TimeZone plantTimezone, ArrayList<String> tips, String systemName, String baseUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("plantId", plantId);
        bundle.putSerializable("actionType", actionType);
        bundle.putSerializable("plantTimezone", plantTimezone);
        bundle.putSerializable("tips", tips);
        bundle.putSerializable("systemName", systemName);
        bundle.putString("baseUrl", baseUrl);
        AppUtil.startActivity_(mActivity, InputCollectorActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //判断是否深色模式
        isDark = RNLocalizeModule.checkIsDark(this);
        // The theme must be set before super.onCreate so that the layout inflated below picks up
        // the dark style; the navigation bar colour follows the same dark flag.
        if (isDark) {
            setTheme(R.style.ImageTranslucentThemeBlackTheme);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.themeBlack));
        } else {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
        }
        super.onCreate(savedInstanceState);
        //判断是否深色模式
        if (isDark) {
            setContentView(R.layout.input_collector_activity_dark);
        } else {
            setContentView(R.layout.input_collector_activity);
        }

        // Registers this screen with the shared activity stack so code elsewhere can find or
        // finish it.
        ActivityManager.getStackManager().pushActivity(this);

        Bundle extras = getIntent().getExtras();
        // Without extras the fields keep their defaults: plantId is empty, tips is the empty list
        // created at declaration, and actionType, plantTimezone, systemName and baseUrl stay null.
        if (extras != null) {
            plantId = extras.getString("plantId", "");
            actionType = (ScanCollectorActivity.ActionType) extras.getSerializable("actionType");
            plantTimezone = (TimeZone) extras.getSerializable("plantTimezone");
            tips = getIntent().getStringArrayListExtra("tips");
            systemName = getIntent().getStringExtra("systemName");
            baseUrl = getIntent().getStringExtra("baseUrl");
        }

        initView();

    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        tvTitle = findViewById(R.id.tvTitle);
        etSn = findViewById(R.id.etSn);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(v -> {
            onConfirm();
        });
        findViewById(R.id.btnDoubt).setOnClickListener(v -> {
            onDoubt();
        });
        btnBack.setOnClickListener(v -> {
            onBackKey();
        });
        deviceService = new DeviceServiceImpl(mPActivity);

        tagContainerLayout = findViewById(R.id.tag_layout);
        fraHistory = findViewById(R.id.fra_history);
        llClear = findViewById(R.id.ll_clear);

        // Clearing wipes both the visible tags and the persisted history, then hides the history
        // frame; onResume would otherwise refill the tags from storage.
        llClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagContainerLayout.removeAllTags();
                TagUtils.clear(mAppContext);
                fraHistory.setVisibility(View.GONE);
            }
        });

        tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {

            @Override
            public void onTagClick(int position, String text) {
                // A tapped tag is re-saved, copied into the field and submitted at once; the
                // button is disabled to block a second tap while the debounced check is pending,
                // and onResume enables it again.
                TagUtils.addTag(mAppContext, text);
                etSn.setText(text);
                btnConfirm.setEnabled(false);
                onConfirm();
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onSelectedTagDrag(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        // Picks the title from the action type; CREATE_PLANT_TO_ADD, ADD_COLLECTOR_TO_PLANT and
        // COMM_CHECK share one string.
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
        //校验器
        mvalidator = new Validator(this);
        mvalidator.setValidationListener(new AbsValidationListener() {
            @Override
            public void onValidationSucceeded() {
                // The raw text is passed through CollectorHelper, which may reduce a scanned
                // payload to the serial; an empty result shows an error toast and stops here.
                collectorSn = CollectorHelper.getDataLoggerSnFromScanResult(etSn.getText().toString());
                if (TextUtils.isEmpty(collectorSn)) {
                    ToastUtil.showShort(mAppContext, getResources().getString(R.string.input_collector_activity_text6));
                    return;
                }
                if (actionType == null) {
                    return;
                }

                // Only LOCAL_MODE leads to a network check; for every other action type validation
                // success ends at this switch.
                switch (actionType) {
                    case LOCAL_MODE: {
                        checkIsCanLocalMode(collectorSn);
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        etSn.setSubEditTextWatcher(new SubEditText.SubEditTextWatcher() {
            @Override
            public void onTextChanged(int lastLength, String afterText) {
                enableConfirmBtn();
            }
        });
        // debounce emits only after 500 ms with no new event, so three taps 100 ms apart produce
        // one validate() call about 500 ms after the last tap. Results are moved to the main
        // thread because the validator reads and updates views.
        checkAction.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (mvalidator != null) {
                            mvalidator.validate();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Enables the button for any non-zero length, whitespace included; the trim rule is left to
     * the validator.
     */
    private void enableConfirmBtn() {
        int length = etSn.getText().length();
        if (length > 0) {
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setEnabled(false);
        }
    }

    private void saveSnToLocal(String collectorSn) {
        TagUtils.addTag(mAppContext, collectorSn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button a tag tap may have disabled before leaving for another screen.
        btnConfirm.setEnabled(true);
        // Reloading on every resume shows serials saved while this screen was in the background,
        // such as the one stored by startConnect4LocalModePre.
        List<String> strings = TagUtils.getTagList(mAppContext);

        fraHistory.setVisibility(strings.isEmpty() ? View.GONE : View.VISIBLE);

        tagContainerLayout.setTags(strings);
    }

    private void checkIsCanLocalMode(String collectorSn) {
        if (TextUtils.isEmpty(collectorSn)) {
            return;
        }
        if (deviceService == null) {
            deviceService = new DeviceServiceImpl(mPActivity);
        }

        // The request runs on the io scheduler and is delivered on the main thread;
        // bindUntilEvent(DESTROY) unsubscribes when the screen is destroyed so no callback touches
        // its views afterwards.
        localCommMode = 0;
        ConfigServiceImpl configService = new ConfigServiceImpl();
        configService
                .checkDeviceSupport(collectorSn, baseUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<CheckDeviceSupportBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Network, server and parse errors show a toast; there is no navigation.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showShort(mAppContext, getResources().getString(R.string.abshttpresponselistener_1));
                    }

                    @Override
                    public void onNext(CheckDeviceSupportBean checkDeviceSupportBean) {
                        // Any missing part of the reply (bean, data, channels or localCommMode)
                        // shows the not-supported dialog instead of routing.
                        if (checkDeviceSupportBean != null && checkDeviceSupportBean.data != null && checkDeviceSupportBean.data.channels != null
                                && checkDeviceSupportBean.data.localCommMode != null) {
                            // The logger is accepted when its channel list names this app's
                            // systemName or is empty. For example, channels {"A","B"} with
                            // systemName "B" passes, {} passes, and {"A"} shows the not-supported
                            // dialog.
                            if (Arrays.asList(checkDeviceSupportBean.data.channels).contains(systemName) || checkDeviceSupportBean
                                    .data.channels.length == 0) {
                                // localCommMode arrives as a string and is parsed here; this local
                                // value, not the field, is what is passed on.
                                int localCommMode = StringUtil.getIntValue(checkDeviceSupportBean.data.localCommMode);
                                startConnect4LocalModePre(collectorSn, localCommMode);
                            } else {
                                LocalModeHelper.showNotSupportLocalModeDialog(mPActivity);
                            }

                        } else {
                            LocalModeHelper.showNotSupportLocalModeDialog(mPActivity);
                        }
                    }
                });


    }


    /**
     * Routes by the parsed mode: -1 shows the not-supported dialog, 1 goes through the
     * storage-permission step to the sensor screen, and any other value opens
     * ConnectDeviceActivity.
     */
    private void startConnect4LocalModePre(String collectorSn, int localCommMode) {

        // The serial is saved to history before the mode check, so it is stored even when mode -1
        // ends the flow.
        saveSnToLocal(collectorSn);

        if (localCommMode == -1) {
            LocalModeHelper.showNotSupportLocalModeDialog(mPActivity);
            return;
        } else if (localCommMode == 1) {
            toLocalModeSensorPre();
        } else {
            startConnect4LocalMode(collectorSn, localCommMode);
        }
    }

    private void toLocalModeSensorPre() {
        RxPermissions rxPermissions = new RxPermissions(mPActivity);
        rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Opens the sensor screen once the permission request emits, whatever the
                        // emitted value is.
                        toLocalModeSensor();

                    }
                });
    }


    /**
     * Started for a result; onActivityResult reads the chosen sensor serial from the "sensor"
     * extra and hands it, with collectorSn, to the Wi-Fi local-mode flow.
     */
    private void toLocalModeSensor() {
        Intent it = new Intent(mAppContext, WifiActivity.class);
        it.putExtra("sn", collectorSn);
        startActivityForResult(it, RequestCode.REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR);
    }

    private void toLocalMode4Wifi(String resultSensorSn) {
        LocalModeHelper.gotoLocalMode4Wifi(mPActivity, resultSensorSn, collectorSn);
    }

    private void toLocalMode4Ble(String resultSensorSn) {
        LocalModeHelper.gotoLocalMode4Ble(mPActivity, resultSensorSn, collectorSn);
    }

    private void startConnect4LocalMode(String sn, int localCommMode) {
        // The mode and dark flag are passed through; the result comes back under
        // REQUEST_CODE_LOCAL_MODE_CONNECT with the mode the connect screen settled on.
        ConnectDeviceActivity.startFrom(mPActivity, sn, localCommMode, RequestCode.REQUEST_CODE_LOCAL_MODE_CONNECT, isDark);
    }

    private void changeFlashLightPre(boolean isOpen) {
        if (mPActivity.isFinishing() || mPActivity.isFinishing()) {
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(mPActivity);
        rxPermissions
                .requestEach(Manifest.permission.CAMERA)
                .compose(PermissionTransformer.retryTransformer(mPActivity, 1,
                        getResources().getString(R.string.input_collector_permission_1),
                        getResources().getString(R.string.input_collector_permission_2),
                        getResources().getString(R.string.input_collector_permission_3),
                        getResources().getString(R.string.input_collector_permission_4)))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        changeFlashLight(isOpen);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof PermissionRefuseException || throwable instanceof PermissionRefusedNeverAskException) {
                            ToastUtil.showShort(mAppContext, getResources().getString(R.string.input_collector_permission_5));
                        }
                    }
                });
    }

    /**
     * On API levels above N the torch is switched through CameraManager on every back-facing
     * camera that reports a flash unit, and any exception is printed instead of thrown. On older
     * levels the legacy Camera API is opened and kept in mCamera so that onDestroy can release it.
     */
    private void changeFlashLight(boolean isOpen) {
        /**
         * Android 版本打开闪光灯，关闭闪光灯处理
         */

        //SDK 24 以上用 CameraManager 开关后置闪光灯，否则用 Camera
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            try {
                CameraManager cameraManager = (CameraManager) mAppContext.getSystemService(Context.CAMERA_SERVICE);
                if (cameraManager != null) {
                    String[] cameraIds = cameraManager.getCameraIdList();
                    for (String id : cameraIds) {
                        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                        Boolean flashAvailable = cameraCharacteristics
                                .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        Integer lensFacing = cameraCharacteristics
                                .get(CameraCharacteristics.LENS_FACING);
                        // Both characteristics are boxed and may be null, so each is null-checked
                        // before unboxing; front cameras and cameras without flash are skipped.
                        if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                            cameraManager.setTorchMode(id, isOpen);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            if (isOpen) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(parameters);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results, and results without data, are ignored, leaving the user on
        // this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR) {
                if (data != null) {
                    String resultSensorSn = data.getStringExtra("sensor");
                    toLocalMode4Wifi(resultSensorSn);
                }
            } else if (requestCode == RequestCode.REQUEST_CODE_LOCAL_MODE_CONNECT) {
                if (data != null) {
                    int localCommMode = data.getIntExtra("localCommMode", 0);
                    String collectorSn = data.getStringExtra("collectorSn");
                    String resultSensorSn = data.getStringExtra("sensor");
                    // The connect screen's reply decides the next step: mode 1 goes through the
                    // same permission step to the sensor screen, mode 2 opens the BLE local-mode
                    // flow with the returned sensor serial, and any other value, including the
                    // default 0 when the extra is missing, does nothing.
                    if (localCommMode == 1) {
                        toLocalModeSensorPre();
                    } else if (localCommMode == 2) {
                        toLocalMode4Ble(resultSensorSn);
                    }
                }
            }
        }
    }

    //============================= listener ===============================//
    void onConfirm() {
        // The keyboard is hidden before the event is queued, so it is already down when the toast,
        // dialog or next screen appears.
        KeyboardUtil.hideKeyboardAnyWay(mAppContext, InputCollectorActivity.this.getCurrentFocus());
        if (checkAction != null) {
            checkAction.onNext(null);
        }
    }

    void onDoubt() {
        // Shows help for locating the barcode, using the tips passed in at launch.
        FindBarcodeActivity.startFrom(mPActivity, tips);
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only non-null when the legacy camera path ran; releasing it frees the camera for other
        // apps.
        if (mCamera != null) {
            mCamera.release();
        }
    }
}
