/*
 * Sends one impression as an HTTP GET to the given URL and reads the response body until the end.
 * An IOException is printed and swallowed, so the caller gets no sign of failure.
 */
package jp.gardetia.adroute.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * インプレッションを送信するクラス<BR>
 * ImpLogSender.java
 */
public class ImpLogSender {

    /**
     * コンストラクタ
     */
    private ImpLogSender(){}

    /**
     * インプレッションURLへGETを送信し、応答は読み捨てます<BR>
     * @param url インプレッションURL
     */
    public static void Send(String url){
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            InputStream input = conn.getInputStream();
            byte[] buffer = new byte[1024];
            // The body is read in 1024-byte chunks until read returns -1, so the whole response
            // arrives before the stream closes.
            while (input.read(buffer) != -1) {
            }
            input.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
