/*
 * Reads a page's title and video address, falling back to the video_url script key.
 */
package com.qualalia.videodownloader;

public class Instagram {
    public static VideoData fetchInstagramVideoUrl(String url) {
        return PageReader.fetchVideo(url, "video_url");
    }
}
