/*
 * Plays a movie, a sound or an .mp4 web viewer in a player it gets from the page adapter's
 * listener during onBind. onBind also picks the url and playback options by element type and may
 * schedule autoplay on the main-thread handler. play, resume, pause and stop drive the player
 * through playWhenReady and seeks, and they report starts and pauses to the same listener. The
 * page life cycle calls onPause, onResume and onReset to pause, restart autoplay elements or
 * rewind. onUnBind pauses, detaches the player and hands it back, and onDestroy does the same. A
 * new onBind must then come before playback works again.
 */
package com.allalin.pageslibrary.viewholders.movie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import androidx.media3.common.Player;

import com.allalin.pageslibrary.R;
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.TWXMovie;
import com.allalin.pageslibrary.models.TWXSound;
import com.allalin.pageslibrary.models.TWXTwixlElement;
import com.allalin.pageslibrary.models.TWXWebviewer;
import com.allalin.pageslibrary.models.interfaces.IVideoViewHolder;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer;

/**
 * Plays a movie, a sound, or a web viewer whose url is a .mp4, in the player the listener hands
 * out for the element. Autoplay starts after the element's delay; the listener is told of every
 * start and pause, so that one element plays at a time.
 */
public final class TWXMovieViewHolder extends TWXBaseArticleViewHolder<TWXMoviePlayer, TWXTwixlElement> implements IVideoViewHolder {
    private final boolean audioPlaysInBackground;
    private final TWXCallbackAnalyticEvent onAnalyticEventListener;
    /**
     * Runs the delayed autoplay on the main thread, where the player is driven.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by onBind with the element's delay and removed by pause, so a pause before the delay
     * ends cancels the start.
     */
    private final Runnable autoplay = this::resume;
    /**
     * Set on the first resume, so a later resume sends no further view event.
     */
    private boolean isAnalyticEventSent;
    /**
     * Null before onBind and after onUnBind; each method checks for null before using it.
     */
    private Player player;

    private final Player.Listener endListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Only movies with return-to-poster-frame rewind at the end. Sounds and web viewers
            // stay at their last position.
            if (state == Player.STATE_ENDED && element instanceof TWXMovie && ((TWXMovie) element).isReturnToPosterFrame()) {
                stop();
            }
        }
    };

    public TWXMovieViewHolder(Context context, boolean audioPlaysInBackground, TWXCallbackAnalyticEvent onAnalyticEventListener) {
        super(context, (TWXMoviePlayer) LayoutInflater.from(context).inflate(R.layout.simple_exo_player, null));
        this.audioPlaysInBackground = audioPlaysInBackground;
        this.onAnalyticEventListener = onAnalyticEventListener;
        getBaseView().setPlayerControlViews();
        // pageAdapter and element are read at click time, so this works only after onBind.
        getBaseView().setFullScreenListener(moviePlayer -> pageAdapter.getListener().onFullscreenClicked(moviePlayer, element));
    }

    @Override
    public void onBind(TWXTwixlElement item, TWXArticleRecyclerPageAdapter adapter, boolean isScrolling) {
        super.onBind(item, adapter, isScrolling);
        getBaseView().setElevation(item.getElevation(adapter.getMediaHolder()));
        TWXArticleRecyclerPageAdapter.AdapterListener listener = adapter.getListener();
        // The listener owns the player for this element. endListener is added here and removed
        // again in onUnBind.
        player = listener.getMovieHolderPlayer(item);
        player.addListener(endListener);
        getBaseView().setPlayer(player);
        getBaseView().setVideoId(item.getId());

        String url;
        boolean isAuto;
        boolean isLoop;
        float delay;
        boolean showControls;
        // Picks the url and options by element type. Anything that is neither a movie nor a sound
        // is cast to TWXWebviewer, which never autoplays or loops and always shows controls.
        if (item instanceof TWXMovie) {
            TWXMovie movie = (TWXMovie) item;
            url = listener.getVideoUrlPlayer(movie);
            isAuto = movie.isAutoplay();
            isLoop = movie.isLoop();
            delay = movie.getDelay();
            showControls = movie.isShowControls();
        } else if (item instanceof TWXSound) {
            TWXSound sound = (TWXSound) item;
            url = listener.getSoundUrlPlayer(sound);
            isAuto = sound.isAuto();
            isLoop = sound.isLoop();
            delay = sound.getDelay();
            // Sounds get no controller.
            showControls = false;
        } else {
            url = listener.getWebviewUrl((TWXWebviewer) item);
            isAuto = false;
            isLoop = false;
            delay = 0;
            showControls = true;
        }
        getBaseView().setUseController(showControls);
        getBaseView().loadUrl(url, false, 0, isLoop);
        // A page bound before it is shown starts playing when it resumes.
        if (isAuto && adapter.isPageVisible()) {
            // The delay is in seconds, so 1.5 gives 1500 ms, and any fraction of a millisecond is
            // cut off.
            handler.postDelayed(autoplay, (long) (delay * 1000));
        }
    }

    /**
     * Web viewers count as not autoplaying, so onResume never starts them.
     */
    private boolean isAutoplay() {
        return element instanceof TWXMovie ? ((TWXMovie) element).isAutoplay()
                : element instanceof TWXSound && ((TWXSound) element).isAuto();
    }

    @Override
    public void play() {
        if (player != null) {
            // Rewinds to 0 before resuming, so play always starts at the beginning.
            player.seekTo(0);
        }
        resume();
    }

    @Override
    public void resume() {
        if (player == null) {
            return;
        }
        // Playback starts once the player is ready; the listener is then told which element is
        // playing.
        player.setPlayWhenReady(true);
        pageAdapter.getListener().onPlay(player, element);
        if (!isAnalyticEventSent && onAnalyticEventListener != null) {
            isAnalyticEventSent = true;
            String name = element instanceof TWXSound ? ((TWXSound) element).getAnalyticsName()
                    : element instanceof TWXMovie ? ((TWXMovie) element).getAnalyticsName() : null;
            // Every element that is not a sound, including a web viewer, sends "view-movie"; a web
            // viewer's name is null.
            onAnalyticEventListener.callback(element instanceof TWXSound ? "view-sound" : "view-movie", name);
        }
    }

    @Override
    public void pause() {
        // Cancels any pending autoplay even when no player is bound.
        handler.removeCallbacks(autoplay);
        if (player != null) {
            player.setPlayWhenReady(false);
            pageAdapter.getListener().onPause(player, element);
        }
    }

    @Override
    public void stop() {
        // Pausing first also cancels a pending autoplay before the rewind.
        pause();
        if (player != null) {
            player.seekTo(0);
        }
    }

    @Override
    public boolean isPlaying() {
        // Reflects playWhenReady, so a player that is still buffering after resume already counts
        // as playing.
        return player != null && player.getPlayWhenReady();
    }

    /** A sound goes on in the background when the reader allows it. */
    @Override
    public void onPause() {
        // Sounds keep playing only when background audio is allowed; movies and web viewers always
        // pause.
        if (!(audioPlaysInBackground && element instanceof TWXSound)) {
            pause();
        }
    }

    @Override
    public void onResume() {
        // Restarts autoplay elements straight away, without their delay, and never restarts a
        // paused element that is not autoplay.
        if (isAutoplay() && !isPlaying()) {
            resume();
        }
    }

    @Override
    public void onReset(boolean force, Object argument) {
        // Rewinds every element to 0 and pauses it, whatever the force flag and argument are.
        stop();
    }

    /** The player goes back to the listener, which may release it. */
    @Override
    public void onUnBind() {
        // Pauses first so the listener still gets onPause with the player before it is handed
        // back.
        pause();
        if (player != null) {
            player.removeListener(endListener);
            getBaseView().setPlayer(null);
            pageAdapter.getListener().unbindMovieHolderPlayer(element);
            // After this, play, resume and stop do nothing until the next onBind.
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player the same way unbinding does.
        onUnBind();
    }

    /**
     * Implemented by the adapter's listener: it lends and takes back the players, gives the urls
     * and hears of plays, pauses and full-screen requests.
     */
    public interface MovieViewHolderListener {
        Player getMovieHolderPlayer(TWXTwixlElement element);

        String getVideoUrlPlayer(TWXMovie movie);

        String getSoundUrlPlayer(TWXSound sound);

        void onPlay(Player player, TWXTwixlElement element);

        void onPause(Player player, TWXTwixlElement element);

        boolean unbindMovieHolderPlayer(TWXTwixlElement element);

        void onFullscreenClicked(TWXMoviePlayer player, TWXTwixlElement element);
    }
}
