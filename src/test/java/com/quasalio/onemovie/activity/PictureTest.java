/*
 * Robolectric tests for the picture picker and the avatar crop screen. The nested Pictures
 * provider is registered under the media store authority and gives the picker grid three fixed
 * paths. setUp empties the shared Bimp.drr list before each test. The first test clicks grid items
 * and the finish button, then checks Bimp.drr. The second test writes a real JPEG to the cache
 * dir, opens the crop screen on it and decodes the file that screen passes on.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.utils.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Picking pictures from the device and cropping the avatar. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	/** The device's media store, holding three pictures. */
	public static class Pictures extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query gets the same single-column cursor, whatever uri, projection, selection or
		 * order is asked for. It holds three rows in the order a, b, c, which is the order the
		 * grid shows them.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : new String[] { "/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg" }) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		// Bimp.drr is static and outlives an activity, so it is cleared here. Otherwise paths
		// picked in an earlier test would still be in it.
		Bimp.drr.clear();
	}

	@Test
	public void addModeFillsDrrWithinItsLimit() {
		// This has to happen before the activity is built, so that the lookup made during setup
		// reaches Pictures.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		Bimp.ACTION = 4097;
		// With LENGTH 2, clicks at positions 0 and 1 are taken. The click at position 2 is refused
		// with the limit toast asserted below.
		Bimp.LENGTH = 2;
		PictureListActivity activity = Robolectric.buildActivity(PictureListActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gvPictures);
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(null, i, i);
		}
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btnPictureFinish).performClick();

		// The list keeps click order. c.jpg is absent because the third click was refused.
		assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), Bimp.drr);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cropWritesTheFramedPicture() throws Exception {
		// A 300 by 200 picture is not square, so the equal-sides check below shows that a square
		// was framed out of it rather than the picture being copied whole.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Bimp.LENGTH = 0;
		// Both statics are set before the build. With LENGTH 0 and action 1, saving is expected to
		// go on to EditAccountInfoActivity.
		MyApplication.action = 1;
		ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class,
				new Intent().putExtra("path", photo.getPath())).setup().get();
		activity.findViewById(R.id.save).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditAccountInfoActivity.class.getName(), next.getComponent().getClassName());
		// The crop comes back only as a path extra. Decoding it proves a readable image was
		// written there.
		Bitmap crop = BitmapFactory.decodeFile(next.getStringExtra("cropPath"));
		assertEquals(crop.getWidth(), crop.getHeight());
		assertTrue(crop.getWidth() > 0);

		// a picture whose name has no extension, in a folder whose name has a dot
		File bare = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots.d/photo");
		bare.getParentFile().mkdirs();
		// renameTo reports failure only by returning false, so its result is asserted. The move
		// reuses the JPEG written above.
		assertTrue(photo.renameTo(bare));
		activity = Robolectric.buildActivity(ClipImageActivity.class, new Intent().putExtra("path", bare.getPath())).setup().get();
		activity.findViewById(R.id.save).performClick();
		// The name must end in "/photo.jpg": ".jpg" is added to the bare file name. A name cut at
		// the dot in "shots.d" would not end this way.
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("cropPath").endsWith("/photo.jpg"));
	}
}
