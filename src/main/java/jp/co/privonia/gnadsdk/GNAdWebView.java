/*
 * Shows one banner's HTML in a JavaScript-enabled WebView and turns any navigation the banner
 * attempts into an onShowWebPage call carrying the banner's browser type, instead of letting the
 * WebView navigate. The pager drives it through loadData, performClick and stopLoading. bClicked
 * is shared by the two navigation hooks and reset by performClick, which limits the image-anchor
 * path to one report per synthetic tap. The chrome callbacks only log.
 */
package jp.co.privonia.gnadsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

class GNAdWebView extends FrameLayout {

	private static final String TAG = "GNAdWebView";

	private final GNAdLogger log;

	private final WebView webView;
	private final GNBanner banner;
	private final GNAdWebViewEventListener listener;
	/**
	 * True once a page has been reported for the current tap; it keeps onLoadResource from
	 * reporting again.
	 */
	private boolean bClicked = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	public GNAdWebView(Context context, GNAdLogger log, GNAdSize adSize, GNBanner banner, GNAdWebViewEventListener listener) {
		super(context);
		this.log = log;
		this.banner = banner;
		webView = new WebView(context);
		webView.setWebViewClient(new CustomClient());

		// Scroll bar always hidden.
		webView.setVerticalScrollBarEnabled(false);

		// WebView setting
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginsEnabled(true);

		addView(webView);

		this.listener = listener;

		// Each chrome callback logs a warning and then keeps the default handling.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				log.w(TAG, "onConsoleMessage : " + message + "[W007]");
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				log.w(TAG, "onJSAlert : " + message  + "[W008]");
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsTimeout() {
				log.w(TAG, "onJSTimeout[W009]");
				return super.onJsTimeout();
			}

			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				log.w(TAG, "onReachedMaxAppCacheSize[W010]");
				super.onReachedMaxAppCacheSize(requiredStorage, quota,
						quotaUpdater);
			}
		});
	}
	
	protected interface GNAdWebViewEventListener {
		void onShowWebPage(GNBrowserType type, String url);
	}

	private class CustomClient extends WebViewClient {

		/**
		 * Always returns true, so the WebView itself never leaves the banner; the URL goes to the
		 * listener, or is dropped when there is none.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			log.i(TAG, "shouldOverrideUrlLoading : " + url);
			if (listener != null) {
				bClicked = true;
				listener.onShowWebPage(banner.browserType, url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			log.i(TAG, "onPageFinished : " + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			log.i(TAG, "onPageStarted : " + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			log.w(TAG, "onReceivedError : "
					+ errorCode + " : " + description + " : " + failingUrl  + "[W005]");
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg,
				Message continueMsg) {
			super.onTooManyRedirects(view, cancelMsg, continueMsg);
			log.w(TAG, "onTooManyRedirects : "
					+ cancelMsg + " : " + continueMsg  + "[W006]");
		}

		/**
		 * Catches taps on image links that surface as resource loads. When the last hit was an
		 * image anchor and nothing has been reported yet for this tap, loading stops and the
		 * resource URL is reported as the page to open.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			log.i(TAG, "onLoadResource : " + url);
			if (bClicked == false
					&& view.getHitTestResult() != null
					&& view.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				if (listener != null) {
					view.stopLoading();
					bClicked = true;
					log.i(TAG, "onLoadResource : onShowWebPage");
					listener.onShowWebPage(banner.browserType, url);
				}
			}
		}
	};

	@Override
	public boolean performClick() {
		// A new tap may open the browser again.
		bClicked = false;
		// These are integer halves of the view size, e.g. a 321 px width gives 160 before widening
		// to float.
		float centerX = this.getWidth() / 2;
		float centerY = this.getHeight() / 2;
		
		// Synthesizes a down and then an up at the center, so the banner reacts as if tapped
		// there; each event is recycled after dispatch.
		MotionEvent ev = MotionEvent.obtain(5, 0, MotionEvent.ACTION_DOWN, centerX, centerY, 0);
		webView.dispatchTouchEvent(ev);
		ev.recycle();

		ev = MotionEvent.obtain(5, 0, MotionEvent.ACTION_UP, centerX, centerY, 0);
		webView.dispatchTouchEvent(ev);
		ev.recycle();

		return true;
	}

	public void loadData() {
		log.i(TAG, "banner data : " + banner.tag);
		// banner.tag is the complete HTML page built by GNBanner, loaded under a fixed base URL.
		webView.loadDataWithBaseURL("http://dummy.gnadsdk", banner.tag, "text/html", "UTF-8", null);
	}

	public void stopLoading() {
		this.webView.stopLoading();
	}

	/**
	 * The display time for this banner in milliseconds, as converted by GNBanner.
	 */
	public int getCycle() {
		return banner.cycle;
	}
}
