package net.belvevo.belvevoAdnet.view.listener;

import android.graphics.Picture;
import android.webkit.WebView;

/**
 * 広告WebViewの描画を受け取るリスナークラス。
 *
 *
 */
public final class AdPictureListener implements WebView.PictureListener {

	/**
	 * 新しい描画。
	 *
	 * @param view WebView
	 * @param picture 描画
	 */
	@Override
	public void onNewPicture(WebView view, Picture picture) {
		new StringBuilder("onNewPicture : view is ").append(view);
	}
}
