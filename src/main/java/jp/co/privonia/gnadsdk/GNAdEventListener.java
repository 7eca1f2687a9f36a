/*
 * Callbacks an app implements to follow an ad view's lifecycle: load success or failure, a tap
 * that opens an external or in-app browser, and the return from the in-app browser.
 */
package jp.co.privonia.gnadsdk;

public interface GNAdEventListener {
	/** 広告が正常にロードされました **/
	abstract void onReceiveAd(GNAdView sender);

	/** 広告のロードに失敗しました **/
	abstract void onFaildToReceiveAd(GNAdView sender);

	/** ユーザーがタップして外部ブラウザに移動しました **/
	abstract void onStartExternalBrowser(GNAdView sender);

	/** ユーザーがタップしてアプリ内ブラウザが起動されました **/
	abstract void onStartInternalBrowser(GNAdView sender);

	/** ユーザーがアプリ内ブラウザを終了して本アプリに戻りました **/
	abstract void onTerminateInternalBrowser(GNAdView sender);

}
