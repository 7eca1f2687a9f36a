/*
 * Tests GNAdView against StubAdServer, which serves files from a temporary folder and records each
 * request. Covered are the API request and its parameters, load failures with their log codes,
 * banner rotation and restart, flick and tap handling, and which browser an ad link opens.
 * Listener callbacks from every view go into one shared list, which the tests poll.
 */
package jp.co.privonia.gnadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;

import adstub.StubAdServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GNAdViewTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	private StubAdServer server;
	private Activity activity;
	/**
	 * Callbacks from every view in arrival order; the list is never cleared, so counts in a test
	 * include the events of its earlier views.
	 */
	private final List<String> events = new ArrayList<String>();
	private final List<GNAdView> views = new ArrayList<GNAdView>();

	@Before
	public void setUp() throws Exception {
		server = new StubAdServer(dir.getRoot()).useForAds();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		for (GNAdView view : views) {
			view.stopAdLoop();
		}
		server.stop();
	}

	private void serve(String json) throws Exception {
		// The API requests arrive at /yie/ld/ms, so the answer is written at that path under the
		// folder root.
		File file = new File(dir.getRoot(), "yie/ld/ms");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.getBytes("UTF-8"));
	}

	private static String banner(String html, int cycle, int browserType) throws Exception {
		// Builds one ad entry with its HTML URL-encoded as js_tag; for example, <b>B</b> becomes
		// %3Cb%3EB%3C%2Fb%3E. browser_type 1 opens GNAdWebActivity and 2 opens an external
		// ACTION_VIEW intent.
		return "{\"js_tag\":\"" + URLEncoder.encode(html, "UTF-8") + "\",\"cycle\":" + cycle
				+ ",\"browser_type\":" + browserType + "}";
	}

	private GNAdView view(GNTouchType type) {
		GNAdView view = new GNAdView(activity, GNAdSize.W320H50, type);
		view.setListener(new GNAdEventListener() {
			public void onReceiveAd(GNAdView sender) { events.add("receive"); }
			public void onFaildToReceiveAd(GNAdView sender) { events.add("fail"); }
			public void onStartExternalBrowser(GNAdView sender) { events.add("external"); }
			public void onStartInternalBrowser(GNAdView sender) { events.add("internal"); }
			public void onTerminateInternalBrowser(GNAdView sender) { events.add("terminate"); }
		});
		activity.setContentView(view);
		views.add(view);
		return view;
	}

	private void waitForEvents(int count) throws InterruptedException {
		// Polls up to 500 times at 10 ms, idling the main looper each time so posted callbacks
		// run. On timeout it returns without failing, and the assertions that follow catch it.
		for (int i = 0; i < 500 && events.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String shownHtml(GNAdView view) {
		// The pager's current page is a GNAdWebView whose first child is the WebView; the data it
		// last loaded through loadDataWithBaseURL is the wrapped banner HTML.
		GNAdWebView page = (GNAdWebView) view.pager.getCurrentView();
		return shadowOf((WebView) page.getChildAt(0)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void startAdLoopAsksTheApiAndShowsTheFirstBanner() throws Exception {
		serve("{\"ads\":[" + banner("<a href=\"http://a.example/\">A</a>", 10, 1) + ","
				+ banner("<b>B</b>", 10, 2) + "]}");
		GNAdView view = view(GNTouchType.TAP);
		view.setAppId("app1");
		view.setGeneration(GNGeneration.TWENTIES);
		view.setGender(GNGender.MALE);
		view.setLocale("ja");
		view.setLocation("35.6,139.7");
		view.setTrackingTerminalEnabled(true);
		view.startAdLoop();
		waitForEvents(1);

		assertEquals("[receive]", events.toString());
		// %% is String.format's escape for a literal percent, so the expected page reads height:
		// 100%, with the banner HTML placed inside body.
		assertEquals(String.format("<html><head><style type=\"text/css\">html, body{height: 100%%;} "
				+ "body{padding: 0px; margin: 0px;}img{width:100%%; height: 100%%;} </style></head>"
				+ "<body>%s</body></html>", "<a href=\"http://a.example/\">A</a>"), shownHtml(view));
		String request = server.requests().get(0);
		assertTrue(request, request.startsWith("/yie/ld/ms?ver=1.2.2&zoneid=app1&app_id=app1&"));
		for (String param : new String[] {"GenerationID=2", "GenderID=1", "LocaleID=ja",
				"Location=35.6%2C139.7"}) {
			assertTrue(request, request.contains("&" + param));
		}
		// When no terminal_key is present, replaceAll returns the whole request unchanged, and the
		// check below rejects that.
		String terminalKey = request.replaceAll(".*&terminal_key=([0-9a-f]+).*", "$1");
		assertTrue(request, terminalKey.length() > 0 && !terminalKey.equals(request));

		// A second view of the app sends the same terminal id.
		GNAdView second = view(GNTouchType.TAP);
		second.setAppId("app1");
		second.setTrackingTerminalEnabled(true);
		second.startAdLoop();
		waitForEvents(2);
		assertTrue(server.requests().get(1).contains("&terminal_key=" + terminalKey));
	}

	@Test
	public void loadErrorsReachTheListenerAndShowNothing() throws Exception {
		// Each round causes one failure: round 0 serves nothing and sets no app ID, round 1 serves
		// text that is not JSON, round 2 serves an empty ads list, and round 3 points the API at a
		// closed port. The expected log codes are W001 to W004, in that order.
		String[] answers = {null, "not json", "{\"ads\":[]}", null};
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] != null) {
				serve(answers[i]);
			}
			if (i == 3) {
				// Binding to port 0 picks a free port, and closing the socket leaves nothing
				// listening there, so the connection is refused.
				int closedPort;
				try (ServerSocket socket = new ServerSocket(0)) {
					closedPort = socket.getLocalPort();
				}
				System.setProperty("jp.co.privonia.gnadsdk.baseURL", "http://127.0.0.1:" + closedPort + "/yie/ld/ms");
			}
			ShadowLog.clear();
			GNAdView view = view(GNTouchType.TAP);
			view.setLogPriority(GNAdLogger.WARN);
			view.setAppId(i == 0 ? null : "app1");
			view.startAdLoop();
			// events still holds the failures of earlier rounds, so the target count is i + 1.
			waitForEvents(i + 1);

			assertEquals(i + 1, events.size());
			assertEquals("fail", events.get(i));
			assertEquals(0, view.pager.getChildCount());
			assertTrue(ShadowLog.getLogsForTag("GNAdSDK").get(0).msg.contains("[W00" + (i + 1) + "]"));
		}
	}

	@Test
	public void bannersRotateByTheirCycleUntilStopped() throws Exception {
		serve("{\"ads\":[" + banner("<i>first</i>", 1, 1) + "," + banner("<i>second</i>", 1, 1) + "]}");
		GNAdView view = view(GNTouchType.TAP);
		view.setAppId("app1");
		view.startAdLoop();
		waitForEvents(1);
		assertTrue(shownHtml(view).contains("first"));

		waitFor(view, "second");
		assertTrue(shownHtml(view).contains("second"));
		view.stopAdLoop();
		// 1.5 s is longer than one cycle, so the unchanged page shows that rotation really
		// stopped.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownHtml(view).contains("second"));

		// Started again on the loaded view: no new request, and it rotates on.
		view.startAdLoop();
		waitFor(view, "first");
		assertTrue(shownHtml(view).contains("first"));
		assertEquals(1, server.requests().size());

		// Loaded again while the first banner shows, the pager shows the new list's first one.
		view.pager.load(GNBanner.fromJson("{\"ads\":[" + banner("<i>new</i>", 60, 1) + "]}"));
		assertTrue(shownHtml(view).contains("new"));
	}

	@Test
	public void flickPagesAndTapClicksTheShownBanner() throws Exception {
		serve("{\"ads\":[" + banner("<i>first</i>", 60, 1) + "," + banner("<i>second</i>", 60, 1) + ","
				+ banner("<i>third</i>", 60, 1) + "]}");
		GNAdView view = view(GNTouchType.TAP_AND_FLICK);
		view.setAppId("app1");
		view.startAdLoop();
		waitForEvents(1);

		// A rightward flick from x 10 to 300 steps back from the first of three banners and wraps
		// to the third; the leftward flick steps forward and wraps to the first.
		touch(view, 10, 300);
		assertTrue(shownHtml(view).contains("third"));
		touch(view, 300, 10);
		assertTrue(shownHtml(view).contains("first"));

		List<Integer> clicks = new ArrayList<Integer>();
		GNAdWebView page = (GNAdWebView) view.pager.getCurrentView();
		// Records each action and returns false (add gives true, then && false), so the WebView's
		// own touch handling still runs.
		page.getChildAt(0).setOnTouchListener((v, e) -> clicks.add(e.getActionMasked()) && false);
		touch(view, 100, 100);
		// With equal start and end x, touch sends no move, so the page receives exactly a down and
		// an up: a tap.
		assertEquals("[" + MotionEvent.ACTION_DOWN + ", " + MotionEvent.ACTION_UP + "]", clicks.toString());
	}

	@Test
	public void adLinkOpensTheBrowserOfItsBrowserType() throws Exception {
		serve("{\"ads\":[" + banner("<i>in</i>", 60, 1) + "," + banner("<i>out</i>", 60, 2) + "]}");
		GNAdView view = view(GNTouchType.TAP_AND_FLICK);
		view.setAppId("app1");
		view.startAdLoop();
		waitForEvents(1);

		tapLink(view, "http://lp.example/in");
		// With browser_type 1, the link goes into the URL extra of an explicit intent for
		// GNAdWebActivity.
		Intent internal = shadowOf(activity).getNextStartedActivity();
		assertEquals(GNAdWebActivity.class.getName(), internal.getComponent().getClassName());
		assertEquals("http://lp.example/in", internal.getStringExtra("URL"));
		// Hiding the window and then showing it again produces the terminate callback after the
		// internal browser.
		view.dispatchWindowVisibilityChanged(View.GONE);
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		assertEquals("[receive, internal, terminate]", events.toString());

		// Builds the browser activity from the same intent to check that it loads the URL it was
		// given.
		Activity browserActivity = Robolectric.buildActivity(GNAdWebActivity.class, internal).setup().get();
		WebView browser = (WebView) ((ViewGroup) browserActivity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://lp.example/in", shadowOf(browser).getLastLoadedUrl());

		view.pager.showNextAd();
		tapLink(view, "http://lp.example/out");
		Intent external = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertTrue(external.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("http://lp.example/out", external.getDataString());
		assertEquals("[receive, internal, terminate, external]", events.toString());

		// A tapped image link opens the browser once, while the page goes on loading resources.
		WebView page = (WebView) ((GNAdWebView) view.pager.getCurrentView()).getChildAt(0);
		// The hit test reports an image link, so the tap counts as a click on it. The first
		// resource loaded afterwards opens the browser, not the hit-test URL, and the second
		// resource starts nothing.
		shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(
				WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://lp.example/img.png"));
		touch(view, 100, 100);
		shadowOf(page).getWebViewClient().onLoadResource(page, "http://lp.example/img");
		shadowOf(page).getWebViewClient().onLoadResource(page, "http://lp.example/more.js");
		assertEquals("http://lp.example/img", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sizeFollowsTheWidthAndValuesMapAsGiven() {
		GNAdView view = new GNAdView(activity, GNAdSize.fromValue(300, 250), GNTouchType.TAP);
		// Width is exactly 600 and height is free, so the 300 by 250 ratio gives 600 * 250 / 300 =
		// 500.
		view.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(600, view.getMeasuredWidth());
		assertEquals(500, view.getMeasuredHeight());
		// 468 by 60 maps to W460H60, and 100 by 100 falls back to W320H50.
		assertEquals(GNAdSize.W460H60, GNAdSize.fromValue(468, 60));
		assertEquals(GNAdSize.W320H50, GNAdSize.fromValue(100, 100));
		assertEquals("FEMALE", GNGender.toString(GNGender.FEMALE));

		view.setLogPriority(GNAdLogger.WARN);
		// At WARN priority an info log is dropped and returns -1, while a warning is written and
		// returns a positive value.
		assertEquals(-1, view.getLogger().i("test", "info"));
		assertTrue(view.getLogger().w("test", "warn") > 0);
	}

	private static void tapLink(GNAdView view, String url) {
		WebView page = (WebView) ((GNAdWebView) view.pager.getCurrentView()).getChildAt(0);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
	}

	private static void touch(GNAdView view, float fromX, float toX) {
		// Sends a down, an optional move at the midpoint and an up, all at y 20 and 20 ms apart,
		// to veilView. The main looper is then idled so posted work runs.
		long down = SystemClock.uptimeMillis();
		view.veilView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		if (fromX != toX) {
			view.veilView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
		}
		view.veilView.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(GNAdView view, String html) throws InterruptedException {
		for (int i = 0; i < 300 && !shownHtml(view).contains(html); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
