/*
 * Shows a list of banners one at a time in a ViewSwitcher, sliding between them and rotating
 * automatically. load resets the list and puts up the first banner. showNextAd, showPreviousAd and
 * the timer task all go through setCurrentItem, which wraps the index, creates and caches one
 * GNAdWebView per banner, swaps it in with an animation and restarts the timer. The timer runs on
 * its own thread but posts each rotation through a Handler to the thread that created the pager.
 */
package jp.co.privonia.gnadsdk;

import android.content.Context;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class GNAdPager extends ViewSwitcher {
	
	private static enum AnimType {Pre, Post, None}

	private static final String TAG = "GNAdPager";
	/**
	 * -1 means no banner is shown yet, so every valid index differs from it.
	 */
	private int currentPosition = -1;
	private ArrayList<GNBanner> banners;
	private final GNAdWebView.GNAdWebViewEventListener listener;
	private final GNAdSize size;
	private final Handler handler = new Handler();
	private final GNAdLogger log;
	Timer timer;

	private boolean isScrollable;
	/**
	 * Cache of web views indexed like banners; each entry is built on first display and reused
	 * afterwards.
	 */
	private GNAdWebView[] pager;

	GNAdPager(Context context, GNAdLogger log, GNAdWebView.GNAdWebViewEventListener parent, GNAdSize size) {
		super(context);
		this.log = log;
		this.listener = parent;
		this.size = size;
	}

	protected void load(ArrayList<GNBanner> banners) {
		// The list must not be empty, because setCurrentItem takes the index modulo its size. With
		// one banner, manual and automatic rotation are both disabled.
		isScrollable = (banners.size() > 1);
		this.banners = banners;
		pager = new GNAdWebView[banners.size()];
		// No index of the new list is shown yet, so its first banner is always put up.
		currentPosition = -1;

		setCurrentItem(0, AnimType.None);
	}

	protected boolean isLoaded() {
		return (banners != null);
	}
	
	protected boolean showNextAd() {
		// Returns false without moving when there is only one banner, which also ends the
		// automatic rotation chain.
		return (isScrollable) ? setCurrentItem(currentPosition + 1, AnimType.Post) : false;
	}
	
	protected boolean showPreviousAd() {
		return (isScrollable) ? setCurrentItem(currentPosition - 1, AnimType.Pre) : false;
	}

	private boolean setCurrentItem(int nextIdx, AnimType anim) {
		// Wraps in both directions: with 3 banners, next from 2 gives (3+3)%3=0 and previous from
		// 0 gives (-1+3)%3=2.
		nextIdx = (nextIdx + banners.size()) % banners.size(); // ループ対応

		if (nextIdx == currentPosition) {
			// View切り替え不要
			return false;
		}

		// ViewSwitcher accepts at most two children, so the older one is removed before the next
		// is added.
		if (isScrollable && super.getChildCount() > 0) {
			// 既存のビューを外す
			super.removeViewAt(0);
		}

		if (pager[nextIdx] == null) {
			pager[nextIdx] = new GNAdWebView(getContext(), log, size, banners.get(nextIdx), listener);
			pager[nextIdx].loadData();
		}

		super.addView(pager[nextIdx]);

		// forward or back
		switch (anim) {
		case Pre:
			// Going back, the new view enters from the left and the old one leaves to the right,
			// and Post mirrors this. Offsets use the current width, so before layout the views
			// only fade.
			super.setInAnimation(new InRightAnim(true, getWidth()));
			super.setOutAnimation(new OutRightAnim(true, getWidth()));
			break;
		case Post:
			super.setInAnimation(new InLeftAnim(true, getWidth()));
			super.setOutAnimation(new OutLeftAnim(true, getWidth()));
			break;
		case None:
			super.clearAnimation();
			break;
		}
		
		// Switches the display to the child just added.
		super.showNext();
		
		currentPosition = nextIdx;
		// Restarting after every switch keeps a single pending rotation, timed from the current
		// banner's cycle.
		startLoop();

		return true;
	}

	protected void startLoop() {
		if (timer != null){
			timer.cancel();
		}
		// A one-shot, non-daemon timer; rotation continues only because each successful switch
		// calls startLoop again.
		timer = new Timer(false);
		timer.schedule(new LoopTask(), banners.get(currentPosition).cycle);
	}

	protected void stopLoop() {
		// Cancels the pending rotation; a later switch or startLoop creates a new timer.
		if (timer != null) {
			timer.cancel();
		}
	}

	// タイマー制御
	private class LoopTask extends TimerTask {
		// 広告ローテーションのタイマータスク
		public void run() {
			// Timer threads must not touch views, so the switch is posted to the handler's thread.
			handler.post(new Runnable() {
				public void run() {
					if (showNextAd()) {
						log.i(TAG, "Banner is automatically rotated.");
					}
				}
			});
		}
	}

	@Override
	public boolean performClick() {
		// Forwards the click to the first child and always reports it as handled.
		this.getChildAt(0).performClick();
		return true;
	}

	private static class InLeftAnim extends AnimationSet {
		public InLeftAnim(boolean shareInterpolator, int width) {
			super(shareInterpolator);
			TranslateAnimation trans = new TranslateAnimation(width, 0, 0, 0);
			trans.setFillAfter(true);
			trans.setFillEnabled(true);
			// Each of the four animations runs for 300 ms and pairs a horizontal slide with a
			// fade; outgoing views fade from half opacity to transparent.
			trans.setDuration(300);
			super.addAnimation(trans);

			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			alpha.setFillEnabled(true);
			super.addAnimation(alpha);
		}
	}

	private static class OutLeftAnim extends AnimationSet {
		public OutLeftAnim(boolean shareInterpolator, int width) {
			super(shareInterpolator);
			TranslateAnimation trans = new TranslateAnimation(0, -width, 0, 0);
			trans.setFillAfter(true);
			trans.setFillEnabled(true);
			trans.setDuration(300);
			super.addAnimation(trans);

			AlphaAnimation alpha = new AlphaAnimation(0.5f, 0.0f);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			alpha.setFillEnabled(true);
			super.addAnimation(alpha);
		}
	}

	private static class InRightAnim extends AnimationSet {
		public InRightAnim(boolean shareInterpolator, int width) {
			super(shareInterpolator);
			TranslateAnimation trans = new TranslateAnimation(-width, 0, 0, 0);
			trans.setFillAfter(true);
			trans.setFillEnabled(true);
			trans.setDuration(300);
			super.addAnimation(trans);

			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			alpha.setFillEnabled(true);
			super.addAnimation(alpha);
		}
	}

	private static class OutRightAnim extends AnimationSet {
		public OutRightAnim(boolean shareInterpolator, int width) {
			super(shareInterpolator);
			TranslateAnimation trans = new TranslateAnimation(0, width, 0, 0);
			trans.setFillAfter(true);
			trans.setFillEnabled(true);
			trans.setDuration(300);
			super.addAnimation(trans);

			AlphaAnimation alpha = new AlphaAnimation(0.5f, 0.0f);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			alpha.setFillEnabled(true);
			super.addAnimation(alpha);
		}
	}
}
