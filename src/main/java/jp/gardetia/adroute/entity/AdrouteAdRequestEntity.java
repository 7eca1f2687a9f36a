/*
 * Plain holder for a motion id, a display time in seconds and an ad list. The getters and setters
 * only store and return values, and the list is kept by reference. ads stays null until setAds is
 * called.
 */
package jp.gardetia.adroute.entity;

import java.util.ArrayList;

/**
* 広告リクエスト情報を保持するエンティティ
*/
public class AdrouteAdRequestEntity {
    // モーションID
    private int motionId;
    // 広告の表示秒数
    private int sec;
    // 広告リスト
    private ArrayList<ImageAdEntity> ads;

	public int getMotionId() {
		return motionId;
	}

	public void setMotionId(int motionId) {
		this.motionId = motionId;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public ArrayList<ImageAdEntity> getAds() {
		return ads;
	}

	public void setAds(ArrayList<ImageAdEntity> ads) {
		this.ads = ads;
	}

}
