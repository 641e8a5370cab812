package com.alverix.biglocalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import townguide.TownGuideServer;

/** What the screen tests share: the web-service stand-in, the stored area, the main looper. */
abstract class AppTest {

	/** Addresses the app asked for on the main thread, where a device allows no network I/O. */
	static final List<String> mainThreadRequests = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void startService() throws Exception {
		TownGuideServer.start();
		// Every HttpURLConnection asks the default selector for its proxy on the connecting thread.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					mainThreadRequests.add(uri.toString());
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@Before
	public void forgetMainThreadRequests() {
		mainThreadRequests.clear();
	}

	static void chooseArea(String name, String code) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("area_name", name).putString("area", code).commit();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the activity that the screen asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return launch(screen, next);
	}

	/** The intent of a tab's content, as the TabActivity recorded it. */
	static Intent tabIntent(TabActivity host, String tag) {
		return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Clicks the screen's view and gives the activity it asked for. */
	static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** A list screen's row as its adapter draws it afresh. */
	static View row(ListActivity list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static Intent intent(Class<?> screen, String... values) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int n = 0; n < values.length; n++) {
			i.putExtra("Value" + (n + 1), values[n]);
		}
		return i;
	}

	/** The rows of a query on the app's database, each row's columns joined by "|". */
	static List<String> rows(String sql) {
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		helper.close();
		return rows;
	}

	static boolean requested(String part) {
		synchronized (TownGuideServer.requests) {
			for (String r : TownGuideServer.requests) {
				if (r.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}
}
