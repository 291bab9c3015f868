package com.qualalia.videodownloader;

import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads pages as a browser would and reads the title and the direct video address they carry.
 * Shared by the site fetchers, the title lookup and the link checks.
 */
final class PageReader {
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36";
    private static final String[] VIDEO_META = {
            "og:video:secure_url", "og:video:url", "og:video", "twitter:player:stream"};
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern VIDEO_TAG = Pattern.compile("<(?:video|source)\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private PageReader() {
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    static String read(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    static String read(String url) throws IOException {
        return read(open(url));
    }

    /**
     * A video/* type, or an HLS or DASH playlist type, marks a link that is itself a stream.
     */
    static boolean isStream(String contentType) {
        if (contentType == null) return false;
        String type = contentType.toLowerCase(Locale.ROOT).split(";")[0].trim();
        return type.startsWith("video/") || type.contains("mpegurl") || type.equals("application/dash+xml");
    }

    /**
     * The page's og:title, else its title element; null when it has neither.
     */
    static String title(String html) {
        String title = meta(html, "og:title");
        if (title == null) {
            Matcher matcher = TITLE.matcher(html);
            title = matcher.find() ? decode(matcher.group(1)).trim() : null;
        }
        return title == null || title.isEmpty() ? null : title;
    }

    /**
     * The direct video address in the page's video meta tags, else in its script data under the
     * first of the site's JSON keys that is present; null when there is none.
     */
    static String videoUrl(String html, String... jsonKeys) {
        for (String name : VIDEO_META) {
            String url = meta(html, name);
            if (url != null && !url.isEmpty()) return url;
        }
        for (String key : jsonKeys) {
            Matcher matcher = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)+)\"")
                    .matcher(html);
            if (matcher.find()) {
                try {
                    return new Gson().fromJson("\"" + matcher.group(1) + "\"", String.class);
                } catch (JsonParseException e) {
                    // A value with escapes that JSON does not know is no address.
                }
            }
        }
        return null;
    }

    /**
     * The src of the page's first video or source element, resolved against the page's address.
     */
    static String videoElementUrl(String html, String pageUrl) throws IOException {
        Matcher matcher = VIDEO_TAG.matcher(html);
        while (matcher.find()) {
            String src = attribute(matcher.group(), "src");
            if (src != null && !src.isEmpty()) {
                return new URL(new URL(pageUrl), decode(src)).toString();
            }
        }
        return null;
    }

    /**
     * Reads the page at url; a page that can't be read gives a VideoData with no URL.
     */
    static VideoData fetchVideo(String url, String... jsonKeys) {
        try {
            String html = read(url);
            return new VideoData(title(html), videoUrl(html, jsonKeys));
        } catch (IOException e) {
            return new VideoData(null, null);
        }
    }

    private static String meta(String html, String name) {
        Matcher matcher = META.matcher(html);
        while (matcher.find()) {
            String tag = matcher.group();
            String key = attribute(tag, "property");
            if (key == null) key = attribute(tag, "name");
            if (name.equalsIgnoreCase(key)) {
                String content = attribute(tag, "content");
                return content == null ? null : decode(content);
            }
        }
        return null;
    }

    private static String attribute(String tag, String name) {
        Matcher matcher = Pattern.compile("\\s" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')",
                Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!matcher.find()) return null;
        return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
    }

    private static String decode(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
