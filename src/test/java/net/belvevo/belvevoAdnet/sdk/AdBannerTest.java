/*
 * Robolectric tests drive an AdBanner against a local HTTP server that answers from files under a
 * temporary folder. Each test writes settings/m1.xml with settings(), starts the banner and polls
 * with waitUntil until the banner's two WebViews reach the expected state. loaded() folds a view's
 * visibility and last loaded HTML into one string for the assertions. tearDown waits for the
 * banner thread to clear before stopping the server, so no background fetch outlives a test.
 */
package net.belvevo.belvevoAdnet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import adstub.StubAdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	private StubAdServer server;
	private Activity activity;
	private FrameLayout container;
	private AdBanner banner;

	@Before
	public void setUp() throws Exception {
		// useForAds points the JVM's HTTP proxy at the local server, so requests to the ad host
		// are answered by request path from the temporary folder, ignoring host and query.
		server = new StubAdServer(dir.getRoot()).useForAds();
		activity = Robolectric.setupActivity(Activity.class);
		container = new FrameLayout(activity);
		activity.setContentView(container);
		banner = AdBanner.create();
		// The media id "m1" must match the settings/m1.xml path that settings() writes, or the
		// server answers 404.
		banner.setMediaId("m1");
	}

	@After
	public void tearDown() throws Exception {
		banner.stop();
		waitUntil(() -> banner.mBannerThread == null);
		server.stop();
	}

	/**
	 * adHtml sits in CDATA so its markup passes unescaped; for example settings(1, 500,
	 * "<b>x</b>") yields refresh_time 1 and load_time 500.
	 */
	private void settings(int refreshTime, int loadTime, String adHtml) throws Exception {
		File file = new File(dir.getRoot(), "settings/m1.xml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<settings><refresh_time>" + refreshTime + "</refresh_time><load_time>"
				+ loadTime + "</load_time><ad_html><![CDATA[" + adHtml + "]]></ad_html></settings>").getBytes("UTF-8"));
	}

	/**
	 * Makes at most 500 tries of 10 ms, about five seconds, and returns quietly on timeout,
	 * leaving the next assertion to fail; idling the main looper runs the UI work the banner
	 * thread posts.
	 */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private WebView webView(int index) {
		return (WebView) container.getChildAt(index);
	}

	private static String loaded(WebView view) {
		// Gives "0:<b>x</b>" for a visible view holding that HTML and "8:" for a gone, emptied
		// view; the view must already have loaded data, which is why one test waits for a non-null
		// load first.
		return view.getVisibility() + ":" + shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/** Starts the banner in the container and waits until the first WebView shows it. */
	private void startAndShow() throws InterruptedException {
		banner.start(activity, container);
		// Two children means both WebViews were added; the first turning visible means the first
		// ad is shown.
		waitUntil(() -> container.getChildCount() == 2 && webView(0).getVisibility() == View.VISIBLE);
	}

	@Test
	public void startShowsTheAdHtmlInTheFirstWebView() throws Exception {
		settings(0, 0, "<a href=\"http://lp.example/\">ad</a>");
		startAndShow();

		assertEquals(View.VISIBLE + ":<a href=\"http://lp.example/\">ad</a>", loaded(webView(0)));
		assertEquals(View.GONE, webView(1).getVisibility());
		assertTrue(server.requests().get(0).startsWith("http://adnet.belvevo.example/settings/m1.xml?package="));

		// The one-argument start takes no container, so the view is read through mWebViewFirst
		// instead of from the container.
		AdBanner withoutContainer = AdBanner.create();
		withoutContainer.setMediaId("m1");
		withoutContainer.start(activity);
		waitUntil(() -> withoutContainer.mWebViewFirst != null
				&& withoutContainer.mWebViewFirst.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE + ":<a href=\"http://lp.example/\">ad</a>", loaded(withoutContainer.mWebViewFirst));
		withoutContainer.stop();
	}

	@Test
	public void userInfoFillsThePlaceholdersOnlyWhenGivenAndBothArePresent() throws Exception {
		String both = "age=%%age%% gen=%%gen%%";
		settings(0, 0, both);
		startAndShow();
		assertEquals(View.VISIBLE + ":" + both, loaded(webView(0)));

		// Placeholders are replaced only after user info is set, and the second case shows a lone
		// %%age%% stays as is.
		BelvevoAdnetUserInfo.setUserInfo(activity, 30, 2);
		for (String[] html : new String[][] {{both, "age=30 gen=2"}, {"age=%%age%%", "age=%%age%%"}}) {
			// Each case restarts the banner so the newly written settings are fetched.
			banner.stop();
			waitUntil(() -> banner.mBannerThread == null);
			settings(0, 0, html[0]);
			startAndShow();
			assertEquals(View.VISIBLE + ":" + html[1], loaded(webView(0)));
		}
	}

	@Test
	public void refreshLoadsTheHiddenViewAheadAndSwapsTheViews() throws Exception {
		// With refresh 1 and load 500, the hidden second view receives the HTML while still GONE,
		// then the views swap, then swap back.
		settings(1, 500, "<b>rotating</b>");
		startAndShow();

		waitUntil(() -> shadowOf(webView(1)).getLastLoadDataWithBaseURL() != null);
		assertEquals(View.GONE + ":<b>rotating</b>", loaded(webView(1)));
		waitUntil(() -> webView(1).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE + ":<b>rotating</b>", loaded(webView(1)));
		assertEquals(View.GONE, webView(0).getVisibility());
		waitUntil(() -> webView(0).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, webView(1).getVisibility());
	}

	@Test
	public void stopEmptiesBothViewsAndStartShowsTheBannerAgain() throws Exception {
		settings(1, 0, "<b>again</b>");
		startAndShow();
		banner.stop();
		waitUntil(() -> banner.mBannerThread == null);
		assertEquals(View.GONE + ":", loaded(webView(0)));
		assertEquals(View.GONE + ":", loaded(webView(1)));
		// Sleeping past the one-second refresh shows that no refresh fires after stop.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE + ":", loaded(webView(0)));

		startAndShow();
		assertEquals(2, container.getChildCount());
		assertEquals(View.VISIBLE + ":<b>again</b>", loaded(webView(0)));
	}

	@Test
	public void aTappedLinkOpensInTheBrowser() throws Exception {
		settings(0, 0, "<a href=\"http://lp.example/x\">ad</a>");
		startAndShow();

		// A true result keeps the WebView from navigating; the link leaves through an ACTION_VIEW
		// intent and the ad stays loaded.
		assertTrue(shadowOf(webView(0)).getWebViewClient().shouldOverrideUrlLoading(webView(0), "http://lp.example/x"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://lp.example/x", intent.getDataString());
		assertEquals(View.VISIBLE + ":<a href=\"http://lp.example/x\">ad</a>", loaded(webView(0)));
	}

	@Test
	public void settingsMissingOrWithoutAdHtmlShowNoBanner() throws Exception {
		// With no settings file the server answers 404 and the thread ends without adding views;
		// each start makes one request, hence the counts 1 and 2.
		banner.start(activity, container);
		waitUntil(() -> server.requests().size() == 1 && banner.mBannerThread == null);
		assertNull(banner.mBannerThread);
		assertEquals(0, container.getChildCount());

		settings(0, 0, "");
		banner.start(activity, container);
		waitUntil(() -> server.requests().size() == 2 && banner.mBannerThread == null);
		assertNull(banner.mBannerThread);
		assertEquals(0, container.getChildCount());

		settings(0, 0, "<b>now</b>");
		startAndShow();
		assertEquals(View.VISIBLE + ":<b>now</b>", loaded(webView(0)));
	}
}
