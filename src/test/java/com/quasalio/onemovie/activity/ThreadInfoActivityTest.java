/*
 * Tests ThreadInfoActivity, a thread's detail screen. setUp starts the backend with Bob and the
 * signed-in Me; post() saves a thread with one uploaded picture, and open() builds the screen on
 * it and waits until its content reads hello. The helpers click(), comment() and commentMenu() act
 * on the activity field that open() sets, so open must run first in each test. Checks compare the
 * screen with what the backend stores: comments, likes, the delete broadcast and flag, the report
 * intent, and the last share the Wechat platform reports.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.drarenor.base.SPUtils;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.ThreadComment;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A thread's detail: comments and replies, likes, deleting, reporting and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ThreadInfoActivityTest {

	private JSONObject me;
	private JSONObject bob;
	private ThreadInfoActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
	}

	/**
	 * Saves a thread by author with content hello and one picture id from upload(); open() waits
	 * for exactly that content.
	 */
	private int post(JSONObject author) throws Exception {
		return ((JSONObject) TestBackend.as(author, "/api/thread/save", "content=hello&picture_ids=" + TestBackend.upload())).getInt("id");
	}

	/**
	 * Posts as author, opens the new thread and returns its id.
	 */
	private int open(JSONObject author) throws Exception {
		return open(post(author));
	}

	/**
	 * Stores the built activity for the other helpers and only returns once tv_content shows
	 * hello, so the thread has loaded before the test acts.
	 */
	private int open(int id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadInfoActivity.class).putExtra("threadId", id);
		activity = Robolectric.buildActivity(ThreadInfoActivity.class, intent).setup().get();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "hello".equals(((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
			}
		});
		return id;
	}

	private void click(int id) {
		TestBackend.pause();
		activity.findViewById(id).performClick();
	}

	private ListView comments() {
		return (ListView) activity.findViewById(R.id.lvComments);
	}

	/**
	 * expectedCount is the list total after the send, not the number added; e.g. 2 when one
	 * comment already existed.
	 */
	private void comment(String text, final int expectedCount) throws Exception {
		EditText field = (EditText) activity.findViewById(R.id.et_comment);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
		click(R.id.tv_send_commet);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments().getAdapter().getCount() == expectedCount;
			}
		});
	}

	/**
	 * position counts from the first comment; item is the view id of the action pressed in the
	 * dialog the row tap opens.
	 */
	private void commentMenu(int position, int item) {
		TestBackend.pause();
		comments().performItemClick(null, position, 0);
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	@Test
	public void commentReplyAndDeleteOwnComment() throws Exception {
		int id = post(bob);
		// Bob's comment thanks is stored first, so after nice the list holds 2.
		TestBackend.as(bob, "/api/thread/comment/save", "id=" + id + "&content=thanks");
		open(id);
		comment("nice", 2);

		// Replying to row 0, Bob's comment, sets a hint naming Bob; the reply is stored with an
		// @Bob: prefix, as the third item shows.
		commentMenu(0, R.id.rl_comment_reply);
		assertEquals("回复Bob：", ((EditText) activity.findViewById(R.id.et_comment)).getHint().toString());
		comment("welcome", 3);
		assertEquals("@Bob:welcome", ((ThreadComment) comments().getAdapter().getItem(2)).getContent());

		// Row 1 is Me's nice, which Me may delete; thanks and the reply remain, matching the 2
		// stored comments with thanks first.
		commentMenu(1, R.id.rl_comment_delete);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments().getAdapter().getCount() == 2;
			}
		});
		JSONArray stored = ((JSONObject) TestBackend.as(me, "GET /api/thread/info", "id=" + id)).getJSONArray("comment");
		assertEquals(2, stored.length());
		assertEquals("thanks", stored.getJSONObject(0).getString("content"));
	}

	@Test
	public void emptyCommentIsRefusedBeforeAnyRequest() throws Exception {
		open(bob);
		// An empty field shows s_comment_null and the list stays empty.
		click(R.id.tv_send_commet);
		assertEquals(activity.getString(R.string.s_comment_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, comments().getAdapter().getCount());
	}

	@Test
	public void likeThenUnlikeAndSeeTheLikers() throws Exception {
		int id = open(bob);
		click(R.id.rlLove);
		final TextView count = (TextView) activity.findViewById(R.id.tv_love_count);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().equals("1 人赞过");
			}
		});
		// The likers grid and the server's list both show Me as the only liker.
		assertEquals(1, ((GridView) activity.findViewById(R.id.gv_love)).getAdapter().getCount());
		JSONArray likers = (JSONArray) TestBackend.as(me, "GET /api/like/list", "target_type=Thread&target_id=" + id);
		assertEquals("Me", likers.getJSONObject(0).getJSONObject("member").getString("nickname"));

		click(R.id.rlRight);
		Intent likes = shadowOf(activity).getNextStartedActivity();
		assertEquals(ThreadLikeListActivity.class.getName(), likes.getComponent().getClassName());
		// The thread id travels as an int extra; the 0 default would mean it was missing.
		assertEquals(id, likes.getIntExtra("threadId", 0));

		// A second click on rlLove takes the like back, so the label and the server's list return
		// to zero.
		click(R.id.rlLove);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().equals("0 人赞过");
			}
		});
		assertEquals(0, ((JSONArray) TestBackend.as(me, "GET /api/like/list", "target_type=Thread&target_id=" + id)).length());
	}

	@Test
	public void deletingOwnThreadSendsTheBroadcastAndTheResult() throws Exception {
		// open(me) makes Me the author, so the delete icon is acted on for Me's own thread.
		final int id = open(me);
		click(R.id.ivDeleteThread);
		// Confirming the dialog sends the delete; the activity finishing marks the request done.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});

		// The last broadcast must carry the delete action and the thread id as delete_id, the pair
		// ThreadActivity's list reacts to; the static flag must be set and Me's threads on the
		// server empty.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals("com.mw.onemovie.deletethread", broadcast.getAction());
		assertEquals(id, broadcast.getIntExtra("delete_id", 0));
		assertTrue(MyApplication.isUpdateThreadList);
		assertEquals(0, ((JSONArray) TestBackend.as(me, "GET /api/thread/list", "type=me")).length());
	}

	@Test
	public void reportAndShareAnotherUsersThread() throws Exception {
		int id = open(bob);
		click(R.id.ivReportThread);
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		// The report screen gets the thread id as a String extra, not an int.
		assertEquals(String.valueOf(id), report.getStringExtra("thread_id"));

		click(R.id.rlShare);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the share panel is expected to share to Wechat, whose last share is polled
		// until its title matches.
		shadowOf(panel).clickOnItem(0);
		final Platform wechat = ShareSDK.getPlatform(activity, "Wechat");
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wechat.getLastShare() != null && "Bob的动态".equals(wechat.getLastShare().getTitle());
			}
		});
		assertEquals("Bob的动态", wechat.getLastShare().getTitle());
		assertEquals("hello", wechat.getLastShare().getText());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedCommentOrLikeLeavesBothReadyAndATimeBeforeAnAtShowsPlain() throws Exception {
		int id = post(bob);
		// The text is URL-encoded because as() sends a form body; a time and then @Me must render
		// exactly as written.
		TestBackend.as(bob, "/api/thread/comment/save", "id=" + id + "&content=" + URLEncoder.encode("10:30 见 @Me", "UTF-8"));
		open(id);
		TextView shown = (TextView) comments().getAdapter().getView(0, null, comments()).findViewById(R.id.tv_comment);
		assertEquals("10:30 见 @Me", shown.getText().toString());

		// With an expired token the comment and the like are both refused; send must stay
		// clickable, and after Me's token is restored both succeed.
		SPUtils.saveString(activity, "remember_token", "expired");
		EditText field = (EditText) activity.findViewById(R.id.et_comment);
		shadowOf(activity).setCurrentFocus(field);
		field.setText("refused");
		click(R.id.tv_send_commet);
		click(R.id.rlLove);
		TestBackend.settle();
		assertTrue(activity.findViewById(R.id.tv_send_commet).isClickable());

		SPUtils.saveString(activity, "remember_token", me.getString("remember_token"));
		// 2 is Bob's stored comment plus welcome; the refused comment was not added.
		comment("welcome", 2);
		click(R.id.rlLove);
		final TextView count = (TextView) activity.findViewById(R.id.tv_love_count);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().equals("1 人赞过");
			}
		});
	}
}
