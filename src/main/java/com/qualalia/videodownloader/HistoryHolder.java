/*
 * Holds a history entry's title and link with its creation time, stamped in the date form that
 * UtilsTimeAgo reads back.
 */
package com.qualalia.videodownloader;

/**
 * One history entry, kept as JSON under "message_logs".
 */
public class HistoryHolder {
    private final String title;
    private final String link;
    private final String date;

    public HistoryHolder(String title, String link) {
        this.title = title;
        this.link = link;
        this.date = UtilsTimeAgo.now();
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }
}
