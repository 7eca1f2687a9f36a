/*
 * Parses the ad server's JSON into banners, each holding a ready-to-load HTML page, a browser type
 * and a display time in milliseconds.
 */
package jp.co.privonia.gnadsdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.co.privonia.gnadsdk.GNAPIException.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GNBanner {

	private static final String KEY_JS_TAG = "js_tag";
	private static final String KEY_BROWSER_TYPE = "browser_type";
	private static final String KEY_CYCLE = "cycle";
	/**
	 * A format string: %% yields a literal percent sign and %s receives the decoded tag; the style
	 * stretches images to fill the page.
	 */
	private static final String HTML_FORMAT = "<html><head><style type=\"text/css\">html, body{height: 100%%;} body{padding: 0px; margin: 0px;}img{width:100%%; height: 100%%;} </style></head><body>%s</body></html>";

	private static final int DEFAULT_CYCLE = 10000;

	GNBrowserType browserType;
	String tag;
	int cycle;

	private GNBanner(int cycle, int browserType, String tag) {
		// The cycle arrives in seconds and is stored in milliseconds, e.g. 15 becomes 15000; zero
		// or negative falls back to 10000.
		this.cycle = (cycle > 0 ? cycle * 1000 : DEFAULT_CYCLE);
		this.browserType = GNBrowserType.fromId(browserType);
		this.tag = tag;
	}

	/**
	 * Throws GNAPIException for malformed JSON, a missing or empty ads array, or any single bad
	 * entry, so one bad entry discards the whole list.
	 */
	static ArrayList<GNBanner> fromJson(String json) throws GNAPIException {
		JSONArray all;
		try {
			JSONObject object = new JSONObject(json);
			all = object.getJSONArray("ads");
		} catch (JSONException e) {
			throw new GNAPIException(Type.INVALID_BANNER_DATA, e);
		}

		int len = all.length();
		if(len < 1) {
			throw new GNAPIException(Type.BANNER_EMPTY);
		}
		ArrayList<GNBanner> results = new ArrayList<GNBanner>();

		for(int i=0; i<len; ++i) {
			try {
				JSONObject jsonObj = all.getJSONObject(i);
				String tag = jsonObj.getString(KEY_JS_TAG);
				// The tag is URL-decoded as UTF-8 before being wrapped in HTML_FORMAT.
				tag = String.format(HTML_FORMAT, URLDecoder.decode(tag, "UTF-8"));
				int cycle = jsonObj.getInt(KEY_CYCLE);
				int browserType = jsonObj.getInt(KEY_BROWSER_TYPE);
				results.add(new GNBanner(cycle, browserType, tag));
			} catch (JSONException e) {
				throw new GNAPIException(Type.INVALID_BANNER_DATA, e);
			} catch (UnsupportedEncodingException e) {
				throw new GNAPIException(Type.INVALID_BANNER_DATA, e);
			}
		}
		return results;
	}
}
