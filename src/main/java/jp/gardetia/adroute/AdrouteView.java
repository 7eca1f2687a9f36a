/*
 * An ImageView that shows rotating ads by running an AdrouteAsync with itself as the target.
 * showAd and start both cancel any running task and launch a new one with the current media id and
 * isTest. stop and destroy cancel the running task. isTest is read only when a task is created, so
 * it must be set before showAd or start.
 */
package jp.gardetia.adroute;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Adroute広告を表示するViewを取得するクラス
 * AdrouteView.java
 */
public class AdrouteView extends ImageView{

    private Activity activity;
    private AdrouteAsync adrouteAsync = null;
    private int mediaId;
    public Boolean isTest = false;

    /**
     * コンストラクタ
     * @param activity
     * @param mediaId
     */
    public AdrouteView(Activity activity, int mediaId) {
        super(activity);
        this.activity = activity;
        this.mediaId = mediaId;
        this.setClickable(true);
        this.setFocusable(true);
    }

    /**
     * 広告の表示を開始します
     */
    public void showAd(){
        if (adrouteAsync != null) {
            // cancel(true) interrupts the old task's sleep so it stops changing this view's image.
            adrouteAsync.cancel(true);
        }
        adrouteAsync = new AdrouteAsync(activity, this,this.isTest);
        adrouteAsync.execute(mediaId);
    }

    /**
     * 広告の表示を再開します
     */
    public void start() {
        if (adrouteAsync != null) {
            adrouteAsync.cancel(true);
        }
        adrouteAsync = new AdrouteAsync(activity, this,this.isTest);
        adrouteAsync.execute(mediaId);
    }

    /**
     * 広告表示のアニメーションを一時停止します
     */
    public void stop(){
        adrouteAsync.cancel(true);
    }

    /**
     * 広告表示のアニメーションを終了します
     */
    public void destroy(){
        adrouteAsync.cancel(true);
    }

}
