/*
 * Tests for the settings screen, signed in as a new mobile in setUp with the activity already
 * built. click calls TestBackend.pause() before every click. changePassword fills the three fields
 * of the password dialog and confirms. signsIn checks a password straight against the backend.
 * upgrade takes the version-check dialog through to the toast that ends the download, and the two
 * download tests share it. server.setFailing makes /api/file fail for the failed-download case.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarenor.base.UpgradeUtils;
import com.easemob.chat.EMChat;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.app.MyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import onemovie.backend.BackendServer;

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

	private BackendServer server;
	private String mobile;
	private JSONObject me;
	/**
	 * Built after signIn, so the screen opens on a live session.
	 */
	private SettingActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		mobile = TestBackend.mobile();
		me = TestBackend.signIn(mobile, "Me");
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private void click(int id) {
		TestBackend.pause();
		activity.findViewById(id).performClick();
	}

	/**
	 * Any Exception or AssertionError from TestBackend.as counts as a refused login. A refusal
	 * returns false instead of failing the test.
	 */
	private boolean signsIn(String password) {
		try {
			TestBackend.as(me, "/api/login", "mobile=" + mobile + "&password=" + password);
			return true;
		} catch (Exception | AssertionError e) {
			return false;
		}
	}

	/**
	 * The dialog is found as the latest one shown, so the rlModifyPassword click must have opened
	 * it before this line.
	 */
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
		// Local sign-out is checked straight after the click. The token refusal on the server may
		// come later, so it is polled for below.
		assertSignedOut();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					TestBackend.as(me, "GET /api/user/info", "");
					return false; // the old token still works
				} catch (AssertionError e) {
					// Polling goes on until the error carries a 401. Any other failure returns
					// false and the wait keeps trying.
					return e.getMessage().contains("401");
				}
			}
		});
	}

	@Test
	public void logOutSignsOutEvenWhenTheBackendHasEndedTheSession() throws Exception {
		// The backend session is ended first, so the app's own logout meets a dead session and
		// must still sign out locally.
		TestBackend.as(me, "/api/logout", "");
		click(R.id.btnLogout);
		assertSignedOut();
	}

	private void assertSignedOut() {
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK has to be set, so the register screen starts a new task in
		// place of the old one.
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
		// A mismatch between new and confirm is caught on the device: the toast is there at once,
		// with no wait.
		assertEquals(activity.getString(R.string.Two_input_password), ShadowToast.getTextOfLatestToast());

		changePassword("wrong", "secret2", "secret2");
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the refused change, the old password still signs in.
		assertTrue(signsIn("secret1"));
	}

	@Test
	public void theVersionCheckShowsTheDialogAndTheDownloadWritesTheFile() throws Exception {
		// <external storage>/netease/upgrade/newversion.apk, in the storage of the first test that used it
		Field upgradeFile = UpgradeUtils.class.getDeclaredField("UPGRADE_FILE");
		// UPGRADE_FILE is private, so reflection opens it to read the path.
		upgradeFile.setAccessible(true);
		File apk = new File((String) upgradeFile.get(null));
		// The old file is deleted first, so the length check reads only this download's bytes.
		apk.delete();
		upgrade("下载完成，请点击通知栏完成升级");
		// The size is checked against 235 bytes.
		assertEquals(235, apk.length());
	}

	@Test
	public void aFailedDownloadIsToldAndNotOfferedForInstall() throws Exception {
		server.setFailing("/api/file", true);
		try {
			upgrade("下载失败，请稍后重试");
		} finally {
			// The finally resets the route even when upgrade fails, so later tests get working
			// downloads.
			server.setFailing("/api/file", false);
		}
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification's content intent carries an Intent with no action, so tapping it
		// offers no install.
		assertNull(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent().getAction());
	}

	/** Checks the version, takes the offered upgrade and waits for the toast that ends the download. */
	private void upgrade(final String end) throws Exception {
		click(R.id.rlVersion);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// The latest dialog may be some other one without tv_title, so the wait goes on
				// until the upgrade dialog itself is shown.
				return dialog != null && dialog.findViewById(R.id.tv_title) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("升级", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.findViewById(R.id.btn_confirm).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return end.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void theRedPaperScreenClosesWithBack() {
		RedPaperActivity redPaper = Robolectric.buildActivity(RedPaperActivity.class).setup().get();
		redPaper.findViewById(R.id.rlBack).performClick();
		// On RedPaperActivity, the back view finishes the screen.
		assertTrue(redPaper.isFinishing());
	}
}
