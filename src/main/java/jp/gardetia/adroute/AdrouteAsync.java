/*
 * Runs the ad rotation off the UI thread: it fetches the ad list for a media id, retrying after
 * failures, and then loops until cancelled. Each pass shows one ad for the server-given number of
 * seconds. On first use of an ad, the task downloads its image and scales it to the display width,
 * then caches it on the ad entity. Each pass also sets the view's click target, sends an
 * impression and hands the bitmap to the UI thread through publishProgress. The main loop and
 * skipAd share the adIndex field and advance it the same way.
 */
package jp.gardetia.adroute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.gardetia.adroute.entity.ImageAdEntity;
import jp.gardetia.adroute.util.ImpLogSender;

/**
 * Adrouteの非同期処理を行うためのタスクを生成するクラスです.<BR>
 * AdrouteAsync.java
 */
public class AdrouteAsync extends AsyncTask<Integer, Bitmap,Bitmap>{
    private Activity activity;
    private ImageView imageView = null;
    /**
     * Replaced by the request's list on success; the entities in it keep their bitmaps, so each
     * image is downloaded at most once per task.
     */
    private ArrayList<ImageAdEntity> ads = new ArrayList<ImageAdEntity>();
    /**
     * Index of the next ad to show, kept in 0..adCount-1 by the modulo step in both the loop and
     * skipAd.
     */
    private int adIndex = 0;
    private Boolean isTest = false;
    private int displayWidth;

    public AdrouteAsync(Activity activity,ImageView imageView,Boolean isTest){
        this.activity = activity;
        this.imageView = imageView;
        this.isTest = isTest;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        int mediaId = params[0];
        boolean isGetAdInfo = false;
        int sec = 15;
        int adCount = 0;
        int tryCount = 0;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Target width for scaling every ad image.
        displayWidth = display.getWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The screen density is sent to the server with each request.
        int dpi = metrics.densityDpi;
        // A failed request sleeps 60 seconds and retries, for at most 10 retries; the 11th failure
        // breaks out with adCount 0, so nothing is shown and the task ends.
        while(!isGetAdInfo && !isCancelled()){
            AdrouteRequest request = AdrouteRequest.getRequest(mediaId,dpi,isTest);
            if(request.isComplete()){
                ads = request.getAds();
                request.getMotionId();
                sec = request.getSec();
                adCount = ads.size();
                isGetAdInfo = true;
            }else {
                tryCount ++;
                if(tryCount <=10){
                    try {
                        Thread.sleep(60*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    adCount = 0;
                    break;
                }
            }
        }

        // An empty ad list or a failed fetch leaves adCount at 0, so the task returns without
        // showing anything.
        if(adCount>=1){
            // タスクがキャンセルされていなければ続ける
            int viewCount = 0;
            while (!isCancelled()) {
                try {

                    // 画像の表示を取得.キャッシュされたものがなければ新規に読み込み
                    Bitmap adImage = ads.get(adIndex).getImage();
                    if(adImage==null){
                        URL url = new URL(ads.get(adIndex).getResourceUrl());
                        InputStream istream = url.openStream();
                        adImage = BitmapFactory.decodeStream(istream);
                        istream.close();
                        if(adImage==null){
                            throw new IOException("not an image : " + url);
                        }
                        Matrix matrix = new Matrix();
                        // Scales width to the display and height by the same factor, keeping the
                        // aspect ratio; e.g. display 1080 and image 540 give rate 2.0 and a
                        // 1080-wide bitmap with doubled height.
                        float rate = (float)displayWidth / adImage.getWidth();
                        matrix.postScale(rate , rate);
                        adImage = Bitmap.createBitmap(adImage,0,0,adImage.getWidth(),adImage.getHeight(),matrix,true);
                        ads.get(adIndex).setImage(adImage);
                    }
                    // Final copies let the listener report the ad and count of this pass, not
                    // later values of the field.
                    final int adViewCount = viewCount;
                    final int adIndex = this.adIndex;
                    imageView.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // n is this display's count; e.g. the third ad shown (viewCount 2)
                            // opens the click URL with "&n=2".
                            Uri uri = Uri.parse(ads.get(adIndex).getClickUrl().trim() + "&n=" + adViewCount);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    });
                    // The impression URL carries the same n as the click URL for this display.
                    ImpLogSender.Send(ads.get(adIndex).getImpUrl() + "&n=" + adViewCount);

                    // 取得した画像を描画
                    publishProgress(adImage);
                    // With adCount 3 the index runs 0,1,2,0,...; it advances before the sleep, so
                    // an interrupted sleep does not repeat the ad.
                    this.adIndex++;
                    this.adIndex = this.adIndex % adCount;
                    viewCount ++;
                    // cancel(true) interrupts this sleep; the exception is caught below and the
                    // while condition then sees the cancellation and exits.
                    Thread.sleep(sec * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A bad URL or a failed download or decode skips to the next ad and still
                    // waits, so a broken ad does not make the loop spin; viewCount is not
                    // advanced.
                    skipAd(adCount, sec);
                } catch (IOException e) {
                    e.printStackTrace();
                    skipAd(adCount, sec);
                }
            }
        }
        return null;
    }

    /**
     * 読み込めなかった広告を飛ばし、表示秒数だけ待ちます<BR>
     */
    private void skipAd(int adCount, int sec) {
        // Same wrap-around as the main loop, e.g. index 2 of 3 becomes 0.
        this.adIndex++;
        this.adIndex = this.adIndex % adCount;
        try {
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps[0];
        // Runs on the UI thread, so only here is the ImageView touched.
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCancelled() {
    }
}
