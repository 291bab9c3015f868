package com.qualalia.videodownloader;

public class Twitter {
    /**
     * The direct URL from the page's player stream or video meta tags, or null.
     */
    public static String fetchTwitterVideoUrl(String url) {
        return PageReader.fetchVideo(url).videoUrl;
    }
}
