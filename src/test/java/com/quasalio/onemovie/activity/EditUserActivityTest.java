/*
 * Robolectric tests of EditUserActivity and the screens it opens: TagsActivity, ClipImageActivity,
 * and the city wheel popup. edit opens a row's one-line popup, types text and confirms it. save
 * clicks save, waits for the result dialog, checks its text, and returns the stored profile
 * fetched as me. Several tests also check MyApplication's cached user and mTags, and one rebuilds
 * the screen as if the process had been ended to show the profile then comes from the backend.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing one's profile: fields, city, album and tags, saved to the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class EditUserActivityTest {

	/**
	 * me holds the signed-in user, whose token-bearing JSON is used to read the stored profile
	 * back.
	 */
	private JSONObject me;
	private EditUserActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
	}

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
	}

	private View popup() {
		// The latest popup is looked up on every call, so each edit works on the popup its own
		// click opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Fills the one-line editor that a row opens, and confirms it. */
	private void edit(int row, String text) {
		TestBackend.pause();
		activity.findViewById(row).performClick();
		((EditText) popup().findViewById(R.id.editText1)).setText(text);
		popup().findViewById(R.id.btn_confirm).performClick();
	}

	/** Saves and gives the stored user once the screen says it is done. */
	private JSONObject save() throws Exception {
		TestBackend.pause();
		activity.findViewById(R.id.rlSave).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.textView1) != null;
			}
		});
		assertEquals("更新资料成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString());
		return (JSONObject) TestBackend.as(me, "GET /api/user/info", "");
	}

	@Test
	public void editedFieldsAreSavedAndComeBack() throws Exception {
		open(new Intent());
		edit(R.id.rlNickName, "Mia");
		edit(R.id.rlSchool, "电影学院");
		edit(R.id.rlJob, "导演");

		JSONObject stored = save();
		assertEquals("Mia", stored.getString("nickname"));
		assertEquals("电影学院", stored.getString("school"));
		assertEquals("导演", stored.getString("job"));
		assertEquals("Mia", MyApplication.getUserInfo().getNickname());
		// The result code tells the screen that opened the editor that the profile changed.
		assertEquals(Constant.Code.RESULT_EDITUSER, shadowOf(activity).getResultCode());
	}

	@Test
	public void emojiNicknameIsRefused() throws Exception {
		open(new Intent());
		// After this nickname is refused, saving shows the empty-nickname toast and the stored
		// nickname stays "Me".
		edit(R.id.rlNickName, "\uD83D\uDE00");
		assertEquals("昵称不支持表情~", ShadowToast.getTextOfLatestToast());

		TestBackend.pause();
		activity.findViewById(R.id.rlSave).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("Me", ((JSONObject) TestBackend.as(me, "GET /api/user/info", "")).getString("nickname"));
	}

	@Test
	public void cityPickedInTheWheelIsSaved() throws Exception {
		open(new Intent());
		TestBackend.pause();
		activity.findViewById(R.id.rlCity).performClick();
		((WheelView) popup().findViewById(R.id.id_province)).setCurrentItem(1);
		// The first three characters of the label are dropped; the remainder is the city expected
		// in "address".
		String city = ((TextView) activity.findViewById(R.id.tvCity)).getText().toString().substring(3);
		assertTrue(city.length() > 0);

		assertEquals(city, save().getString("address"));
	}

	@Test
	public void croppedAlbumPictureIsUploadedAndListed() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 300×200 JPEG at quality 90 is written to the cache directory as the photo to crop.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ActivityController<EditUserActivity> controller = Robolectric.buildActivity(EditUserActivity.class).setup();
		activity = controller.get();
		((GridView) activity.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		controller.pause().stop();
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class,
				new Intent().putExtra("path", photo.getPath())).setup().get();
		clip.findViewById(R.id.save).performClick();

		// The crop returns to this same screen (singleTask), which keeps the picture to upload.
		controller.newIntent(shadowOf(clip).getNextStartedActivity()).restart().resume();
		// The profile must list exactly one album picture, both on the backend and in the cached
		// user.
		assertEquals(1, save().getJSONArray("album").length());
		assertEquals(1, MyApplication.getUserInfo().getAlbum().size());
	}

	@Test
	public void tagsPickedInTagsActivityAreSavedWithTheProfile() throws Exception {
		open(new Intent());
		TestBackend.pause();
		activity.findViewById(R.id.rlTag).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagsActivity.class.getName(), next.getComponent().getClassName());

		TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, next).setup().get();
		final ViewPager pager = (ViewPager) tags.findViewById(R.id.viewPagerTags);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		// Page 0 of the tags pager is instantiated directly, and the first tag in its flow layout
		// is picked.
		View page = (View) pager.getAdapter().instantiateItem(pager, 0);
		TextView first = (TextView) ((ViewGroup) page.findViewById(R.id.flowLayout)).getChildAt(0);
		first.performClick();
		tags.findViewById(R.id.rlComplete).performClick();
		assertEquals(first.getText().toString(), MyApplication.mTags);

		// a user who had no tags finds the picked one when the tags open again
		tags = Robolectric.buildActivity(TagsActivity.class, next).setup().get();
		ViewGroup chosen = (ViewGroup) tags.findViewById(R.id.flowLayout);
		assertEquals(1, chosen.getChildCount());
		// A chosen tag is a ViewGroup that wraps its TextView, hence the extra getChildAt(0).
		assertEquals(first.getText().toString(), ((TextView) ((ViewGroup) chosen.getChildAt(0)).getChildAt(0)).getText().toString());
		tags.findViewById(R.id.rlComplete).performClick();

		assertEquals(first.getText().toString(), save().getString("tag"));
	}

	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theBackKeyAsksWhetherToSaveAndKeepsTheScreen() throws Exception {
		open(new Intent());
		edit(R.id.rlNickName, "Mia");
		pressBack(activity);

		assertFalse(activity.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("是否保存此次编辑？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void withoutACachedUserTheProfileAndItsTagsComeFromTheBackend() throws Exception {
		// The tag is URL-encoded because it is non-ASCII text placed in a form body.
		TestBackend.as(me, "/api/user/edit", "nickname=Me&birthday=1990-01-01&tag=" + java.net.URLEncoder.encode("科幻", "UTF-8"));
		MyApplication.setUserInfo(null); // as after the system ended the app in the background
		MyApplication.mTags = null;
		ActivityController<TagsActivity> restored = Robolectric.buildActivity(TagsActivity.class).setup(); // the screen it brings back
		// The restored tags screen is backed out of and destroyed before the editor opens, as it
		// would be on return.
		pressBack(restored.get());
		restored.pause().stop().destroy();

		open(new Intent());
		// The nickname is read from the backend asynchronously, since no cached user exists.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) activity.findViewById(R.id.tvNickName)).getText().toString().equals("Me");
			}
		});

		TestBackend.pause();
		activity.findViewById(R.id.rlTag).performClick();
		ActivityController<TagsActivity> tags = Robolectric.buildActivity(TagsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		// The tags screen must show the single tag stored on the backend, even though mTags was
		// null.
		assertEquals(1, ((ViewGroup) tags.get().findViewById(R.id.flowLayout)).getChildCount());
		pressBack(tags.get());
		tags.pause().stop().destroy();
		assertEquals("科幻", MyApplication.mTags);

		assertEquals("科幻", save().getString("tag"));
	}
}
