/*
 * Screen that walks the user onto a collector's Wi-Fi access point and then reads its sensor
 * value. Tapping next first checks that the serial number parses as an unsigned number. It then
 * checks that the phone's current SSID matches the expected logger SSID. On a match it registers a
 * network callback that binds the process to that Wi-Fi network and starts the read through
 * ReadImpl. The result goes back to the caller with the collector serial number, plus the sensor
 * value in upper case on success.
 */
package com.draradex.sensor.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.sensor.R;
import com.draradex.sensor.presenter.read.IRead;
import com.draradex.sensor.presenter.read.ReadImpl;
import com.draradex.sensor.task.TcpSocket;
import com.draradex.sensor.util.NetworkUtil;
import com.draradex.sensor.util.TextUtil;
import com.draradex.sensor.view.widget.CustomDialog;
import com.draradex.sensor.view.widget.LoadingDialog;

import java.io.IOException;

public class WifiActivity extends AbstractActivity implements View.OnClickListener {

	/**
	 * Has its spaces removed when read from the extras, and is returned as "collectorSn" on both
	 * success and back.
	 */
	private String mSN;
	private String mTitle;
	/**
	 * Taken from the "loggerSSID" extra, or derived from the serial number when that extra is
	 * missing or empty.
	 */
	private String mLoggerSSID;
	private LinearLayout mLayoutNotFindWifi;
	private LoadingDialog mLoadingDialog;
	private ReadImpl mReadImpl;
	/**
	 * The one network callback kept registered; a new registration replaces it. It stays after the
	 * screen closes, as the binding it made is used by the local mode that follows and cleared by
	 * it once the phone leaves the logger's access point.
	 */
	private static ConnectivityManager.NetworkCallback sNetworkCallback;

	/**
	 * Receives ReadImpl's results; attached in initInstance and detached in onDestroy.
	 */
	private IRead mIRead = new IRead() {
		@Override
		public void onPrepare() {
			if (mLoadingDialog != null) {
				mLoadingDialog.show();
			}
		}

		@Override
		public void onSuccess(String data) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			Intent intent = new Intent();
			intent.putExtra("collectorSn", mSN);
			// Upper-casing means a read value of "cdab" is returned as "CDAB".
			intent.putExtra("sensor", data.toUpperCase());
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		public void onError() {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			Toast.makeText(WifiActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFail() {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// A transport failure is shown like a bad reply; tapping next again re-runs the SSID
			// check and the read.
			Toast.makeText(WifiActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete() {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dy_activity_wifi);
		// Order matters: the widgets display the title and SSID read here, and ReadImpl is built
		// with mSN.
		getIntentData();
		initWidget();
		initInstance();
	}

	protected void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mSN = bundle.getString("sn", "");
			mTitle = bundle.getString("title", "");
			// Spaces are stripped before the SSID fallback below, so the derived name comes from
			// the compact serial number.
			mSN = mSN.replaceAll(" ", "");
			mLoggerSSID = bundle.getString("loggerSSID", "");
		}
		if (TextUtils.isEmpty(mLoggerSSID)) {
			mLoggerSSID = TextUtil.formatDeviceName(mSN);
		}
	}

	private void initWidget() {
		TextView tv_title = findViewById(R.id.tvTitle);
		tv_title.setText(TextUtils.isEmpty(mTitle) ? getResources().getString(R.string.wifi_sensor_title) : mTitle);
		TextView tv_wifi = findViewById(R.id.tvWifi);
		TextView tv_tips = findViewById(R.id.tvTips);
		tv_wifi.setText(mLoggerSSID);
		// The tip text is a format string filled with the expected SSID.
		tv_tips.setText(String.format(getResources().getString(R.string.wifi_tips), mLoggerSSID));
		TextView tvNotFindWifi = findViewById(R.id.tvNotFindWifi);
		mLayoutNotFindWifi = findViewById(R.id.layoutNotFindWifi);
		findViewById(R.id.ivBack).setOnClickListener(this);
		tvNotFindWifi.setOnClickListener(this);
		findViewById(R.id.tvISee).setOnClickListener(this);
		findViewById(R.id.tvNext).setOnClickListener(this);
		mLoadingDialog = new LoadingDialog(this);
	}

	private void initInstance() {
		mReadImpl = new ReadImpl(this, mSN);
		mReadImpl.attachView(mIRead);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivBack) {
			// Even a cancel carries the serial number back, so the caller can tell which collector
			// was left.
			Intent intent = new Intent();
			intent.putExtra("collectorSn", mSN);
			setResult(RESULT_CANCELED, intent);
			finish();
		} else if (id == R.id.tvNotFindWifi) {
			mLayoutNotFindWifi.setVisibility(View.VISIBLE);
		} else if (id == R.id.tvISee) {
			mLayoutNotFindWifi.setVisibility(View.GONE);
		} else if (id == R.id.tvNext) {
			// The Wi-Fi check runs only after the serial number passes; otherwise only the error
			// dialog shows.
			if (!snIsNumber()) {
				snErrorDialog();
			} else {
				checkWifi();
			}
		}
	}

	/**
	 * TextUtil.parseUnsignedInt signals failure here with -1; any other value counts as valid.
	 */
	private boolean snIsNumber() {
		long sn = TextUtil.parseUnsignedInt(mSN, true);
		if (sn == -1) {
			return false;
		}
		return true;
	}

	private void snErrorDialog() {
		CustomDialog dialog = new CustomDialog(WifiActivity.this);
		dialog.setTitle(getString(R.string.dialog_title_1));
		dialog.setMessage(getString(R.string.dialog_message_1));
		dialog.setNegative(getString(R.string.cancel), null);
		dialog.setPositive(getString(R.string.i_see), null);
		dialog.show();
	}

	private void checkWifi() {
		// When NetworkUtil.checkWifi fails, the user is sent straight to the access point dialog
		// without comparing SSIDs.
		if (!NetworkUtil.checkWifi(this)) {
			showAPDialog();
		} else {
			wifiDialog();
		}
	}

	private void wifiDialog() {
		WifiInfo info = NetworkUtil.getCurrentWifiInfo(mAppContext);
		// Android's WifiInfo.getSSID usually returns the name wrapped in double quotes, so they
		// are removed before the exact comparison; a null info also shows the dialog.
		if (info == null || !TextUtil.convertToNoQuotedString(info.getSSID()).equals(mLoggerSSID)) {
			showAPDialog();
			return;
		}
		// The callback is registered before the read starts, so the binding can apply once the
		// network is reported available.
		registerAndTrustApWifi();
		getSensor();
	}

	/**
	 * Only a positive button is set, and it opens Wi-Fi setup via NetworkUtil.setUpWifi.
	 */
	private void showAPDialog() {
		CustomDialog dialog = new CustomDialog(WifiActivity.this);
		dialog.setTitle(getString(R.string.dialog_title_0));
		dialog.setMessage(getString(R.string.dialog_message_0));
		dialog.setPositive(getString(R.string.set_up), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NetworkUtil.setUpWifi(WifiActivity.this);
			}
		});
		dialog.show();
	}

	private void registerAndTrustApWifi() {
		final ConnectivityManager manager = (ConnectivityManager) mAppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return;
		}

		try {
			// Requests a Wi-Fi network that is not restricted and is trusted, with no internet
			// requirement.
			NetworkRequest.Builder builder = new NetworkRequest.Builder();
			builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
			builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
			builder.addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
			// the logger's access point has no internet, so don't require it
			builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable(Network network) {
					NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
					boolean isWifi = (networkCapabilities != null && networkCapabilities
							.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
					WifiInfo info = NetworkUtil.getCurrentWifiInfo(mAppContext);
					boolean isLoggerWifi = info != null && TextUtil.convertToNoQuotedString(info.getSSID())
							.equals(mLoggerSSID);
					// If the reported network is not Wi-Fi or the phone is no longer on the logger
					// SSID, the process binding is cleared, and this callback unregisters itself
					// and clears the static reference.
					if (!isWifi || !isLoggerWifi) {
						// bindProcessToNetwork exists from API 23; older releases use the static
						// setProcessDefaultNetwork.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							manager.bindProcessToNetwork(null);
						} else {
							ConnectivityManager.setProcessDefaultNetwork(null);
						}
						manager.unregisterNetworkCallback(this);
						sNetworkCallback = null;
						return;
					} else {
						try {
							// Binds a new socket from TcpSocket to this network; an IOException is
							// only logged, and the process binding below still runs.
							network.bindSocket(TcpSocket.getInstance().getNewSocket());
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							manager.bindProcessToNetwork(network);
						} else {
							ConnectivityManager.setProcessDefaultNetwork(network);
						}
					}

				}

				@Override
				public void onUnavailable() {
					super.onUnavailable();
				}
			};

			// The previous callback is unregistered first, so repeated taps on next leave only one
			// registered.
			if (sNetworkCallback != null) {
				manager.unregisterNetworkCallback(sNetworkCallback);
			}
			sNetworkCallback = networkCallback;
			manager.registerNetworkCallback(builder.build(), networkCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSensor() {
		mReadImpl.getSensor();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching makes ReadImpl's pending callbacks drop their results, since each checks
		// isViewAttached first.
		mReadImpl.detachView();
	}
}
