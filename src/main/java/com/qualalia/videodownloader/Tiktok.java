/*
 * Reads a page's title and video address, falling back to the playAddr script key.
 */
package com.qualalia.videodownloader;

public class Tiktok {
    public static VideoData fetchTiktokVideoUrl(String url) {
        return PageReader.fetchVideo(url, "playAddr");
    }
}
