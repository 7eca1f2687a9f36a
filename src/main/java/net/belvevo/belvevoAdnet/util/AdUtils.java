/*
 * Builds the settings-XML URL for a media ID and clears earlier banner WebViews from a container.
 * The clearing is posted to the main looper because callers may run on another thread.
 */
package net.belvevo.belvevoAdnet.util;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 広告表示のユーティリティクラス。
 *
 *
 */
public final class AdUtils {

	/** 設定XMLのベースURL */
	public static final String SETTING_BASE_URL = "http://adnet.belvevo.example/settings/";

	/**
	 * コンストラクタ
	 */
	private AdUtils() {

	}

	/**
	 * メディアIDの設定XMLのURLを作成する。
	 *
	 * @param context コンテキスト
	 * @param mediaId メディアID
	 * @return 設定XMLのURL
	 */
	public static String createSettingUrl(Context context, String mediaId) {
		new StringBuilder("createSettingUrl : mediaId is ").append(mediaId);
		return SETTING_BASE_URL + encode(mediaId) + ".xml?package="
				+ encode(context.getPackageName());
	}

	/**
	 * 配置するViewから前回のバナーのWebViewを外す。
	 * バナーのスレッドから呼ばれるため、Viewの操作はメインスレッドのHandlerに投げる。
	 *
	 * @param context コンテキスト
	 * @param container 配置するView
	 */
	public static void setupContainer(Context context, final ViewGroup container) {
		new StringBuilder("setupContainer : container is ").append(container);
		if (container == null) {
			return;
		}

		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Walks from the last child down, so removing one child does not shift the indexes
				// still to be visited; children that are not WebViews stay.
				for (int i = container.getChildCount() - 1; i >= 0; i--) {
					if (container.getChildAt(i) instanceof WebView) {
						container.removeViewAt(i);
					}
				}
			}
		});
	}

	/**
	 * URLエンコードする。
	 *
	 * @param value 値
	 * @return エンコードした値
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
