/*
 * Shows a banner ad in two WebViews that take turns on a timer. create() builds an instance,
 * setMediaId supplies the ID used to build the settings URL, and start stores the context and
 * optional container and then starts a BannerThread. That thread loads the settings off the UI
 * thread and posts its view work to the shared mHandler. stop() halts the thread's timers and
 * posts the teardown that clears mBannerThread, after which start can launch a new thread.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.belvevo.belvevoAdnet.content.AdContent;
import net.belvevo.belvevoAdnet.sdk.settings.XmlSettings;

/**
 * アドバンネットバナー表示
 */
public final class AdBanner
	extends BelvevoAdnetStaticData
	implements AdContent {

	private static final String BANNER_TAG = "BelvevoAdnetBanner";

	/** WebView(第１) */
	WebView mWebViewFirst = null;

	/** WebView(第２) */
	WebView mWebViewSecond = null;

	/** コンテキスト */
	Context mContext;

	/** スイッチフラグ */
	boolean mSwitchFlg;

	/** Xmlの設定情報 */
	XmlSettings mXmlSettings = getXmlSettings();

	/** 配置するView */
	ViewGroup mContainer = null;

	/** Handler */
	static final Handler mHandler = new Handler();

	/** Threadクラス */
	BannerThread mBannerThread = null;

	/** URL */
	String mSettingUrl;

	/** メディアID */
	String mMediaId;

	/**
	 * コンストラクタ
	 */
	private AdBanner() {

	}

	/**
	 * インスタンスの生成
	 *
	 * @return AdBannerクラス
	 */
	public static AdBanner create() {
		return new AdBanner();
	}

	/**
	 * スレッド作成、スレッドの開始。
	 */
	private void startBannerThread() {
		new StringBuilder("startBannerThread : mBannerThread is ")
				.append(mBannerThread);
		// Only one thread runs per banner, so a second start while one exists is ignored; the
		// field is null again only after StopRunnable runs.
		if (mBannerThread == null) {
			mSwitchFlg = false;
			mBannerThread = new BannerThread(this);
			// The raised priority is set back to normal at the first switch.
			mBannerThread.setPriority(Thread.NORM_PRIORITY + 2);
			mBannerThread.start();
		}
	}

	/**
	 * アドバンネットバナー表示
	 * このメソッドをを利用するためには{@link #setMediaId}でMediaIdを設定する必要がある
	 *
	 * @param context コンテキスト
	 */
	public final void start(Context context) {
		start(context, null);
	}

	/**
	 * アドバンネットバナー表示
	 * このメソッドをを利用するためには{@link #setMediaId}でMediaIdを設定する必要がある
	 *
	 * @param context コンテキスト
	 * @param container 配置するView
	 */
	public final void start(Context context, ViewGroup container) {
		mContainer = container;
		mContext = context;
		startBannerThread();
	}

	/**
	 * メディアIDを設定
	 *
	 * @param mediaId メディアID
	 */
	public final void setMediaId(String mediaId) {
		new StringBuilder("setMediaId : mediaId is ").append(mediaId);
		mMediaId = mediaId;
	}

	/**
	 * ハンドラにバナー停止を投げる
	 */
	public final void stop() {
		if (mBannerThread != null) {
			mBannerThread.stopBanner();
		}
	}
}
