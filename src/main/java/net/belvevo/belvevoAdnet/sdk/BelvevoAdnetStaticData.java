/*
 * Holds one XmlSettings in static state shared by every subclass, plus a helper that fetches
 * settings from a URL through XmlSettingsLoader.
 */
package net.belvevo.belvevoAdnet.sdk;

import net.belvevo.belvevoAdnet.loader.XmlSettingsLoader;
import net.belvevo.belvevoAdnet.sdk.settings.XmlSettings;

/**
 * 静的なデータクラス。
 *
 *
 */
public abstract class BelvevoAdnetStaticData {
    private static final String LOG_TAG = "BelvevoAdnetStaticData";

    /** XmlSettingsクラス */
    private static XmlSettings xmlSettings = null;

    public static XmlSettings getXmlSettings() {
        return xmlSettings;
    }

    /**
     * 広告情報の設定XMLを取得して返す。
     *
     * @param strUrl 接続URL
     * @return 読み込んだXmlSettingsクラス
     */
    public static XmlSettings getXmlSettings(String strUrl) {
        new StringBuilder("getXmlSettings : url is ").append(strUrl);
        // Returns a freshly loaded result without storing it in the shared field.
        return XmlSettingsLoader.load(strUrl);
    }

    /**
     * XmlSettingsクラスを設定する。
     *
     * @param xml XmlSettingsクラス
     */
    public static void setXmlSettings(XmlSettings xml) {
        new StringBuilder("setXmlSettings : xmlSettings is ").append(xml);
        // StopRunnable passes null here when a banner stops.
        xmlSettings = xml;
    }
}
