package com.belrovex.learnswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest extends ServerTestCase {

	private static String label(View item) {
		return ((TextView) item.findViewById(R.id.tv_username)).getText().toString();
	}

	/** Opens the second room from the room list, choosing gender item which on the way. */
	private ActivityController<RoomActivity> openRoom(int which) throws Exception {
		RoomListActivity roomList = launch(RoomListActivity.class).get();
		ListView list = roomList.findViewById(R.id.lv_room_list);
		waitFor("the room list", () -> list.getAdapter().getCount() == 2);
		AlertDialog genderDialog = ShadowAlertDialog.getLatestAlertDialog();
		if (genderDialog.isShowing()) {
			shadowOf(genderDialog).clickOnItem(which);
		}
		shadowOf(list).performItemClick(1);
		return open(RoomActivity.class, shadowOf(roomList).getNextStartedActivity());
	}

	@Test
	public void showsOwnAndOtherUsersMessagesFromThePoll() throws Exception {
		RoomActivity activity = openRoom(0).get();
		assertEquals("仰泳", ((TextView) activity.findViewById(R.id.tv_room_title)).getText().toString());
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.loading_room_data), shadowOf(loading).getMessage());
		waitFor("the first poll", () -> !loading.isShowing());

		ListView list = activity.findViewById(R.id.listView);
		EditText content = activity.findViewById(R.id.et_content);
		content.setText("大家好");
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals("", content.getText().toString());
		waitFor("the own message", () -> shownItem(list, "大家好") != null);
		View own = shownItem(list, "大家好");
		assertEquals(activity.getString(R.string.me), label(own));
		assertEquals(R.drawable.round_boy, imageOf(own));
		assertFalse(imageFirst(own));

		post("http://roomchat.example/message/send/8", "{\"username\":\"android-remote-9f3c\",\"gender\":2,"
				+ "\"content\":\"你好\",\"create_time\":\"2026-12-16 10:00:00\",\"type\":1,\"version\":1}");
		waitFor("the other user's message", () -> shownItem(list, "你好") != null);
		View remote = shownItem(list, "你好");
		assertEquals("**9f3c", label(remote));
		assertEquals(R.drawable.round_girl, imageOf(remote));
		assertTrue(imageFirst(remote));
		assertEquals("2026-12-16 10:00:00", ((TextView) remote.findViewById(R.id.tv_time)).getText().toString());

		content.setText("回车发送");
		content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor("the message sent with Enter", () -> shownItem(list, "回车发送") != null);
	}

	@Test
	public void emptyTextAndFailedSendsToast() throws Exception {
		RoomActivity activity = openRoom(1).get();
		ListView list = activity.findViewById(R.id.listView);
		waitFor("the first poll", () -> !ShadowDialog.getLatestDialog().isShowing());

		activity.findViewById(R.id.btn_send).performClick();
		assertEquals(activity.getString(R.string.toast_content_empty), ShadowToast.getTextOfLatestToast());

		sendWithServerDown(activity, "没人收到");
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Polling stops while the room is out of sight and starts again, once, when the user is back. */
	@Test
	public void pollingStartsAgainWhenTheUserComesBack() throws Exception {
		ActivityController<RoomActivity> room = openRoom(0);
		ListView list = room.get().findViewById(R.id.listView);
		waitFor("the first poll", () -> !ShadowDialog.getLatestDialog().isShowing());
		room.pause().stop();
		room.restart().resume();

		for (String text : new String[] { "第一条", "第二条" }) {
			post("http://roomchat.example/message/send/8", "{\"username\":\"android-remote-9f3c\",\"gender\":2,"
					+ "\"content\":\"" + text + "\",\"create_time\":\"2026-12-16 10:00:00\",\"type\":1}");
			waitFor(text, () -> shownItem(list, text) != null);
		}
		idleFor(200);
		assertEquals(2, list.getAdapter().getCount());
	}
}
