/*
 * Tests for the report screen, signed in as "Me" with a second account, Bob, as the one reported.
 * server.reportCount is read before and after a submit to tell whether a report reached the
 * backend. open builds and sets up the activity from the given intent.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.constant.Constant;

import java.util.concurrent.Callable;

import onemovie.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reporting a user or a thread. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	private BackendServer server;
	private JSONObject me;
	private JSONObject bob;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		// Bob signs up before Me signs in, so the app's session belongs to Me.
		bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
	}

	private ReportActivity open(Intent intent) {
		return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
	}

	@Test
	public void reportingAUserReachesTheBackendUnfollowsAndReturnsOk() throws Exception {
		// Me follows Bob first, so the final check can show the report removed that follow.
		TestBackend.as(me, "/api/friend/add", "user_id=" + bob.getInt("id"));
		int before = server.reportCount();
		final ReportActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
				.putExtra("user_id", String.valueOf(bob.getInt("id"))).putExtra("username", bob.getString("username")));
		((RadioGroup) activity.findViewById(R.id.rgReason)).check(R.id.rbReasonAd);
		// A reason is checked before submitting, so the report is sent and the test waits for the
		// screen to finish.
		activity.findViewById(R.id.btnSubmit).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});

		// The screen finishes with Constant.Code.RESULT_OK as its result.
		assertEquals(Constant.Code.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(before + 1, server.reportCount());
		// relationship is false after the report: reporting also dropped the follow made at the
		// start.
		assertFalse(((JSONObject) TestBackend.as(me, "GET /api/user/info", "user_id=" + bob.getInt("id"))).getBoolean("relationship"));
	}

	@Test
	public void reportWithoutAReasonIsRefused() throws Exception {
		int before = server.reportCount();
		// This time a thread is reported, and no reason is checked before submitting.
		ReportActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
				.putExtra("thread_id", "1"));
		activity.findViewById(R.id.btnSubmit).performClick();

		assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The count is unchanged: the missing reason was refused before any request was made.
		assertEquals(before, server.reportCount());
	}
}
