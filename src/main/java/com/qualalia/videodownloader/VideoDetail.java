package com.qualalia.videodownloader;

/**
 * Size, quality and duration of a direct video URL, as the video sheet shows them.
 */
public class VideoDetail {
    private final String size;
    private final String quality;
    private final String duration;

    public VideoDetail(String size, String quality, String duration) {
        this.size = size;
        this.quality = quality;
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public String getQuality() {
        return quality;
    }

    public String getDuration() {
        return duration;
    }
}
