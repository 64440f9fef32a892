/*
 * Opens a user's profile by id, waits until the nickname shows, then drives follow, chat, block,
 * report and the path for editing one's own profile. setUp creates one other user and signs in the
 * viewer. Tests read the backend's relationship flag, the app's broadcasts, and the chat library's
 * contact list and blacklist to check that each action reached everywhere it should. popupItem
 * opens the more menu afresh on each call and returns a view from the latest popup.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.app.DemoHelper;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's profile: their threads, follow, block, report, chat, and one's own profile. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

	private JSONObject me;
	private JSONObject bob;
	private PersonalActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
	}

	private void open(final JSONObject user) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
				.putExtra("userId", String.valueOf(user.getInt("id")));
		activity = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
		// The nickname appearing marks the profile as loaded.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return text(R.id.tvUserName).equals(user.getString("nickname"));
			}
		});
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		TestBackend.pause();
		activity.findViewById(id).performClick();
	}

	private void waitForText(final int id, final String text) throws Exception {
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(id).equals(text);
			}
		});
	}

	private boolean following(JSONObject user) throws Exception {
		return ((JSONObject) TestBackend.as(me, "GET /api/user/info", "user_id=" + user.getInt("id"))).getBoolean("relationship");
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the most recent broadcast's action is compared; an empty list throws
		// IndexOutOfBoundsException.
		return sent.get(sent.size() - 1).getAction();
	}

	private View popupItem(int id) {
		TestBackend.pause();
		activity.findViewById(R.id.rlMore).performClick();
		// On another user's profile the more button shows a PopupWindow, and the item is looked up
		// in its content view.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void anotherUsersProfileShowsThemAndOpensTheirThreads() throws Exception {
		// The value from TestBackend.upload is passed as the picture ids, so the thread carries a
		// picture.
		TestBackend.as(bob, "/api/thread/save", "content=hello&picture_ids=" + TestBackend.upload());
		open(bob);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The thread grid fills separately from the profile header, so its single thread
				// is waited for on its own.
				return ((GridView) activity.findViewById(R.id.gv_thread)).getAdapter().getCount() == 1;
			}
		});

		assertEquals("他的圈圈", text(R.id.tvHisMovThread));
		assertEquals("关注", text(R.id.tvFocus));
		click(R.id.rlPersonalThread);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonalThreadActivity.class.getName(), next.getComponent().getClassName());
		// This extra key is lowercase userid, unlike the profile's own userId extra.
		assertEquals(String.valueOf(bob.getInt("id")), next.getStringExtra("userid"));
	}

	@Test
	public void followThenUnfollowLeavesTheBackendAsItWas() throws Exception {
		open(bob);
		click(R.id.tvFocus);
		// The label switches after the backend answers, and the backend and the broadcast are
		// checked after that.
		waitForText(R.id.tvFocus, "取消关注");
		assertTrue(following(bob));
		assertEquals("com.mw.onemovie.successed_focususer", lastBroadcast());

		click(R.id.tvFocus);
		waitForText(R.id.tvFocus, "关注");
		assertFalse(following(bob));
		assertEquals("com.mw.onemovie.cancle_focususer", lastBroadcast());
	}

	@Test
	public void followingBackMakesFriendsWhoCanChat() throws Exception {
		// The other user already follows the viewer, so this follow makes the relationship mutual.
		TestBackend.as(bob, "/api/friend/add", "user_id=" + me.getInt("id"));
		open(bob);
		click(R.id.tvFocus);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The chat entry becomes visible once the follow is mutual.
				return activity.findViewById(R.id.rlChat).getVisibility() == View.VISIBLE;
			}
		});
		// The friend is added to the chat contacts under the username, not the numeric id.
		assertTrue(DemoHelper.getInstance().getContactList().containsKey(bob.getString("username")));

		click(R.id.rlChat);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bob.getString("username"), next.getStringExtra("userId"));
	}

	@Test
	public void blockingReachesTheBackendAndTheChatBlacklist() throws Exception {
		// Following first lets the test show that blocking also drops the follow.
		TestBackend.as(me, "/api/friend/add", "user_id=" + bob.getInt("id"));
		open(bob);
		popupItem(R.id.rlAddBlakList).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The chat blacklist holds usernames.
				return EMContactManager.getInstance().getBlackListUsernames().contains(bob.getString("username"));
			}
		});

		assertFalse(following(bob));
		assertEquals("关注", text(R.id.tvFocus));
	}

	@Test
	public void reportOpensTheReportScreenForTheUser() throws Exception {
		open(bob);
		popupItem(R.id.rlReportUser).performClick();

		// Report is started for result, so its intent is read from the for-result queue.
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(bob.getInt("id")), next.getStringExtra("user_id"));
		assertEquals(bob.getString("username"), next.getStringExtra("username"));
	}

	@Test
	public void ownProfileOffersEditing() throws Exception {
		open(me);
		// One's own profile uses a different label for threads than another user's profile.
		assertEquals("圈圈", text(R.id.tvHisMovThread));

		// On one's own profile, the more button opens editing instead of a popup.
		click(R.id.rlMore);
		assertEquals(EditUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
