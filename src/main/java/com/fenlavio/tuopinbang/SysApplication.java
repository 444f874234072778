/*
 * Keeps one process-wide application object that screens register with through addActivity.
 * onCreate points the static instance at the object the system creates, so getInstance returns
 * that same object after startup.
 */
package com.fenlavio.tuopinbang;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

/**
 * 应用对象：记下打开过的 Activity。
 */
public class SysApplication extends Application {

	private static SysApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
