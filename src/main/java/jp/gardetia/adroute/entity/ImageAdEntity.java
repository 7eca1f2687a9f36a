/*
 * Holds one ad: its id and the image, click and impression URLs that AdInfoParser sets as each
 * closing tag ends. It also holds the bitmap that AdrouteAsync caches after the first download.
 * image stays null until a download succeeds, and that null is what makes the task fetch the
 * image.
 */
package jp.gardetia.adroute.entity;

import android.graphics.Bitmap;

/**
 * 画像広告情報を保持するエンティティ
 */
public class ImageAdEntity {
    // 広告ID
    private int adId;
    // 表示画像キャッシュ
    private Bitmap image;
    // 表示画像URL
    private String resourceUrl;
    // クリックURL
    private String clickUrl;
    // インプレッションURL
    private String impUrl;
	public void setAdId(int adId) {
		this.adId = adId;
	}
	public int getAdId() {
		return adId;
	}
	/**
	 * Receives the bitmap already scaled to the display width.
	 */
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}
	public String getResourceUrl() {
		return resourceUrl;
	}
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	public String getClickUrl() {
		return clickUrl;
	}

	public void setImpUrl(String impUrl) {
		this.impUrl = impUrl;
	}
	public String getImpUrl() {
		return impUrl;
	}
}
