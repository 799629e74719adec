package com.allalin.articlelibrary.ui.activities.movie

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity

/**
 * Plays a page's movie full screen (TWXNavigator.navigateToFullscreenMovie): from the position it
 * had on the page, with the page's resize mode, controls and looping. At its end the movie goes
 * back to its first frame when the page asks for the poster frame, else the screen closes.
 */
class TWXFullScreenMovieActivity : AppCompatActivity() {
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val playerView = PlayerView(this)
        // The page's resize mode; 0 when none is given.
        playerView.resizeMode = intent.getIntExtra("movie.resize", 0)
        playerView.useController = intent.getBooleanExtra("movie.movie_controls", true)
        playerView.transitionName = intent.getStringExtra("movie.transition")
        setContentView(playerView)
        @Suppress("DEPRECATION")
        TWXBaseActivity.followTransitionTimer(this, intent.getParcelableExtra("project"))

        val posterFrame = intent.getBooleanExtra("movie.poster_frame", false)
        val exoPlayer = ExoPlayer.Builder(this).build()
        // While looping the movie never reaches STATE_ENDED, so the end handling below applies
        // only without looping.
        exoPlayer.repeatMode = if (intent.getBooleanExtra("movie.loop", false)) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState != Player.STATE_ENDED) return
                if (posterFrame) {
                    // Paused first, so the seek leaves the movie on its first frame.
                    exoPlayer.playWhenReady = false
                    exoPlayer.seekTo(0)
                } else {
                    finish()
                }
            }
        })
        intent.getStringExtra("movie.player.uri")?.let { exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(it))) }
        // Seeks before prepare, so playback starts from the page's position in milliseconds.
        exoPlayer.seekTo(intent.getLongExtra("movie.player.position", 0))
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()
        playerView.player = exoPlayer
        player = exoPlayer
    }

    override fun onDestroy() {
        // Releasing frees the player's decoders and resources.
        player?.release()
        super.onDestroy()
    }
}
