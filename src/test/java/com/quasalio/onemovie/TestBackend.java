package com.quasalio.onemovie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.android.volley.RequestQueue;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.drarenor.base.MyVolley;
import com.drarenor.base.SPUtils;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.service.TestMusicService;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import onemovie.backend.BackendServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in backend for tests: started once, in this process, on a free port with an empty
 * store, and the app's Constant.Url pointed at it. A backend given with -Donemovie.host is used
 * instead.
 */
public final class TestBackend {

	private static BackendServer server;
	/**
	 * Incremented before each use, so the first number handed out is one above this.
	 */
	private static long lastMobile = 13900000000L;
	private static TestMusicService musicService;

	private TestBackend() {
	}

	/** Starts the backend if needed, signs everyone out of the app's own state and forgets the last tap. */
	public static synchronized BackendServer start() throws ReflectiveOperationException {
		// One server per process. A host already given in the property is used as is.
		if (server == null && System.getProperty("onemovie.host") == null) {
			// Port 0 takes a free port.
			server = BackendServer.start(0);
			System.setProperty("onemovie.host", "http://127.0.0.1:" + server.getPort());
		}
		// Tests share the process, so chat and app user state left by an earlier test is cleared.
		EMChatManager.getInstance().logout();
		MyApplication.setUserInfo(null);
		MyApplication.isLocalUserData = false;
		MyApplication.isUpdateThreadList = false;
		// a request queue of this test's own: one that an earlier test left waiting would hold back the same URL
		Application app = RuntimeEnvironment.getApplication();
		// The old queue is stopped and its field cleared before init, so late replies from an
		// earlier test cannot reach this one.
		Field queue = MyVolley.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		((RequestQueue) queue.get(null)).stop();
		queue.set(null, null);
		MyVolley.init(app);
		// the music service, bound as Android binds it for the home tab
		musicService = Robolectric.setupService(TestMusicService.class);
		// Robolectric answers a bindService for this component with this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TestMusicService.class), musicService.onBind(null));
		// pause also clears the double-click guard.
		pause();
		return server;
	}

	/** The music service that the home tab binds to in this test. */
	public static TestMusicService musicService() {
		return musicService;
	}

	/** A mobile number that no test has used yet. */
	public static synchronized String mobile() {
		// Synchronized so concurrent callers get distinct numbers.
		return String.valueOf(++lastMobile);
	}

	/** Registers a user through the backend's own API, as the registration screens do; gives the user. */
	public static JSONObject signUp(String mobile, String password, String nickname) throws Exception {
		return signUp(mobile, password, nickname, "Man");
	}

	/** Registers a user of that gender ("Man" or "Female"); gives the user. */
	public static JSONObject signUp(String mobile, String password, String nickname, String gender) throws Exception {
		// Asks for a code first; signup sends the one the server recorded for this number.
		call("/api/auth", "mobile=" + mobile);
		String avatarId = upload();
		// Only the nickname is URL-encoded, so the password and gender must already be form-safe.
		return new JSONObject(call("/api/signup", "mobile=" + mobile + "&password=" + password + "&captcha_code=" + server.lastCode(mobile)
				+ "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&avatar_id=" + avatarId
				+ "&gender=" + gender + "&birthday=1990-01-01")).getJSONObject("data");
	}

	/** Uploads a 40 x 30 PNG through /api/file; gives its file id. */
	public static String upload() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank image; only its being a valid PNG matters.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		String boundary = "TestBoundary";
		// ISO-8859-1 maps each byte to one char. call() writes multipart bodies back in
		// ISO-8859-1, so the PNG bytes arrive unchanged.
		String upload = call("/api/file", "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; "
				+ "filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n" + new String(png.toByteArray(), "ISO-8859-1")
				+ "\r\n--" + boundary + "--\r\n", "multipart/form-data; boundary=" + boundary);
		return new JSONObject(upload).getJSONObject("data").getString("id");
	}

	/** Registers a user and signs them in to the app and to chat, as the login screen does; gives the user. */
	public static JSONObject signIn(String mobile, String nickname) throws Exception {
		return signIn(signUp(mobile, "secret1", nickname));
	}

	/** Signs a registered user in to the app and to chat, as the login screen does; gives the user. */
	public static JSONObject signIn(final JSONObject user) throws Exception {
		MyApplication.setUserInfo(JsonUtil.getObject(user.toString(), UserInfo.class));
		SPUtils.saveString(RuntimeEnvironment.getApplication(), "remember_token", user.getString("remember_token"));
		// Chat login completes asynchronously, so this waits until it reports the user.
		EMChatManager.getInstance().login(user.getString("username"), user.getString("easemob_password"), null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return user.getString("username").equals(EMChatManager.getInstance().getCurrentUser());
			}
		});
		return user;
	}

	/**
	 * Calls the backend as the user with that remember_token: POSTs the form fields "a=b&c=d", or
	 * GETs with them as the query when the path is "GET /api/..."; gives the reply's data.
	 */
	public static Object as(JSONObject user, String path, String fields) throws Exception {
		String token = "remember_token=" + user.getString("remember_token");
		JSONObject reply = new JSONObject(path.startsWith("GET ") ? call(path.substring(4) + "?" + fields + "&" + token, null)
				: call(path, fields + "&" + token));
		// Any status other than 200 fails the test with the whole reply.
		if (reply.getInt("status") != 200) {
			throw new AssertionError(path + ": " + reply);
		}
		return reply.get("data");
	}

	private static String call(String path, String body) throws Exception {
		return call(path, body, "application/x-www-form-urlencoded");
	}

	private static String call(String path, String body, String type) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("onemovie.host") + path)
				.openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", type);
			// Form bodies go as UTF-8. Multipart goes as ISO-8859-1 to keep its bytes one to one.
			connection.getOutputStream().write(body.getBytes(type.startsWith("multipart") ? "ISO-8859-1" : "UTF-8"));
		}
		// HttpURLConnection throws IOException here for an HTTP error status.
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			// "\\A" reads the whole body as one token. An empty body throws
			// NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}

	/** Runs the main looper until the condition holds: Volley and the stand-ins answer on it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of 100 ms looper time plus 20 ms real sleep, so at least 20 s real
		// before timing out.
		for (int i = 0; !condition.call(); i++) {
			if (i == 1000) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep gives Volley's background threads time to answer.
			Thread.sleep(20);
		}
	}

	/** Lets the requests under way come back, where nothing on the screen tells when they have. */
	public static void settle() throws InterruptedException {
		// About one second of real time, idling the looper after each 100 ms.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The list's row at that position (after its headers), once the list is laid out. */
	public static View row(ListView list, int position) {
		list.measure(0, 0);
		// ListView only creates children for rows in view. A 100000 px height makes every row a
		// child.
		list.layout(0, 0, 1080, 100000);
		// Header views come before the rows among the children.
		return list.getChildAt(list.getHeaderViewsCount() + position);
	}

	/** The pager of the ConvenientBanner that a screen puts at the head of its list. */
	public static ViewPager bannerPager(ListView list) {
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			// Header positions come first in the list's adapter.
			View header = list.getAdapter().getView(i, null, list);
			if (header instanceof ConvenientBanner) {
				return ((ConvenientBanner<?>) header).getViewPager();
			}
		}
		throw new AssertionError("no banner");
	}

	/** Lets the double-click guard's half second pass before the next tap (it reads the real clock). */
	public static void pause() {
		// Advances one second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		try {
			Field lastClick = PreventDoubleClickUtil.class.getDeclaredField("lastClickTime");
			lastClick.setAccessible(true);
			// Zeroing the last click makes the guard, reading the real clock, see a long gap.
			lastClick.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
