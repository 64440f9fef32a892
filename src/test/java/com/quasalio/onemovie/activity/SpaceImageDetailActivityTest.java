/*
 * A single test that opens the full-screen picture with an image URL plus position and size
 * extras, then checks that a tap on the picture view finishes the activity.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quasalio.onemovie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full-screen picture. */
@RunWith(RobolectricTestRunner.class)
public class SpaceImageDetailActivityTest {

	@Test
	public void opensFromThePictureAndATapClosesIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceImageDetailActivity.class)
				.putExtra("imgUrl", "http://127.0.0.1:9/api/file?id=1").putExtra("locationX", 10).putExtra("locationY", 20)
				.putExtra("width", 100).putExtra("height", 80);
		SpaceImageDetailActivity activity = Robolectric.buildActivity(SpaceImageDetailActivity.class, intent).setup().get();
		activity.findViewById(R.id.ivDetail).performClick();
		// Finishing right after the click shows the tap closes the screen.
		assertTrue(activity.isFinishing());
	}
}
