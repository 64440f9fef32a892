/*
 * End-to-end registration tests against the BackendServer kept in server, whose lastCode gives the
 * verification code it issued for a mobile. validate drives ValidateActivity through asking for a
 * code, typing it and a password, and returns the intent for the profile screen. fillProfile
 * writes a small JPEG as the cropped avatar, fills in the profile and commits. waitForNext and
 * waitForToast poll through TestBackend.waitFor. The tests chain these helpers, so each screen's
 * started intent opens the next one.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarenor.base.SPUtils;
import com.easemob.chat.EMChatManager;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import onemovie.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration: mobile and code, password, profile, invite code. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * Set in setUp so tests can read the codes the backend issued.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
	}

	@Test
	public void newUserRegistersAndEndsSignedIn() throws Exception {
		// The inviter's user_no is what is typed later as the invite code.
		String inviterNo = TestBackend.signUp("13800000030", "secret1", "Inviter").getString("user_no");

		// Passing null makes validate type the code the server really sent.
		Intent next = validate("13800000031", null);
		EditAccountInfoActivity account = fillProfile(next, "Carol");
		// Committing the profile signs the new user up and in, then finishes the screen and moves
		// on to the invite code screen.
		Intent invite = waitForNext(account);
		assertEquals(InviteCodeActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("Carol", MyApplication.getUserInfo().getNickname());
		// The chat login uses the mobile number as its user name.
		assertEquals("13800000031", EMChatManager.getInstance().getCurrentUser());

		InviteCodeActivity inviteCode = Robolectric.buildActivity(InviteCodeActivity.class, invite).setup().get();
		((EditText) inviteCode.findViewById(R.id.et_user_no)).setText(inviterNo);
		inviteCode.findViewById(R.id.btnCommit).performClick();
		// A valid inviter number is accepted, and the invite screen finishes into MainActivity.
		assertEquals(MainActivity.class.getName(), waitForNext(inviteCode).getComponent().getClassName());
	}

	@Test
	public void wrongCodeIsRefusedAtSignUp() throws Exception {
		// "000000" here is a code that does not match. validate still asserts that
		// ValidateActivity moves on, so the code is only refused when the profile commit tries to
		// sign up.
		Intent next = validate("13800000032", "000000");
		EditAccountInfoActivity account = fillProfile(next, "Dave");
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});

		// The refusal comes as a dialog whose textView1 holds the server's message, not as a
		// toast.
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1);
		assertEquals("验证码错误", message.getText().toString());
		// The profile screen stays open, so the user can go back and fix the code.
		assertTrue(!account.isFinishing());
	}

	@Test
	public void aFailedAvatarUploadTakesTheLoadingAway() throws Exception {
		// The avatar is written so the screen opens with a valid cropPath. It is then deleted
		// before the commit.
		File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		EditAccountInfoActivity account = Robolectric.buildActivity(EditAccountInfoActivity.class,
				new Intent().putExtra("cropPath", avatar.getPath())).setup().get();
		((EditText) account.findViewById(R.id.etNickName)).setText("Hal");
		((TextView) account.findViewById(R.id.tvSex)).setText("男");
		((TextView) account.findViewById(R.id.tvBirthday)).setText("1995-05-05");
		assertTrue(avatar.delete()); // the upload cannot send it, as when the network is down
		TestBackend.pause();
		account.findViewById(R.id.ivCommit).performClick();
		// The latest popup window is the loading indicator opened by the commit. The test checks
		// it is showing now and gone once the failure dialog appears.
		PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(loading.isShowing());
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});

		assertEquals("图片上传失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString());
		assertFalse(loading.isShowing());
	}

	@Test
	public void emptyNicknameIsRefused() throws Exception {
		// A bare Intent is enough. The refusal toast is read at once with no wait, and the test
		// checks that no next screen started.
		EditAccountInfoActivity account = fillProfile(new Intent(), "");

		assertEquals("请设置昵称！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void nicknameWithEmojiIsRefused() throws Exception {
		// The surrogate pair makes one character outside the Basic Multilingual Plane, which the
		// nickname check refuses.
		EditAccountInfoActivity account = fillProfile(new Intent(), "Eve\uD83D\uDE00");

		assertEquals("昵称暂不支持表情！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void registeredNumberGetsNoCode() throws Exception {
		TestBackend.signUp("13800000033", "secret1", "Frank");
		// The code sent at sign-up is kept. If the screen asked for a new code, lastCode would no
		// longer equal it.
		final String code = server.lastCode("13800000033");
		ValidateActivity activity = Robolectric.buildActivity(ValidateActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_mobile)).setText("13800000033");
		activity.findViewById(R.id.btnGetCode).performClick();
		// The refusal needs a backend round trip, so the test waits for any toast before reading
		// it.
		waitForToast();

		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertEquals(code, server.lastCode("13800000033"));
	}

	@Test
	public void unknownInviteCodeShowsTheServersMessage() throws Exception {
		// A fresh account's token is stored under "remember_token" before the invite screen is
		// built, so its commit is made as that account.
		SPUtils.saveString(RuntimeEnvironment.getApplication(), "remember_token",
				TestBackend.signUp("13800000034", "secret1", "Grace").getString("remember_token"));
		InviteCodeActivity activity = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_user_no)).setText("000000");
		activity.findViewById(R.id.btnCommit).performClick();
		waitForToast();

		assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** Asks for a code for the mobile, then enters the code (or the given wrong one) and a password. */
	private Intent validate(String mobile, String wrongCode) throws Exception {
		final ValidateActivity activity = Robolectric.buildActivity(ValidateActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
		activity.findViewById(R.id.btnGetCode).performClick();
		// The wait ends on the sent toast, so lastCode below reads the code from this very
		// request.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码已发送".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		((EditText) activity.findViewById(R.id.et_code)).setText(wrongCode != null ? wrongCode : server.lastCode(mobile));
		((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
		activity.findViewById(R.id.btnNext).performClick();
		// getNextStartedActivity gives the intent that the next click started. Its component shows
		// the profile screen was chosen.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditAccountInfoActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the profile screen with a cropped avatar, fills it in and commits. */
	private EditAccountInfoActivity fillProfile(Intent intent, String nickname) throws Exception {
		// Each call overwrites the same cache file. A 40 by 40 JPEG is enough to serve as the
		// cropped avatar.
		File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		intent.putExtra("cropPath", avatar.getPath());
		EditAccountInfoActivity activity = Robolectric.buildActivity(EditAccountInfoActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.etNickName)).setText(nickname);
		((TextView) activity.findViewById(R.id.tvSex)).setText("男");
		((TextView) activity.findViewById(R.id.tvBirthday)).setText("1995-05-05");
		TestBackend.pause();
		activity.findViewById(R.id.ivCommit).performClick();
		// The method returns right after the click. Callers wait for the outcome themselves, as a
		// dialog, a toast or the screen finishing.
		return activity;
	}

	private static void waitForToast() throws Exception {
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	/**
	 * A finishing activity marks the step as done. After that the intent it started is read and
	 * returned.
	 */
	private static Intent waitForNext(final Activity activity) throws Exception {
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}
}
