/*
 * These tests start the sample article from the root collection, take its first page, and tap
 * points on it. Each tap is checked by its effect: the multistate view's displayed child, each
 * movie player's playWhenReady, the pager's current item, the intent the screen starts next, or
 * the dialog opened for an overlay. Views are located with find, which searches a hierarchy for
 * the first view matching a predicate. The rule's server supplies the article content.
 */
package com.allalin.articlelibrary.ui.detail.article;

import static com.allalin.articlelibrary.ReaderScreens.find;
import static com.allalin.articlelibrary.ReaderScreens.firstPage;
import static com.allalin.articlelibrary.ReaderScreens.idle;
import static com.allalin.articlelibrary.ReaderScreens.next;
import static com.allalin.articlelibrary.ReaderScreens.rootCollection;
import static com.allalin.articlelibrary.ReaderScreens.start;
import static com.allalin.articlelibrary.ReaderScreens.tap;
import static com.allalin.articlelibrary.ReaderScreens.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.media3.ui.PlayerView;
import androidx.viewpager2.widget.ViewPager2;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.movie.TWXFullScreenMovieActivity;
import com.allalin.articlelibrary.ui.activities.webbrowser.TWXWebBrowserViewController;
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer;
import com.allalin.pageslibrary.views.multistate.TWXMultistateView;
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The sample article's first page (portrait, 768 x 1024) and what its buttons and links do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXPageCollectionViewControllerTest {
    /**
     * The rule starts the server that serves the collection and the article for each test.
     */
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /** Buttons go to the next and previous slide, play and pause the movie and the sound; a page link turns the page. */
    @Test
    public void buttonsChangeSlidesPlayMediaAndTurnThePage() throws Exception {
        // tap returns the intent the root collection starts for the named item, and start runs
        // that intent as an activity.
        Activity screen = start(tap(rootCollection(), "Sample article"));
        TWXPageCollectionView page = firstPage(screen);
        TWXMultistateView slides = (TWXMultistateView) find(page, v -> v instanceof TWXMultistateView);
        // The tap at 470 moves the slides to child 1. The tap at 630 then brings them back to 0,
        // so the pair covers both directions.
        tapAt(page, 470, 275);
        assertEquals(1, slides.getDisplayedChild());
        tapAt(page, 630, 275);
        assertEquals(0, slides.getDisplayedChild());

        // The page holds two players. The movie is told apart by a laid-out width above 0, the
        // sound by a width of 0.
        TWXMoviePlayer movie = (TWXMoviePlayer) find(page, v -> v instanceof TWXMoviePlayer && v.getWidth() > 0);
        tapAt(page, 110, 320);
        // playWhenReady records the play request, not whether media is actually playing.
        assertTrue(movie.getPlayer().getPlayWhenReady());
        tapAt(page, 110, 380);
        assertFalse(movie.getPlayer().getPlayWhenReady());
        TWXMoviePlayer sound = (TWXMoviePlayer) find(page, v -> v instanceof TWXMoviePlayer && v.getWidth() == 0);
        // The same point is tapped twice: the first tap starts the sound and the second stops it.
        tapAt(page, 110, 440);
        assertTrue(sound.getPlayer().getPlayWhenReady());
        tapAt(page, 110, 440);
        assertFalse(sound.getPlayer().getPlayWhenReady());

        tapAt(page, 140, 240);
        // Idling gives the page turn time to finish before the pager is read.
        idle(10);
        // The window holds more than one ViewPager2. The one with id my_viewpager is excluded, and
        // current item 1 is the second page.
        ViewPager2 pages = (ViewPager2) find(screen.getWindow().getDecorView(), v -> v instanceof ViewPager2 && v.getId() != R.id.my_viewpager);
        assertEquals(1, pages.getCurrentItem());
    }

    /** Web links open the in-app or the device's browser, an overlay shows its page, a movie opens full screen. */
    @Test
    public void linksOpenBrowsersTheOverlayAndTheFullScreenMovie() throws Exception {
        Activity screen = start(tap(rootCollection(), "Sample article"));
        TWXPageCollectionView page = firstPage(screen);

        tapAt(page, 140, 60);
        // next returns the intent the screen starts, waiting at most 50.
        Intent browser = next(screen, 50);
        assertEquals(TWXWebBrowserViewController.class.getName(), browser.getComponent().getClassName());
        Activity inApp = start(browser);
        WebView web = (WebView) find(inApp.getWindow().getDecorView(), v -> v instanceof WebView);
        // The in-app browser must load exactly this URL, with no trailing slash.
        assertEquals("http://www.example.com", shadowOf(web).getLastLoadedUrl());

        tapAt(page, 140, 120);
        Intent chooser = next(screen, 50);
        // A device-browser link arrives wrapped in a chooser. The ACTION_VIEW intent and its URL
        // sit in the chooser's EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/", view.getDataString());

        tapAt(page, 140, 180);
        // The overlay opens in a dialog, which appears only after the looper runs.
        idle(5);
        View overlay = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof WebView);
        String shown = shadowOf((WebView) overlay).getLastLoadedUrl();
        // The URL is used as the assertion message, so a failure shows what was loaded.
        assertTrue(shown, shown.contains("article-1") && shown.endsWith("/overlay.html"));
        // The overlay dialog is dismissed so it is closed before the movie link is tapped.
        ShadowDialog.getLatestDialog().dismiss();

        tapAt(page, 470, 580);
        Intent fullScreen = next(screen, 50);
        assertEquals(TWXFullScreenMovieActivity.class.getName(), fullScreen.getComponent().getClassName());
        Activity movie = start(fullScreen);
        PlayerView player = (PlayerView) find(movie.getWindow().getDecorView(), v -> v instanceof PlayerView);
        // The full-screen player must be given the article's own clip, matched by the end of its
        // URI, and asked to play at once.
        assertTrue(player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/article-1/v1/media/clip.mp4"));
        assertTrue(player.getPlayer().getPlayWhenReady());
    }
}
