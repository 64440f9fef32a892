/*
 * Drives the sign-in screen by typing into its two fields and clicking the button, then waits on
 * the activity's own state: it finishes on success, and the button comes back enabled on failure.
 * Success is checked across the next activity, the app's stored user, the saved token and the chat
 * login. Failures must leave no user stored.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.drarenor.base.SPUtils;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.app.MyApplication;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in with mobile and password against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		// A fresh backend for each test, and each test signs up its own mobile number, so accounts
		// never collide.
		TestBackend.start();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void login(String mobile, String password) {
		((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		// login only clicks; each test waits for whatever the click leads to.
		activity.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void signInReachesMainActivityWithTheUserStored() throws Exception {
		TestBackend.signUp("13800000010", "secret1", "Alice");
		login("13800000010", "secret1");
		// The activity finishing marks the point after which the stored user, token and chat login
		// can be read.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Alice", MyApplication.getUserInfo().getNickname());
		assertFalse(SPUtils.getString(activity, "remember_token").isEmpty());
		// The chat account is keyed by the mobile number, not by the nickname.
		assertEquals("13800000010", EMChatManager.getInstance().getCurrentUser());
		assertTrue(EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		TestBackend.signUp("13800000011", "secret1", "Bob");
		login("13800000011", "wrong");
		// The button being enabled again is how the test knows the refused request has ended.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.btnLogin).isEnabled();
			}
		});

		// The toast shows the backend's own error text.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(MyApplication.getUserInfo());
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() {
		// An empty password is caught locally, so no wait is needed and the button stays enabled.
		login("13800000012", "");

		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
	}
}
