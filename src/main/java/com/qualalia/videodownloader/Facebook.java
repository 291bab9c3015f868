package com.qualalia.videodownloader;

public class Facebook {
    /**
     * Blocks on the network. The HD address is preferred over the standard one.
     */
    public static VideoData fetchFacebookVideoUrl(String url) {
        return PageReader.fetchVideo(url, "playable_url_quality_hd", "playable_url");
    }
}
