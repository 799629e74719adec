/*
 * Robolectric tests that open the sample project's screens and feed links through them as the app
 * does. They check which screen or other app each link starts, and with which extras. openLink
 * hands a link to a screen's actionLauncher, or, given an item, to navigateToWebLink as a link
 * tile. opens and chosen then take the next started intent and check its target or unwrap the
 * chooser. alert reads the latest dialog's message, and follow gives links to an open reader.
 * Database lookups run on a separate joined thread.
 */
package com.allalin.articlelibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.find;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.nextStarted;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.openRoot;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.LoginCalls;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity;
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity;
import com.allalin.articlelibrary.ui.activities.collection.library.TWXLibraryActivity;
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity;
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity;
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity;
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity;
import com.allalin.articlelibrary.ui.activities.pdf.TWXExternalPDFDownloadProgressActivity;
import com.allalin.articlelibrary.ui.activities.pdf.TWXPDFDownloadProgressActivity;
import com.allalin.articlelibrary.ui.activities.webbrowser.TWXWebBrowserViewController;
import com.allalin.pageslibrary.views.webview.TWXWebView;
import com.allalin.pdflibrary.TWXPdfViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Links followed from the screens of the running app, as a tile, a menu or a page hands them on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXUrlNavigatorTest {
    /**
     * As a JUnit rule it is set up before and torn down after each test. server.folder holds the
     * files it serves.
     */
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    @Before
    public void forgetHistory() {
        // The back history lives on the companion object, so without this one test's followed
        // links would show up in the next test's expected list.
        TWXUrlNavigator.Companion.cleanHistoryBack();
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        TWXBrowseCollectionActivity root = openRoot("Sample article");
        // Search and library links pass their host as the query extra.
        assertEquals("sample", opens(root, "tp-search://sample", null, TWXSearchActivity.class).getStringExtra("searchQuery"));
        assertEquals("issues", opens(root, "tp-library://issues", null, TWXLibraryActivity.class).getStringExtra("libraryQuery"));
        opens(root, "tp-downloads://", null, TWXDownloadsActivity.class);
        Intent paywall = opens(root, "tp-paywall://", null, TWXDialogActivity.class);
        // The paywall, subscriptions and sign-in links all open the dialog screen. They differ
        // only in the start fragment and paywall type extras checked here.
        assertEquals(4, paywall.getIntExtra("ARG_START_FRAGMENT_ID", -1));
        assertEquals(0, paywall.getIntExtra("paywall_type", -1));
        assertEquals(13, opens(root, "tp-subscriptions://", null, TWXDialogActivity.class).getIntExtra("paywall_type", -1));
        assertEquals(2, opens(root, "tp-entitlements-signin://", null, TWXDialogActivity.class).getIntExtra("ARG_START_FRAGMENT_ID", -1));

        // External web links are given an item, so they go through navigateToWebLink as a link
        // tile.
        TWXContentItem article = item(root, "article-1");
        assertEquals("https://example.com/page", opens(root, "https://example.com/page", article, TWXWebBrowserViewController.class).getStringExtra("url"));
        // A link ending in .pdf opens the external PDF screen instead of the browser. Its space
        // arrives percent-encoded as %20 in the url extra.
        assertEquals("https://example.com/a%20b.pdf", opens(root, "https://example.com/a b.pdf", article, TWXExternalPDFDownloadProgressActivity.class).getStringExtra("url"));
        File pdf = standIn.server.folder.resolve("YOUR_PROJECT_ID/items/pdf-1.pdf").toFile();
        // A file URI to a local PDF goes straight to the PDF viewer.
        opens(root, Uri.fromFile(pdf).toString(), article, TWXPdfViewActivity.class);
    }

    @Test
    public void linksHandOverToOtherApps() throws Exception {
        TWXBrowseCollectionActivity root = openRoot("Sample article");
        Intent mail = chosen(root, "mailto:support@example.com?subject=Hello", null);
        // Mail links open a chooser around a message/rfc822 intent that carries the address and
        // the subject query parameter.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("tel:0123"), opens(root, "tel:0123", null, null).getData());
        // callto is turned into the same tel data a tel link gives.
        assertEquals(Uri.parse("tel:0456"), opens(root, "callto:0456", null, null).getData());
        TWXContentItem article = item(root, "article-1");
        // The tp-open-in-device-browser parameter sends the page to a chooser, with that parameter
        // gone from the URL.
        assertEquals(Uri.parse("https://example.com/"), chosen(root, "https://example.com/?tp-open-in-device-browser=1", article).getData());
        // This link targets one app's package directly and passes its text parameter as
        // EXTRA_TEXT.
        Intent whatsapp = opens(root, "whatsapp://send?text=Hello", null, null);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Hello", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // The item is shared with its cover, through the app's file provider; without one, the project title
        Intent share = chosen(root, "tp-share://", article);
        assertEquals("Sample article", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the item's web address and the subject is its title. The cover
        // travels as a content URI named after the title.
        assertEquals("https://www.example.com/article-1", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri cover = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.allalin.articlelibrary.provider", cover.getAuthority());
        assertEquals("Sample article.png", cover.getLastPathSegment());
        // read() returning 0 or more means the provider served at least one byte of the cover.
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(cover).read() >= 0);
        assertEquals("Sample publications", chosen(root, "tp-share://", null).getStringExtra(Intent.EXTRA_TEXT));

        openLink(root, "tp-appstore-rating://", null);
        // The rating link shows a dialog rather than starting a screen.
        assertTrue(alert().contains("rate it"));
    }

    @Test
    public void collectionLinksOpenStayOrClose() throws Exception {
        // Adds a second issue, plus a shelf collection whose item links to issue-2, before the
        // root opens.
        CollectionScreens.addIssue(standIn.server);
        CollectionScreens.editProject(standIn.server, project -> {
            CollectionScreens.collection(project, "shelf", "Shelf");
            CollectionScreens.item(project, "shelf-link", "shelf", "collection-link", "Issue 2").addProperty("targetCollectionId", "issue-2");
        });
        TWXBrowseCollectionActivity root = openRoot("Sample article");
        // From outside (a notification's link), with no collection yet: the root collection opens
        for (String link : Arrays.asList("tp-collection://root", "tp-store://show")) {
            // Given the link as the link-url extra, the project screen starts the root collection
            // and finishes itself.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TWXProjectActivity.class).putExtra("link-url", link);
            TWXProjectActivity launcher = Robolectric.buildActivity(TWXProjectActivity.class, intent).setup().get();
            assertEquals(TWXBrowseCollectionActivity.class.getName(), next(launcher).getComponent().getClassName());
            assertTrue(launcher.isFinishing());
        }
        // Inside the root collection, the same links start nothing and the screen stays open.
        for (String link : Arrays.asList("tp-collection://root", "tp-store://show")) {
            openLink(root, link, null);
            assertNull(shadowOf(root).getNextStartedActivity());
            assertFalse(root.isFinishing());
        }
        // A collection by name opens at its first tile; a named item opens at the link's page
        assertEquals("article-1", opens(root, "tp-collection://library", null, TWXBrowseCollectionActivity.class)
                .getParcelableExtra("contentItem", TWXContentItem.class).getId());
        // One that holds only a link to another collection opens that one at its first tile
        assertEquals("issue-2-image", opens(root, "tp-collection://shelf", null, TWXBrowseCollectionActivity.class)
                .getParcelableExtra("contentItem", TWXContentItem.class).getId());
        // Here the fragment #2 arrives as page_number 1. A navto link from a link tile passes 2
        // unchanged, as the next test shows.
        Intent image = opens(root, "tp-collection://root/image-1#2", null, TWXDetailCollectionActivity.class);
        assertEquals("image-1", image.getParcelableExtra("contentItem", TWXContentItem.class).getId());
        assertEquals(1, image.getIntExtra("page_number", -1));
        // A PDF item goes to the PDF download screen first.
        opens(root, "tp-collection://root/pdf-1", null, TWXPDFDownloadProgressActivity.class);

        // An unknown collection and an unknown scheme end in the same not-supported alert.
        openLink(root, "tp-collection://nothere", null);
        assertEquals("This link is not supported: tp-collection://nothere", alert());
        openLink(root, "tp-nothing://here", null);
        assertEquals("This link is not supported: tp-nothing://here", alert());

        // The parent link closes the screen and sets 2 in the result's MESSAGE extra.
        openLink(root, "tp-collection://parent", null);
        assertTrue(root.isFinishing());
        assertEquals(2, shadowOf(root).getResultIntent().getIntExtra("com.allalin.twixlreader.MESSAGE", -1));
    }

    @Test
    public void pageLinksAndHistoryBackMoveTheReader() throws Exception {
        TWXBrowseCollectionActivity root = openRoot("Sample article");
        // From a link tile: the linked item opens in the reader at the link's page
        Intent image = opens(root, "navto://image-1#2", item(root, "article-1"), TWXDetailCollectionActivity.class);
        assertEquals("image-1", image.getParcelableExtra("contentItem", TWXContentItem.class).getId());
        assertEquals(2, image.getIntExtra("page_number", -1));

        // Starts the reader from the returned intent, then waits for a pager that has items.
        TWXDetailCollectionActivity detail = open(TWXDetailCollectionActivity.class, opens(root, "tp-collection://root/article-1", null, TWXDetailCollectionActivity.class));
        ViewPager2 pages = waitFor(() -> find(detail.getWindow().getDecorView(), ViewPager2.class,
                p -> p.getAdapter() != null && p.getAdapter().getItemCount() > 0), 100);
        // The reader shows the collection's items in order: article-1, image-1, movie-1, web-1
        follow(detail, "navto://image-1");
        // navto and tp-pagelink each move the pager to the named item, index 1 and then 2.
        assertEquals(1, pages.getCurrentItem());
        follow(detail, "tp-pagelink://movie-1");
        assertEquals(2, pages.getCurrentItem());
        follow(detail, "tp-last-page://");
        // Four links followed, four entries. tp-history-back takes from the end: two backs remove
        // the last two entries and move the pager from the last page to 2, then 1.
        assertEquals(Arrays.asList("navto://image-1#2", "navto://image-1", "tp-pagelink://image-1/1", "page_number://0"), TWXUrlNavigator.Companion.getHistoryBackList());
        follow(detail, "tp-history-back://");
        assertEquals(2, pages.getCurrentItem());
        follow(detail, "tp-history-back://");
        assertEquals(1, pages.getCurrentItem());
        assertEquals(Arrays.asList("navto://image-1#2", "navto://image-1"), TWXUrlNavigator.Companion.getHistoryBackList());
    }

    @Test
    public void accountAndDeviceLinksDoTheirWork() throws Exception {
        TWXBrowseCollectionActivity root = openRoot("Sample article");
        openLink(root, "tp-restore-purchases://", null);
        // Restoring purchases reports failure in an alert here.
        assertEquals("Your previous purchases could not be restored.", alert());

        openLink(root, "tp-register-test-device://", null);
        assertEquals("This device is registered as a test device.", alert());
        // A non-empty received folder for the test-device path shows the registration request
        // reached the server.
        assertTrue(standIn.server.folder.resolve("received/reader_3_projects_YOUR_PROJECT_ID_test-device").toFile().list().length > 0);

        // Setting custom vars goes through the downloading screen, and the query parameters are
        // stored under the project.
        opens(root, "tp-set-custom-vars://?color=red", null, TWXDownloadingActivity.class);
        assertEquals("red", TWXCustomVars.Companion.getInstance().customVars(root, "YOUR_PROJECT_ID").getString("color"));
        Dialog before = ShadowDialog.getLatestDialog();
        openLink(root, "tp-get-custom-vars://", null);
        // From a menu, the get link shows no new dialog and starts no screen.
        assertTrue(ShadowDialog.getLatestDialog() == before && shadowOf(root).getNextStartedActivity() == null);

        // Signed in at the entitlement server, then signed out by the link
        TWXProject project = root.getProject();
        LoginCalls.INSTANCE.signIn(root, project, root.getCollection(), Uri.parse("tp-entitlements-signin://?username=alice&password=secret"),
                new TWXRetroCallback<Object>() {});
        // Polls up to 100 idle rounds for the sign-in answer to store a token on the project.
        for (int i = 0; i < 100 && !project.hasEntitlementToken(); i++) idle(1);
        assertTrue(project.hasEntitlementToken());
        openLink(root, "tp-entitlements-clear-token://", null);
        TWXProject[] stored = new TWXProject[1];
        // The stored row is read too, so the token must be gone both from the object and from the
        // database.
        onBackgroundThread(() -> stored[0] = TWXDatabaseHelper.INSTANCE.getDatabase(root).projectsDao().getProjectById("YOUR_PROJECT_ID"));
        assertFalse(project.hasEntitlementToken() || stored[0].hasEntitlementToken());

        // A web page asks for the device's details: the answer goes to the page's script
        TWXWebView web = new TWXWebView(root, null);
        // Built directly with the WebView, so runGetDeviceInfo's answer is evaluated there. The
        // shadow keeps the last script: deviceInfo( followed by the JSON object.
        new TWXUrlNavigator("tp-device-info://?callback=deviceInfo", root, root.getLauncher(), root.getProject(),
                root.getCollection(), null, web, 0, 0, false).start(null, null);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("deviceInfo({") && script.contains("\"appIdentifier\""));

        // tp-crash must throw a RuntimeException with this message straight out of openLink.
        // Reaching the next line means no crash.
        try {
            openLink(root, "tp-crash://", null);
            throw new AssertionError("no crash");
        } catch (RuntimeException e) {
            assertEquals("This is a test crash", e.getMessage());
        }
    }

    /** The next screen the activity starts, waited for. */
    private static Intent next(Activity activity) {
        Intent intent = nextStarted(activity, 300);
        assertNotNull(activity.getClass().getSimpleName() + " opened no screen", intent);
        return intent;
    }

    private static void idle(int times) {
        // Each round runs CollectionScreens.idle once. openLink uses 10 rounds, follow 20.
        for (int i = 0; i < times; i++) CollectionScreens.idle();
    }

    /** Follows the link as the screen does: its menu's links, or a link tile of the item. */
    private static void openLink(TWXBaseCollectionActivity screen, String link, TWXContentItem item) throws Exception {
        if (item == null) {
            // Without an item the link is a menu action. With one, it is set as the item's content
            // data, the way a link tile carries it.
            screen.actionLauncher(link);
        } else {
            item.setContentData(link);
            screen.navigateToWebLink(item);
        }
        idle(10);
    }

    private static Intent opens(TWXBaseCollectionActivity screen, String link, TWXContentItem item, Class<?> target) throws Exception {
        openLink(screen, link, item);
        Intent intent = next(screen);
        // The link is the assertion message, so a failure names the link that went to the wrong
        // screen. A null target skips the check.
        if (target != null) assertEquals(link, target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The intent the link offers in the system's app chooser. */
    private static Intent chosen(TWXBaseCollectionActivity screen, String link, TWXContentItem item) throws Exception {
        Intent chooser = opens(screen, link, item, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The offered intent is the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    /** A link on the reader's current page. */
    private static void follow(TWXDetailCollectionActivity detail, String link) throws Exception {
        detail.onLoadURL(link, detail.getContentItem(), false);
        idle(20);
    }

    private static String alert() {
        // Reads the platform message view of the most recent dialog. It fails if no dialog has
        // been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static TWXContentItem item(Activity screen, String id) throws Exception {
        TWXContentItem[] found = new TWXContentItem[1];
        // The lookup runs on a new, joined thread, since the database may not be used on the main
        // thread. The result comes back through a one-element array because a lambda can't assign
        // a local.
        onBackgroundThread(() -> found[0] = TWXDatabaseHelper.INSTANCE.getDatabase(screen).itemDao().getById(id));
        return found[0];
    }

    private static void onBackgroundThread(Runnable query) throws InterruptedException {
        Thread thread = new Thread(query);
        thread.start();
        thread.join();
    }
}
