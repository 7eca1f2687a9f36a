/*
 * Builds the ad request URL from an app id plus optional targeting parameters, fetches it over
 * HTTP in a background AsyncTask, and hands the parsed banner list or a GNAPIException to a
 * listener on the UI thread. The setters fill a params map that loadAd gives, as the same map
 * object, to each new APITask, so setAppId and the setters must run before loadAd for their values
 * to be sent. Setters that reject input leave any earlier value in place.
 */
package jp.co.privonia.gnadsdk;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class GNAdLoader {
	private static final String verSDK = "1.2.2";

	private final static String baseURL = "https://mobile.genieessp.jp/yie/ld/ms";
	
    /**
     * Connect timeout of 1 second and socket read timeout of 10 seconds, in milliseconds as
     * HttpConnectionParams expects.
     */
    private static final int TIMEOUT_CONNECTION = 1000;
    private static final int TIMEOUT_SO = 10000;

	private String appId = null;

	protected void setAppId(String appId) {
		this.appId = appId;
	}

	protected String getAppId() {
		return appId;
	}

	// optional params
	private final HashMap<String, String> params = new HashMap<String, String>();

	/** 広告まわりのパラメータ **/
	protected void setTerminalKey(String key) {
		// Null or empty keys are ignored, so once a key is set this method cannot clear it.
		if (key != null && key.length() > 0) {
			params.put("terminal_key", key);
		}
	}
	protected String getTerminalKey() {
		return params.get("terminal_key");
	}

	protected void setGeneration(int generation) {
		params.put("GenerationID", String.valueOf(generation));
	}
	protected int getGeneration() {
		// Returns 0 when no generation was set; parsing cannot fail because the setter only stores
		// String.valueOf of an int.
		int gen = 0;
		String g = params.get("GenerationID");
		if (null != g) {
			gen = Integer.valueOf(g);
		}
		return gen;
	}
	
	protected void setGender(int gender) {
		params.put("GenderID", String.valueOf(gender));
	}
	protected int getGender() {
		int gender = 0;
		String g = params.get("GenderID");
		if (null != g) {
			gender = Integer.valueOf(g);
		}
		return gender;
	}

	protected void setLocale(String id) {
		// Only two-character ids are stored; for example "ja" is kept, while "jpn" or null is
		// dropped without error.
		if (id != null && id.length() == 2) {
			params.put("LocaleID", id);
		}
	}
	protected String getLocale() {
		return params.get("LocaleID");
	}

	protected void setLocation(String location) {
		if (location != null && location.length() > 0) {
			params.put("Location", location);
		}
	}
	protected String getLocation() {
		return params.get("Location");
	}

	private ArrayList<GNBanner> tags = null;

	protected ArrayList<GNBanner> getTags() {
		return tags;
	}

	/**
	 * Each call starts a new independent task, and its listener is called on the UI thread when
	 * that task finishes.
	 */
	protected void loadAd(GNAdLoadEventListener listener) {
		new APITask(listener, appId, params).execute();
	}
	
	protected int getAdCount(){
		// Reports 0 while tags is null.
		return tags == null ? 0 : tags.size();
	}

	class APITask extends AsyncTask<Void, Void, Pair<ArrayList<GNBanner>, GNAPIException>> {
		GNAdLoadEventListener listener;
		HashMap<String, String> apiParams;
		String appId;

		public APITask(GNAdLoadEventListener listener, String appId, HashMap<String, String> params) {
			this.listener = listener;
			this.appId = appId;
			apiParams = params;
		}

		@Override
		protected Pair<ArrayList<GNBanner>, GNAPIException> doInBackground(
				Void... params) {
			// Exactly one half of the pair is filled: the banner list on success, the exception on
			// failure.
			Pair<ArrayList<GNBanner>, GNAPIException> result;
			try {
				result = new Pair<ArrayList<GNBanner>, GNAPIException>(callAPI(appId, apiParams), null);
			} catch (GNAPIException e) {
				e.printStackTrace();
				result = new Pair<ArrayList<GNBanner>, GNAPIException>(null, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(
				Pair<ArrayList<GNBanner>, GNAPIException> result) {
			// A null listener discards the result; if callAPI returned null without throwing,
			// neither callback fires.
			if (listener != null) {
				if (result.first != null) {
					listener.loadFinished(result.first);
				} else if (result.second != null) {
					listener.loadFailed(result.second);
				} 
			}
		}

		// クエリ値をURLエンコードする
		private String encode(String value) {
			// Falls back to the unencoded value if UTF-8 is reported unsupported.
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}

		private ArrayList<GNBanner> callAPI(String appId, HashMap<String, String> params) throws GNAPIException {
			// Rejects a null or empty app id before any network work.
			if (appId == null || "".equals(appId)) {
				throw new GNAPIException(GNAPIException.Type.APP_ID_IS_REQUIRED);
			}

			// A system property can override the base URL, and the app id is sent twice, as zoneid
			// and app_id. For appId "a b" with only GenderID=1 set, the URL is
			// base?ver=1.2.2&zoneid=a+b&app_id=a+b&GenderID=1.
			String getURL = System.getProperty("jp.co.privonia.gnadsdk.baseURL", GNAdLoader.baseURL) + "?ver=" + verSDK + "&zoneid=" + encode(appId) + "&app_id=" + encode(appId);
			if (params != null) {
				java.util.Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> ent = it.next();
					// Keys are appended unencoded and values encoded; HashMap gives no fixed
					// order, so the parameter order can vary between requests.
					getURL += "&" + ent.getKey() + "=" + encode(ent.getValue());
				}
			}

			HttpGet get = new HttpGet(getURL);
            HttpConnectionParams.setConnectionTimeout(get.getParams(), TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(get.getParams(), TIMEOUT_SO);

			// A new client is made for each request, and the finally block shuts down its
			// connection manager after the body is read or an error is raised.
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(get);
				// JSONをバナー一覧に変換する
				return GNBanner.fromJson(EntityUtils.toString(response.getEntity()));
			} catch (ClientProtocolException e) {
				// Protocol and I/O failures, timeouts included, become NETWORK_ERROR; a
				// ParseException while reading the body becomes INVALID_BANNER_DATA.
				throw new GNAPIException(GNAPIException.Type.NETWORK_ERROR);
			} catch (IOException e) {
				throw new GNAPIException(GNAPIException.Type.NETWORK_ERROR);
			} catch (ParseException e) {
				throw new GNAPIException(GNAPIException.Type.INVALID_BANNER_DATA);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

	protected GNAdLoader() {}
}
