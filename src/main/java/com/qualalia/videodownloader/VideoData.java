package com.qualalia.videodownloader;

/**
 * What a site fetcher found on a page: its title and the direct video URL. A null videoUrl marks
 * a page where no video was found.
 */
public class VideoData {
    public final String videoTitle;
    public final String videoUrl;

    public VideoData(String videoTitle, String videoUrl) {
        this.videoTitle = videoTitle;
        this.videoUrl = videoUrl;
    }
}
