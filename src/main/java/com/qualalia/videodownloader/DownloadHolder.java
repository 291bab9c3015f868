/*
 * Holds one download log entry: the seven values the caller passes and the time it was created.
 * Every field is final, so changing an entry means building a new one.
 */
package com.qualalia.videodownloader;

/**
 * One download log entry, kept as JSON under "download_logs". link is the page link, downloadlink
 * the direct video URL and info the outcome marker.
 */
public class DownloadHolder {
    private final String name;
    private final String size;
    private final String link;
    /**
     * The address the video is fetched from. It differs from link, which keeps the page the user
     * checked.
     */
    private final String downloadlink;
    private final String duration;
    private final String quality;
    private final String info;
    private final String date;

    public DownloadHolder(String name, String size, String link, String downloadlink, String duration, String quality, String info) {
        this.name = name;
        this.size = size;
        this.link = link;
        this.downloadlink = downloadlink;
        this.duration = duration;
        this.quality = quality;
        this.info = info;
        // The date is stamped in UtilsTimeAgo.DATE_FORMAT, the only form covertTimeToText parses
        // back. A date kept in any other form shows as an empty time-ago.
        this.date = UtilsTimeAgo.now();
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getLink() {
        return link;
    }

    public String getDownloadlink() {
        return downloadlink;
    }

    public String getDuration() {
        return duration;
    }

    public String getQuality() {
        return quality;
    }

    public String getInfo() {
        return info;
    }

    public String getDate() {
        return date;
    }
}
