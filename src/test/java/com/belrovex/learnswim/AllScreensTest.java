package com.belrovex.learnswim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the three screens share: leaving by button or menu, and the usage statistics. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest extends ServerTestCase {
	private final List<Supplier<ActivityController<? extends Activity>>> screens = Arrays.asList(
			() -> launch(RoomListActivity.class),
			() -> open(RoomActivity.class, new Intent().putExtra("room_id", "7").putExtra("room_title", "蝶泳")),
			() -> launch(RandChatActivity.class));

	@Test
	public void backButtonAndMenuItemFinishEachScreen() {
		for (Supplier<ActivityController<? extends Activity>> screen : screens) {
			Activity activity = screen.get().get();
			activity.findViewById(R.id.btn_back).performClick();
			assertTrue(activity.isFinishing());

			activity = screen.get().get();
			shadowOf(activity).clickMenuItem(1);
			assertTrue(activity.isFinishing());
		}
	}

	/** The analytics agent records each screen's time, from its resume to its pause. */
	@Test
	public void eachScreenReportsItsTimeFromResumeToPause() throws Exception {
		SharedPreferences agent = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_general_config", 0);
		for (Supplier<ActivityController<? extends Activity>> screen : screens) {
			ActivityController<? extends Activity> controller = screen.get();
			String name = controller.get().getClass().getName();
			controller.pause();
			waitFor(name + "'s time", () -> agent.getString("activities", "").contains(name));
		}
	}
}
