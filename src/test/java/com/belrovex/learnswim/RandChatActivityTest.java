package com.belrovex.learnswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The test plays the partner over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class RandChatActivityTest extends ServerTestCase {
	private final String partner = "android-partner-" + UUID.randomUUID();

	private static JSONObject get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner body = new Scanner(in, "UTF-8")) {
			return new JSONObject(body.useDelimiter("\\A").next());
		}
	}

	/** Asks for a match as name, answered once the app's request is paired with it. */
	private static String match(String name) throws Exception {
		JSONObject reply = get("http://randchat.example/match/get?username=" + name);
		assertEquals(0, reply.getInt("ret"));
		return reply.getString("remote_username");
	}

	private static void send(String from, String to, String content) throws Exception {
		post("http://randchat.example/message/send/" + to, new JSONObject()
				.put("gender", 1).put("username", from).put("content", content)
				.put("create_time", "2026-12-16 10:00:00").toString());
	}

	/** Contents of the messages in name's channel, as the server keeps them. */
	private static String channel(String name) throws Exception {
		JSONArray list = get("http://randchat.example/message/poll/" + name + "?origin_time=0&last_index=0")
				.getJSONArray("msg_list");
		StringBuilder contents = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			contents.append(list.getJSONObject(i).getString("content")).append(';');
		}
		return contents.toString();
	}

	private static RandChatActivity launchAndChooseGender(int which) {
		RandChatActivity activity = launch(RandChatActivity.class).get();
		AlertDialog genderDialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(activity.getString(R.string.gender_select_title), shadowOf(genderDialog).getTitle());
		shadowOf(genderDialog).clickOnItem(which);
		return activity;
	}

	/** Launches the screen and has the partner match it. */
	private RandChatActivity launchMatched() throws Exception {
		RandChatActivity activity = launchAndChooseGender(0);
		ListView list = activity.findViewById(R.id.listView);
		assertEquals(G.username, match(partner));
		waitFor("the match", () -> list.getAdapter().getCount() == 1);
		return activity;
	}

	private static ProgressDialog findingDialog() {
		return (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).orElse(null);
	}

	@Test
	public void matchesThenReceivesThePartnersMessagesAndSends() throws Exception {
		RandChatActivity activity = launchAndChooseGender(1);
		assertEquals(2, activity.getSharedPreferences("refer", 0).getInt("gender", 0));
		ListView list = activity.findViewById(R.id.listView);
		String matched = activity.getString(R.string.toast_match_succ);
		waitFor("the finding dialog", () -> findingDialog() != null && findingDialog().isShowing());
		assertEquals(activity.getString(R.string.finding_content), shadowOf(findingDialog()).getMessage());

		assertEquals(G.username, match(partner));
		waitFor("the match", () -> shownItem(list, matched) != null);
		assertFalse(findingDialog().isShowing());
		assertEquals(matched, ShadowToast.getTextOfLatestToast());

		send("android-stranger", G.username, "不该看到");
		send(partner, G.username, "你好呀");
		waitFor("the partner's message", () -> shownItem(list, "你好呀") != null);
		assertEquals(null, shownItem(list, "不该看到"));
		assertEquals(R.drawable.round_boy, imageOf(shownItem(list, "你好呀")));
		assertTrue(imageFirst(shownItem(list, "你好呀")));

		((EditText) activity.findViewById(R.id.et_content)).setText("你好");
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals("你好", ((ChatEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent());
		waitFor("the own message", () -> shownItem(list, "你好") != null);
		assertEquals(R.drawable.round_girl, imageOf(shownItem(list, "你好")));
		assertFalse(imageFirst(shownItem(list, "你好")));
		long end = System.currentTimeMillis() + 5000;
		while (!channel(partner).equals("你好;") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals("你好;", channel(partner));
	}

	@Test
	public void nextAsksForANewMatch() throws Exception {
		RandChatActivity activity = launchMatched();
		ListView list = activity.findViewById(R.id.listView);

		activity.findViewById(R.id.btn_next).performClick();
		String next = "android-next-" + UUID.randomUUID();
		assertEquals(G.username, match(next));
		waitFor("the second match", () -> list.getAdapter().getCount() == 2);
		send(partner, G.username, "旧聊友");
		send(next, G.username, "新聊友");
		waitFor("the new partner's message", () -> shownItem(list, "新聊友") != null);
		assertEquals(null, shownItem(list, "旧聊友"));
	}

	@Test
	public void nothingIsSentBeforeAMatchNorAfterACancelledOne() throws Exception {
		RandChatActivity activity = launchAndChooseGender(0);
		ListView list = activity.findViewById(R.id.listView);
		EditText content = activity.findViewById(R.id.et_content);
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals(activity.getString(R.string.toast_content_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());

		waitFor("the finding dialog", () -> findingDialog() != null && findingDialog().isShowing());
		findingDialog().cancel();
		waitFor("the cancel", () -> !findingDialog().isShowing());
		content.setText("还没有聊友");
		activity.findViewById(R.id.btn_send).performClick();

		// the server pairs the partner with the cancelled request, whose answer the app drops
		assertEquals(G.username, match(partner));
		idleFor(1000);
		assertEquals(null, shownItem(list, activity.getString(R.string.toast_match_succ)));
		assertEquals("", channel(partner));
	}

	@Test
	public void aFailedSendToasts() throws Exception {
		sendWithServerDown(launchMatched(), "发不出去");
	}

	/** With the server down, matching and polling ask again at once; a closed screen asks no more. */
	@Test
	public void closingTheScreenEndsMatchingAndPolling() throws Exception {
		server.stop();
		server = null;
		ActivityController<RandChatActivity> controller = launch(RandChatActivity.class);
		idleFor(500);
		controller.pause().stop().destroy();
		idleFor(500);
		AtomicInteger requests = new AtomicInteger();
		HttpServer counting = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		counting.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		counting.start();
		try {
			idleFor(1000);
			assertEquals(0, requests.get());
		} finally {
			counting.stop(0);
		}
	}
}
