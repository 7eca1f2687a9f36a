/*
 * SAX handler that turns the ad XML into ImageAdEntity objects plus a display time and motion id.
 * characters collects element text into a buffer. Each end tag then stores the trimmed text in the
 * matching field and clears the buffer. Closing an ad element appends the current entity and
 * starts a new one. A single shared instance is returned by newInstance. startDocument resets the
 * list, the current entity and the buffer, but sec and motionId keep the last parsed values, so
 * the defaults 15 and 1 hold only until a reply sets them. The getters are meant to be read after
 * parse returns.
 */
package jp.gardetia.adroute.util;

import java.util.ArrayList;

import jp.gardetia.adroute.entity.ImageAdEntity;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLで帰ってきた広告情報をパースするクラス<BR>
 * AdInfoParser.java
 */
public class AdInfoParser extends DefaultHandler{
    // シングルトン
    private static AdInfoParser adInfoParser = new AdInfoParser();
    //広告間のタイマー
    private int sec = 15;
    //モーションID
    private int motionId = 1;
    //広告中間情報
    private ArrayList<ImageAdEntity> ads = new ArrayList<ImageAdEntity>();
    private ImageAdEntity imageAdEntity = new ImageAdEntity();
    /**
     * characters may be called several times for one text node, so the pieces are appended here
     * until the element ends.
     */
    private StringBuffer charBuffer = new StringBuffer();

    /**
     * コンストラクタ
     */
    private AdInfoParser(){}
    public static AdInfoParser newInstance() {
        return adInfoParser;
    }

    @Override
    public void startDocument() {
        // 前回のリクエストの広告と読みかけの値を残さない
        ads = new ArrayList<ImageAdEntity>();
        imageAdEntity = new ImageAdEntity();
        charBuffer = new StringBuffer();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) {
    }

    @Override
    public void endElement(String namespaceURI, String localName,String qName){
        // The buffer holds only text since the previous end tag; for an ad element that is just
        // the whitespace after its last child.
        String tagValStr = charBuffer.toString().trim();
        Boolean isValid = true;
        if(tagValStr == null){
            isValid = false;
        }else if(qName.equals("motion_id")){
            // Non-digits other than dots are stripped, so " 20s" gives 20; text left empty or with
            // a dot, such as "1.5", makes parseInt throw NumberFormatException.
            this.motionId = Integer.parseInt(tagValStr.replaceAll("[^0-9.]",""));
        }else if(qName.equals("sec")){
            this.sec = Integer.parseInt(tagValStr.replaceAll("[^0-9.]",""));
        }else if(qName.equals("id")){
            imageAdEntity.setAdId(Integer.parseInt(tagValStr.replaceAll("[^0-9.]","")));
        }else if(qName.equals("resource_url")){
            imageAdEntity.setResourceUrl(tagValStr);
        }else if(qName.equals("click_url")){
            imageAdEntity.setClickUrl(tagValStr);
        }else if(qName.equals("imp_url")){
            imageAdEntity.setImpUrl(tagValStr);
        }
        // Unknown tags change nothing, and the ad is appended only when its own closing tag
        // arrives.
        if(qName.equals("ad") && isValid){ 
            this.ads.add(imageAdEntity);
            imageAdEntity = new ImageAdEntity();
        }
        // Cleared after every end tag so each value holds only its own element's text.
        charBuffer = new StringBuffer();
    }

    @Override
    public void endDocument(){
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        String str = new String(ch,start,length);
        // Skips empty chunks.
        if(str.length() == 0){
            return;
        }
        this.charBuffer.append(str);
    }
    /**
     * 広告の表示秒数を取得します
     */
    public int getSec() {
        return this.sec;
    }
    /**
     * モーションIDを取得します<BR>
     */
    public int getMotionId() {
        return motionId;
    }
    /**
     * 広告リストを取得します<BR>
     */
    public ArrayList<ImageAdEntity> getAds() {
        return ads;
    }
}
