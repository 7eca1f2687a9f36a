/*
 * Tests AdrouteView against StubAdServer, which serves an XML ad list and PNG images from a
 * temporary folder and records each request URL. Covered are image scaling and rotation with
 * impressions, the click URL, stop and start, skipping ads whose image fails to load, and recovery
 * once the list is served.
 */
package jp.gardetia.adroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import adstub.StubAdServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Real image decoding, so that bytes that are no image decode to null as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AdrouteViewTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	private StubAdServer server;
	private Activity activity;
	private AdrouteView view;

	@Before
	public void setUp() throws Exception {
		server = new StubAdServer(dir.getRoot()).useForAds();
		activity = Robolectric.setupActivity(Activity.class);
		// Red is 100 by 50 and blue is 200 by 50. At width 320 they scale to 320x160 and 320x80,
		// which tells the tests which ad is on screen.
		png("red.png", 0xffff0000, 100, 50);
		png("blue.png", 0xff0000ff, 200, 50);
	}

	@After
	public void tearDown() throws Exception {
		if (view != null) {
			view.destroy();
		}
		Thread.sleep(200);
		server.stop();
	}

	private void png(String name, int argb, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, argb);
			}
		}
		File file = new File(dir.getRoot(), "img/" + name);
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}

	private void adList(String... images) throws Exception {
		// Each ad gets an id counting from 1, its image under test.ads.example/img, and click and
		// impression URLs that carry the same id.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>"
				+ "<motion_id>1</motion_id><sec>1</sec><ads>");
		for (int i = 0; i < images.length; i++) {
			xml.append("<ad><id>").append(i + 1).append("</id><resource_url>http://test.ads.example/img/")
					.append(images[i]).append(".png</resource_url><click_url>http://click.example/c?ad=")
					.append(i + 1).append("</click_url><imp_url>http://test.imp.ads.example/imp?ad=")
					.append(i + 1).append("</imp_url></ad>");
		}
		// An empty file at imp gives the impression requests an answer.
		Files.write(new File(dir.getRoot(), "imp").toPath(), new byte[0]);
		File file = new File(dir.getRoot(), "ads/show_app.php");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.append("</ads></response>").toString().getBytes("UTF-8"));
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times at 10 ms, idling the main looper so posted image updates apply. It
		// gives up silently and leaves any failure to the assertions.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String shownSize() {
		BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
		// null while the view has no drawable; otherwise the bitmap's width x height.
		return drawable == null ? null
				: drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight();
	}

	private long impressions() {
		return server.requests().stream().filter(r -> r.contains("/imp?")).count();
	}

	private AdrouteView show(int mediaId, boolean isTest) {
		view = new AdrouteView(activity, mediaId);
		// With isTest true the list request goes to test.ads.example, and with false to
		// ads.example, as the first test checks.
		view.isTest = isTest;
		activity.setContentView(view);
		view.showAd();
		return view;
	}

	@Test
	public void showAdRotatesTheScaledImagesAndSendsImpressions() throws Exception {
		adList("red", "blue");
		show(7, true);
		waitUntil(() -> shownSize() != null);
		assertEquals("320x160", shownSize());
		// The list request carries the media ID as mid, together with fixed did, type, ptype, dpi
		// and ver values.
		assertEquals("http://test.ads.example/ads/show_app.php?mid=7&did=2&type=1&ptype=2&dpi=160&ver=1.0",
				server.requests().get(0));
		waitUntil(() -> "320x80".equals(shownSize()));
		assertEquals("320x80", shownSize());
		// Each impression appends n to the ad's imp_url, where n counts the ads shown so far,
		// starting at 0.
		assertTrue(server.requests().contains("http://test.imp.ads.example/imp?ad=1&n=0"));
		assertTrue(server.requests().contains("http://test.imp.ads.example/imp?ad=2&n=1"));

		view.destroy();
		Thread.sleep(200);
		int before = server.requests().size();
		show(8, false);
		waitUntil(() -> server.requests().size() > before);
		assertTrue(server.requests().get(before).startsWith("http://ads.example/ads/show_app.php?mid=8&"));
	}

	@Test
	public void tapOpensTheShownAdsClickUrl() throws Exception {
		adList("red", "blue");
		show(7, true);
		waitUntil(() -> shownSize() != null);
		view.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The click URL gets the same n as the shown ad's impression, here 0 for the first ad.
		assertEquals("http://click.example/c?ad=1&n=0", intent.getDataString());
	}

	@Test
	public void stopEndsTheRotationAndStartBeginsItAgain() throws Exception {
		adList("red", "blue");
		show(7, true);
		waitUntil(() -> shownSize() != null);
		view.stop();
		// 1.5 s is more than the list's sec of 1, yet after stop there is no second impression and
		// no image change.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, impressions());
		assertEquals("320x160", shownSize());

		view.start();
		// start resumes rotation, so by the end of the wait there are two more impressions and
		// blue is on screen.
		waitUntil(() -> impressions() == 3 && "320x80".equals(shownSize()));
		assertEquals(3, impressions());
		assertEquals("320x80", shownSize());
	}

	@Test
	public void imagesThatCannotBeLoadedAreSkipped() throws Exception {
		// "missing" is not on the server and "broken" is no image.
		Files.write(new File(dir.getRoot(), "img/broken.png").toPath(), "not an image".getBytes("UTF-8"));
		adList("missing", "broken", "blue");
		show(7, true);
		waitUntil(() -> shownSize() != null);
		// "missing" and "broken" fail to load, so blue, the third ad, is shown first, with n 0 and
		// a single impression.
		assertEquals("320x80", shownSize());
		assertEquals(1, impressions());
		assertTrue(server.requests().contains("http://test.imp.ads.example/imp?ad=3&n=0"));
	}

	@Test
	public void serverDownShowsNothingUntilStopped() throws Exception {
		// No ad list has been written yet, so the first request gets no usable answer.
		show(7, true);
		waitUntil(() -> server.requests().size() == 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shownSize());

		// stop ends the wait for the next try, so a new start reaches the server now up.
		view.stop();
		adList("red", "blue");
		view.start();
		waitUntil(() -> shownSize() != null);
		assertEquals("320x160", shownSize());
	}
}
