/*
 * Opens the meet dialog with a friend's username, nickname and face URL. It checks that the chat
 * choice starts a chat keyed by the username and closes the dialog, while the other choice only
 * closes it. The guide test checks the picture chosen by the guide_activity extra and that a tap
 * closes the guide.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quasalio.onemovie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dialogs over the feed: meeting a new friend, and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class MeetDialogActivityTest {

	private MeetDialogActivity meet() {
		// The username extra becomes the chat's userId, while the nickname is what the headline
		// shows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetDialogActivity.class)
				.putExtra("username", "13900000001").putExtra("nickname", "Bob").putExtra("faceUrl", "http://127.0.0.1:9/api/file?id=1");
		return Robolectric.buildActivity(MeetDialogActivity.class, intent).setup().get();
	}

	@Test
	public void chatOpensTheChatWithTheNewFriend() {
		MeetDialogActivity activity = meet();
		assertEquals("你和Bob互相关注了", ((TextView) activity.findViewById(R.id.tvMeet)).getText().toString());
		// One click both starts the chat and finishes the dialog, so the started intent and
		// isFinishing are both read afterwards.
		activity.findViewById(R.id.rlChat).performClick();

		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13900000001", chat.getStringExtra("userId"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nextTimeJustCloses() {
		MeetDialogActivity activity = meet();
		activity.findViewById(R.id.rlNextTime).performClick();

		// null means no activity was started at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theGuideShowsThatScreensPictureAndATapClosesIt() {
		GuideAcitivity guide = Robolectric.buildActivity(GuideAcitivity.class,
				new Intent().putExtra("guide_activity", "CARDACTIVITY")).setup().get();
		// getCreatedFromResId compares resource ids, so this holds only if the image was set from
		// that drawable resource.
		assertEquals(R.drawable.ic_guide_card_content,
				shadowOf(((android.widget.ImageView) guide.findViewById(R.id.ivGuide)).getDrawable()).getCreatedFromResId());
		guide.findViewById(R.id.rlGuide).performClick();
		assertTrue(guide.isFinishing());
	}
}
