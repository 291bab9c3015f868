package com.qualalia.videodownloader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsTimeAgo {
    /**
     * The form in which the history and download entries keep their dates, the same as the app
     * info sheet's install and update dates.
     */
    static final String DATE_FORMAT = "yyyy (MMMM) dd, EEEE / hh:mm:ss a";

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    /**
     * How long ago the date was, such as "3 minutes ago". Text that is not a date in DATE_FORMAT
     * gives an empty result.
     */
    public String covertTimeToText(String date) {
        if (date == null) return "";
        try {
            Date past = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date);
            long seconds = Math.max(0, (System.currentTimeMillis() - past.getTime()) / 1000);
            if (seconds < 60) return ago(seconds, "second");
            if (seconds < 3600) return ago(seconds / 60, "minute");
            if (seconds < 86400) return ago(seconds / 3600, "hour");
            return ago(seconds / 86400, "day");
        } catch (ParseException e) {
            return "";
        }
    }

    private static String ago(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
