package net.belvevo.belvevoAdnet.sdk;

import android.view.View;

import java.util.Timer;

/**
 * 広告のWebViewを設定する処理のRunnableクラス。
 *
 *
 */
final class InitRunnable implements Runnable {

	/** バナースレッド */
	private BannerThread mThread;

	/**
	 * コンストラクタ。
	 *
	 * @param bannerThread バナースレッド
	 */
	InitRunnable(BannerThread bannerThread){
		mThread = bannerThread;
	}

	/**
	 * run
	 */
	@Override
	public final void run(){
		// The banner was stopped while its settings were read.
		if (!mThread.mActive) {
			return;
		}
		// Views are reused if they already exist; they are only created when both are missing.
		if (mThread.mBanner.mWebViewFirst == null
				&& mThread.mBanner.mWebViewSecond == null) {
			mThread.initWebViews();
		}
		mThread.initAdBanner(mThread.mBanner.mWebViewFirst);
		mThread.initAdBanner(mThread.mBanner.mWebViewSecond);
		// With the flag false this fills the first view, which is shown next.
		mThread.loadAdBanner();
		mThread.mBanner.mWebViewFirst.setVisibility(View.VISIBLE);
		// A load timer loads ahead, so its first load goes into the hidden second view.
		if (mThread.mLoadTime > 0) {
			mThread.mBanner.mSwitchFlg = true;
		}
		// A refresh time of zero or less shows one ad and never rotates.
		if (mThread.mRefreshTime > 0) {
			// A daemon timer does not keep the process alive.
			mThread.mTimer = new Timer(true);
			mThread.setTimer();
		}
	}
}
