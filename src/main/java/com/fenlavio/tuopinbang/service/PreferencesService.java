/*
 * Stores the logged-in member's userName, key and member_id in a private SharedPreferences file
 * and reads them back as a map. save overwrites all three and uses commit, which writes
 * synchronously. getPreferences sets every entry to "" and fills it from the preferences only when
 * the backing XML file exists.
 */
package com.fenlavio.tuopinbang.service;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fenlavio.tuopinbang.bean.MemberInfo;

/**
 * 登录会员的本地存储（SharedPreferences 文件 kuhu_poorhelp_memberInfo）
 */
public class PreferencesService {

	public static final String NAME = "kuhu_poorhelp_memberInfo";

	private Context context;

	public PreferencesService(Context context) {
		this.context = context;
	}

	// 保存登录会员
	public void save(MemberInfo memberInfo) {
		SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("userName", memberInfo.getUserName());
		editor.putString("key", memberInfo.getKey());
		editor.putString("member_id", memberInfo.getMember_id());
		editor.commit();
	}

	/**
	 * 登录信息：key、userName、member_id，未登录时为 ""。
	 * 注销时删除的是偏好文件，内存里的偏好还在，所以文件不在就当未登录。
	 */
	public Map<String, String> getPreferences() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("userName", "");
		params.put("member_id", "");
		// With no saved login the file is missing, so the map stays as key="", userName="",
		// member_id="".
		File file = new File(context.getApplicationInfo().dataDir, "shared_prefs/" + NAME + ".xml");
		if (file.exists()) {
			SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			params.put("key", preferences.getString("key", ""));
			params.put("userName", preferences.getString("userName", ""));
			params.put("member_id", preferences.getString("member_id", ""));
		}
		return params;
	}
}
