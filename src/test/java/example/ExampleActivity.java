/*
 * Lays out a vertical screen holding a Belvevo container, a GN ad view and an Adroute view. It
 * starts all three ads in onCreate and shuts each one down in onDestroy. The fields are
 * package-private so ExampleRun can reach the views.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.privonia.gnadsdk.GNAdSize;
import jp.co.privonia.gnadsdk.GNAdView;
import jp.co.privonia.gnadsdk.GNTouchType;
import jp.gardetia.adroute.AdrouteView;
import net.belvevo.belvevoAdnet.sdk.AdBanner;
import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetUserInfo;

/** An app's screen with the three SDKs' ads, as the README shows it. */
public class ExampleActivity extends Activity {
	FrameLayout bannerContainer;
	AdBanner banner;
	GNAdView gnAdView;
	AdrouteView adrouteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		bannerContainer = new FrameLayout(this);
		layout.addView(bannerContainer);
		gnAdView = new GNAdView(this, GNAdSize.W320H50, GNTouchType.TAP);
		gnAdView.setAppId("example");
		layout.addView(gnAdView);
		// Media ID 7 with isTest set; AdrouteViewTest shows that test mode sends the list request
		// to the test.ads.example host.
		adrouteView = new AdrouteView(this, 7);
		adrouteView.isTest = true;
		layout.addView(adrouteView);
		setContentView(layout);

		// Stores age 30 and gender 1 in SharedPreferences before the banner starts;
		// BelvevoAdnetUserInfo.getInstance returns null until this has run.
		BelvevoAdnetUserInfo.setUserInfo(this, 30, 1);
		banner = AdBanner.create();
		banner.setMediaId("m1");
		banner.start(this, bannerContainer);
		// AsyncTasks share one serial executor that the AdrouteView keeps: start the GN ad first.
		gnAdView.startAdLoop();
		adrouteView.showAd();
	}

	@Override
	protected void onDestroy() {
		banner.stop();
		gnAdView.stopAdLoop();
		adrouteView.destroy();
		super.onDestroy();
	}
}
