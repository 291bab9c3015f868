// Stand-in for ExoPlayer 2 (a media engine and renderer that the registries here do not serve):
// the tracks chosen from one group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

public interface TrackSelection {
    int length();

    Format getFormat(int index);
}
