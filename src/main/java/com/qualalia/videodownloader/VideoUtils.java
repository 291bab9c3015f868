package com.qualalia.videodownloader;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

public class VideoUtils {
    /**
     * Blocks on the network. The size comes from the server's content length, in the form the
     * size rule of the video sheet and the download list reads ("12.50 MB", "900.00 KB"); quality
     * ("720p") and duration ("3:05", "1:02:03") are read from the video itself.
     */
    public static VideoDetail getVideoDetails(String videoUrl) throws IOException {
        HttpURLConnection connection = PageReader.open(videoUrl);
        long length = connection.getContentLengthLong();
        connection.disconnect();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl, new HashMap<>());
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return new VideoDetail(formatSize(length),
                    height != null ? height + "p" : "Unknown",
                    duration != null ? formatDuration(Long.parseLong(duration) / 1000) : "Unknown");
        } finally {
            retriever.release();
        }
    }

    private static String formatSize(long bytes) {
        if (bytes < 0) return "Unknown";
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.2f KB", bytes / 1024.0);
        if (bytes < 1024L * 1024 * 1024) return String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024));
        return String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024 * 1024));
    }

    private static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
