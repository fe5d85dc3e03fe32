/*
 * Wraps WifiManager calls as RxJava 1 Observables. Joining adds and enables a configuration built
 * from the SSID, password and security type, then polls the current connection every 500 ms until
 * its SSID matches or the timeout ends the wait. Scanning keeps a broadcast receiver registered
 * for the life of a subscription.
 */
package com.draradex.rxnetaction.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.draradex.rxnetaction.wifi.exception.WiFiConnectingException;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

/**
 * The phone's Wi-Fi as Observables: joining a network, scanning.
 */
@SuppressWarnings("deprecation")
public class RxWifi {
    private static final long POLL_MS = 500;

    private final Context context;
    private final WifiManager wifiManager;

    public RxWifi(Context context) {
        // The application context is kept so that a receiver registered by a scan does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWiFiEnable() {
        return wifiManager.isWifiEnabled();
    }

    public void enableWiFi() {
        wifiManager.setWifiEnabled(true);
    }

    public WifiInfo getCurrentWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * Asks the system to join ssid and emits the connection once the phone is on it, at once if it
     * already is; WiFiConnectingException after timeOutSec seconds.
     */
    public Observable<WifiInfo> observeConnectToWiFi(final String ssid, final String password, final String bssid,
                                                     final boolean hidden, final WiFiSecureType secureType, final int timeOutSec) {
        // defer runs the check and the add/enable steps at subscription time, and again for each
        // new subscription, not when the Observable is built.
        return Observable.defer(new Func0<Observable<WifiInfo>>() {
            @Override
            public Observable<WifiInfo> call() {
                if (isOn(getCurrentWifiInfo(), ssid)) {
                    return Observable.just(getCurrentWifiInfo());
                }
                int netId = wifiManager.addNetwork(configurationOf(ssid, password, bssid, hidden, secureType));
                // addNetwork returns -1 when the system refuses the configuration; reconnect is
                // still requested either way.
                if (netId != -1) {
                    wifiManager.enableNetwork(netId, true);
                }
                wifiManager.reconnect();
                // interval ticks on RxJava's computation scheduler by default. The polling and the
                // emitted WifiInfo therefore arrive off the main thread unless the caller adds
                // observeOn.
                return Observable.interval(POLL_MS, TimeUnit.MILLISECONDS)
                        .map(new Func1<Long, WifiInfo>() {
                            @Override
                            public WifiInfo call(Long tick) {
                                return getCurrentWifiInfo();
                            }
                        })
                        .first(new Func1<WifiInfo, Boolean>() {
                            @Override
                            public Boolean call(WifiInfo info) {
                                return isOn(info, ssid);
                            }
                        })
                        .timeout(timeOutSec, TimeUnit.SECONDS)
                        .onErrorResumeNext(new Func1<Throwable, Observable<WifiInfo>>() {
                            @Override
                            public Observable<WifiInfo> call(Throwable throwable) {
                                // The timeout counts from subscription to the first item, and
                                // first() emits only once, so it bounds the whole wait. With
                                // timeOutSec 10, about 20 polls run before the TimeoutException is
                                // swapped for WiFiConnectingException; other errors pass through
                                // unchanged.
                                return Observable.error(throwable instanceof TimeoutException
                                        ? new WiFiConnectingException(ssid) : throwable);
                            }
                        });
            }
        });
    }

    /**
     * Starts a scan and emits the results each time the system has new ones.
     */
    public Observable<List<ScanResult>> observeWifiAccessPoints() {
        return Observable.create(new Observable.OnSubscribe<List<ScanResult>>() {
            @Override
            public void call(final Subscriber<? super List<ScanResult>> subscriber) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        // Each broadcast emits the whole current list, on the main thread where
                        // onReceive runs. The stream never completes; it ends only when
                        // unsubscribed, which unregisters the receiver.
                        subscriber.onNext(wifiManager.getScanResults());
                    }
                };
                // The receiver is registered before startScan so the broadcast for this scan
                // cannot be missed.
                context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        context.unregisterReceiver(receiver);
                    }
                }));
                wifiManager.startScan();
            }
        });
    }

    /**
     * As observeWifiAccessPoints, but emits the results the system already has first.
     */
    public Observable<List<ScanResult>> observeWifiAccessPointsNew() {
        // startWith reads the cached results when this method is called, not when the stream is
        // subscribed.
        return observeWifiAccessPoints().startWith(wifiManager.getScanResults());
    }

    private static boolean isOn(WifiInfo info, String ssid) {
        // getSSID may return the name wrapped in double quotes, so the quotes are removed before
        // comparing. A null info or SSID counts as not connected.
        return info != null && info.getSSID() != null && info.getSSID().replace("\"", "").equals(ssid);
    }

    private static WifiConfiguration configurationOf(String ssid, String password, String bssid, boolean hidden,
                                                     WiFiSecureType secureType) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a quoted SSID as a plain-text name. The quoted preSharedKey and
        // WEP key below likewise mark a text passphrase rather than raw hex.
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = bssid;
        config.hiddenSSID = hidden;
        if (secureType == WiFiSecureType.WPA) {
            config.preSharedKey = "\"" + password + "\"";
        } else if (secureType == WiFiSecureType.WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }
}
