package com.fenlavio.tuopinbang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavio.tuopinbang.bean.MemberInfo;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.PreferencesService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** Test helpers: the stand-in with its seed, waiting for the app's worker threads, logging in, reading a screen. */
public final class Screens {

	public static final String MEMBER = "test";
	public static final String PASSWORD = "123456";

	private Screens() {
	}

	/** Starts the shop server's stand-in (once) and puts its state back to the seed. */
	public static ShopServer server() {
		ShopServer server = ShopServer.start();
		server.reset();
		return server;
	}

	/** Idles the main looper while the app's worker threads run, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for the app");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the worker threads finish what they started: idles the main looper for a while. */
	public static void settle() {
		final long end = System.currentTimeMillis() + 600;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Logs the seeded member in through the call LoginActivity makes, and saves it as LoginActivity does. */
	public static String login() {
		return login(MEMBER, PASSWORD);
	}

	public static String login(String username, String password) {
		try {
			JSONObject datas = new JSONObject(CommonService.checkMemberLogin(username, password, "android"))
					.getJSONObject("datas");
			MemberInfo member = new MemberInfo();
			member.setUserName(datas.getString("username"));
			member.setKey(datas.getString("key"));
			member.setMember_id(datas.getString("userid"));
			new PreferencesService(RuntimeEnvironment.getApplication()).save(member);
			return member.getKey();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The activity started next, from any context of the app. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts of the visible text views under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
