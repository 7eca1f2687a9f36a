/*
 * Drives one banner's life cycle: run loads the XmlSettings for the media ID on this background
 * thread, then either stops the banner or posts InitRunnable to AdBanner.mHandler. Posted
 * runnables do the view work of creating, loading and switching the two WebViews by calling back
 * into these methods, while one-shot TimerTasks trigger the loads and switches. The banner's
 * mSwitchFlg picks which view loads next and which is shown. mActive, cleared by stopBanner, keeps
 * setTimer from scheduling more tasks.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import net.belvevo.belvevoAdnet.client.AdWebViewClient;
import net.belvevo.belvevoAdnet.util.AdUtils;
import net.belvevo.belvevoAdnet.view.listener.AdPictureListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * バナー表示のメインThreadクラス。
 *
 *
 */
final class BannerThread extends Thread {

	/** バナー */
	AdBanner mBanner;

	/** ロードタイマ */
	int mLoadTime;

	/** リフレッシュタイマ */
	int mRefreshTime;

	/** タイマー */
	Timer mTimer;

	/** バナー表示処理が有効か */
	boolean mActive;

	/** ロードタイマータスク */
	TimerTask mLoadTask;

	/** リフレッシュタイマータスク */
	TimerTask mRefreshTask;

	/**
	 * コンストラクタ。
	 *
	 * @param banner バナー
	 */
	BannerThread(AdBanner banner) {
		mBanner = banner;
		mActive = true;
	}

	/**
	 * ユーザ情報をHTML広告に追加する
	 *
	 * @param adHtml 広告HTML
	 * @return ユーザ情報が追加されたHTML
	 */
	private String addUserInfo(String adHtml){
		new StringBuilder("addUserInfo : adHtml is ").append(adHtml);
		BelvevoAdnetUserInfo uinfo = BelvevoAdnetUserInfo.getInstance(mBanner.mContext);

		// Without user info the placeholders stay in the HTML unchanged.
		if(uinfo == null){
			return adHtml;
		}

		adHtml = adHtml.replaceAll("%%age%%", uinfo.getAgeWithString());
		adHtml = adHtml.replaceAll("%%gen%%", uinfo.getGenderWithString());
		
		return adHtml;
	}
	
	/**
	 * 広告情報WebViewの初期化。
	 *
	 * @param webView WebView
	 */
	void initAdBanner(WebView webView) {
		new StringBuilder("initAdBanner : webView is ").append(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setPictureListener(new AdPictureListener());
		// Views start hidden; InitRunnable or a switch makes one of them visible.
		webView.setVisibility(View.GONE);
		webView.setBackgroundColor(Color.TRANSPARENT);

		if (mBanner.mContainer != null) {
			mBanner.mContainer.addView(webView);
		}
	}

	/**
	 * ２つのWebViewの初期化。
	 */
	void initWebViews() {
		mBanner.mWebViewFirst = new WebView(mBanner.mContext);
		mBanner.mWebViewSecond = new WebView(mBanner.mContext);
	}

	/**
	 * バナー広告の削除。
	 *
	 * @param webView WebView
	 */
	static void deleteAdBanner(WebView webView) {
		new StringBuilder("deleteAdBanner : webView is ").append(webView);
		webView.loadDataWithBaseURL(null,
				"",
				"text/html",
				"UTF-8",
				null);
		webView.clearFocus();
		webView.setVisibility(View.GONE);
	}

	/**
	 * バナー広告の読み込み。
	 */
	void loadAdBanner() {
		new StringBuilder("loadAdBanner : mSwitchFlg is ")
				.append(mBanner.mSwitchFlg);
		WebView targetWebView;
		// A false flag loads the first view; switchAdBanner shows the first view and then sets the
		// flag, so the next load goes into the view that is now hidden.
		if (!mBanner.mSwitchFlg) {
			targetWebView = mBanner.mWebViewFirst;
		} else {
			targetWebView = mBanner.mWebViewSecond;
		}

		targetWebView.setWebViewClient(new AdWebViewClient(mBanner.mXmlSettings));

		String adHtml = mBanner.mXmlSettings.getAdHtml(); //広告HTMLの取得
		// Substitution runs only when both placeholders are present; HTML with just one of them is
		// loaded as is.
		if(adHtml.indexOf("%%age%%") != -1 && adHtml.indexOf("%%gen%%") != -1){		
			adHtml = addUserInfo(mBanner.mXmlSettings.getAdHtml()); //広告HTMLの取得
		}
		
		targetWebView.loadDataWithBaseURL(null,
				adHtml,
				"text/html",
				"UTF-8",
				null);
	}

	/**
	 * タイマーの設定
	 */
	void setTimer() {
		new StringBuilder("setTimer : LoadTime is ").append(mLoadTime)
				.append(" RefreshTime is ").append(mRefreshTime)
				.append(" mActive is ").append(mActive);
		if (mActive) {
			// A zero or negative load time means no separate preload, and RefreshRunnable then
			// loads right after switching.
			if (mLoadTime > 0) {
				scheduleLoadTimer();
			}

			// Both tasks are one-shot schedules, so RefreshRunnable calls setTimer again to keep
			// the cycle going.
			scheduleRefreshTimer();
		}
	}

	/**
	 * ロードタイマーのセット
	 */
	private void scheduleLoadTimer(){
		mLoadTask = new LoadTimerTask(this);
		mTimer.schedule(mLoadTask, mLoadTime);
	}	

	/**
	 * リフレッシュタイマーのセット
	 */
	private void scheduleRefreshTimer(){
		mRefreshTask = new RefreshTimerTask(this);
		mTimer.schedule(mRefreshTask, mRefreshTime);
	}
	
	/**
	 * バナー広告を切り替える。
	 */
	void switchAdBanner() {
		new StringBuilder("switchAdBanner : mSwitchFlg is ")
				.append(mBanner.mSwitchFlg);
		if (mBanner.mBannerThread != null
				&& mBanner.mBannerThread.getPriority()
				!= Thread.NORM_PRIORITY) {

			mBanner.mBannerThread.setPriority(Thread.NORM_PRIORITY);
		}

		if (!mBanner.mSwitchFlg) {
			mBanner.mWebViewFirst.setVisibility(View.VISIBLE);
			mBanner.mWebViewSecond.setVisibility(View.GONE);
			mBanner.mSwitchFlg = true;
		} else {
			mBanner.mWebViewSecond.setVisibility(View.VISIBLE);
			mBanner.mWebViewFirst.setVisibility(View.GONE);
			mBanner.mSwitchFlg = false;
		}
	}

	/**
	 * 全タイマーのキャンセル
	 */
	final void cancelTimers() {
		if (mLoadTask != null) {
			mLoadTask.cancel();
			mLoadTask = null;
		}

		if (mRefreshTask != null) {
			mRefreshTask.cancel();
			mRefreshTask = null;
		}
	}

	/**
	 * バナー広告を停止する。
	 */
	public final void stopBanner() {
		// Cleared before cancelling, so any later setTimer call schedules nothing.
		mActive = false;

		cancelTimers();

		// The view teardown is posted to the handler's thread, where the WebViews are handled.
		AdBanner.mHandler.post(new StopRunnable(this));
	}

	/**
	 * run
	 */
	@Override
	public final void run() {
		// 配置するViewの設定
		AdUtils.setupContainer(mBanner.mContext, mBanner.mContainer);

		mBanner.mSettingUrl = AdUtils.createSettingUrl(mBanner.mContext, mBanner.mMediaId);
		mBanner.mXmlSettings = AdBanner.getXmlSettings(mBanner.mSettingUrl);
		// A null result (the settings failed to load) or empty ad HTML stops the banner instead of
		// showing anything.
		if (mBanner.mXmlSettings != null) {
			if (mBanner.mXmlSettings.getAdHtml() == null
					|| mBanner.mXmlSettings.getAdHtml().equals("")) {
				stopBanner();
			} else {
				// Refresh time is read in seconds and load time is used as milliseconds: with 30
				// and 5000, the switch fires at 30000 ms and the load at 25000 ms, which is 5000
				// ms before the switch.
				mRefreshTime = mBanner.mXmlSettings.getRefreshTime() * 1000;
				mLoadTime = mBanner.mXmlSettings.getLoadTime();

				// タイマー時間設定
				if (mLoadTime != 0) {
					mLoadTime = mRefreshTime - mLoadTime;
				}

				AdBanner.mHandler.post(new InitRunnable(this));
			}
		// xmlSettingの読み込み失敗
		} else {
			new StringBuilder("run : mXmlSettings is null mSettingUrl is ")
					.append(mBanner.mSettingUrl);
			stopBanner();
		}
	}
}
