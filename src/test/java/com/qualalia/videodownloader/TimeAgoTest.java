/*
 * Tests UtilsTimeAgo.covertTimeToText on dates written in its own DATE_FORMAT. Elapsed time is
 * reported in the largest whole unit, and unreadable or null input gives an empty string.
 */
package com.qualalia.videodownloader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAgoTest {
    private static String ago(long millis) {
        String date = new SimpleDateFormat(UtilsTimeAgo.DATE_FORMAT, Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - millis));
        return new UtilsTimeAgo().covertTimeToText(date);
    }

    @Test
    public void picksTheLargestWholeUnit() {
        // The extra seconds or minute show that the remainder is dropped: 3 min 5 s gives 3
        // minutes, and 61 min gives 1 hour.
        assertEquals("3 minutes ago", ago(3 * 60_000 + 5_000));
        assertEquals("1 hour ago", ago(61 * 60_000));
        assertEquals("5 days ago", ago(5 * 86_400_000L + 60_000));
    }

    @Test
    public void unreadableDatesGiveNothing() {
        assertEquals("", new UtilsTimeAgo().covertTimeToText("N/A"));
        assertEquals("", new UtilsTimeAgo().covertTimeToText(null));
    }
}
