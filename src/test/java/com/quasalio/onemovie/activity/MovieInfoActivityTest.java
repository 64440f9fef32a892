/*
 * Opens the detail screen for movie 2 before each test and waits for its title to load. The tests
 * then check its fields against the backend, the screens each part opens, rating through
 * GradeActivity, favouriting and sharing. GradeActivity is started for result with request code
 * 32, and the test feeds its result back by hand through receiveResult. Comment totals are read
 * straight from the server object rather than through a request.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.constant.Constant;

import java.util.concurrent.Callable;

import onemovie.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A movie's detail: the backend's movie, rating it, favouriting it. */
@RunWith(RobolectricTestRunner.class)
public class MovieInfoActivityTest {

	/**
	 * The backend object itself, used to count a movie's comments without sending a request.
	 */
	private BackendServer server;
	private JSONObject me;
	private MovieInfoActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
		activity = Robolectric.buildActivity(MovieInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MovieInfoActivity.class).putExtra("id", "2")).setup().get();
		// The title filling in marks the first load as done, and every test relies on that.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.tvTitle).length() > 0;
			}
		});
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		TestBackend.pause();
		activity.findViewById(id).performClick();
	}

	/** The movie's score as the backend gives it. */
	private double score() throws Exception {
		// Read fresh on each call, so assertions compare against the backend's current score.
		return ((JSONObject) TestBackend.as(me, "GET /api/movie/info", "id=2")).getDouble("score");
	}

	private GradeActivity grade() {
		click(R.id.rlGrade);
		ShadowActivity.IntentForResult grade = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GradeActivity.class.getName(), grade.intent.getComponent().getClassName());
		// The same 32 is later expected as GradeActivity's result code and passed back to
		// receiveResult.
		assertEquals(32, grade.requestCode);
		// Builds the grade screen from the captured intent so it receives the extras the detail
		// screen sent.
		return Robolectric.buildActivity(GradeActivity.class, grade.intent).setup().get();
	}

	@Test
	public void showsTheBackendsMovieAndOpensItsParts() throws Exception {
		assertEquals("城南旧事", text(R.id.tvTitle));
		assertEquals("VOL.2 城南旧事", text(R.id.tvName));
		// The score text is the backend's double in its default formatting followed by a suffix,
		// so 8.5 would show as "8.5分".
		assertEquals(score() + "分", text(R.id.tvScore));

		click(R.id.ivPoster);
		assertEquals(SpaceImageDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(R.id.tvCommentFollow);
		Intent comments = shadowOf(activity).getNextStartedActivity();
		assertEquals("2", comments.getStringExtra("movie_id"));
		assertEquals("follow", comments.getStringExtra("type"));
		click(R.id.rlArticle);
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertEquals("城南旧事", article.getStringExtra("MovieName"));
		assertEquals(2, article.getIntExtra("MovieId", 0));
	}

	@Test
	public void aRatingWithACommentComesBackAsTheBackendsNewScore() throws Exception {
		int before = server.movieCommentCount(2);
		JSONObject benji = TestBackend.signUp(TestBackend.mobile(), "secret1", "Benji");
		// A low rating from another user comes first; this comment is one of the two counted in
		// the expected total.
		TestBackend.as(benji, "/api/movie/comment/save", "id=2&score=4&content=ok");
		final GradeActivity grade = grade();
		((RatingBar) grade.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) grade.findViewById(R.id.editText1)).setText("好看");
		grade.findViewById(R.id.rlConfirm).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grade.isFinishing();
			}
		});
		assertEquals(32, shadowOf(grade).getResultCode());
		// Two new comments: the other user's, and the one just sent through the grade screen.
		assertEquals(before + 2, server.movieCommentCount(2));

		// Delivers the grade result as if the grade screen had returned; the test then waits for
		// the shown score to match the backend.
		shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivity(), 32, shadowOf(grade).getResultIntent());
		// Checks that the backend's score is below 8 before waiting for the screen to show it.
		assertTrue(score() < 8);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// score() is called inside the wait, so each poll compares against the backend's
				// latest value.
				return text(R.id.tvScore).equals(score() + "分");
			}
		});
	}

	@Test
	public void gradeRefusesNoRatingAndAnEmptyComment() {
		int before = server.movieCommentCount(2);
		GradeActivity grade = grade();
		// With no rating set, the first refusal is for the zero rating.
		grade.findViewById(R.id.rlConfirm).performClick();
		assertEquals("评分不能为零", ShadowToast.getTextOfLatestToast());

		((RatingBar) grade.findViewById(R.id.ratingBar1)).setRating(3);
		((EditText) grade.findViewById(R.id.editText1)).setText("  ");
		grade.findViewById(R.id.rlConfirm).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(grade.isFinishing());
		// Neither refusal sent anything to the backend.
		assertEquals(before, server.movieCommentCount(2));
	}

	@Test
	public void favouriteThenUnfavouriteTellTheCaller() throws Exception {
		click(R.id.rlFavorite);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.tvFavorite).equals("已收藏");
			}
		});
		// The detail screen reports each favourite change as its result code, for the screen that
		// opened it.
		assertEquals(Constant.Code.RESULT_LIKE, shadowOf(activity).getResultCode());
		assertTrue(((JSONObject) TestBackend.as(me, "GET /api/movie/info", "id=2")).getBoolean("favorited"));

		click(R.id.rlFavorite);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.tvFavorite).equals("收藏");
			}
		});
		assertEquals(Constant.Code.RESULT_UNLIKE, shadowOf(activity).getResultCode());
		assertFalse(((JSONObject) TestBackend.as(me, "GET /api/movie/info", "id=2")).getBoolean("favorited"));
	}

	@Test
	public void shareHandsTheMovieToTheSharePanel() throws Exception {
		click(R.id.rlShare);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Item 4 of the share dialog is expected to share to the SinaWeibo platform checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		final Platform weibo = ShareSDK.getPlatform(activity, "SinaWeibo");
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getLastShare stays null until a share goes through, hence the null check inside
				// the wait.
				return weibo.getLastShare() != null && "城南旧事".equals(weibo.getLastShare().getTitle());
			}
		});
		assertEquals("城南旧事", weibo.getLastShare().getTitle());
	}
}
