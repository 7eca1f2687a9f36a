package net.belvevo.belvevoAdnet.content;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 広告コンテンツのインターフェース。
 *
 *
 */
public interface AdContent {

	/**
	 * 広告表示
	 *
	 * @param context コンテキスト
	 */
	void start(Context context);

	/**
	 * 広告表示
	 *
	 * @param context コンテキスト
	 * @param container 配置するView
	 */
	void start(Context context, ViewGroup container);

	/**
	 * メディアIDを設定
	 *
	 * @param mediaId メディアID
	 */
	void setMediaId(String mediaId);

	/**
	 * 広告停止
	 */
	void stop();
}
