/*
 * Hosts a rotating banner ad: a GNAdPager fills the frame, and a transparent veil view sits over
 * it to catch gestures. startAdLoop asks GNAdLoader for banners, hands them to the pager and
 * starts rotation. After that it turns taps and flicks on the veil into pager clicks or banner
 * changes, depending on the touch type. Targeting setters and getters forward to the loader.
 * Page-open requests from the banner web views come back through onShowWebPage, and listener
 * callbacks report load results and when the browser starts and returns.
 */
package jp.co.privonia.gnadsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.security.SecureRandom;
import java.util.ArrayList;

public class GNAdView extends FrameLayout implements GNAdWebView.GNAdWebViewEventListener {

	private static final String TAG = "GNAdView";

	/**
	 * The threshold is zero, so any nonzero horizontal velocity counts as a flick; only an exactly
	 * zero one is ignored.
	 */
	private static final int FLING_LIMIT_SPEED = 0;

	protected final GNAdSize adSize;
	protected final GNAdPager pager;
	protected GNAdEventListener listener = null;
	private final GNAdLogger log;
	private final GNTouchType touchType;
	
	protected final GestureDetector gestureDetector = new GestureDetector(new GestureListener());
	protected final GNAdLoader loader = new GNAdLoader();
	/**
	 * It is added after the pager, so it is drawn on top and receives touches first; it gets its
	 * touch listener only after banners load.
	 */
	protected View veilView = null;	
	
	private static final String LOG_TAG = "GNAdSDK";
	/**
	 * The preferences file and key under which the generated terminal ID is kept, so the same ID
	 * comes back across launches.
	 */
	private static final String SHARED_PREF_ID = "__GNAdSDK__";
	private static final String SHARED_PREF_TERMINAL_ID_KEY = "TerminalId";
	
	/**
	 * Null size or touch type is rejected up front; logging starts at NONE until setLogPriority
	 * raises it.
	 */
	public GNAdView(Context context, GNAdSize adSize, GNTouchType touchType) throws IllegalArgumentException {
		super(context);
		
		if (adSize == null) {
			throw new IllegalArgumentException("Please set GNAdSize argument.[E001]");
		}
		
		if (touchType == null) {
			throw new IllegalArgumentException("Please set GNTouchType argument.[E002]");
		}
		
		this.log = new GNAdLogger(LOG_TAG, GNAdLogger.NONE);
		this.adSize = adSize;
		this.touchType = touchType;
		
		pager = new GNAdPager(getContext(), this.log, this, this.adSize);
		addView(pager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		veilView = new View(getContext());
		veilView.setBackgroundColor(Color.TRANSPARENT);
		addView(veilView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Returns a per-install ID. On the first call it fills 256 bytes from SecureRandom,
	 * hex-encodes each byte as two lowercase digits to give a 512-character string, and commits
	 * it; later calls read it back unchanged.
	 */
	protected String generateUniqueID() {
		SharedPreferences pref = getContext().getSharedPreferences(SHARED_PREF_ID, Context.MODE_PRIVATE);
		String uid;
		if (!pref.contains(SHARED_PREF_TERMINAL_ID_KEY)) {
			byte[] raw = new byte[256];
			(new SecureRandom()).nextBytes(raw);
			StringBuffer sb = new StringBuffer(32);
			for (byte b : raw) {
				String hex = Integer.toHexString(b & 0xff);
				// Pads single-digit values, e.g. byte 0x0a gives "a" and becomes "0a", so every
				// byte takes exactly two characters.
				for (int i = hex.length(); i < 2; i++) {
					sb.append("0");
				}
				sb.append(hex);
			}
			uid = sb.toString();
			// commit writes synchronously, so the ID is stored before it is returned.
			pref.edit().putString(SHARED_PREF_TERMINAL_ID_KEY, uid).commit();
		}
			else 
		{
			uid = pref.getString(SHARED_PREF_TERMINAL_ID_KEY, null);
		}
		return uid;
	}
	
	/**
	 * When true, startAdLoop attaches the persisted terminal ID to the load request; it is read
	 * only on calls made before the pager holds banners.
	 */
	private boolean trackingTerminalEnabled = false;
	public boolean isTrackingTerminalEnabled() {
		return trackingTerminalEnabled;
	}
	public void setTrackingTerminalEnabled(boolean trackingTerminalEnabled) {
		this.trackingTerminalEnabled = trackingTerminalEnabled;
	}	

	public GNAdSize getAdSize() {
		return adSize;
	}

	public GNTouchType getTouchType() {
		return touchType;
	}

	public void setAppId(String appId) {
		loader.setAppId(appId);
	}

	public String getAppId() {
		return loader.getAppId();
	}

	public void setGeneration(int ages) {
		loader.setGeneration(ages);
	}

	public int getGeneration() {
		return loader.getGeneration();
	}

	public void setGender(int gender) {
		loader.setGender(gender);
	}

	public int getGender() {
		return loader.getGender();
	}

	public void setLocale(String locale) {
		loader.setLocale(locale);
	}

	public String getLocale() {
		return loader.getLocale();
	}

	public void setLocation(String location) {
		loader.setLocation(location);
	}

	public String getLocation() {
		return loader.getLocation();
	}

	public void setLogPriority(int priority) {
		this.log.setPriority(priority);
	}

	public int getLogPriority() {
		return this.log.getPriority();
	}

	protected GNAdLogger getLogger() {
		return this.log;
	}

	/**
	 * Once the pager holds banners, later calls only restart rotation and make no new load
	 * request.
	 */
	public void startAdLoop() {
		if(this.pager.isLoaded()) {
			log.i(TAG, "Ad data was already loaded. start Ad Loop.");
			this.pager.startLoop();
		} else {
			if (isTrackingTerminalEnabled()) {
				loader.setTerminalKey(generateUniqueID());
			}
			
			// On success the pager is filled and started before the listener hears onReceiveAd,
			// and only then does the veil begin forwarding touches to the gesture detector. On
			// failure the veil gets no touch listener and the pager is not loaded.
			loader.loadAd(new GNAdLoadEventListener() {
				
				@Override
				public void loadFinished(ArrayList<GNBanner> banners) {
					pager.load(banners);
					pager.startLoop();
					
					log.i(TAG, "Ad data successfully loaded. start Ad Loop.");
					
					if (listener != null) {
						listener.onReceiveAd(GNAdView.this);	
					}
					
					veilView.setOnTouchListener(new OnTouchListener() {		
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return gestureDetector.onTouchEvent(event);
						}
					});
				}
				
				@Override
				public void loadFailed(GNAPIException e) {
					log.w(TAG, "Failed loading Ad data.", e);
					
					if (listener != null) {
						listener.onFaildToReceiveAd(GNAdView.this);
					}
				}
			});
		}
	}

	public void stopAdLoop() {
		this.pager.stopLoop();
	}
	
	public void setListener(GNAdEventListener listener) {
		this.listener = listener;
	}
	public GNAdEventListener getListener() {
		return this.listener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height follows width by the ad's aspect ratio using integer math, e.g. a 640 px width
		// with a 320 by 50 ad size gives 640*50/320 = 100 px, and both specs become EXACTLY. An
		// UNSPECIFIED width leaves both specs unchanged. The ad size width must be nonzero.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * this.adSize.getHeight() / this.adSize.getWidth(),
					MeasureSpec.EXACTLY);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Because the listener is dropped on detach, a reattached view sends no callbacks until
		// setListener is called again.
		this.listener = null;
	}

	@Override
	public final void onShowWebPage(GNBrowserType type, String url) {
		// INTERNAL opens GNAdWebActivity with the URL in the "URL" extra and sets bannerTapped so
		// the return can be reported. EXTERNAL hands the URL to any browsable ACTION_VIEW handler
		// and does not track the return.
		switch (type) {
		case INTERNAL:
			log.i(TAG, "Start showing internal browser.");
			if (this.listener != null) {
				this.listener.onStartInternalBrowser(this);
			}
			getContext().startActivity(new Intent(getContext().getApplicationContext(), GNAdWebActivity.class).putExtra("URL", url));
			bannerTapped = true;
			break;
		case EXTERNAL:
			log.i(TAG, "Start showing external browser.");
			if (this.listener != null) {
				this.listener.onStartExternalBrowser(this);
			}
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			viewIntent.setComponent(null);
			getContext().startActivity(viewIntent);
			break;
		}
	}
	
	/**
	 * Set only when the internal browser opens; the next time this window becomes visible, it
	 * fires onTerminateInternalBrowser once and is cleared.
	 */
	boolean bannerTapped = false;
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE && bannerTapped) {
			log.i(TAG, "Internal browser terminated.");
			if (this.listener != null) {
				this.listener.onTerminateInternalBrowser(this);
			}
			bannerTapped = false;
		}
	}
		
	/**
	 * Maps gestures to pager actions: TOUCHDOWN clicks on the initial press, every other type
	 * clicks on tap-up, and only TAP_AND_FLICK changes banners on a fling.
	 */
	private class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			if (touchType == GNTouchType.TOUCHDOWN) {
				log.i(TAG, "User action : TOUCHDOWN.");
				pager.performClick();
			}
			// Returning true claims the gesture, so the detector keeps receiving the rest of the
			// event stream; without it, fling and tap-up would not fire.
			return true;				}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (touchType == GNTouchType.TAP_AND_FLICK) {
				// Positive velocity (finger moving right) shows the previous banner and negative
				// velocity shows the next; the log line appears only when the pager actually
				// moved.
				if(velocityX > FLING_LIMIT_SPEED) {
					if (pager.showPreviousAd()) {
						log.i(TAG, "User action : FLICK PREVIOUS.");
					}
				} else if(velocityX < -FLING_LIMIT_SPEED) {
					if (pager.showNextAd()) {
						log.i(TAG, "User action : FLICK NEXT.");
					}
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (touchType != GNTouchType.TOUCHDOWN) {
				log.i(TAG, "User action : TAP.");
				pager.performClick();
			}
			return true;
		}
	}
}
