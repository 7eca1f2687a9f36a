/*
 * Tears down a stopped banner on the handler's thread: it blanks and hides whichever WebViews
 * exist, then clears the shared settings and the banner's thread reference.
 */
package net.belvevo.belvevoAdnet.sdk;

/**
 * 広告のWebViewを削除する処理のRunnableクラス。
 *
 *
 */
final class StopRunnable implements Runnable {

	/** BannerThread */
	private BannerThread mThread;

	/**
	 * コンストラクタ。
	 *
	 * @param bannerThread BannerThread
	 */
	StopRunnable(BannerThread bannerThread) {
		mThread = bannerThread;
	}

	/**
	 * run
	 */
	@Override
	public final void run() {
		if (mThread.mBanner.mWebViewFirst != null) {
			mThread.deleteAdBanner(mThread.mBanner.mWebViewFirst);
		}

		if (mThread.mBanner.mWebViewSecond != null) {
			mThread.deleteAdBanner(mThread.mBanner.mWebViewSecond);
		}

		// Clearing mBannerThread lets a later AdBanner.start create a new thread.
		if (mThread.mBanner.mBannerThread != null) {
			BelvevoAdnetStaticData.setXmlSettings(null);
			mThread.mBanner.mBannerThread = null;
		}
	}
}
