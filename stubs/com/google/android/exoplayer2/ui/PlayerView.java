// Stand-in for ExoPlayer 2 (a media engine and renderer that the registries here do not serve):
// a FrameLayout that holds the player, keeps the resize mode and tells the visibility listener when
// the controller is shown or hidden. It renders no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
    private PlayerControlView.VisibilityListener visibilityListener;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void showController() {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(View.VISIBLE);
        }
    }

    public void hideController() {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(View.GONE);
        }
    }
}
