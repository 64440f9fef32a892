/*
 * Robolectric tests of ArticleActivity that check the article text, sharing it to QQ, and the
 * empty case. Each test builds the activity through open with a movie name and id in its Intent,
 * then waits for the views to fill from the backend before asserting. setUp starts the backend and
 * signs in a fresh mobile number before every test, so each test runs as a signed-in user.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A movie's article. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.signIn(TestBackend.mobile(), "Me");
	}

	/**
	 * The name extra is fixed, so only the id chooses what loads: id 1 has an article in these
	 * tests and id 3 has none.
	 */
	private ArticleActivity open(int movieId) {
		return Robolectric.buildActivity(ArticleActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
				.putExtra("MovieName", "霸王别姬").putExtra("MovieId", movieId)).setup().get();
	}

	@Test
	public void theArticleShows() throws Exception {
		final ArticleActivity activity = open(1);
		// The title arrives asynchronously, so without this wait the asserts below would read
		// empty text.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) activity.findViewById(R.id.tv_title)).getText().length() > 0;
			}
		});
		assertEquals("人戏不分的一生", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		// The expected author line contains the MovieName extra passed in open.
		assertEquals("老影迷 评论 电影 霸王别姬", ((TextView) activity.findViewById(R.id.tv_author)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.im_still).getVisibility());

		TestBackend.pause();
		activity.findViewById(R.id.rlShare).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Item 2 of the share dialog is the entry that ends up on the QQ platform read below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		final Platform qq = ShareSDK.getPlatform(activity, "QQ");
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Matching the title keeps the wait going until this share is recorded, not merely
				// any earlier one.
				return qq.getLastShare() != null && "人戏不分的一生".equals(qq.getLastShare().getTitle());
			}
		});
		assertEquals("人戏不分的一生", qq.getLastShare().getTitle());
		assertEquals("老影迷评《霸王别姬》", qq.getLastShare().getText());
	}

	@Test
	public void aMovieWithoutAnArticleSaysSo() throws Exception {
		final ArticleActivity activity = open(3);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The score bar turning invisible marks that the empty result was handled, after
				// which the toast is read.
				return activity.findViewById(R.id.rb_score).getVisibility() == View.INVISIBLE;
			}
		});
		assertEquals("该电影没有影评哦～", ShadowToast.getTextOfLatestToast());
	}
}
