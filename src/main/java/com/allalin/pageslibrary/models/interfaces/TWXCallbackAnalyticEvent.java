package com.allalin.pageslibrary.models.interfaces;

/**
 * Receives the analytics events of the elements ("view-button", "view-movie", "view-sound",
 * "view-image-sequence", "view-scrollable-content", "view-slideshow-slide") with the element's
 * analytics name.
 */
public interface TWXCallbackAnalyticEvent {
    /**
     * value may be null: the movie holder passes null for a web viewer.
     */
    void callback(String eventType, String value);
}
