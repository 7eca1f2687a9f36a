package net.belvevo.belvevoAdnet.sdk;

import java.util.TimerTask;

/**
 * RefreshRunnableをHandlerに投げるTimerTaskクラス。
 *
 *
 */
final class RefreshTimerTask extends TimerTask {

	/** BannerThread */
	BannerThread mThread;

	/**
	 * コンストラクタ。
	 *
	 * @param bannerThread BannerThread
	 */
	RefreshTimerTask(BannerThread bannerThread) {
		mThread = bannerThread;
	}

	/**
	 * run
	 */
	@Override
	public final void run() {
		// The timer thread must not touch views.
		AdBanner.mHandler.post(new RefreshRunnable(this));
	}
}
