package com.qualalia.videodownloader;

import android.net.Uri;

import java.net.HttpURLConnection;

/**
 * The generic checker for links of sites without their own fetcher.
 */
public class VideoUtilsMoreSite {
    public interface VideoCheckCallback {
        /**
         * Called on a worker thread; null marks failure.
         */
        void onResult(VideoData videoData);
    }

    public static void checkVideoLink(String url, VideoCheckCallback callback) {
        new Thread(() -> {
            VideoData result = null;
            try {
                HttpURLConnection connection = PageReader.open(url);
                if (PageReader.isStream(connection.getContentType())) {
                    // The link is itself a video: it is titled by its file name.
                    connection.disconnect();
                    String name = Uri.parse(url).getLastPathSegment();
                    result = new VideoData(name != null ? name : url, url);
                } else {
                    String html = PageReader.read(connection);
                    String videoUrl = PageReader.videoUrl(html);
                    if (videoUrl == null) videoUrl = PageReader.videoElementUrl(html, url);
                    if (videoUrl != null) {
                        String title = PageReader.title(html);
                        result = new VideoData(title != null ? title : url, videoUrl);
                    }
                }
            } catch (Exception e) {
                result = null;
            }
            callback.onResult(result);
        }).start();
    }
}
