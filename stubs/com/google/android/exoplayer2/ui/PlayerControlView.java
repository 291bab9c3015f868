// Stand-in for ExoPlayer 2 (a media engine and renderer that the registries here do not serve):
// the controller's visibility listener.
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {
    private PlayerControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
