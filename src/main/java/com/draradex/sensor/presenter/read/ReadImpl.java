/*
 * Reads one sensor value from a collector over TCP and reports it to the attached IRead view.
 * getSensor shows the prepare state, then sends a SendOfRead request for the stored serial number.
 * The TCPTask callbacks forward the parsed value, a failure or completion to the view. Each
 * callback first checks that a view is still attached, so late replies after detachView are
 * dropped.
 */
package com.draradex.sensor.presenter.read;

import android.content.Context;

import com.draradex.sensor.model.SendOfRead;
import com.draradex.sensor.presenter.base.BasePersenter;
import com.draradex.sensor.presenter.base.ICallback;
import com.draradex.sensor.task.TCPTask;
import com.draradex.sensor.util.TextUtil;

import java.util.List;

public class ReadImpl extends BasePersenter<IRead> {

	private Context mContext;
	private String mSN;

	public ReadImpl(Context context, String sn) {
		mContext = context;
		mSN = sn;
	}

	public void getSensor() {
		if (!isViewAttached()) {
			return;
		}
		getView().onPrepare();
		new TCPTask(new ICallback<List<String>>() {
			@Override
			public void onSuccess(List<String> data) {
				if (!isViewAttached()) {
					return;
				}
				String sensor = null;
				// Only the first reply longer than 100 characters is parsed. If no reply is that
				// long, sensor stays null and the view gets onError.
				for (String rsp : data) {
					if (rsp.length() > 100) {
						String[] strList = TextUtil.split(rsp, 2);
						if (TextUtil.isEmpty(strList)) {
							getView().onFail();
							return;
						}
						// Fields 25 and 26 are joined in reverse order, so "AB" at 25 and "CD" at
						// 26 give "CDAB".
						sensor = strList[26] + strList[25];
						break;
					}
				}
				if (TextUtil.isEmpty(sensor)) {
					getView().onError();
				} else {
					getView().onSuccess(sensor);
				}
			}

			@Override
			public void onFail() {
				if (!isViewAttached()) {
					return;
				}
				getView().onFail();
			}

			@Override
			public void onComplete() {
				if (!isViewAttached()) {
					return;
				}
				getView().onComplete();
			}
		}).execute(new SendOfRead(mSN).toString());
	}
}
