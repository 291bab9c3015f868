/*
 * Polls the app's received and sent byte counters about once a second and writes the change since
 * the previous poll to the text view as a speed. startMonitoring sets the baselines and schedules
 * the first poll, and each poll reschedules itself until stopMonitoring removes it. Every read and
 * write runs on the main looper.
 */
package com.qualalia.videodownloader;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the app's current download and upload speed, from TrafficStats for its uid, refreshed
 * every second on the main looper while monitoring.
 */
public class NetworkUsageMonitor {
    private final int uid;
    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastRx;
    private long lastTx;
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            // The change covers one poll interval of about a second, so it reads as bytes per
            // second. For example, 3072 more bytes than last time show "3.0 KB/s".
            textView.setText("↓ " + speed(rx - lastRx) + "  ↑ " + speed(tx - lastTx));
            lastRx = rx;
            lastTx = tx;
            handler.postDelayed(this, 1000);
        }
    };

    public NetworkUsageMonitor(Context context, TextView textView) {
        this.uid = context.getApplicationInfo().uid;
        this.textView = textView;
    }

    public void startMonitoring() {
        // Removing any pending poll first keeps a repeated start from running two update chains at
        // once.
        handler.removeCallbacks(update);
        lastRx = TrafficStats.getUidRxBytes(uid);
        lastTx = TrafficStats.getUidTxBytes(uid);
        handler.postDelayed(update, 1000);
    }

    public void stopMonitoring() {
        handler.removeCallbacks(update);
    }

    private static String speed(long bytesPerSecond) {
        // A negative change shows as 0 B/s instead of a negative speed.
        bytesPerSecond = Math.max(0, bytesPerSecond);
        if (bytesPerSecond < 1024) return bytesPerSecond + " B/s";
        if (bytesPerSecond < 1024 * 1024) return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0);
        return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024.0 * 1024));
    }
}
