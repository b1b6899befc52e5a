package com.lorletro.cn.org;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletro.cn.org.model.News;
import com.lorletro.cn.org.tools.ProgressDialogTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.PortalServer;

/** Runs the app under Robolectric against the back end's stand-in on 127.0.0.1:80. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Server threads print into this as well as the test thread, hence the synchronized
	 * StringBuffer. It is never cleared, so smsCode has to match on the mobile and keep the last
	 * hit.
	 */
	private static final StringBuffer log = new StringBuffer();
	/**
	 * Seeded from the clock (0 to 99999) so repeated runs are unlikely to reuse a mobile or a
	 * name. newMobile and newName share it, and each call takes the next value.
	 */
	private static final AtomicInteger serial = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

	@BeforeClass
	public static void startServer() throws Exception {
		// @BeforeClass runs once per test class. Wrapping a Tee in another Tee would log every
		// line twice.
		if (!(System.out instanceof Tee)) {
			System.setOut(new Tee(System.out));
		}
		PortalServer.start(80);
	}

	@Before
	public void noDialogLeft() {
		// Closes a progress dialog an earlier test left open, and brings requests back online in
		// case that test failed while offline.
		ProgressDialogTools.closeProgressDialog();
		offline(false);
	}

	/** Takes the app's xUtils requests off the network (through a proxy port that refuses), or back on. */
	public static void offline(boolean off) {
		// The default ProxySelector reads these JVM properties, so post() is refused as well while
		// they are set.
		if (off) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "9");
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Keeps what is printed (the stand-in's SMS log) while printing it. */
	static class Tee extends PrintStream {
		Tee(OutputStream out) {
			super(out, true);
		}

		/**
		 * Only println(String) is captured. Text printed through print or the other println
		 * overloads reaches the console but not the log.
		 */
		@Override
		public void println(String line) {
			log.append(line).append('\n');
			super.println(line);
		}
	}

	/** Lets the main looper run until the condition holds (requests run on their own threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Allows 15 s of real time. fail throws AssertionError, which ends the loop.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			// Drained before each check so that callbacks posted by request threads have run when
			// the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets replies that change nothing on screen arrive. */
	public static void settle() {
		// Waits 400 ms of real time, with the main looper drained throughout.
		long end = System.currentTimeMillis() + 400;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	public static void waitForToast(String text) {
		// Only the latest toast is compared, so a matching toast already on record passes at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void idleFor(long millis) {
		// Advances the main looper's clock and runs tasks posted with delays up to millis. No real
		// time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent());
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static Intent nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** Picks the row named {@code name} in the latest pick dialog. */
	public static void pick(String name) {
		// Items are maps keyed "name". The click passes a null view and the position as the id.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name"))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no " + name + " in the dialog");
	}

	/** Taps list row {@code position} (ListView position, headers included), as a tap ends up. */
	public static void tapRow(AdapterView<?> list, int position) {
		// The id is taken from the adapter so a listener sees what a real tap would give it.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	/** The article titles a list shows, headers and footers left out. */
	public static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Header and footer items are not DataInfo and are skipped.
			if (list.getItemAtPosition(i) instanceof News.DataInfo) {
				out.add(((News.DataInfo) list.getItemAtPosition(i)).getTitle());
			}
		}
		return out;
	}

	/** A finger moving on a view from (x1, y1) to (x2, y2) and lifting. */
	public static void drag(View view, float x1, float y1, float x2, float y2) {
		// All three events share the down time t, and the up comes 100 ms after it.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		// Lets the scrolling, swipe animations and delayed handlers queued by the gesture run.
		idleFor(200);
	}

	/** The visible texts under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// INVISIBLE and GONE both drop the whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. A view comes before its children, which follow in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	// ----------------------------------------------- fixtures made through the stand-in's HTTP

	/** POSTs a form to the stand-in under one of the app's host names. */
	public static JSONObject post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		// kv alternates key and value, and keys are not encoded. An odd count throws
		// ArrayIndexOutOfBoundsException, and no pairs sends an empty body.
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.portal.example/app/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		// On an HTTP error status this throws IOException instead of returning a body.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return new JSONObject(out.toString("UTF-8"));
	}

	/** The last code the stand-in "sent" by SMS to a mobile, read from its log. */
	public static String smsCode(String mobile) {
		// Matches six digits after the marker. The loop keeps the last match, which is the newest
		// code sent to this mobile.
		Matcher m = Pattern.compile("\\[sms\\] to " + mobile + ": 验证码 (\\d{6})").matcher(log);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		assertNotNull("no SMS to " + mobile, code);
		return code;
	}

	public static String newMobile() {
		// Eight zero-padded digits make an 11-digit number; serial 12346 gives 13900012346.
		return "139" + String.format("%08d", serial.incrementAndGet());
	}

	public static String newName() {
		return "user" + serial.incrementAndGet();
	}

	/** Registers an account (password "secret") and returns the user data the stand-in replies. */
	public static JSONObject newUser(String groupid) throws Exception {
		String mobile = newMobile();
		// The code must be in the log before registering, because smsCode reads it from there.
		post("sms.php", "act", "send", "mobile", mobile);
		return post("user_reg.php", "username", newName(), "mobile", mobile, "password", md5("secret"),
				"groupid", groupid, "sms_code", smsCode(mobile)).getJSONObject("data");
	}

	/** Holds a user as logged in, the way the login screen does. */
	public static void signIn(JSONObject user) throws Exception {
		// These are static fields, so the user stays signed in for activities launched later in
		// the same test.
		User_Info.User_id = user.getString("userid");
		User_Info.User_name = user.getString("username");
		User_Info.User_mobile = user.getString("mobile");
		User_Info.User_groupid = user.getString("groupid");
		User_Info.User_groupname = user.getString("groupname");
		User_Info.User_email = user.getString("email");
		User_Info.User_areaid = user.getString("areaid");
		User_Info.User_areaname = user.getString("areaname");
		User_Info.User_edittime = user.getString("edittime");
	}

	/** A unit account with its profile completed, so it may publish. */
	public static JSONObject newPublisher() throws Exception {
		JSONObject u = newUser("44");
		// Returns the update reply rather than the registration one, so signIn picks up the
		// completed profile and its edittime.
		return post("user_info_update.php", "userid", u.getString("userid"), "groupid", "44", "username",
				u.getString("username"), "mobile", u.getString("mobile"), "areaid", "23", "email", "a@b.cn",
				"address", "成都", "company", "某单位", "number", "123456").getJSONObject("data");
	}

	public static String md5(String text) {
		return org.xutils.common.util.MD5.md5(text);
	}
}
