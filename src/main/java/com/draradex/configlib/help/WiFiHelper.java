/*
 * Wraps an activity's Wi-Fi work as RxJava 1 observables: joining a network, sending the user to
 * the system Wi-Fi or location settings and then checking which network is current, scanning
 * access points, and polling until the device is connected or has moved to another network. Every
 * call goes through one RxWifi built in the constructor on the same activity, which also hosts the
 * permission requests, dialogs and activity results. The scanning paths share process-wide state
 * through the WifiScanHelper singleton (last scan time, a scanned flag and the cached result
 * list). The settings paths write the connected router's BSSID and SSID into the
 * WiFiLoggerDataInstance singleton. getWiFiInfo runs permissions, Wi-Fi enabling, a location
 * check, an optional scan and a read of the current connection, in that order.
 */
package com.draradex.configlib.help;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.commonutil.apputil.CompatUtil;
import com.draradex.configlib.R;
import com.draradex.configlib.dialog.ConnectToLoggerSecurityTipDialog;
import com.draradex.configlib.exception.ConnectWiFiBySetException;
import com.draradex.configlib.exception.GPSHaveNotEnableException;
import com.draradex.configlib.exception.GPSRefusedException;
import com.draradex.configlib.exception.HaveNotConnectToSomeWiFiException;
import com.draradex.configlib.exception.LocationManagerHaveNoException;
import com.draradex.configlib.exception.ObservIsConnectedSomeSSIDTimeoutException;
import com.draradex.configlib.exception.UnknowWifiException;
import com.draradex.configlib.rxjava.transformer.ConfigRetryTf;
import com.draradex.configlib.rxjava.transformer.ConnectWiFiBySetRetryTf;
import com.draradex.configlib.rxjava.transformer.WiFiProgressClosedByNextAndTerminateTf;
import com.draradex.configlib.rxjava.transformer.WifiScanTf;
import com.draradex.configlib.utils.DateTimeUtil;
import com.draradex.configlib.utils.SystemUtils;
import com.draradex.configlib.utils.WiFiUtil;
import com.draradex.rxassist.transformer.CommonTf;
import com.draradex.rxnetaction.wifi.RxWifi;
import com.draradex.rxnetaction.wifi.WiFiSecureType;
import com.draradex.rxwidget.RxDialog;
import com.draradex.ultrapermission.transformer.PermissionTransformer;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;

import rx_activity_result.Result;
import rx_activity_result.RxActivityResult;

public class WiFiHelper {
    /**
     * Built once per helper from ctx; every connection read, enable and scan in this class goes
     * through this instance.
     */
    private final RxWifi rxWifi;
    /**
     * Serves as the Android context, as host for RxPermissions, RxActivityResult and the dialogs,
     * and as the lifecycle source that connectWiFiObservable binds to.
     */
    private final AbstractActivity ctx;
    /**
     * In seconds. It is the default timeOut of the four-argument connect overload, and it is also
     * the fixed polling window of the connect fallback, whatever timeOut is passed.
     */
    private final int CONNECT_WIFI_TIMEOUT = 5;//连接Wifi超时时间

    public WiFiHelper(AbstractActivity ctx) {
        this.ctx = ctx;
        rxWifi = new RxWifi(ctx);
    }

    /*************************
     * 连接Wifi
     ***************************/
    public Observable<WifiInfo> connectWiFiObservable(String ssid, String password, String bssid, WiFiSecureType secureType, int timeOut) {
        // Any error from the direct connect is swallowed and replaced by polling for any connected
        // network. So the stream can emit a WifiInfo for a network other than ssid, and callers
        // that need the exact network must check the SSID themselves. The DESTROY binding is
        // composed last, so it also covers the retries added by ConfigRetryTf.
        return rxWifi.observeConnectToWiFi(ssid, password, bssid, false, secureType, timeOut)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends WifiInfo>>() {
                    @Override
                    public Observable<? extends WifiInfo> call(Throwable throwable) {
                        // The fallback window is always CONNECT_WIFI_TIMEOUT (5), independent of
                        // the timeOut argument given to this overload.
                        return observeWiFiIsConnectedSomeSSIDByPolling(CONNECT_WIFI_TIMEOUT);
                    }
                })
                .compose(new CommonTf<WifiInfo>())
                .compose(new ConfigRetryTf<WifiInfo>())
                .compose(ctx.bindUntilEvent(ActivityEvent.DESTROY));
    }

    /*************************
     * 连接Wifi
     ***************************/
    public Observable<WifiInfo> connectWiFiObservable(String ssid, String pwd, String bssid, WiFiSecureType secureType) {
        // Passes CONNECT_WIFI_TIMEOUT (5) as the timeOut handed to RxWifi.
        return connectWiFiObservable(ssid, pwd, bssid, secureType, CONNECT_WIFI_TIMEOUT);
    }

    /*************************
     * 是否打开Wifi
     ***************************/
    public boolean isWifiEnable() {
        // Synchronous read with no permission request; the observable paths below enable Wi-Fi
        // themselves when this is false.
        return rxWifi.isWiFiEnable();
    }

    /*************************
     * 通过系统设置更改Wifi
     ***************************/
    public Observable<Result<AbstractActivity>> changeWiFiBySettingObservable() {
        // The intent comes from CompatUtil, so the exact settings screen depends on that helper.
        Intent intent = CompatUtil.openWiFiSettings();
        // Emits once the user comes back from the settings screen. The overloads below ignore the
        // result's contents and use its arrival only as the signal to inspect the current
        // connection.
        return RxActivityResult.on(ctx).startIntent(intent);
    }
    /**
     * Succeeds only if the user ended up on ssid. It errors with ConnectWiFiBySetException,
     * carrying the current unquoted SSID and the wanted one, when on another network. It errors
     * with HaveNotConnectToSomeWiFiException when on none.
     */
    public Observable<Boolean> changeWiFiBySettingObservable(String ssid) {
        return changeWiFiBySettingObservable()
                .flatMap(new Func1<Result<AbstractActivity>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Result<AbstractActivity> response) {
                        // The just(1) wrapper defers the connection check into a flatMap, so every
                        // resubscription by ConnectWiFiBySetRetryTf (given 5 and 2) reads the
                        // connection again instead of reusing the first result.
                        return Observable.just(1)
                                .flatMap(new Func1<Integer, Observable<Boolean>>() {
                                    @Override
                                    public Observable<Boolean> call(Integer position) {
                                        WifiInfo info = rxWifi.getCurrentWifiInfo();
                                        if (WiFiUtil.isConnectToSSID(info, ssid)) {
                                            // The router data is recorded before the tip dialog
                                            // can be shown, so it is stored even if the dialog
                                            // later yields false. The SSID is stored as WifiInfo
                                            // returns it, without the quote stripping used on the
                                            // other branch.
                                            WiFiLoggerDataInstance.getInstance().setRouterMac(info.getBSSID());
                                            WiFiLoggerDataInstance.getInstance().setRouterSSID(info.getSSID());
                                            // When the tip is due, the dialog's Boolean becomes
                                            // this stream's value instead of a fixed true.
                                            if (WiFiUtil.checkIsShowConnectToLoggerSecurityTip()) {
                                                return ConnectToLoggerSecurityTipDialog.showRxConnectToLoggerTipDialog(ctx);
                                            } else {
                                                return Observable.just(true);
                                            }
                                        } else if (WiFiUtil.isConnectToSomeWiFi(info)) {
                                            // Quotes are stripped so the exception carries the
                                            // bare network name next to the requested ssid.
                                            String otherSSID = info != null ? WiFiUtil.convertToNoQuotedString(info.getSSID()) : null;
                                            return Observable.error(new ConnectWiFiBySetException(otherSSID, ssid));
                                        } else {
                                            return Observable.error(new HaveNotConnectToSomeWiFiException());
                                        }
                                    }
                                })
                                .compose(new ConnectWiFiBySetRetryTf<Boolean>(5, 2));
                    }
                })
                .compose(new WiFiProgressClosedByNextAndTerminateTf<Boolean>(ctx));
    }
    /**
     * Two-name variant that never reports a wrong network. It emits ssid if connected to it, else
     * ssid2, else the unquoted name of whatever network is connected. It errors only when nothing
     * is connected. For example, with ssid "A", ssid2 "B" and the phone on "C", it emits "C".
     */
    public Observable<String> changeWiFiBySettingObservable(String ssid, String ssid2) {
        return changeWiFiBySettingObservable()
                .flatMap(new Func1<Result<AbstractActivity>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Result<AbstractActivity> response) {
                        return Observable.just(1)
                                .flatMap(new Func1<Integer, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Integer position) {
                                        WifiInfo info = rxWifi.getCurrentWifiInfo();
                                        // Order decides ties: if ssid and ssid2 match the same
                                        // network, the first branch wins and ssid is emitted.
                                        if (WiFiUtil.isConnectToSSID(info, ssid)) {
                                            WiFiLoggerDataInstance.getInstance().setRouterMac(info.getBSSID());
                                            WiFiLoggerDataInstance.getInstance().setRouterSSID(info.getSSID());
                                            return Observable.just(ssid);
                                        } else if (WiFiUtil.isConnectToSSID(info, ssid2)) {
                                            WiFiLoggerDataInstance.getInstance().setRouterMac(info.getBSSID());
                                            WiFiLoggerDataInstance.getInstance().setRouterSSID(info.getSSID());
                                            return Observable.just(ssid2);
                                        } else if (WiFiUtil.isConnectToSomeWiFi(info)) {
                                            // Router data is recorded on every success branch,
                                            // including the third one, so an unrelated network
                                            // also becomes the stored router.
                                            WiFiLoggerDataInstance.getInstance().setRouterMac(info.getBSSID());
                                            WiFiLoggerDataInstance.getInstance().setRouterSSID(info.getSSID());
                                            return Observable.just(WiFiUtil.convertToNoQuotedString(info.getSSID()));
                                        } else {
                                            return Observable.error(new HaveNotConnectToSomeWiFiException());
                                        }
                                    }
                                })
                                .compose(new ConnectWiFiBySetRetryTf<String>(5, 2));
                    }
                })
                .compose(new WiFiProgressClosedByNextAndTerminateTf<String>(ctx));
    }
    /**
     * Emits true on the fourth scan list that lacks ssid, because three such lists are skipped
     * before first(). Lists that still contain ssid are filtered out and do not count toward the
     * three. If the scan stream completes before four qualifying lists arrive, first() errors with
     * NoSuchElementException.
     */
    public Observable<Boolean> observableSSIDIsDisappear(String ssid) {
        final WifiManager wifiManager = (WifiManager) ctx.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return scanWiFiObservable()
                .filter(new Func1<List<ScanResult>, Boolean>() {
                    @Override
                    public Boolean call(List<ScanResult> scanResults) {
                        // Runs inside the filter for every list received, matching or not, so each
                        // incoming list asks the WifiManager for another scan.
                        wifiManager.startScan();
                        boolean isEmpty = true;
                        // The loop does not stop at a match; any entry whose unquoted SSID equals
                        // ssid, compared case-sensitively, marks the list as still containing it.
                        for (ScanResult result : scanResults) {
                            if (WiFiUtil.convertToNoQuotedString(result.SSID)
                                    .equals(ssid)) {
                                isEmpty = false;
                            }
                        }
                        return isEmpty;
                    }
                })
                .skip(3)
                .first()
                .map(new Func1<List<ScanResult>, Boolean>() {
                    @Override
                    public Boolean call(List<ScanResult> scanResults) {
                        // The value is always true; only the arrival of an item carries
                        // information.
                        return true;
                    }
                });
    }

    /*************************
     * 扫描WIFI可用网络AP
     ***************************/
    public Observable<List<ScanResult>> scanWiFiObservable() {
        // A fresh RxPermissions is created per call on the same activity.
        RxPermissions rxPermissions = new RxPermissions(ctx);
        // Fine location is always requested; NEARBY_WIFI_DEVICES is added when SystemUtils reports
        // Android 13.
        String[] permissions = SystemUtils.checkDeviceIsAndroid13() ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES} : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // requestEach emits one Permission per requested name. Each item that the retry
        // transformer passes on drives its own enable-and-scan pass, so the two-permission case
        // can produce more than one scan list.
        return rxPermissions
                .requestEach(permissions)
                .compose(PermissionTransformer.retryTransformer(
                        ctx,
                        ctx.getString(R.string.configlib_permission_1),
                        ctx.getString(R.string.configlib_permission_2),
                        ctx.getString(R.string.configlib_permission_3),
                        ctx.getString(R.string.configlib_permission_4),
                        ctx.getString(R.string.configlib_permission_1),
                        ctx.getString(R.string.configlib_permission_5),
                        ctx.getString(R.string.configlib_customalertdialog_3),
                        ctx.getString(R.string.configlib_customalertdialog_4),
                        ctx.getApplication().getPackageName()))
                .flatMap(new Func1<Permission, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Permission permission) {
                        // After enabling Wi-Fi, the scan waits 3 seconds, which gives the radio
                        // time to come up before access points are requested. When Wi-Fi is
                        // already on, there is no delay.
                        if (!rxWifi.isWiFiEnable()) {
                            rxWifi.enableWiFi();
                            return Observable.just(1).delay(3, TimeUnit.SECONDS);
                        }
                        return Observable.just(1);
                    }
                })
                .flatMap(new Func1<Integer, Observable<List<ScanResult>>>() {
                    @Override
                    public Observable<List<ScanResult>> call(Integer integer) {
                        // Scans only when WifiScanHelper allows it; otherwise the cached list from
                        // an earlier scan is returned. The first allowed scan in the process uses
                        // observeWifiAccessPoints, and later ones use observeWifiAccessPointsNew.
                        // The scanned flag is set before subscribing, so that first branch is
                        // taken once.
                        if (WifiScanHelper.getInstance().checkIsNeedAndCanScanP()){
                            // The time is recorded before the scan is subscribed, so a scan that
                            // later fails still counts toward WifiScanHelper's throttle.
                            WifiScanHelper.getInstance().setLastScanTime(DateTimeUtil.getCurrentDateLongNoMills());
                            if (!WifiScanHelper.getInstance().isScanned()){
                                WifiScanHelper.getInstance().setScanned(true);
                                return rxWifi.observeWifiAccessPoints();
                            }
                            return rxWifi.observeWifiAccessPointsNew();
                        } else {
                            return Observable.just(WifiScanHelper.getInstance().getScanResultList());
                        }
                    }
                }).flatMap(new Func1<List<ScanResult>, Observable<List<ScanResult>>>() {
                    @Override
                    public Observable<List<ScanResult>> call(List<ScanResult> scanResults) {
                        // Every list passing here, including the cached one from the else branch,
                        // is written back to the shared cache that getWiFiInfo and later scans
                        // read.
                        WifiScanHelper.getInstance().setScanResultList(scanResults);
                        return Observable.just(scanResults);
                    }
                });
    }

    /***************************************
     * 获取当前wifi连接信息，未连接时按间隔重试
     ****************************************/
    public Observable<WifiInfo> getWifiInfoWithRetry(final boolean shouldCheckGpsRetry, final boolean shouldRetryGetWifiInfo, final int maxRetryCount, final int intervalSec, final int scanTimeOut) {
        // Builds a second helper with its own RxWifi on the same activity, rather than using this
        // instance.
        WiFiHelper wiFiHelper = new WiFiHelper(ctx);
        // retryWhen resubscribes the whole getWiFiInfo chain, so the permission request, location
        // check and scan all run again on each attempt.
        return wiFiHelper.getWiFiInfo(shouldCheckGpsRetry, scanTimeOut)
                .flatMap(new Func1<WifiInfo, Observable<WifiInfo>>() {
                    @Override
                    public Observable<WifiInfo> call(WifiInfo wifiInfo) {
                        // A WifiInfo that is not connected is turned into an error here so that it
                        // reaches retryWhen like any other failure.
                        if (WiFiUtil.isConnectToSomeWiFi(wifiInfo)) {
                            return Observable.just(wifiInfo);
                        } else {
                            return Observable.error(new UnknowWifiException());
                        }
                    }
                })
                .retryWhen(new Func1<rx.Observable<? extends Throwable>, rx.Observable<?>>() {
                    @Override
                    public rx.Observable<?> call(rx.Observable<? extends Throwable> attempts) {
                        // Pairs each error with a count from 1 to maxRetryCount + 1. With
                        // maxRetryCount 3 and intervalSec 2, errors 1 to 3 each wait 2 seconds and
                        // resubscribe, and error 4 ends the stream, so there are at most four
                        // attempts. Any error is retried, and the final error is always
                        // UnknowWifiException, replacing the original cause.
                        return attempts.zipWith(rx.Observable.range(1, maxRetryCount + 1), new Func2<Throwable, Integer, Integer>() {
                            @Override
                            public Integer call(Throwable throwable, Integer i) {
                                return i;
                            }
                        }).flatMap(new Func1<Integer, rx.Observable<Long>>() {
                            @Override
                            public rx.Observable<Long> call(Integer i) {
                                // With shouldRetryGetWifiInfo false, the first error fails at
                                // once. The same happens with maxRetryCount 0.
                                if (i <= maxRetryCount && shouldRetryGetWifiInfo) {
                                    // The timer runs on a background scheduler, so the
                                    // resubscription is moved back to the main thread, where the
                                    // permission request and dialogs start.
                                    return rx.Observable.timer(intervalSec, TimeUnit.SECONDS)
                                            .observeOn(AndroidSchedulers.mainThread());
                                } else {
                                    return rx.Observable.error(new UnknowWifiException());
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Resolves the current connection after permissions, Wi-Fi enabling, a location check and an
     * optional throttled scan. The result can be an unconnected WifiInfo; getWifiInfoWithRetry is
     * what rejects that.
     */
    public Observable<WifiInfo> getWiFiInfo(final boolean shouldCheckGpsRetry, final int scanTimeOut) {
        RxPermissions rxPermissions = new RxPermissions(ctx);
        String[] permissions = SystemUtils.checkDeviceIsAndroid13() ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES} : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        return rxPermissions
                .requestEach(permissions)
                .compose(PermissionTransformer.retryTransformer(
                        ctx,
                        ctx.getString(R.string.configlib_permission_1),
                        ctx.getString(R.string.configlib_permission_2),
                        ctx.getString(R.string.configlib_permission_3),
                        ctx.getString(R.string.configlib_permission_4),
                        ctx.getString(R.string.configlib_permission_1),
                        ctx.getString(R.string.configlib_permission_5),
                        ctx.getString(R.string.configlib_customalertdialog_3),
                        ctx.getString(R.string.configlib_customalertdialog_4),
                        ctx.getApplication().getPackageName()))
                .flatMap(new Func1<Permission, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Permission permission) {
                        // Unlike scanWiFiObservable, there is no wait after enabling; a slow radio
                        // only shows up as a scan timeout or as no connection.
                        if (!rxWifi.isWiFiEnable()) {
                            rxWifi.enableWiFi();
                        }
                        return Observable.just(1);
                    }
                })
                .flatMap(new Func1<Integer, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Integer integer) {
                        // checkGPSRetry keeps prompting until location is on or the user refuses.
                        // checkGPS prompts once and then yields false.
                        if (shouldCheckGpsRetry) {
                            return checkGPSRetry();
                        } else {
                            return checkGPS();
                        }
                    }
                })
                .flatMap(new Func1<Boolean, Observable<List<ScanResult>>>() {
                    @Override
                    public Observable<List<ScanResult>> call(Boolean b) {
                        // Only checkGPS emits false, namely after sending the user to the location
                        // settings, and that path ends here as GPSHaveNotEnableException.
                        if (b) {
                            // 超时时间不大于0 不扫描，直接获取当前连接信息
                            if (scanTimeOut > 0) {
                                // Uses the same WifiScanHelper throttle and first-scan flag as
                                // scanWiFiObservable, so the two methods limit each other's scans.
                                if (WifiScanHelper.getInstance().checkIsNeedAndCanScanP()) {
                                    WifiScanHelper.getInstance().setLastScanTime(DateTimeUtil.getCurrentDateLongNoMills());
                                    if (!WifiScanHelper.getInstance().isScanned()) {
                                        WifiScanHelper.getInstance().setScanned(true);
                                        // The scan is bounded by scanTimeOut seconds. The
                                        // resulting TimeoutException is turned into a null list
                                        // below, so a slow scan still leads to reading the
                                        // connection.
                                        return rxWifi.observeWifiAccessPoints().
                                                timeout(scanTimeOut, TimeUnit.SECONDS).
                                                observeOn(AndroidSchedulers.mainThread())
                                                .compose(new WifiScanTf<>(ctx, 0));
                                    }
                                    return rxWifi.observeWifiAccessPointsNew()
                                            .timeout(scanTimeOut, TimeUnit.SECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(new WifiScanTf<>(ctx, 0));
                                }
                                // A null item stands for a scan that was not run; RxJava 1 allows
                                // null values, and the consumer below checks for them.
                                return Observable.just(null);
                            }
                            return Observable.just(null);
                        } else {
                            return Observable.error(new GPSHaveNotEnableException());
                        }
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<ScanResult>>>() {
                    @Override
                    public Observable<? extends List<ScanResult>> call(Throwable throwable) {
                        //扫描超时则继续执行下面的任务，获取当前Wifi连接信息
                        if (throwable instanceof TimeoutException) {
                            return Observable.just(null);
                        }
                        //其余异常，依旧抛出
                        return Observable.error(throwable);
                    }
                })
                .first()
                .flatMap(new Func1<List<ScanResult>, Observable<WifiInfo>>() {
                    @Override
                    public Observable<WifiInfo> call(List<ScanResult> scanResults) {
                        // A skipped or timed-out scan gives null, which keeps the shared cache
                        // that scanWiFiObservable returns whenever WifiScanHelper does not allow a
                        // scan.
                        if (scanResults != null) {
                            WifiScanHelper.getInstance().setScanResultList(scanResults);
                        }
                        // Read after the scan has finished or been skipped.
                        return Observable.just(rxWifi.getCurrentWifiInfo());
                    }
                });
    }


    /***************************************
     * 检查GPS是否开启
     ****************************************/
    private Observable<Boolean> checkGPS() {
        // Location counts as enabled when either the GPS or the network provider is on. A missing
        // LocationManager gives its own error. Both errors lead to the same dialog in
        // onErrorResumeNext.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!gps && !network) {
                        subscriber.onError(new GPSHaveNotEnableException());
                    } else {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                } else {
                    subscriber.onError(new LocationManagerHaveNoException());
                }
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Throwable throwable) {
                // Confirming opens the location settings and emits false without waiting for the
                // user to return. Cancelling errors with GPSRefusedException.
                return RxDialog.showOKAndCancelDialog(ctx,
                                ctx.getString(R.string.configlib_config_dialog_30),
                                ctx.getString(R.string.configlib_wifihelper_1),
                                ctx.getString(R.string.configlib_wifihelper_2),
                                ctx.getString(R.string.configlib_wifihelper_3))
                        .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(Boolean aBoolean) {
                                if (aBoolean) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // The launch uses request code 0, and its result is not
                                    // observed here; only the false emitted next reaches
                                    // getWiFiInfo.
                                    ctx.startActivityForResult(intent, 0);
                                    return Observable.just(false);
                                } else {
                                    return Observable.error(new GPSRefusedException());
                                }
                            }
                        });
            }
        });
    }

    /***************************************
     * 检查GPS是否开启
     ****************************************/
    private Observable<Boolean> checkGPSRetry() {
        // Never emits false; it emits true once a provider is on, and each settings visit leads to
        // a fresh provider check.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!gps && !network) {
                        subscriber.onError(new GPSHaveNotEnableException());
                    } else {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                } else {
                    subscriber.onError(new LocationManagerHaveNoException());
                }
            }
        }).retryWhen(new Func1<rx.Observable<? extends Throwable>, rx.Observable<?>>() {
            @Override
            public rx.Observable<?> call(rx.Observable<? extends Throwable> observable) {
                return observable.flatMap(new Func1<Throwable, rx.Observable<?>>() {
                    @Override
                    public rx.Observable<?> call(Throwable throwable) {
                        // Only the disabled-provider case prompts. LocationManagerHaveNoException
                        // and any other error pass through and end the stream without a dialog.
                        if (throwable instanceof GPSHaveNotEnableException) {
                            return RxDialog.showOKAndCancelDialog(ctx,
                                            ctx.getString(R.string.configlib_config_dialog_30),
                                            ctx.getString(R.string.configlib_wifihelper_1),
                                            ctx.getString(R.string.configlib_wifihelper_2),
                                            ctx.getString(R.string.configlib_wifihelper_3))
                                    .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                                        @Override
                                        public Observable<Boolean> call(Boolean aBoolean) {
                                            if (aBoolean) {
                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                // Waits for the user to come back from the settings
                                                // screen. The emitted true then makes retryWhen
                                                // resubscribe and check the providers again; if they
                                                // are still off, the dialog appears again.
                                                return RxActivityResult.on(ctx).startIntent(intent).flatMap(new Func1<Result<AbstractActivity>, Observable<Boolean>>() {
                                                    @Override
                                                    public Observable<Boolean> call(Result<AbstractActivity> abstractActivityResult) {
                                                        return Observable.just(true);
                                                    }
                                                });
                                            } else {
                                                // Refusing makes the retry handler error, which ends
                                                // the check with GPSRefusedException.
                                                return Observable.error(new GPSRefusedException());
                                            }
                                        }
                                    });
                        }
                        return Observable.error(throwable);
                    }
                });
            }
        });
    }

    /****************************
     * 轮询观察Wifi连接至某一个SSID上
     ******************************/
    public Observable<WifiInfo> observeWiFiIsConnectedSomeSSIDByPolling(int timeOutSec) {
        // Checks the connection on the main thread once per second, starting one second after
        // subscription, and emits the first connected WifiInfo for any network. Ticks are dropped
        // if the main thread falls behind. With timeOutSec 5, roughly ticks 1 to 4 are checked
        // before the timeout fires, and a value of 1 or less leaves at most one tick racing the
        // timeout.
        return Observable.interval(1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Long, Observable<WifiInfo>>() {
                    @Override
                    public Observable<WifiInfo> call(Long aLong) {
                        WifiInfo wifiInfo = rxWifi.getCurrentWifiInfo();
                        if (WiFiUtil.isConnectToSomeWiFi(wifiInfo)) {
                            return Observable.just(wifiInfo);
                        } else {
                            // never() makes unconnected ticks emit nothing while the interval
                            // keeps going; take(1) unsubscribes everything once one tick succeeds.
                            return Observable.never();
                        }
                    }
                })
                .take(1)
                .timeout(timeOutSec, TimeUnit.SECONDS)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends WifiInfo>>() {
                    @Override
                    public Observable<? extends WifiInfo> call(Throwable throwable) {
                        // The timeout is mapped to the library's own exception; other errors pass
                        // through unchanged.
                        if (throwable instanceof TimeoutException) {
                            return Observable.error(new ObservIsConnectedSomeSSIDTimeoutException());
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                });
    }

    /***************************************
     * 轮询观察Wifi连接断开后，再连接至某一个SSID上
     ****************************************/
    public Observable<WifiInfo> observeWiFiBreakOffAndThenConnSomeSSIDByPolling(int waitSecond, final int timeOutSec, final String loggerSSID) {
        // Waits for the device to move to a network different from the one it was on when this was
        // subscribed. If nothing was connected then, any connection counts. On timeout it still
        // succeeds when the device is on loggerSSID.
        return Observable.just(1)
                .flatMap(new Func1<Integer, Observable<String>>() {
                    @Override
                    public Observable<String> call(Integer integer) {
                        // Read before the timer, so the network to move away from is fixed at
                        // subscription time, not after waitSecond.
                        final WifiInfo wifiInfo = rxWifi.getCurrentWifiInfo();
                        return Observable.timer(waitSecond, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(new Func1<Long, String>() {
                                    @Override
                                    public String call(Long aLong) {
                                        // A null name means nothing was connected at the snapshot,
                                        // which switches the poll below to accepting any
                                        // connection.
                                        if (WiFiUtil.isConnectToSomeWiFi(wifiInfo)) {
                                            String lastConnectSSID = wifiInfo.getSSID();
                                            return WiFiUtil.convertToNoQuotedString(lastConnectSSID);
                                        }
                                        return null;
                                    }
                                });
                    }
                })
                .flatMap(new Func1<String, Observable<WifiInfo>>() {
                    @Override
                    public Observable<WifiInfo> call(final String lastConnectSSID) {
                        return Observable.interval(1, TimeUnit.SECONDS)
                                .onBackpressureDrop()
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(new Func1<Long, Observable<WifiInfo>>() {
                                    @Override
                                    public Observable<WifiInfo> call(Long aLong) {
                                        WifiInfo wifiInfo = rxWifi.getCurrentWifiInfo();
                                        if (lastConnectSSID != null) {
                                            // Names are compared without quotes. Reconnecting to
                                            // the same name does not count, and a dropped
                                            // connection without a new one emits nothing.
                                            if (WiFiUtil.isConnectToSomeWiFi(wifiInfo) && !WiFiUtil.convertToNoQuotedString(wifiInfo.getSSID()).equals(lastConnectSSID)) {
                                                return Observable.just(wifiInfo);
                                            } else {
                                                return Observable.never();
                                            }
                                        } else {
                                            if (WiFiUtil.isConnectToSomeWiFi(wifiInfo)) {
                                                return Observable.just(wifiInfo);
                                            } else {
                                                return Observable.never();
                                            }
                                        }
                                    }
                                })
                                .take(1)
                                .timeout(timeOutSec, TimeUnit.SECONDS)
                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends WifiInfo>>() {
                                    @Override
                                    public Observable<? extends WifiInfo> call(Throwable throwable) {
                                        // Needed when loggerSSID is the network the device was
                                        // already on: the poll above cannot emit in that case, so
                                        // the timeout check is what returns it. For example, with
                                        // snapshot "L" and loggerSSID "L", the result arrives only
                                        // after timeOutSec.
                                        if (throwable instanceof TimeoutException) {
                                            //轮询超时，检查手机当前是否已连接指定Logger的Wifi，是则直接返回
                                            WifiInfo wifiInfo = rxWifi.getCurrentWifiInfo();
                                            if (loggerSSID != null && WiFiUtil.isConnectToSomeWiFi(wifiInfo) &&
                                                    WiFiUtil.convertToNoQuotedString(wifiInfo.getSSID()).equals(loggerSSID)) {
                                                return Observable.just(wifiInfo);
                                            } else {
                                                return Observable.error(new ObservIsConnectedSomeSSIDTimeoutException());
                                            }
                                        } else {
                                            return Observable.error(throwable);
                                        }
                                    }
                                });
                    }
                });

    }

    /**
     * Synchronous pass-through with no permission or location checks, unlike getWiFiInfo.
     */
    public WifiInfo getCurrentWifiInfo() {
        return rxWifi.getCurrentWifiInfo();
    }
}
