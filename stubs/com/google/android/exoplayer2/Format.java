// Stand-in for ExoPlayer 2 (a media engine and renderer that the registries here do not serve):
// a track's format, with the fields the app reads.
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String label;
    public final String language;
    public final int bitrate;
    public final int height;

    public Format(String label, String language, int bitrate, int height) {
        this.label = label;
        this.language = language;
        this.bitrate = bitrate;
        this.height = height;
    }
}
