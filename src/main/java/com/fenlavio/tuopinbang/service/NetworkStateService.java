/*
 * Reports whether the device has an active network that Android marks available; no connectivity
 * service or no active network both count as offline.
 */
package com.fenlavio.tuopinbang.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkStateService {

	// 是否有可用的网络
	public static boolean isHaveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
