package jp.co.privonia.gnadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import adstub.StubAdServer;

import java.io.File;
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

@RunWith(RobolectricTestRunner.class)
public class GNAdViewTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	private StubAdServer server;
	private Activity activity;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = new StubAdServer(dir.getRoot()).useForAds();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serve(String json) throws Exception {
		File file = new File(dir.getRoot(), "yie/ld/ms");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.getBytes("UTF-8"));
	}

	private static String banner(String html, int cycle, int browserType) throws Exception {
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
		return view;
	}

	private void waitForEvents(int count) throws InterruptedException {
		for (int i = 0; i < 500 && events.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String shownHtml(GNAdView view) {
		GNAdWebView page = (GNAdWebView) view.pager.getCurrentView();
		return shadowOf((WebView) page.getChildAt(0)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void startAdLoopShowsTheFirstBanner() throws Exception {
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
		assertTrue(shownHtml(view).contains("<body><a href=\"http://a.example/\">A</a></body>"));
		String request = server.requests().get(0);
		System.out.println(request);
	}
}
