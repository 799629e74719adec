/*
 * Extends the media3 PlayerView so that it follows whichever Player is attached, loads a URL into
 * it and passes on player events. One listener object is moved from the old player to the new one
 * on each setPlayer. Through it, errors go to the exception listener and the first start of
 * playback sends one analytics event. The load and playback controls do nothing until a player is
 * attached, so setPlayer has to come before loadUrl for anything to play.
 */
package com.allalin.pageslibrary.views.movie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;

/**
 * A media3 player view (the root of R.layout.simple_exo_player) that loads a url into the player
 * it is given and reports errors, the first playback and taps on its full-screen button.
 */
public final class TWXMoviePlayer extends PlayerView {
    /**
     * Stored even when no player is attached, so getUrl returns the last URL requested.
     */
    private String url;
    private String videoId;
    private int topBarMode;
    private boolean isAnalyticEventSent;
    private FullScreenListener fullScreenListener;
    private ExceptionListener exceptionListener;
    private TWXCallbackAnalyticEvent onViewAnalyticEvent;

    /**
     * This single instance is the one added and removed in setPlayer, so removal finds exactly
     * what was added before.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayerError(PlaybackException error) {
            if (exceptionListener != null) {
                exceptionListener.onVideoException(error);
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // The flag is never cleared here, so only the first transition to playing for this
            // view is reported, even across several URLs.
            if (isPlaying && !isAnalyticEventSent && onViewAnalyticEvent != null) {
                isAnalyticEventSent = true;
                onViewAnalyticEvent.callback("view-movie", videoId);
            }
        }
    };

    public TWXMoviePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the controller's full-screen button and reports its taps to the FullScreenListener. */
    public void setPlayerControlViews() {
        setFullscreenButtonClickListener(isFullScreen -> {
            if (fullScreenListener != null) {
                fullScreenListener.onFullscreenClicked(this);
            }
        });
    }

    public void setFullScreenVisibility(int visibility) {
        // The button id comes from media3's own layout, and a custom controller layout may not
        // have it, hence the null check.
        View button = findViewById(androidx.media3.ui.R.id.exo_fullscreen);
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    @Override
    public void setPlayer(Player player) {
        // The listener is removed from the previous player first, so a player that has been
        // replaced no longer reports errors or playback to this view.
        if (getPlayer() != null) {
            getPlayer().removeListener(playerListener);
        }
        super.setPlayer(player);
        if (player != null) {
            player.addListener(playerListener);
        }
    }

    /** Prepares url from positionMs; it starts at once when playWhenReady, and loop repeats it. */
    public void loadUrl(String url, boolean playWhenReady, int positionMs, boolean loop) {
        this.url = url;
        Player player = getPlayer();
        if (player != null) {
            // The start position is given in milliseconds and set together with the item, so
            // playback starts there and not at zero.
            player.setMediaItem(MediaItem.fromUri(url), positionMs);
            // REPEAT_MODE_ONE repeats the single loaded item without end; REPEAT_MODE_OFF stops at
            // its end.
            player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            player.setPlayWhenReady(playWhenReady);
            // prepare comes after the item and flags are set, so loading starts with the final
            // settings.
            player.prepare();
        }
    }

    public void pause() {
        if (getPlayer() != null) {
            // Pausing only clears playWhenReady; the media stays loaded and resume continues from
            // the same position.
            getPlayer().setPlayWhenReady(false);
        }
    }

    public void resume() {
        if (getPlayer() != null) {
            getPlayer().setPlayWhenReady(true);
        }
    }

    public void goTo(int positionMs) {
        if (getPlayer() != null) {
            // Seeks within the current item, position in milliseconds.
            getPlayer().seekTo(positionMs);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /** The bar the host shows above the player: 1 in an overlay, 2 on a movie page. */
    public void setTopBarMode(int topBarMode) {
        this.topBarMode = topBarMode;
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public void setExceptionListener(ExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    public void setOnViewAnalyticEvent(TWXCallbackAnalyticEvent onViewAnalyticEvent) {
        this.onViewAnalyticEvent = onViewAnalyticEvent;
    }

    public interface FullScreenListener {
        void onFullscreenClicked(TWXMoviePlayer player);
    }

    public interface ExceptionListener {
        void onVideoException(PlaybackException error);
    }
}
