/*
 * Tests for the launcher screen in three states: signed out, already signed in to the chat
 * service, and signing in through the third-party button. Each test builds RegisterActivity and
 * calls TestBackend.pause() before checking where it went. NATIVE graphics mode lets the first
 * test draw the window into a real PNG. collectTexts gathers the texts shown on screen from the
 * visible view tree.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher shows its buttons to a signed-out user and forwards a signed-in one.
 * Run alone (see README), it is the app's start command: it writes target/launcher.png and prints
 * the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	@Test
	public void signedOutUserSeesTheButtons() throws Exception {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity activity = controller.get();
		TestBackend.pause();

		// For a signed-out user the guide image is GONE, so the login and register buttons it
		// would cover are what the text check finds.
		assertEquals(View.GONE, activity.findViewById(com.quasalio.onemovie.R.id.imgGuide).getVisibility());
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		// texts.toString() is the failure message, so a failed check prints everything that was on
		// screen.
		assertTrue(texts.toString(), texts.contains("登录") && texts.contains("注册"));

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. Under NATIVE graphics mode, draw puts
		// real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory. mkdirs does nothing if target already
		// exists.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Launcher screen (target/launcher.png): " + texts);
		// No activity was started: a signed-out user stays on the launcher.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void signedInUserIsForwardedToMainActivity() throws Exception {
		// login answers through a callback on another thread. The latch holds the test until
		// onSuccess counts it down.
		final CountDownLatch signedIn = new CountDownLatch(1);
		EMChatManager.getInstance().login("13800000001", "secret", new EMCallBack() {
			public void onSuccess() {
				signedIn.countDown();
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		signedIn.await();

		// The launcher is built only after the chat login, so it sees a signed-in user and
		// forwards at once.
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TestBackend.pause();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thirdPartySignInReachesMainActivity() throws Exception {
		final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TestBackend.pause();
		// The third-party sign-in runs in the background. The wait polls until the launcher
		// finishes, and only then reads what it started.
		activity.findViewById(com.quasalio.onemovie.R.id.iv_login_weixin).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});

		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// This one click leaves both an app profile with this nickname and a chat login.
		assertEquals("微信用户", MyApplication.getUserInfo().getNickname());
		assertTrue(EMChat.getInstance().isLoggedIn());
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped along with
	 * its whole subtree, so text inside a hidden group is never collected.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
