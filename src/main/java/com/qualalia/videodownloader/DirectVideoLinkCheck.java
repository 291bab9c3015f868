/*
 * Sends a HEAD request to the link and reports through the callback whether it serves a stream. A
 * status below 400 with a video, HLS or DASH content type calls onSuccess with that type and the
 * link unchanged. Any other status or type, or any exception, calls onError.
 */
package com.qualalia.videodownloader;

import java.net.HttpURLConnection;

/**
 * Asks the server what a link serves. Runs on the caller's thread.
 */
public class DirectVideoLinkCheck {
    public interface VideoCheckCallback {
        void onSuccess(String type, String videoUrl);

        void onError(String errorMessage);
    }

    public static void checkVideoLink(String link, VideoCheckCallback callback) {
        try {
            HttpURLConnection connection = PageReader.open(link);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            String type = connection.getContentType();
            // The status and type are read before disconnecting, so the callback runs with the
            // connection already closed.
            connection.disconnect();
            if (code < 400 && PageReader.isStream(type)) {
                callback.onSuccess(type, link);
            } else {
                callback.onError("Not a video stream: HTTP " + code + ", " + type);
            }
        } catch (Exception e) {
            // An exception without a message reports the text "null", because String.valueOf turns
            // a null reference into that word.
            callback.onError(String.valueOf(e.getMessage()));
        }
    }
}
