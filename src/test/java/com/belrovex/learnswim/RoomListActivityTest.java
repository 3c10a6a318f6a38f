package com.belrovex.learnswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomListActivityTest extends ServerTestCase {

	private static String shownTitles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView item = (TextView) list.getAdapter().getView(i, null, list);
			titles.append(item.getText()).append(';');
		}
		return titles.toString();
	}

	@Test
	public void showsTheServersRoomsAndRefreshLoadsThemAgain() throws Exception {
		RoomListActivity activity = launch(RoomListActivity.class).get();
		ListView list = activity.findViewById(R.id.lv_room_list);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(activity.getString(R.string.loading_room_list_msg), shadowOf(loading).getMessage());

		waitFor("the room list", () -> list.getAdapter().getCount() == 2);
		assertEquals("蝶泳;仰泳;", shownTitles(list));
		assertFalse(loading.isShowing());

		rooms.add(new String[] { "9", "蛙泳" });
		activity.findViewById(R.id.btnRefreshRoomList).performClick();
		waitFor("the refreshed list", () -> list.getAdapter().getCount() == 3);
		assertEquals("蝶泳;仰泳;蛙泳;", shownTitles(list));
	}

	@Test
	public void genderChosenAfterALoadIsStoredAndNotAskedAgain() throws Exception {
		RoomListActivity activity = launch(RoomListActivity.class).get();
		ListView list = activity.findViewById(R.id.lv_room_list);
		waitFor("the room list", () -> list.getAdapter().getCount() == 2);

		AlertDialog genderDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(genderDialog.isShowing());
		assertEquals(activity.getString(R.string.gender_female), genderDialog.getListView().getAdapter().getItem(1));
		shadowOf(genderDialog).clickOnItem(1);
		assertFalse(genderDialog.isShowing());
		assertEquals(2, activity.getSharedPreferences("refer", 0).getInt("gender", 0));

		int shown = ShadowDialog.getShownDialogs().size();
		activity.findViewById(R.id.btnRefreshRoomList).performClick();
		waitFor("the refresh to end", () -> !ShadowDialog.getLatestDialog().isShowing());
		// only the loading dialog was shown again
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void tappingARoomOpensItsRoom() throws Exception {
		RoomListActivity activity = launch(RoomListActivity.class).get();
		ListView list = activity.findViewById(R.id.lv_room_list);
		waitFor("the room list", () -> list.getAdapter().getCount() == 2);

		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("8", started.getStringExtra("room_id"));
		assertEquals("仰泳", started.getStringExtra("room_title"));
	}

	@Test
	public void aReplyAfterTheScreenIsClosedShowsNoDialog() throws Exception {
		// no setup(), which runs the looper: the reply can only come after the screen is closed
		ActivityController<RoomListActivity> controller = Robolectric.buildActivity(RoomListActivity.class)
				.create().start().resume();
		controller.pause().stop().destroy();
		idleFor(1000);
		// only the loading dialog was shown
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void badRepliesAndFailedRequestsToastTheirMessages() throws Exception {
		server.stop();
		server = null;
		String[][] cases = {
			{ "200", "{\"ret\":3}", "load_room_list_fail_msg" },
			{ "500", "{\"ret\":0,\"room_list\":[]}", "load_room_list_fail_msg" },
			{ "200", "{\"ret\":0}", "parse_room_list_fail_msg" },
			{ "200", "{\"ret\":\"ok\",\"room_list\":[]}", "parse_room_list_fail_msg" },
		};
		for (String[] c : cases) {
			HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			bad.createContext("/room/list", exchange -> {
				byte[] body = c[1].getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(Integer.parseInt(c[0]), body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			bad.start();
			try {
				ShadowToast.reset();
				RoomListActivity activity = launch(RoomListActivity.class).get();
				String expected = activity.getString(RuntimeEnvironment.getApplication().getResources()
						.getIdentifier(c[2], "string", activity.getPackageName()));
				waitFor(c[1] + " to toast " + c[2], () -> expected.equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			} finally {
				bad.stop(0);
			}
		}
	}
}
