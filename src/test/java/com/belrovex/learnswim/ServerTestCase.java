package com.belrovex.learnswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ChatServer;

/** Starts the chat server replacement on port 80 for each test and helps wait for the screen. */
public abstract class ServerTestCase {
	protected final List<String[]> rooms = new ArrayList<>(Arrays.asList(
			new String[] { "7", "蝶泳" }, new String[] { "8", "仰泳" }));
	protected ChatServer server;
	/** The screens the test opened. */
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = ChatServer.start(80, rooms);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Closes the screens that the test left open, so that none of them asks the next test's server. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		screens.clear();
	}

	/** Opens activity with intent, as Android starts it. */
	protected static <T extends Activity> ActivityController<T> open(Class<T> activity, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(activity, intent).setup();
		screens.add(screen);
		return screen;
	}

	/** Builds the intent that the launcher sends to activity, as the manifest declares it. */
	protected static <T extends Activity> ActivityController<T> launch(Class<T> activity) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0)) {
			if (info.activityInfo.name.equals(activity.getName())) {
				Intent intent = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
				return open(activity, intent);
			}
		}
		throw new AssertionError("no launcher entry for " + activity.getName());
	}

	/** The shown chat item whose content is text. */
	protected static View shownItem(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			if (text.equals(((TextView) item.findViewById(R.id.tv_content)).getText().toString())) {
				return item;
			}
		}
		return null;
	}

	protected static int imageOf(View item) {
		return shadowOf(((ImageView) item.findViewById(R.id.iv_user_image)).getDrawable()).getCreatedFromResId();
	}

	/** chat_remote_item has the user's image before the text, chat_me_item after it. */
	protected static boolean imageFirst(View item) {
		return ((ViewGroup) item).getChildAt(0).getId() == R.id.iv_user_image;
	}

	/** Posts msg as the form field that the app sends. */
	protected static void post(String url, String msg) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("msg=" + URLEncoder.encode(msg, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
		connection.getInputStream().close();
	}

	/** With the server down, types text on a chat screen and sends it: the send fails with a toast. */
	protected void sendWithServerDown(Activity activity, String text) throws InterruptedException {
		server.stop();
		server = null;
		((EditText) activity.findViewById(R.id.et_content)).setText(text);
		activity.findViewById(R.id.btn_send).performClick();
		waitFor("the send failure", () -> activity.getString(R.string.toast_msg_send_fail)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper for millis. */
	protected static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		waitFor(millis + " ms", () -> System.currentTimeMillis() > end);
	}

	/** Runs the main looper until condition holds, for at most ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
