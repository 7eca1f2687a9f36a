/*
 * Drives ExampleActivity under Robolectric, with ad requests answered from files under stubs/data,
 * and lets the main looper run for about five seconds. It prints the HTML last loaded by the
 * Belvevo and GN WebViews and the size of the Adroute image. It then feeds each ad's first link,
 * or a click, to its SDK and prints the intent that starts.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import adstub.StubAdServer;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example (README): ExampleActivity against the stand-in serving stubs/data, then prints
 * what each ad view shows and what a tap on each starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		StubAdServer server = new StubAdServer(new File("stubs/data")).useForAds();
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity activity = controller.get();
		// 500 rounds of a 10 ms sleep plus a main-looper idle give the background loads about five
		// seconds, and run whatever they post back to the main thread.
		for (int i = 0; i < 500; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		WebView belvevo = shownWebView(activity.bannerContainer);
		String belvevoHtml = shadowOf(belvevo).getLastLoadDataWithBaseURL().data;
		System.out.println("Belvevo Adnet banner shows: " + belvevoHtml);
		WebView gn = shownWebView(activity.gnAdView);
		String gnHtml = shadowOf(gn).getLastLoadDataWithBaseURL().data;
		System.out.println("GN banner shows: " + gnHtml);
		BitmapDrawable image = (BitmapDrawable) activity.adrouteView.getDrawable();
		System.out.println("Adroute view shows an image of " + image.getBitmap().getWidth() + "x"
				+ image.getBitmap().getHeight());

		shadowOf(belvevo).getWebViewClient().shouldOverrideUrlLoading(belvevo, link(belvevoHtml));
		System.out.println("Belvevo Adnet tap starts: " + started(activity));
		shadowOf(gn).getWebViewClient().shouldOverrideUrlLoading(gn, link(gnHtml));
		System.out.println("GN tap starts: " + started(activity));
		activity.adrouteView.performClick();
		System.out.println("Adroute tap starts: " + started(activity));

		// Destroying the activity runs onDestroy, which stops all three ads before the server goes
		// down.
		controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Depth-first search for the first WebView that is shown, meaning it and every ancestor are
	 * visible; returns null if there is none.
	 */
	private static WebView shownWebView(View view) {
		if (view instanceof WebView && view.isShown()) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = shownWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String link(String html) {
		Matcher matcher = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static String started(ExampleActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// An explicit intent prints the target's short class name and its URL extra, which is how
		// GNAdWebActivity is started; an implicit intent prints its action and data.
		return intent.getComponent() != null
				? intent.getComponent().getShortClassName() + " with URL " + intent.getStringExtra("URL")
				: intent.getAction() + " " + intent.getDataString();
	}
}
