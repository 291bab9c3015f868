/*
 * Reads a page's direct address, from its video meta tags or else its dlink script value, on a new
 * thread. The result or the failure is posted to the callback on the main looper, so the callback
 * may touch views.
 */
package com.qualalia.videodownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class Terabox {
    public interface VideoUrlCallback {
        void onSuccess(String videoUrl);

        void onError(Exception e);
    }

    /**
     * Reads the page on its own thread and calls back on the main thread.
     */
    public static void fetchTeraboxVideoUrl(String url, VideoUrlCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String videoUrl = PageReader.videoUrl(PageReader.read(url), "dlink");
                // Turning a missing address into an error means onSuccess only ever receives a
                // non-null URL.
                if (videoUrl == null) throw new IOException("No video URL found on " + url);
                mainHandler.post(() -> callback.onSuccess(videoUrl));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }
}
