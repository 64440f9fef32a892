/*
 * Tests for the thread publishing screen, signed in as "Me" against the test backend. Bimp.LENGTH
 * is a shared static that the screen lowers when it opens the picker. setUp resets it to 4 before
 * each test, and the second test checks both the lowered value and its return to 4 on a fresh
 * screen.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.utils.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Publishing a thread: what is refused and how many pictures may be added. */
@RunWith(RobolectricTestRunner.class)
public class PublishedActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.signIn(TestBackend.mobile(), "Me");
		Bimp.LENGTH = 4;
	}

	@Test
	public void anEmptyThreadIsRefused() {
		PublishedActivity activity = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		// With no text and no pictures, the publish click gives the refusal toast and the screen
		// stays open.
		activity.findViewById(R.id.rlPublish).performClick();

		assertEquals("说点什么或者添加图片吧~", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pictureSlotsLeftAfterTheCameraPictureGoToThePicker() {
		// Coming from "ThreadActivity" with a camera path makes the grid start with that one
		// picture already in it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishedActivity.class)
				.putExtra("from", "ThreadActivity").putExtra("path", "/sdcard/camera.jpg");
		PublishedActivity activity = Robolectric.buildActivity(PublishedActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gvPictures);
		// The grid shows two cells: the camera picture, then the cell at position 1 that opens the
		// picker when clicked.
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PictureListActivity.class.getName(), picker.intent.getComponent().getClassName());
		// 4 slots minus the one camera picture leaves 3 for the picker.
		assertEquals(3, Bimp.LENGTH);

		// back from the picker, the next thread again starts from four
		shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_CANCELED, null);
		// This fresh screen has no preloaded picture, so its add cell is at position 0. Opening
		// the picker from it must give LENGTH 4 again, not the 3 left by the previous screen.
		PublishedActivity next = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		((GridView) next.findViewById(R.id.gvPictures)).performItemClick(null, 0, 0);
		assertEquals(4, Bimp.LENGTH);
	}
}
