/*
 * Fetches the ad list over HTTP and parses the XML reply. The method first builds a URL from the
 * media id, dpi and test flag, then sends a GET and feeds the body to the shared AdInfoParser
 * through SAX. It copies the parsed ads, motion id and seconds into one shared instance and
 * returns that instance. isComplete is cleared at the start and set only after parsing succeeds.
 * On any caught exception it stays false while the other fields keep their previous values, so
 * callers must check isComplete before reading them.
 */
package jp.gardetia.adroute;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.gardetia.adroute.config.AdrouteConst.AdrouteDomain;
import jp.gardetia.adroute.entity.ImageAdEntity;
import jp.gardetia.adroute.util.AdInfoParser;

import org.xml.sax.SAXException;

/**
 * Adrouteサーバーへのリクエストをするためのクラスです<BR>
 * AdrouteRequest.java
 */
public class AdrouteRequest{
    // シングルトン
    private static AdrouteRequest adrouteRequest = new AdrouteRequest();
    // モーションID
    private int motionId;
    // 広告の表示秒数
    private int sec;
    // 広告リスト
    private ArrayList<ImageAdEntity> ads = new ArrayList<ImageAdEntity>();
    // 完了フラグ
    private Boolean isComplete = false;
    
    /**
     * コンストラクタ
     */
    private AdrouteRequest(){}
    
    /**
     * リクエストを実行します<BR>
     * @return AdrouteRequest
     */
    public static AdrouteRequest getRequest(int mediaId,int dpi,Boolean isTest){
        // Only mid and dpi vary; the other query parameters are fixed.
        String urlStrPostfix = "/ads/show_app.php?mid="+mediaId + "&did=2&type=1&ptype=2&dpi="+ dpi + "&ver=1.0";
        String urlStr;
        // 前回のリクエストの完了を引き継がない
        adrouteRequest.isComplete = false;
        // The test flag picks the test server base instead of the production one.
        if(!isTest){
            urlStr = AdrouteDomain.ACTUAL_DOMAIN + urlStrPostfix;
        }else{
            urlStr = AdrouteDomain.TEST_DOMAIN + urlStrPostfix;
        }

        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            
            // Output
            conn.setDoOutput(true);
            // Cache
            conn.setUseCaches(true);
            // GET
            conn.setRequestMethod("GET");
            // Header
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF8");

            conn.connect();

            // For an HTTP error status this throws, which the IOException catch handles, leaving
            // isComplete false.
            InputStream input = conn.getInputStream();

            // SAXパーサーのファクトリを生成
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 外部エンティティを読み込まない(対応していないパーサーでは無視)
            try {
                // A parser that does not support these features throws here; the error is only
                // printed and parsing goes on with its defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException | SAXException e) {
                e.printStackTrace();
            }
            // パーサーを作成する
            SAXParser saxParser = factory.newSAXParser();
            
            // Returns the one shared handler; its startDocument clears the previous parse's ads.
            AdInfoParser adInfoParser = AdInfoParser.newInstance();
            saxParser.parse(input, adInfoParser);
            
            // Takes the parser's list object itself; the next parse starts a new list, so this one
            // is not cleared later.
            adrouteRequest.ads = adInfoParser.getAds();
            adrouteRequest.motionId = adInfoParser.getMotionId();
            adrouteRequest.sec = adInfoParser.getSec();
            // Set last, so it is true only after every field above has been assigned.
            adrouteRequest.isComplete = true;

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Disconnects on both the success and the failure path.
                conn.disconnect();
            }
        }
        // Returns the shared instance even on failure, with isComplete false.
        return adrouteRequest;
    }

    /**
     * 表示する広告リストを取得します<BR>
     */
    public ArrayList<ImageAdEntity> getAds() {
        return ads;
    }

    /**
     * モーションIDを取得します<BR>
     */
    public int getMotionId() {
        return motionId;
    }

    /**
     * 広告の表示秒数を取得します<BR>
     */
    public int getSec() {
        return sec;
    }

    /**
     * 完了結果を返します<BR>
     */
    public boolean isComplete() {
        return isComplete;
    }

}
