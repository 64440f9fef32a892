package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.app.MyApplication;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: logging out, changing the password, and the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private String mobile;
	private JSONObject me;
	private SettingActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		mobile = TestBackend.mobile();
		me = TestBackend.signIn(mobile, "Me");
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private void click(int id) {
		TestBackend.pause();
		activity.findViewById(id).performClick();
	}

	private boolean signsIn(String password) {
		try {
			TestBackend.as(me, "/api/login", "mobile=" + mobile + "&password=" + password);
			return true;
		} catch (Exception | AssertionError e) {
			return false;
		}
	}

	private void changePassword(String oldPassword, String newPassword, String confirm) {
		click(R.id.rlModifyPassword);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etOldPassword)).setText(oldPassword);
		((EditText) dialog.findViewById(R.id.etNewPassword)).setText(newPassword);
		((EditText) dialog.findViewById(R.id.etConfirmPassword)).setText(confirm);
		dialog.findViewById(R.id.btn_confirm).performClick();
	}

	@Test
	public void logOutEndsAtRegisterActivityWithTheTokenRefused() throws Exception {
		click(R.id.btnLogout);
		assertSignedOut();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					TestBackend.as(me, "GET /api/user/info", "");
					return false; // the old token still works
				} catch (AssertionError e) {
					return e.getMessage().contains("401");
				}
			}
		});
	}

	@Test
	public void logOutSignsOutEvenWhenTheBackendHasEndedTheSession() throws Exception {
		TestBackend.as(me, "/api/logout", "");
		click(R.id.btnLogout);
		assertSignedOut();
	}

	private void assertSignedOut() {
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(MyApplication.getUserInfo());
		assertFalse(EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void aPasswordChangeLetsTheNewPasswordSignIn() throws Exception {
		changePassword("secret1", "secret2", "secret2");
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "密码修改成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(signsIn("secret2"));
		assertFalse(signsIn("secret1"));
	}

	@Test
	public void aMismatchOrAWrongOldPasswordIsRefused() throws Exception {
		changePassword("secret1", "secret2", "secret3");
		assertEquals(activity.getString(R.string.Two_input_password), ShadowToast.getTextOfLatestToast());

		changePassword("wrong", "secret2", "secret2");
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(signsIn("secret1"));
	}

	@Test
	public void theVersionCheckShowsTheDialogAndTheDownloadWritesTheFile() throws Exception {
		final File apk = new File(Environment.getExternalStorageDirectory(), "netease/upgrade/newversion.apk");
		apk.delete();
		click(R.id.rlVersion);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.findViewById(R.id.tv_title) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("升级", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.findViewById(R.id.btn_confirm).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载完成，请点击通知栏完成升级".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(235, apk.length());
	}

	@Test
	public void theRedPaperScreenClosesWithBack() {
		RedPaperActivity redPaper = Robolectric.buildActivity(RedPaperActivity.class).setup().get();
		redPaper.findViewById(R.id.rlBack).performClick();
		assertTrue(redPaper.isFinishing());
	}
}
