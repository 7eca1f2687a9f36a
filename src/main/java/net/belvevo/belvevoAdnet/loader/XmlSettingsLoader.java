/*
 * Fetches a settings XML document by GET and flattens it into pairs of element name and trimmed
 * text. XmlSettings is then built from the ad_html, refresh_time and load_time entries. Any
 * failure along the way gives a null result, including a missing or non-numeric time.
 */
package net.belvevo.belvevoAdnet.loader;

import net.belvevo.belvevoAdnet.sdk.settings.XmlSettings;

import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * 広告情報の設定XMLを読み込むクラス。
 *
 *
 */
public final class XmlSettingsLoader {

	/**
	 * コンストラクタ
	 */
	private XmlSettingsLoader() {

	}

	/**
	 * 設定XMLを取得して解析する。
	 *
	 * @param strUrl 接続URL
	 * @return 読み込んだXmlSettingsクラス、取得か解析に失敗した場合はnull
	 */
	public static XmlSettings load(String strUrl) {
		new StringBuilder("load : url is ").append(strUrl);
		final HashMap<String, String> values = new HashMap<String, String>();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setRequestMethod("GET");
			InputStream input = conn.getInputStream();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(input, new DefaultHandler() {
					// Reset at each start tag, so at an end tag it holds only the text since the
					// latest start tag. A later element with the same name overwrites the earlier
					// value.
					private StringBuilder mText = new StringBuilder();

					@Override
					public void startElement(String uri, String localName, String qName,
							org.xml.sax.Attributes attributes) {
						mText = new StringBuilder();
					}

					@Override
					public void characters(char[] ch, int start, int length) {
						mText.append(ch, start, length);
					}

					@Override
					public void endElement(String uri, String localName, String qName) {
						values.put(qName, mText.toString().trim());
					}
				});
			} finally {
				input.close();
			}
			// A missing refresh_time or load_time passes null to parseInt, which throws
			// NumberFormatException; the catch below turns that into null.
			return new XmlSettings(values.get("ad_html"),
					Integer.parseInt(values.get("refresh_time")),
					Integer.parseInt(values.get("load_time")));
		} catch (Exception e) {
			new StringBuilder("load : failed ").append(e);
			return null;
		}
	}
}
