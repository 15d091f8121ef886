/*
 * Robolectric tests for ShuvoReferActivity that set prefs before opening it, then drive clicks,
 * touches and key events and check views, started intents, the clipboard, toasts and stored prefs.
 * The network tests run DevUsersServer on a free local port, point the Api pref at it and poll
 * with waitFor.
 */
package GARRORIA.XyZ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import devusers.DevUsersServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShuvoReferActivityTest {
	
	private HttpServer server;
	
	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}
	
	/**
	 * setup() takes the activity through create, start and resume, so the views are bound and the
	 * start-up work has run when it returns.
	 */
	private static ShuvoReferActivity open() {
		return Robolectric.buildActivity(ShuvoReferActivity.class).setup().get();
	}
	
	/**
	 * keyValues alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException;
	 * commit() writes at once, so the activity can read the prefs when it opens.
	 */
	private static void prefs(String name, String... keyValues) {
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keyValues.length; i += 2) editor.putString(keyValues[i], keyValues[i + 1]);
		editor.commit();
	}
	
	/**
	 * Up to 200 rounds of 50 ms, about 10 s in all. Each round idles the main looper, because
	 * listener callbacks are posted there by runOnUiThread and Robolectric runs them only when
	 * told to.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
	
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	/**
	 * Any background other than a GradientDrawable throws ClassCastException here.
	 */
	private static int color(View view) {
		return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
	}
	
	private ShuvoReferActivity openAgainstServer(String email, String session) throws Exception {
		// Port 0 lets the system pick a free port, and the data path is relative to the working
		// directory.
		server = DevUsersServer.start(0, Paths.get("stubs/devusers/users.tsv"));
		// The base URL ends in a slash, and both pref files are written before open() so the
		// activity reads them at start.
		prefs("Api", "Api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		prefs("APP_USER", "Email", email, "Session", session);
		return open();
	}
	
	@Test
	public void opensWithEveryViewAndItsColours() throws Exception {
		ShuvoReferActivity activity = open();
		// Every View-typed field must be non-null, which shows each one was bound when the
		// activity was created.
		for (Field field : ShuvoReferActivity.class.getDeclaredFields()) {
			if (View.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				assertNotNull(field.getName(), field.get(activity));
			}
		}
		assertEquals(0xFF21293C, activity.getWindow().getStatusBarColor());
		assertEquals(0xFF162828, color(activity.findViewById(R.id.Bg12)));
	}
	
	@Test
	public void shareSendsNameCodeBonusAndLinkFromSettings() {
		// Written before open() because the share text is built from these two prefs.
		prefs("APP_SETTING", "refer_bonus_used", "25", "app_link", "https://example.com/app");
		ShuvoReferActivity activity = open();
		activity.findViewById(R.id.Share).performClick();
		// The chooser carries the share intent in EXTRA_INTENT, and its EXTRA_TEXT holds the
		// message.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Download GARRORIA.XyZ এবং আমার প্রমোকোড : XXXXXX ব্যবহার করলেই পাবেন 25 টাকা"));
		assertTrue(text, text.endsWith("Download Link : https://example.com/app"));
	}
	
	@Test
	public void copyPutsCodeOnClipboardAndToasts() {
		ShuvoReferActivity activity = open();
		activity.findViewById(R.id.Copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("XXXXXX", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Referral code copied to clipboard", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void arrowAndBackKeyStoreSlideAndFinish() {
		ShuvoReferActivity activity = open();
		activity.findViewById(R.id.Arrow).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("True", activity.getSharedPreferences("APP_ANIMATION", Context.MODE_PRIVATE).getString("Slide", ""));
		// Reset to False so the next check shows the back key writes True again and isn't just
		// reading the Arrow's value.
		prefs("APP_ANIMATION", "Slide", "False");
		activity = open();
		// Both down and up are sent because Activity starts tracking back on key down and acts on
		// it on key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals("True", activity.getSharedPreferences("APP_ANIMATION", Context.MODE_PRIVATE).getString("Slide", ""));
	}
	
	@Test
	public void sharePressFadesToPressedColourAndBackAndStillClicks() {
		ShuvoReferActivity activity = open();
		View share = activity.findViewById(R.id.Share);
		long now = SystemClock.uptimeMillis();
		// Down at (5, 5), inside the view; 500 ms of looper time lets the colour fade finish
		// before the pressed colour is read.
		share.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(0xFFE2CF33, color(share));
		// Up comes 600 ms after down and still inside the view, so after the fade back the click
		// fires and starts the chooser.
		share.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(0xFFFFEB3C, color(share));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}
	
	@Test
	public void loaderShowsOnStartAndAFailedProbeClosesIt() throws Exception {
		ShuvoReferActivity activity = open();
		Dialog loader = ShadowDialog.getLatestDialog();
		// Shown, not still showing: offline, the real probe may fail and close it during setup.
		assertTrue(ShadowDialog.getShownDialogs().contains(loader));
		// The activity's probe listener is read by reflection and called directly, so the test
		// doesn't depend on network access.
		Field probe = ShuvoReferActivity.class.getDeclaredField("_WiFi_request_listener");
		probe.setAccessible(true);
		((RequestNetwork.RequestListener) probe.get(activity)).onErrorResponse("69x", "Unable to resolve host");
		assertFalse(loader.isShowing());
	}
	
	@Test
	public void userFiguresComeFromTheServer() throws Exception {
		ShuvoReferActivity activity = openAgainstServer("rahim@example.com", "sess-rahim-1");
		// The server answers from the data file's row matching this email and session; the counts
		// are read only after the code has arrived.
		waitFor(() -> text(activity, R.id.Code).equals("RAHIM50"));
		assertEquals("150", text(activity, R.id.Earned));
		assertEquals("12", text(activity, R.id.Refered));
	}
	
	@Test
	public void wrongSessionLeavesTheFiguresAsTheyWere() throws Exception {
		// A session that matches no row gets a 404 with an error JSON body, which still reaches
		// onResponse. The wait is therefore on userData gaining an error key, because the views
		// should stay unchanged.
		ShuvoReferActivity activity = openAgainstServer("rahim@example.com", "stolen");
		Field userData = ShuvoReferActivity.class.getDeclaredField("userData");
		userData.setAccessible(true);
		waitFor(() -> {
			try {
				return ((HashMap<?, ?>) userData.get(activity)).containsKey("error");
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("XXXXXX", text(activity, R.id.Code));
		assertEquals("0", text(activity, R.id.Earned));
		assertEquals("0", text(activity, R.id.Refered));
	}
	
	@Test
	public void closedPortReachesOnErrorResponse() throws Exception {
		int port;
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// connection fails and onFailure reports the tag.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// A one-element array lets the anonymous listener write a result, and onResponse writes a
		// value other than the tag so that a reply fails the assert.
		String[] error = new String[1];
		new RequestNetwork(open()).startRequestNetwork("POST", "http://127.0.0.1:" + port + "/devusers.php", "user", new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _headers) {
				error[0] = "answered";
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				error[0] = _tag;
			}
		});
		waitFor(() -> error[0] != null);
		assertEquals("user", error[0]);
	}
	
	@Test
	public void helpersKeepTheirRules() {
		ShuvoReferActivity activity = open();
		float density = activity.getResources().getDisplayMetrics().density;
		// getDip scales by display density, and getRandom with equal bounds has to return that
		// bound.
		assertEquals(16 * density, activity.getDip(16), 0.001);
		assertEquals(3, activity.getRandom(3, 3));
	}
}
