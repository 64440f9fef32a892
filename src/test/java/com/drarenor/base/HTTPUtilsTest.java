/*
 * Checks against the test backend that getVolley, given a URL that already has a query, still
 * delivers that query to the auth endpoint.
 */
package com.drarenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.volley.VolleyError;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.constant.Constant;

import java.util.concurrent.Callable;

import onemovie.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPUtilsTest {

	/** The android flag joins a query that is already there instead of starting a second one. */
	@Test
	public void getVolleyKeepsTheQueryOfAUrlThatHasOne() throws Exception {
		BackendServer server = TestBackend.start();
		// One-element array so the anonymous listener can hand its result back to the test.
		final String[] reply = new String[1];
		HTTPUtils.getVolley(Constant.Url.USER_AUTH + "?mobile=13800000020", new VolleyListener() {
			public void onResponse(String response) {
				reply[0] = response;
			}

			public void onErrorResponse(VolleyError error) {
				reply[0] = "error";
			}
		});
		// Runs the main looper until either callback has answered.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});

		assertEquals(200, new JSONObject(reply[0]).getInt("status"));
		// A code recorded for that number shows the mobile parameter reached the backend intact.
		assertNotNull(server.lastCode("13800000020"));
	}
}
