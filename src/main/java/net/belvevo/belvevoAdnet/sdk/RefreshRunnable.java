/*
 * Performs a timed refresh on the handler's thread: it shows the view loaded in the background,
 * hides the other one, and schedules the next cycle.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.view.View;

/**
 * 広告のWebViewを切り替える処理のRunnableクラス。
 *
 *
 */
final class RefreshRunnable implements Runnable {

	/** TimerTask */
	private RefreshTimerTask mTask;

	/**
	 * コンストラクタ。
	 *
	 * @param refreshTimerTask TimerTask
	 */
	RefreshRunnable(RefreshTimerTask refreshTimerTask){
		mTask = refreshTimerTask;
	}

	/**
	 * run
	 */
	@Override
	public final void run(){
		// バナー広告の切り替え（switchAdBannerと同じ処理）
		if (mTask.mThread.mBanner.mBannerThread != null
				&& mTask.mThread.mBanner.mBannerThread.getPriority()
				!= Thread.NORM_PRIORITY) {

			mTask.mThread.mBanner.mBannerThread.setPriority(Thread.NORM_PRIORITY);
		}

		if (!mTask.mThread.mBanner.mSwitchFlg) {
			mTask.mThread.mBanner.mWebViewFirst.setVisibility(View.VISIBLE);
			mTask.mThread.mBanner.mWebViewSecond.setVisibility(View.GONE);
			mTask.mThread.mBanner.mSwitchFlg = true;
		} else {
			mTask.mThread.mBanner.mWebViewSecond.setVisibility(View.VISIBLE);
			mTask.mThread.mBanner.mWebViewFirst.setVisibility(View.GONE);
			mTask.mThread.mBanner.mSwitchFlg = false;
		}

		// ロードタイマーが無効の場合
		if (mTask.mThread.mLoadTime <= 0) {
			mTask.mThread.loadAdBanner();
		}

		//mThread.setTimer()呼び出し
		mTask.mThread.setTimer();
	}
}
