package com.bravitor.account.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.OaidProvider;

/**
 * Asks the OAID SDK for the device's OAID and hands it to the AppIdsUpdater.
 */
public class MiitHelper {
	private final AppIdsUpdater appIdsUpdater;

	public interface AppIdsUpdater {
		void OnIdsAvalid(@NonNull String oaid);
	}

	public MiitHelper(AppIdsUpdater appIdsUpdater) {
		this.appIdsUpdater = appIdsUpdater;
	}

	public void getDeviceIds(Context context) {
		OaidProvider.requestOaid(context, new OaidProvider.Callback() {
			@Override
			public void onOaid(String oaid) {
				appIdsUpdater.OnIdsAvalid(oaid);
			}
		});
	}
}
