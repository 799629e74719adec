package com.allalin.articlelibrary.ui.detail.fragment;

import static com.allalin.articlelibrary.ReaderScreens.find;
import static com.allalin.articlelibrary.ReaderScreens.next;
import static com.allalin.articlelibrary.ReaderScreens.rootCollection;
import static com.allalin.articlelibrary.ReaderScreens.shows;
import static com.allalin.articlelibrary.ReaderScreens.start;
import static com.allalin.articlelibrary.ReaderScreens.swipe;
import static com.allalin.articlelibrary.ReaderScreens.tap;
import static com.allalin.articlelibrary.ReaderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView;
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXDetailPageTest {
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /** An image item shows its downloaded picture, a movie item plays the served movie, a web viewer loads its page. */
    @Test
    public void imageMovieAndWebViewerItemsShowTheirContent() throws Exception {
        Activity root = rootCollection();
        Activity image = start(tap(root, "Sample image"));
        assertNotNull("no picture", waitFor(image, v -> v instanceof ImageView && v.hasOnClickListeners() && ((ImageView) v).getDrawable() != null));

        Activity movie = start(tap(root, "Sample movie"));
        TWXMoviePlayer player = (TWXMoviePlayer) waitFor(movie, v -> v instanceof TWXMoviePlayer && ((TWXMoviePlayer) v).getPlayer() != null
                && ((TWXMoviePlayer) v).getPlayer().getCurrentMediaItem() != null);
        assertNotNull("no movie", player);
        // The served movie plays, from the server or, once the page's download is done, from its copy.
        String played = player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(played, played.equals(standIn.server.url + "reader/3/files/YOUR_PROJECT_ID/items/movie-1.mp4")
                || played.matches("file://.*/AllalinContentRepository/movie-1/v1/movie.mp4"));

        swipe(movie, -1);
        // The page adds its web view to the screen once the page has loaded, which the host never tells.
        Field field = TWXDetailPageWebviewer.class.getDeclaredField("webView");
        field.setAccessible(true);
        Fragment web = ((FragmentActivity) movie).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TWXDetailPageWebviewer).findFirst().orElseThrow();
        String loaded = shadowOf((WebView) field.get(web)).getLastLoadedUrl();
        assertTrue(loaded, loaded.endsWith("/YOUR_PROJECT_ID/items/web-1.html"));

        // A linked PDF that the server lacks is not opened, and the page says so
        ((TWXDetailPageWebviewer) web).shouldOverrideUrlLoading((WebView) field.get(web), standIn.server.url + "missing.pdf", false);
        Dialog error = CollectionScreens.waitFor(ShadowDialog::getLatestDialog, 100);
        assertNotNull("no error shown", error);
        assertTrue(shows(error.getWindow().getDecorView(), "Could not open the " + standIn.server.url + "missing.pdf."));
    }

    /** An item whose content the server lacks shows an error on its page, whose button reports the problem. */
    @Test
    public void itemThatCannotBeDownloadedShowsAnErrorThatReportsIt() throws Exception {
        Files.delete(standIn.server.folder.resolve("YOUR_PROJECT_ID/items/image-1.png"));
        Activity image = start(tap(rootCollection(), "Sample image"));
        View error = waitFor(image, v -> v instanceof TWXErrorWithButtonView);
        assertNotNull("no error shown", error);
        assertTrue(shows(error, "Could not open the url."));
        find(error, v -> v.hasOnClickListeners() && shows(v, "Report a problem")).performClick();
        assertEquals(1, next(image, 20).getIntExtra("ARG_START_FRAGMENT_ID", -1));
    }
}
