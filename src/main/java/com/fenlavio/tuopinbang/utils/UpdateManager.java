/*
 * Works as a chain of worker threads and one Handler. checkUpdateInfo fetches the version reply,
 * checkVersion parses it on the main thread and may offer a download, and download saves the file
 * and reports the outcome as a message. showInstallDialog then passes the file to the installer.
 * The progress dialog and apkFile are shared fields that download sets before its result message
 * can arrive.
 */
package com.fenlavio.tuopinbang.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenlavio.tuopinbang.service.CommonService;

import java.io.File;

import org.json.JSONObject;

/**
 * Asks the server for the newest app version (apk_version: datas.version is its versionCode,
 * datas.url the APK). When it is newer than the installed one, it offers the download, and after
 * the download it offers to install the file.
 */
public class UpdateManager {
	/**
	 * Message codes for handler: a version reply whose obj is the reply text, a finished download
	 * and a failed download.
	 */
	private static final int CHECKED = 1;
	private static final int DOWNLOADED = 2;
	private static final int DOWNLOAD_FAILED = 3;
	private Context context;
	private MyProgressDialog dialog;
	private File apkFile;

	/**
	 * Takes the looper of the constructing thread, so the manager has to be created on the main
	 * thread for handleMessage to be able to show dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKED:
				checkVersion((String) msg.obj);
				break;
			case DOWNLOADED:
				dialog.dismiss();
				showInstallDialog();
				break;
			case DOWNLOAD_FAILED:
				dialog.dismiss();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.context = context;
	}

	/** Asks apk_version on a worker thread; the reply is handled on the main thread. */
	public void checkUpdateInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = CHECKED;
				msg.obj = CommonService.apk_version().toString();
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void checkVersion(String result) {
		try {
			JSONObject datas = new JSONObject(result).getJSONObject("datas");
			int version = datas.getInt("version");
			final String url = datas.getString("url");
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Only a strictly higher code offers the update: a server version of 12 against an
			// installed 11 shows the dialog, while 11 against 11 does nothing.
			if (version > info.versionCode) {
				new AlertDialog.Builder(context)
				.setTitle("软件更新")
				.setMessage("当前版本 " + info.versionName + "，发现新版本，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						download(url);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
			}
		} catch (Exception e) {
			// A malformed reply, a missing datas, version or url field, or a failed package lookup
			// only prints the error, and no dialog appears.
			e.printStackTrace();
		}
	}

	/** Downloads the APK into the cache folder on a worker thread. */
	private void download(final String url) {
		// Every download uses the same cache file name, so a new download writes over the previous
		// one.
		apkFile = new File(context.getCacheDir(), "update.apk");
		dialog = new MyProgressDialog(context, "正在下载...");
		// Touching outside does not close the wait dialog; only the result message does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Any exception here becomes a DOWNLOAD_FAILED message, and the handler
					// dismisses the wait dialog in both cases.
					ImageCache.download(url, apkFile);
					msg.what = DOWNLOADED;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = DOWNLOAD_FAILED;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void showInstallDialog() {
		new AlertDialog.Builder(context)
		.setTitle("软件更新")
		.setMessage("新版本已下载完成，是否安装？")
		.setPositiveButton("安装", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// Needed so the installer can start even when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
}
