/*
 * Checks ThreadLikeListActivity: Bob posts a thread and likes it through the backend, the screen
 * is opened on that thread's id and polled until its single row appears, and then the row's name
 * and the profile intent a tap starts are checked.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The users who liked a thread. */
@RunWith(RobolectricTestRunner.class)
public class ThreadLikeListActivityTest {

	@Test
	public void showsTheLikersAndARowOpensTheirProfile() throws Exception {
		TestBackend.start();
		JSONObject bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		TestBackend.signIn(TestBackend.mobile(), "Me");
		int id = ((JSONObject) TestBackend.as(bob, "/api/thread/save", "content=hello")).getInt("id");
		// Bob likes his own thread, so the one liker listed is Bob.
		TestBackend.as(bob, "/api/like/save", "target_type=Thread&target_id=" + id);

		ThreadLikeListActivity activity = Robolectric.buildActivity(ThreadLikeListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ThreadLikeListActivity.class).putExtra("threadId", id)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lvLikes);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("Bob", ((TextView) TestBackend.row(list, 0).findViewById(R.id.tv_name)).getText().toString());

		// Tapping row 0 must start PersonalActivity with Bob's id as a String extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(bob.getInt("id")), next.getStringExtra("userId"));
	}
}
