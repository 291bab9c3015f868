package com.qualalia.videodownloader;

import java.io.IOException;

public class TitleUtils {
    /**
     * The page's og:title, else its title element. Null when the page can't be read or has no
     * title.
     */
    public static String getPageTitle(String url) {
        try {
            return PageReader.title(PageReader.read(url));
        } catch (IOException e) {
            return null;
        }
    }
}
