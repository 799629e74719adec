package com.allalin.pageslibrary.models.interfaces;

/**
 * A holder playing a movie or a sound, driven by button actions.
 */
public interface IVideoViewHolder {
    /** Plays from the start. */
    void play();

    /**
     * Keeps the position, so resume continues from it.
     */
    void pause();

    /** Plays on from where it stopped. */
    void resume();

    /** Stops and goes back to the start. */
    void stop();

    boolean isPlaying();
}
