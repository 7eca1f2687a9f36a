/*
 * Wraps a LoadTimerTask so that its thread's loadAdBanner can run as a posted Runnable, loading
 * the ad HTML into whichever WebView mSwitchFlg selects.
 */
package net.belvevo.belvevoAdnet.sdk;

/**
 * 広告のWebViewへロードする処理のRunnableクラス。
 *
 *
 */
final class LoadRunnable implements Runnable {

	/** ロードタスク */
	private LoadTimerTask mTask;

	/**
	 * コンストラクタ。
	 *
	 * @param loadTimerTask TimerTask
	 */
	LoadRunnable(LoadTimerTask loadTimerTask) {
		mTask = loadTimerTask;
	}

	/**
	 * run
	 */
	@Override
	public final void run() {
		mTask.mThread.loadAdBanner();
	}
}
