package net.belvevo.belvevoAdnet.sdk;

import java.util.TimerTask;

/**
 * LoadRunnableをHandlerに投げるTimerTaskクラス。
 *
 *
 */
final class LoadTimerTask extends TimerTask {

	/** BannerThread */
	BannerThread mThread;

	/**
	 * コンストラクタ。
	 *
	 * @param bannerThread BannerThread
	 */
	LoadTimerTask(BannerThread bannerThread) {
		mThread = bannerThread;
	}

	/**
	 * run
	 */
	@Override
	public final void run() {
		// The timer thread must not touch views.
		AdBanner.mHandler.post(new LoadRunnable(this));
	}
}
