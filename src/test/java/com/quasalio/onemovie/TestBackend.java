package com.quasalio.onemovie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;

import java.lang.reflect.Field;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import onemovie.backend.BackendServer;

import org.json.JSONObject;

/**
 * The stand-in backend for tests: started once, in this process, on a free port with an empty
 * store, and the app's Constant.Url pointed at it. A backend given with -Donemovie.host is used
 * instead.
 */
public final class TestBackend {

	private static BackendServer server;

	private TestBackend() {
	}

	/** Starts the backend if needed, signs everyone out of the app's own state and forgets the last tap. */
	public static synchronized BackendServer start() throws ReflectiveOperationException {
		if (server == null && System.getProperty("onemovie.host") == null) {
			server = BackendServer.start(0);
			System.setProperty("onemovie.host", "http://127.0.0.1:" + server.getPort());
		}
		EMChatManager.getInstance().logout();
		MyApplication.setUserInfo(null);
		Field lastClick = PreventDoubleClickUtil.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		return server;
	}

	/** Registers a user through the backend's own API, as the registration screens do; gives the user. */
	public static JSONObject signUp(String mobile, String password, String nickname) throws Exception {
		call("/api/auth", "mobile=" + mobile);
		String boundary = "TestBoundary";
		String upload = call("/api/file", "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; "
				+ "filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\npng\r\n--" + boundary + "--\r\n",
				"multipart/form-data; boundary=" + boundary);
		String avatarId = new JSONObject(upload).getJSONObject("data").getString("id");
		return new JSONObject(call("/api/signup", "mobile=" + mobile + "&password=" + password + "&captcha_code=" + server.lastCode(mobile)
				+ "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&avatar_id=" + avatarId
				+ "&gender=Man&birthday=1990-01-01")).getJSONObject("data");
	}

	private static String call(String path, String body) throws Exception {
		return call(path, body, "application/x-www-form-urlencoded");
	}

	private static String call(String path, String body, String type) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("onemovie.host") + path)
				.openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", type);
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			return scanner.useDelimiter("\\A").next();
		}
	}

	/** Runs the main looper until the condition holds: Volley and the stand-ins answer on it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			if (i == 1000) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Lets the double-click guard's half second pass before the next tap. */
	public static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
