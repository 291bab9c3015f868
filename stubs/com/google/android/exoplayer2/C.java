// Stand-in for ExoPlayer 2 (a media engine and renderer that the registries here do not serve):
// the track type constants the app reads.
package com.google.android.exoplayer2;

public final class C {
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    private C() {
    }
}
