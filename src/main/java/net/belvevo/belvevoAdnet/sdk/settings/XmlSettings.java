package net.belvevo.belvevoAdnet.sdk.settings;

/**
 * 広告情報の設定クラス。
 *
 *
 */
public final class XmlSettings {

	/** 広告HTML */
	private final String mAdHtml;

	/** リフレッシュタイマ（秒） */
	private final int mRefreshTime;

	/** ロードタイマ（リフレッシュ前のミリ秒） */
	private final int mLoadTime;

	/**
	 * コンストラクタ。
	 *
	 * @param adHtml 広告HTML
	 * @param refreshTime リフレッシュタイマ（秒）
	 * @param loadTime ロードタイマ（リフレッシュ前のミリ秒）
	 */
	public XmlSettings(String adHtml, int refreshTime, int loadTime) {
		mAdHtml = adHtml;
		mRefreshTime = refreshTime;
		mLoadTime = loadTime;
	}

	/**
	 * 広告HTMLを返す。
	 *
	 * @return 広告HTML
	 */
	public String getAdHtml() {
		return mAdHtml;
	}

	/**
	 * リフレッシュタイマを返す。
	 *
	 * @return リフレッシュタイマ（秒）
	 */
	public int getRefreshTime() {
		return mRefreshTime;
	}

	/**
	 * ロードタイマを返す。
	 *
	 * @return ロードタイマ（リフレッシュ前のミリ秒）
	 */
	public int getLoadTime() {
		return mLoadTime;
	}
}
