/*
 * Drives the access-point configuration screen. It moves the phone onto the device's own Wi-Fi
 * hotspot, then passes the router SSID, password and encryption type to APConfigurationManager,
 * and opens a success or failed page from the result. onCreate reads the shared ConfigParam, runs
 * checkAuth and then doConfig. doConfig logs phone and parameter details, sets the four-step
 * indicator to step 1 and builds the RxJava chain in startConfig. That chain tries an automatic
 * hotspot connection, falls back to a tip dialog and the system Wi-Fi settings, advances the
 * indicator to steps 2 and 3, and ends with the AP configuration call posted to the main thread.
 */
package com.draradex.configlib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.apconfig.APConfigurationManager;
import com.draradex.apconfig.APConfigurationProgressCallback;
import com.draradex.apconfig.APConfigurationResultCallback;
import com.draradex.apconfig.constant.EncryptionWayType;
import com.draradex.apconfig.constant.ResultCode;
import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.commonutil.apputil.SpanUtils;
import com.draradex.commonutil.viewutil.SizeUtils;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.commonwidget.widget.SubTextView;
import com.draradex.configlib.R;
import com.draradex.configlib.bean.ConfigParam;
import com.draradex.configlib.dialog.AutoConnectWifiProgressDialog;
import com.draradex.configlib.dialog.ConnectToWifiPointTipDialog;
import com.draradex.configlib.dialog.CustomAlertDialog;
import com.draradex.configlib.exception.ConnectWiFiBySetException;
import com.draradex.configlib.exception.HaveNotConnectToSomeWiFiException;
import com.draradex.configlib.exception.LoggerConfigRetryException;
import com.draradex.configlib.exception.ObservIsConnectedSomeSSIDTimeoutException;
import com.draradex.configlib.help.ConfigHelper;
import com.draradex.configlib.help.DebugLogHelper;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.help.WiFiHelper;
import com.draradex.configlib.help.WiFiLoggerDataInstance;
import com.draradex.configlib.help.WiFiLoggerHelper;
import com.draradex.configlib.help.WifiScanHelper;
import com.draradex.configlib.rxjava.transformer.ConfigingShowStatusTf;
import com.draradex.configlib.socket.tcp.TcpManager;
import com.draradex.configlib.socket.udp.NoNioUdpManager;
import com.draradex.configlib.utils.ConfigUtil;
import com.draradex.configlib.utils.SystemUtils;
import com.draradex.configlib.utils.WiFiUtil;
import com.draradex.rxassist.transformer.CommonTf;
import com.draradex.rxnetaction.wifi.WiFiSecureType;
import com.draradex.rxnetaction.wifi.exception.WiFiConnectingException;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 配置页
 */
public abstract class ApModeConfigingActivity extends AbstractActivity {

    /**
     * Four step labels, four step icons and three dividers make up the progress indicator that
     * updateProgress repaints. They are looked up in onCreate and must be set before any
     * updateProgress call.
     */
    private SubImageButton btnBack;
    private SubTextView tvP1;
    private SubTextView tvP2;
    private SubTextView tvP3;
    private SubTextView tvP4;
    private ImageView ivP1;
    private ImageView ivP2;
    private ImageView ivP3;
    private ImageView ivP4;
    private View divide1;
    private View divide2;
    private View divide3;

    /**
     * Parameters shared through ParamInstance. If this stays null, doConfig logs only phone
     * details and never starts the chain.
     */
    private ConfigParam configParam;
    /**
     * Runs both the automatic hotspot connection in startConfig and the settings-based connection
     * in manualConnectToLoggerWiFi.
     */
    private WiFiHelper wiFiHelper;
    private ConfigHelper configHelper;
    /**
     * Holds the dialog shown during the automatic hotspot attempt. It is replaced by a new
     * instance each time the dialog is shown.
     */
    private AutoConnectWifiProgressDialog wifiAutoConnectProgressDialog;

    private final int DELAY_BEFORE_CHECK = 15;
    private final int DELAY_BEFORE_CHECK_NOT_NET_VERIFY = 1;
    private final int TIMEOUT_BEFORE_CHECK = 40;

    private final int DELAY_START_LOCAL_VERIFY = DELAY_BEFORE_CHECK;

    //默认配置方式
    private int configMode = 2;

    /**
     * Subscription for the whole startConfig chain, kept so the back dialog can cancel it. It is
     * reassigned each time doConfig runs again after a retry.
     */
    private Subscription configSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_ap_mode_wifi_configing_activity);

        WiFiLoggerHelper.addLog(mAppContext, 1015, 1, "");

        // Read here, and read again below only if still null. A null result leaves configMode at 2
        // and the configuration chain unstarted.
        configParam = ParamInstance.getInstance().getConfigParam();

        btnBack = findViewById(R.id.btnBack);
        tvP1 = findViewById(R.id.tvP1);
        tvP2 = findViewById(R.id.tvP2);
        tvP3 = findViewById(R.id.tvP3);
        tvP4 = findViewById(R.id.tvP4);
        ivP1 = findViewById(R.id.ivP1);
        ivP2 = findViewById(R.id.ivP2);
        ivP3 = findViewById(R.id.ivP3);
        ivP4 = findViewById(R.id.ivP4);

        divide1 = findViewById(R.id.divide_1);
        divide2 = findViewById(R.id.divide_2);
        divide3 = findViewById(R.id.divide_3);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        wiFiHelper = new WiFiHelper(this);

        // Reset to 2 before the parameter is consulted, so a missing ConfigParam always gives mode
        // 2. The mode chosen here sets both the ConfigHelper mode and which socket releaseSocket
        // closes.
        configMode = 2;
        if (configParam == null) {
            configParam = ParamInstance.getInstance().getConfigParam();
        }
        if (configParam != null) {
            configMode = configParam.getConfigMode();
        }

        configHelper = new ConfigHelper(this, configMode);

        // doConfig is called right after this. The code here does not wait for the authentication
        // callback, so the chain can begin before onResult has arrived.
        checkAuth();

        //开始配置
        doConfig();
    }

    //自定义鉴权信息
    private void checkAuth() {
        // Starts the manager with this activity and the app key. In the callback only code -1000
        // produces a visible toast; 1001 and every other code cause no action.
        APConfigurationManager.INSTANCE.initAPConfigurationManager(this, "YOUR_AP_CONFIG_APP_KEY", new APConfigurationResultCallback() {
            @Override
            public void onResult(int code) {
                if (code == 1001) {
                    //鉴权通过
                } else if (code == -1000) {
                    //鉴权失败
                    Toast.makeText(ApModeConfigingActivity.this, "auth_failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 释放socket资源
     */
    private void releaseSocket() {
        // Mode 1 releases the UDP manager and mode 2 the TCP manager; any other mode releases
        // neither. The mode is the one fixed in onCreate, so it matches the mode ConfigHelper was
        // built with.
        if (configMode == 1) {
            //UDP方式
            NoNioUdpManager.getInstance(null).release(true);
        } else if (configMode == 2) {
            //TCP方式
            TcpManager.getInstance().release(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Sockets are released before super.onDestroy runs.
        releaseSocket();

        super.onDestroy();
    }

    /**
     * 返回键拦截
     */
    @Override
    public void onBackKey() {
        // The hardware back key and the on-screen back button share handleBack. Both ask for
        // confirmation instead of leaving at once.
        handleBack();
    }

    private void handleBack() {

        // Builds the confirmation text as a single line in the top-text color, with font size 15
        // (second argument true) and a 15 dp line height converted to pixels.
        SpannableStringBuilder sbHint = new SpanUtils(mPActivity)
                .appendLine(getResources().getString(R.string.configlib_configresultactivity_12))
                .setForegroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_top_color))
                .setFontSize(15, true)
                .setLineHeight(SizeUtils.dip2px(mAppContext, 15))
                .create();

        // The positive button leaves the screen. The negative button does nothing, so the
        // configuration chain keeps running untouched.
        new CustomAlertDialog.Builder(mPActivity)
                .setMessage(sbHint)
                .setPositiveButton(getResources().getString(R.string.configlib_configresultactivity_13), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //退出
                        WiFiLoggerHelper.addLog(mAppContext, 1016, 1, "");
                        // Unsubscribing stops the chain, so none of its navigation callbacks fire
                        // after the user leaves. The check skips this when the chain has already
                        // ended or was never started.
                        if (configSubscription != null && configSubscription.isUnsubscribed() == false) {
                            configSubscription.unsubscribe();
                        }
                        // The manager session is ended separately from the Rx subscription, the
                        // same way navToFailed and navToSuccess end it before moving on.
                        APConfigurationManager.INSTANCE.exitAPConfigurationManager();
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.configlib_configing_activity_2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //暂不退出-继续配置
                    }
                })
                .create()
                .show();

    }

    /**
     * 开始配置设备
     *
     * @param loggerSSID
     * @param loggerPwd
     * @param routerSSID
     * @param routerPwd
     * @param listener
     */
    protected void startConfig(String loggerSn, String loggerSSID,
                               String loggerPwd,
                               String loggerExtra,
                               WiFiSecureType loggerSecureType,
                               String routerSSID,
                               String routerExtra,
                               String routerAuth,
                               String routerEncrypt,
                               String routerPwd,
                               WiFiSecureType routerSecureType,
                               final ConfigingShowStatusTf.ConfigProgressListener listener) {

        // Builds and subscribes the configuration chain. The logger values feed the hotspot
        // connection, while routerSSID, routerPwd, routerAuth and routerEncrypt feed the final
        // APConfigurationManager call. A true result ends in navToSuccess; a false result, or any
        // error that reaches the subscriber, ends in navToFailed.
        configSubscription =
                //[Step1] 尝试自动连接到采集器热点wifi
                wiFiHelper
                        .connectWiFiObservable(loggerSSID, loggerPwd, loggerExtra, loggerSecureType)
                        .doOnSubscribe(new Action0() {
                            // The progress dialog appears when the connection attempt is
                            // subscribed. It is hidden on the first WifiInfo or on an error,
                            // before the SSID check or the fallback runs.
                            @Override
                            public void call() {
                                //显示自动连接中的提示对话框
                                showAutoWiFiConnectProgressDialog();
                            }
                        })
                        .doOnNext(new Action1<WifiInfo>() {
                            @Override
                            public void call(WifiInfo wifiInfo) {
                                //隐藏自动连接中的提示对话框
                                hideAutoWiFiConnectProgressDialog();
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                //隐藏自动连接中的提示对话框
                                hideAutoWiFiConnectProgressDialog();
                            }
                        })
                        //是否已连接到采集器热点
                        .flatMap(new Func1<WifiInfo, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(WifiInfo wifiInfo) {
                                // A match needs a non-null WifiInfo whose SSID, after
                                // WiFiUtil.convertToNoQuotedString, equals loggerSSID exactly.
                                // Android returns UTF-8 SSIDs wrapped in double quotes, so the raw
                                // value is not compared. A null loggerSSID never matches and
                                // always leads to the manual path.
                                if (wifiInfo == null || !WiFiUtil.convertToNoQuotedString(wifiInfo.getSSID()).equals(loggerSSID)) {
                                    //未连接到采集器热点，需手动连接
                                    DebugLogHelper.getInstance().insertSendLogItem("当前未连接到采集器热点，需手动连接");
                                    return manualConnectToLoggerWiFi(loggerSSID);
                                } else {
                                    DebugLogHelper.getInstance().insertSendLogItem("当前已连接到采集器热点");
                                    // On an automatic match, the connected network's BSSID and its
                                    // raw getSSID value are stored in WiFiLoggerDataInstance. The
                                    // raw value is stored, not the unquoted form used in the
                                    // comparison above.
                                    WiFiLoggerDataInstance.getInstance().setRouterMac(wifiInfo.getBSSID());
                                    WiFiLoggerDataInstance.getInstance().setRouterSSID(wifiInfo.getSSID());
                                    WiFiLoggerHelper.addLog(mAppContext, 1017, 3, "");
                                    //已连接到采集器热点
                                    return Observable.just(true);
                                }
                            }
                        })
                        //自动连接采集器热点失败，则尝试手动连接
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends Boolean>>() {
                            // This fallback sits after the SSID-check flatMap, so it also receives
                            // errors raised inside a manual path started there. For example, a
                            // TimeoutException from that path starts manualConnectToLoggerWiFi a
                            // second time.
                            @Override
                            public Observable<? extends Boolean> call(Throwable throwable) {
                                // Only these three errors send the user to manual connection. Any
                                // other error ends the chain, and the subscriber's onError opens
                                // the failed page.
                                if (throwable instanceof WiFiConnectingException
                                        || throwable instanceof ObservIsConnectedSomeSSIDTimeoutException
                                        || throwable instanceof TimeoutException) {
                                    return manualConnectToLoggerWiFi(loggerSSID);
                                } else {
                                    //其他错误，抛出
                                    return Observable.error(throwable);
                                }
                            }
                        })
                        .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(Boolean aBoolean) {
                                // updateProgress touches views, so it runs directly only on the
                                // thread named main; otherwise it is posted to the main Looper.
                                // The incoming Boolean is not examined, so any value reaching this
                                // step advances the indicator to step 2. When posted, the chain
                                // moves on before the repaint happens.
                                if ("main".equals(Thread.currentThread().getName())) {
                                    updateProgress(2);
                                } else {
                                    /*在消息队列中添加消息更新进度圈*/
                                    new Handler(Looper.getMainLooper())
                                            .post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateProgress(2);
                                                }
                                            });
                                }
                                return Observable.just(true);
                            }
                        })
                        .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(Boolean aBoolean) {
                                // Follows the same thread rule as step 2. When both repaints are
                                // posted, the main Looper runs them in order, so the indicator
                                // still ends on step 3.
                                if ("main".equals(Thread.currentThread().getName())) {
                                    updateProgress(3);
                                } else {
                                    /*在消息队列中添加消息更新进度圈*/
                                    new Handler(Looper.getMainLooper())
                                            .post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateProgress(3);
                                                }
                                            });
                                }
                                return Observable.just(true);
                            }
                        })
                        .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(Boolean aBoolean) {
                                // ap配网
                                return Observable.create(new Observable.OnSubscribe<Boolean>() {
                                    @Override
                                    public void call(Subscriber<? super Boolean> emitter) {
                                        // Wraps the callback-based APConfigurationManager call in
                                        // an Observable. Because the call is posted to the main
                                        // Looper, subscribing returns at once and a value arrives
                                        // only when onResult fires.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The type name is built as routerAuth + "_" +
                                                // routerEncrypt; for example "WPA2PSK" and "AES"
                                                // give WPA2PSK_AES, and an open router's "OPEN" and
                                                // "NONE" give OPEN. A name with no matching
                                                // constant, including one built from null parts like
                                                // "null_null", makes valueOf throw, and WPA2PSK_AES
                                                // is used instead.
                                                EncryptionWayType type = EncryptionWayType.WPA2PSK_AES;
                                                try {
                                                    String temp = routerAuth + "_" + routerEncrypt;
                                                    type = "OPEN_NONE".equals(temp) ? EncryptionWayType.OPEN : EncryptionWayType.valueOf(temp);
                                                } catch (Exception e) {
                                                    type = EncryptionWayType.WPA2PSK_AES;
                                                }
                                                // A null router password is sent as an empty string.
                                                // The logger serial number, router SSID and the
                                                // resolved encryption type are passed unchanged.
                                                APConfigurationManager.INSTANCE.startAPConfigurationManager(mAppContext, loggerSn, routerSSID, routerPwd == null ? "" : routerPwd, type, true,
                                                        new APConfigurationResultCallback() {
                                                            @Override
                                                            public void onResult(int code) {
                                                                // Only ResultCode.AP_WIFI_OK counts as success.
                                                                // Every other code emits false and completes, which
                                                                // the subscriber turns into navToFailed rather than
                                                                // an error.
                                                                switch (code) {
                                                                    case ResultCode.AP_WIFI_OK:
                                                                        emitter.onNext(true);
                                                                        emitter.onCompleted();
                                                                        break;
                                                                    default:
                                                                        emitter.onNext(false);
                                                                        emitter.onCompleted();
                                                                }
                                                            }
                                                        }, new APConfigurationProgressCallback() {
                                                            @Override
                                                            public void onProgress(int progress) {

                                                            }
                                                        });
                                            }
                                        });

                                    }
                                });
                            }
                        })
                        .compose(new CommonTf<Boolean>())
                        .compose(this.mPActivity.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new Subscriber<Boolean>() {
                            // The chain is bound to the activity's DESTROY event through
                            // RxLifecycle, so these callbacks do not run after destruction.
                            // Completion alone does nothing; navigation is driven by onNext.
                            @Override
                            public void onCompleted() {

                            }

                            // Any error that gets past the fallback ends here and opens the failed
                            // page. Examples are LoggerConfigRetryException when the user declines
                            // manual connection, or an error the retry rule rethrows.
                            @Override
                            public void onError(Throwable e) {
                                navToFailed();
                            }

                            @Override
                            public void onNext(Boolean result) {
                                // The emitted Boolean picks the page: true from AP_WIFI_OK goes to
                                // success, and false from any other result code goes to the failed
                                // page.
                                if (result) {
                                    //配置成功
                                    navToSuccess();
                                } else {
                                    //配置失败
                                    navToFailed();
                                }
                            }
                        });

    }

    /**
     * Shows the hotspot tip dialog and, if the user agrees, waits for a manual connection through
     * the system Wi-Fi settings; declining becomes LoggerConfigRetryException. The dialog
     * Observable is created once, when this method is called, so log code 1021 is written once per
     * call even if the retry below resubscribes.
     */
    private Observable<Boolean> manualConnectToLoggerWiFi(final String loggerSSID) {

        return onAutoConnectLoggerFailed(loggerSSID)
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean result) {
                        //选择去设置中连接采集器热点，否则重新配置
                        if (result) {
                            // Log codes 1070 and 1071 record the user's choice before the settings
                            // step starts or the retry error is raised.
                            WiFiLoggerHelper.addLog(mAppContext, 1070, 1, "");
                            return wiFiHelper.changeWiFiBySettingObservable(loggerSSID);
                        } else {
                            WiFiLoggerHelper.addLog(mAppContext, 1071, 1, "");
                            return Observable.error(new LoggerConfigRetryException());
                        }
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<Integer>>() {
                               @Override
                               public Observable<Integer> call(Observable<? extends Throwable> observable) {

                                   // Each ConnectWiFiBySetException or
                                   // HaveNotConnectToSomeWiFiException emits 1, which resubscribes
                                   // to the tip-dialog and settings steps with no limit on
                                   // attempts. Any other error is passed on and stops the
                                   // retrying.
                                   return observable.flatMap(new Func1<Throwable, Observable<Integer>>() {
                                       @Override
                                       public Observable<Integer> call(Throwable throwable) {
                                           if (throwable instanceof ConnectWiFiBySetException || throwable instanceof HaveNotConnectToSomeWiFiException) {
                                               return Observable.just(1);
                                           } else {
                                               return Observable.error(throwable);
                                           }
                                       }
                                   });

                               }
                           }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Boolean>() {
                    // Because of the observeOn above, this logging and every later step of the
                    // chain run on the main thread. Steps 2 and 3 then take their direct
                    // updateProgress branch.
                    @Override
                    public void call(Boolean aBoolean) {
                        //判断是否已手动连接到采集器热点
                        if (aBoolean) {
                            // aBoolean is the value from changeWiFiBySettingObservable. A false
                            // here is only logged and still flows on to the progress steps and the
                            // AP configuration call.
                            DebugLogHelper.getInstance().insertSendLogItem("当前已手动连接到采集器热点");
                            WiFiLoggerHelper.addLog(mAppContext, 1018, 3, "");
                        } else {
                            DebugLogHelper.getInstance().insertSendLogItem("当前未手动连接到采集器热点");
                        }
                    }
                });

    }

    //自动连接采集器wifi失败
    private Observable<Boolean> onAutoConnectLoggerFailed(String failedSSID) {
        // Writes log code 1021 and returns the dialog's Observable. Its Boolean drives the choice
        // in manualConnectToLoggerWiFi between opening the settings and raising the retry error.
        WiFiLoggerHelper.addLog(mAppContext, 1021, 3, "");
        return ConnectToWifiPointTipDialog.showRxConnectToApTipDialog(ApModeConfigingActivity.this, true, failedSSID);
    }

    /**
     * 导航至失败页
     */
    private void navToFailed() {
        // Ends the manager session and opens the failed page with request code 999. This screen
        // stays underneath, so onActivityResult can restart configuration when that page returns.
        APConfigurationManager.INSTANCE.exitAPConfigurationManager();
        ARouter.getInstance()
                .build("/com/draradex/configlib/activity/ApModeFailedActivity", "configlib")
                .navigation(this, 999);
    }

    /**
     * 导航至成功页
     */
    private void navToSuccess() {
        // Ends the manager session, then finishes this screen before routing to the success page,
        // so going back from there does not return here.
        APConfigurationManager.INSTANCE.exitAPConfigurationManager();
        DebugLogHelper.getInstance().insertSendLogItem("跳转到配置成功页面");
        finish();
        ARouter.getInstance()
                .build("/com/draradex/configlib/activity/ApModeSuccessActivity", "configlib")
                .navigation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 999 with RESULT_OK restarts configuration; any other result leaves the
        // screen at its last progress state. The restart runs doConfig again, which clears the
        // debug log, resets the indicator to step 1 and builds a new chain.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            //重试配置
            doConfig();
        }
    }

    //开始配置
    private void doConfig() {

        // Clearing first means each attempt, including retries from the failed page, starts its
        // debug log empty.
        DebugLogHelper.getInstance().clearDebugLog();
        DebugLogHelper.getInstance().insertSendLogItem("开始配置设备");

        String systemVersion = SystemUtils.getSystemVersion();
        String systemModel = SystemUtils.getSystemModel();
        String systemBoard = SystemUtils.getDeviceBoard();
        String systemBrand = SystemUtils.getDeviceManufacturer();

        // Each phone value that is null or empty is logged as "--" instead.
        StringBuilder sbDeviceInfo = new StringBuilder();
        sbDeviceInfo.append("手机终端信息：");
        sbDeviceInfo.append("\n");
        sbDeviceInfo.append("系统版本：");
        sbDeviceInfo.append(TextUtils.isEmpty(systemVersion) ? "--" : systemVersion);
        sbDeviceInfo.append("\n");
        sbDeviceInfo.append("手机型号：");
        sbDeviceInfo.append(TextUtils.isEmpty(systemModel) ? "--" : systemModel);
        sbDeviceInfo.append("\n");
        sbDeviceInfo.append("手机品牌：");
        sbDeviceInfo.append(TextUtils.isEmpty(systemBoard) ? "--" : systemBoard);
        sbDeviceInfo.append("\n");
        sbDeviceInfo.append("手机厂商：");
        sbDeviceInfo.append(TextUtils.isEmpty(systemBrand) ? "--" : systemBrand);

        DebugLogHelper.getInstance().insertSendLogItem(sbDeviceInfo.toString());

        if (configParam != null) {

            StringBuilder sbPara = new StringBuilder();
            sbPara.append("配置信息：");
            sbPara.append("\n");
            sbPara.append("配置采集器SN: ");
            sbPara.append(configParam.getLoggerSn());
            sbPara.append("\n");
            sbPara.append("配置AP: ");
            sbPara.append(configParam.getLoggerSSID());
            sbPara.append("\n");
            sbPara.append("配置WIFI: ");
            sbPara.append(configParam.getRouterSSID());
            sbPara.append("\n");
            sbPara.append("配置WIFI密码: ");
            //密码不写入日志
            String routerPwd = configParam.getRouterPwd();
            // An empty or null password is appended unchanged; a null appends the text "null". Any
            // other password is replaced by six asterisks.
            sbPara.append(TextUtils.isEmpty(routerPwd) ? routerPwd : "******");
            sbPara.append("\n");
            sbPara.append("配置方式: ");
            sbPara.append(ConfigUtil.parseConfigModeLabel(configMode));

            // The band checks run only in debug mode. Each helper result maps 1 to 有, 0 to 无, and
            // any other value to 未知.
            if (DebugLogHelper.getInstance().isDebug()) {

                int checkWifiIs24GHz = WifiScanHelper.getInstance().checkWifiIs24GHz(configParam.getRouterSSID());
                String Is24GHz = "未知";
                if (checkWifiIs24GHz == 1) {
                    Is24GHz = "有";
                } else if (checkWifiIs24GHz == 0) {
                    Is24GHz = "无";
                }
                sbPara.append("\n");
                sbPara.append("配置WIFI是否有2.4G频段: ");
                sbPara.append(Is24GHz);

                int checkWifiIs5GHz = WifiScanHelper.getInstance().checkWifiIs5GHz(configParam.getRouterSSID());
                String Is5GHz = "未知";
                if (checkWifiIs5GHz == 1) {
                    Is5GHz = "有";
                } else if (checkWifiIs5GHz == 0) {
                    Is5GHz = "无";
                }
                sbPara.append("\n");
                sbPara.append("配置WIFI是否有5G频段: ");
                sbPara.append(Is5GHz);
                sbPara.append("\n");
            }
            DebugLogHelper.getInstance().insertSendLogItem(sbPara.toString());
        }

        // Step 1 is shown before the null check below, so the indicator starts on step 1 even when
        // no parameters are available.
        updateProgress(1);

        if (configParam == null) {
            configParam = ParamInstance.getInstance().getConfigParam();
        }
        if (configParam != null) {
            // The logger hotspot is joined as an open network: password and extra are null and the
            // secure type is OPEN. The router's auth, encryption and password come from
            // ConfigParam, and the progress listener passed here does nothing.
            startConfig(configParam.getLoggerSn(),
                    configParam.getLoggerSSID(),
                    null,
                    null,
                    WiFiSecureType.OPEN,
                    configParam.getRouterSSID(),
                    null,
                    configParam.getRouterAuth(),
                    configParam.getRouterEncrypt(),
                    configParam.getRouterPwd(),
                    configParam.getRouterSecureType(),
                    new ConfigingShowStatusTf.ConfigProgressListener() {
                        @Override
                        public void onProgressListener(String timeNeedStr) {

                        }
                    });
        }
    }

    private void showAutoWiFiConnectProgressDialog() {
        // A new dialog is created on each call and shown through singletonShow with the tag
        // FragmentDialog. The field keeps only the latest instance for
        // hideAutoWiFiConnectProgressDialog.
        wifiAutoConnectProgressDialog = new AutoConnectWifiProgressDialog();
        wifiAutoConnectProgressDialog.singletonShow(getSupportFragmentManager(), "FragmentDialog");
    }

    private void hideAutoWiFiConnectProgressDialog() {
        // The field is null only before the first show. dismissAllowingStateLoss lets the
        // dismissal go through even after the activity state has been saved.
        if (this.wifiAutoConnectProgressDialog != null) {
            this.wifiAutoConnectProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Repaints the four-step indicator for index 1 to 4. Steps before index get the check icon and
     * title color; the index step gets the loading icon with the rotation animation; later steps
     * get a gray circle and the disabled color. Divider n takes the title color once step n+1 is
     * reached. For index 3, icons 1 and 2 show checks, icon 3 spins, icon 4 is gray, and dividers
     * 1 and 2 are highlighted. This must run on the main thread.
     */
    private void updateProgress(int index) {
        // Animations are cleared on every call, so only the current step spins. An index outside 1
        // to 4 stops all spinning and changes nothing else.
        ivP1.clearAnimation();
        ivP2.clearAnimation();
        ivP3.clearAnimation();
        ivP4.clearAnimation();
        if (index == 1) {
            ivP1.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_loading));
            Animation rotate = AnimationUtils.loadAnimation(this, com.deyesolar.R.anim.configlib_rotation_animation);
            ivP1.startAnimation(rotate);
            ivP2.setImageDrawable(getResources().getDrawable(R.drawable.configlib_shape_gray_circle));
            ivP3.setImageDrawable(getResources().getDrawable(R.drawable.configlib_shape_gray_circle));
            ivP4.setImageDrawable(getResources().getDrawable(R.drawable.configlib_shape_gray_circle));

            tvP1.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            tvP2.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_disable_color));
            tvP3.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_disable_color));
            tvP4.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_disable_color));

            divide1.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_divider_line_color));
            divide2.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_divider_line_color));
            divide3.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_divider_line_color));

        } else if (index == 2) {
            ivP2.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_loading));
            Animation rotate = AnimationUtils.loadAnimation(this, com.deyesolar.R.anim.configlib_rotation_animation);
            ivP2.startAnimation(rotate);
            ivP1.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_gou_xuan));
            ivP3.setImageDrawable(getResources().getDrawable(R.drawable.configlib_shape_gray_circle));
            ivP4.setImageDrawable(getResources().getDrawable(R.drawable.configlib_shape_gray_circle));

            tvP1.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            tvP2.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            tvP3.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_disable_color));
            tvP4.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_disable_color));

            divide1.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            divide2.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_divider_line_color));
            divide3.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_divider_line_color));

        } else if (index == 3) {
            ivP3.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_loading));
            Animation rotate = AnimationUtils.loadAnimation(this, com.deyesolar.R.anim.configlib_rotation_animation);
            ivP3.startAnimation(rotate);
            ivP1.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_gou_xuan));
            ivP2.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_gou_xuan));
            ivP4.setImageDrawable(getResources().getDrawable(R.drawable.configlib_shape_gray_circle));

            tvP1.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            tvP2.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            tvP3.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            tvP4.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_disable_color));

            divide1.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            divide2.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            divide3.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_divider_line_color));

        } else if (index == 4) {
            ivP4.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_loading));
            Animation rotate = AnimationUtils.loadAnimation(this, com.deyesolar.R.anim.configlib_rotation_animation);
            ivP4.startAnimation(rotate);
            ivP1.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_gou_xuan));
            ivP2.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_gou_xuan));
            ivP3.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_gou_xuan));

            tvP1.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            tvP2.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            tvP3.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            tvP4.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));

            divide1.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            divide2.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
            divide3.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
        }
    }

    //子类实现
    protected abstract Observable<Boolean> onVerifyByNetObservable();

}
