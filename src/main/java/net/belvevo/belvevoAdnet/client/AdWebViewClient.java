/*
 * Makes an ad WebView pass each link it would follow to another app as an ACTION_VIEW intent, so
 * the ad page itself never navigates away.
 */
package net.belvevo.belvevoAdnet.client;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.belvevo.belvevoAdnet.sdk.settings.XmlSettings;

/**
 * 広告WebViewのWebViewClientクラス。
 * 広告内のリンクはブラウザで開く。
 *
 *
 */
public final class AdWebViewClient extends WebViewClient {

	/** Xmlの設定情報 */
	private final XmlSettings mXmlSettings;

	/**
	 * コンストラクタ。
	 *
	 * @param xmlSettings Xmlの設定情報
	 */
	public AdWebViewClient(XmlSettings xmlSettings) {
		mXmlSettings = xmlSettings;
	}

	/**
	 * リンクをブラウザで開き、広告のWebViewはそのままにする。
	 *
	 * @param view WebView
	 * @param url リンクのURL
	 * @return 常にtrue
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		new StringBuilder("shouldOverrideUrlLoading : url is ").append(url)
				.append(" xmlSettings is ").append(mXmlSettings);
		// The intent is started from the WebView's own context, and returning true tells the
		// WebView not to load the URL itself.
		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
