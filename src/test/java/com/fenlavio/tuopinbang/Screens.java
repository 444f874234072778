/*
 * Shared test helpers: ShopServer start and reset, a cut-off shop, waits that run the Robolectric
 * main looper while the app's worker threads talk to the server, a login that stores the member's
 * key, and readers for started intents, texts and list rows. waitFor is the base of settle, loaded
 * and pickRegion: each pass idles the main looper, then checks its condition, sleeps 20 ms and
 * fails after 10 s. cutOff and ShopServer.start share the http.proxyPort system property.
 */
package com.fenlavio.tuopinbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.activity.AreaListActivity;
import com.fenlavio.tuopinbang.bean.MemberInfo;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.PreferencesService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** Test helpers: the stand-in with its seed, waiting for the app's worker threads, logging in, reading a screen. */
public final class Screens {

	/**
	 * The seeded member's credentials, used by login().
	 */
	public static final String MEMBER = "test";
	public static final String PASSWORD = "123456";

	private Screens() {
	}

	/** Starts the shop server's stand-in (once) and puts its state back to the seed. */
	public static ShopServer server() {
		ShopServer server = ShopServer.start();
		// The reset runs on every call, so a test never sees rows that an earlier test wrote.
		server.reset();
		return server;
	}

	/** Idles the main looper while the app's worker threads run, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idling before checking runs every answer already queued, so the condition sees
				// its effects.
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
		// A fixed 600 ms of idling rather than a condition.
		final long end = System.currentTimeMillis() + 600;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Waits until the progress dialog that the last action showed is closed. */
	public static void loaded() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest dialog is checked, unlike noDialogUp, which checks every dialog
				// shown.
				Dialog progress = ShadowDialog.getLatestDialog();
				return progress == null || !progress.isShowing();
			}
		});
	}

	/** Whether no dialog the app showed is still up. */
	public static boolean noDialogUp() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/** Points the app's proxy at a closed port, as if the shop were unreachable; ShopServer.start() points it back. */
	public static void cutOff() throws IOException {
		// Port 0 gets a free port, and the socket is closed at once, so connecting to that port is
		// refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int deadPort = closed.getLocalPort();
		closed.close();
		// Only the proxy port changes; the proxy host stays as it was set.
		System.setProperty("http.proxyPort", String.valueOf(deadPort));
	}

	/** The nav_url of the home page's nav entry with this title, from the stand-in's state. */
	public static String navUrl(String title) throws Exception {
		// Only gets the running server; unlike server(), it does not reset its state.
		ShopServer server = ShopServer.start();
		synchronized (server.data) {
			return server.where("nav", "nav_title", title).get(0).getString("nav_url");
		}
	}

	/** Logs the seeded member in through the call LoginActivity makes, and saves it as LoginActivity does. */
	public static String login() {
		return login(MEMBER, PASSWORD);
	}

	public static String login(String username, String password) {
		try {
			// The answer's datas object must hold username, key and userid; any failure or missing
			// field becomes an AssertionError.
			JSONObject datas = new JSONObject(CommonService.checkMemberLogin(username, password, "android"))
					.getJSONObject("datas");
			MemberInfo member = new MemberInfo();
			member.setUserName(datas.getString("username"));
			member.setKey(datas.getString("key"));
			member.setMember_id(datas.getString("userid"));
			// Stored in preferences, where the screens under test read the member and the key.
			new PreferencesService(RuntimeEnvironment.getApplication()).save(member);
			return member.getKey();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The activity started next, from any context of the app. */
	public static Intent nextStarted() {
		// getNextStartedActivity removes the intent it returns, so each started activity is read
		// once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The activity started next, which must be of this class. */
	public static Intent started(Class<?> cls) {
		Intent intent = nextStarted();
		assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
		// The started component's class name must match the expected class exactly.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	public static String text(Activity a, int id) {
		return text(root(a), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The data rows of a list, its XListView header and footer not counted. */
	public static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// For example, an adapter count of 12 with one header and one footer gives 10 rows; a list
		// without an adapter gives 0.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The first button of a swiped row's menu ("删除"). */
	public static View menuButton(View swipeRow) {
		// The swiped row's second child is its menu, whose first child is the button.
		return ((ViewGroup) ((ViewGroup) swipeRow).getChildAt(1)).getChildAt(0);
	}

	/** Clicks the form's region row and walks the picker it opens through the names, as a user taps them. */
	public static void pickRegion(Activity form, int regionRow, String... names) {
		form.findViewById(regionRow).performClick();
		// The picker is built from the intent that the click on the region row started.
		final Activity picker = Robolectric.buildActivity(AreaListActivity.class, nextStarted()).setup().get();
		final ListView list = (ListView) picker.findViewById(R.id.address_list);
		for (final String name : names) {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return indexOf(list, name) >= 0;
				}
			});
			int i = indexOf(list, name);
			// A fresh row view from the adapter is clicked, with both position and id set to the
			// index.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After the last name the picker must finish; settle then lets the form handle the
				// result.
				return picker.isFinishing();
			}
		});
		settle();
	}

	private static int indexOf(ListView list, String name) {
		// Returns -1 while the list has no adapter; each row is built anew to read its name.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.name))) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of the visible text views under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; the order is depth first, parent before children.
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
