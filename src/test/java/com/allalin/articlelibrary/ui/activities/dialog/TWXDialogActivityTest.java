package com.allalin.articlelibrary.ui.activities.dialog;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.cellWithText;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.find;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.idle;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.nextStarted;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.openRoot;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.shown;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.articlelibrary.kits.TWXFileKit;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity;
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXPaywallFragment;
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment;
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity;
import com.allalin.articlelibrary.ui.activities.pdf.TWXPDFDownloadProgressActivity;
import com.allalin.pdflibrary.TWXPdfViewActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The dialog screen's fragments as the app opens them (the root's settings button, the paid
 * issue's paywall), against the stand-in platform server, and what each returns to its caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXDialogActivityTest {
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /** Settings: the app's version and state, and what its buttons do; back returns message 2. */
    @Test
    public void settingsShowsTheAppAndEachControlWorks() throws Exception {
        TWXDialogActivity dialog = settings();
        assertNotNull(shown(dialog, "Reader 1.0"));
        assertNotNull(shown(dialog, dialog.getString(R.string.settings_push_notification_not_enabled)));

        File cached = new File(TWXFileKit.cachePath(dialog), "page.png");
        cached.getParentFile().mkdirs();
        // 4096 bytes, which the disk usage reports as "4.0 kB".
        Files.write(cached.toPath(), new byte[4096]);
        click(dialog, dialog.getString(R.string.settings_disk_usage));
        assertNotNull(waitFor(() -> alert("AllalinCache: 4.0 kB"), 100));
        click(dialog, dialog.getString(R.string.settings_clear_cache));
        // The check gives null while the file exists, so the wait lasts until the clearing deletes
        // it.
        assertNotNull("the cache was not cleared", waitFor(() -> cached.exists() ? null : true, 100));

        // Any check box matches: the settings hold only the usage-data one.
        CheckBox usageData = find(dialog.getWindow().getDecorView(), CheckBox.class, box -> true);
        boolean sending = TWXPreferences.INSTANCE.sendAnalyticsData(dialog);
        assertEquals(sending, usageData.isChecked());
        usageData.performClick();
        // A click flips the stored preference.
        assertEquals(!sending, TWXPreferences.INSTANCE.sendAnalyticsData(dialog));

        click(dialog, dialog.getString(R.string.settings_register_test_device_title));
        assertNotNull(waitFor(() -> alert(dialog.getString(R.string.settings_register_test_device_success)), 100));
        // The registration posts the device's udid to the platform.
        assertTrue(received("reader_3_projects_YOUR_PROJECT_ID_test-device").contains("udid="));

        // The project as served sets no privacy policy, so its button is absent.
        assertNull("no privacy policy without one", button(dialog, dialog.getString(R.string.settings_privacy_policy)));
        click(dialog, dialog.getString(R.string.settings_support_site));
        // The support site opens in the dialog's own web view fragment.
        assertEquals("https://api.publisher.example/redirect/help", shadowOf((WebView) fragment(dialog).getView()).getLastLoadedUrl());
        back(dialog);
        // The first back leaves the web page for the settings; the second closes the dialog.
        assertTrue(fragment(dialog) instanceof TWXSettingsFragment);

        back(dialog);
        // Message 2 under the request code the settings were opened with.
        assertMessage(2, 9, dialog);
    }

    /**
     * A project with a privacy policy and a subscription: the settings show the policy's button,
     * which opens its page, restoring, which asks for the account and then shows the store's error
     * (no store here), and the subscriptions, which open the subscriptions' paywall without its own
     * restore button.
     */
    @Test
    public void settingsOfferThePrivacyPolicyAndTheSubscriptions() throws Exception {
        // The served project is changed before the root opens, so the app loads it with these
        // fields.
        CollectionScreens.editProject(standIn.server, project -> {
            project.getAsJsonObject("project").addProperty("privacyPolicyButtonTitle", "Our privacy");
            project.getAsJsonObject("project").addProperty("privacyPolicyUrl", standIn.server.url + "privacy.html");
            project.getAsJsonArray("durations").add(com.google.gson.JsonParser.parseString(
                    "{\"id\": \"year\", \"projectId\": \"YOUR_PROJECT_ID\", \"title\": \"One year\", \"productIdentifier\": \"com.example.reader.year\"}"));
        });
        TWXDialogActivity dialog = settings();
        click(dialog, "Our privacy");
        assertEquals(standIn.server.url + "privacy.html", shadowOf((WebView) fragment(dialog).getView()).getLastLoadedUrl());
        back(dialog);

        // The subscriptions button appears only once the durations are loaded.
        assertNotNull(waitFor(() -> button(dialog, dialog.getString(R.string.settings_subscriptions)), 50));
        click(dialog, dialog.getString(R.string.restore_previous_purchases));
        Intent picker = shadowOf(dialog).getNextStartedActivityForResult().intent;
        // The account picker answers as if the user chose this account.
        shadowOf(dialog).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.com"));
        // With no store on the machine restoring ends in this error.
        String storeError = dialog.getString(R.string.purchase_error, dialog.getString(R.string.purchase_error_billing_unavailable));
        assertNotNull(waitFor(() -> alert(storeError), 100));
        click(dialog, dialog.getString(R.string.settings_subscriptions));
        assertTrue(fragment(dialog) instanceof TWXPaywallFragment);
        // The subscriptions' paywall shows no restore button of its own.
        assertNull(button(dialog, dialog.getString(R.string.restore_previous_purchases)));
    }

    /**
     * The paid issue's paywall: with no store on the machine it shows the store's error and no
     * option; restoring asks for the account, then shows the store's error too; back returns
     * message 3 and the PDF screen closes, the issue still locked.
     */
    @Test
    public void paywallWithoutAStoreSellsNothing() throws Exception {
        TWXPDFDownloadProgressActivity pdf = paidIssue();
        // Opening the paid issue's PDF screen starts the paywall.
        TWXDialogActivity dialog = open(TWXDialogActivity.class, nextStarted(pdf, 50));
        String storeError = dialog.getString(R.string.purchase_error, dialog.getString(R.string.purchase_error_billing_unavailable));
        assertNotNull(waitFor(() -> shown(dialog, storeError), 100));
        // No store, so no option to buy is listed.
        assertNull(dialog.findViewById(R.id.paywall_item_title));

        click(dialog, dialog.getString(R.string.restore_previous_purchases));
        Intent picker = shadowOf(dialog).getNextStartedActivityForResult().intent;
        shadowOf(dialog).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.com"));
        Dialog refused = waitFor(() -> alert(storeError), 100);
        assertNotNull(refused);
        refused.dismiss();

        back(dialog);
        assertMessage(3, 7, dialog);
        handBack(pdf, dialog);
        assertTrue(pdf.isFinishing());
        assertFalse(pdf.getContentItem().isPurchased(pdf));
    }

    /**
     * Sign-in from the paywall with the stand-in's users file: a wrong password shows the server's
     * error, the right one stores the token, and the page's close link returns message 1, on which
     * the PDF screen reloads the project, which the token unlocks: the paid issue opens in its
     * reader. A paywall then offers sign-out, which clears the token, and the root's next reload
     * locks the paid issue again: it goes to the paywall.
     */
    @Test
    public void signInUnlocksThePaidIssueAndSignOutLocksItAgain() throws Exception {
        TWXPDFDownloadProgressActivity pdf = paidIssue();
        TWXDialogActivity dialog = open(TWXDialogActivity.class, nextStarted(pdf, 50));
        click(dialog, "Sign in");
        // The sign-in page loads in a web view of its own.
        WebView web = waitFor(() -> dialog.findViewById(R.id.wv_entitlements_signup), 10);
        Uri form = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("signin_form", form.getQueryParameter("do"));
        // The form is opened with the id of the collection the paywall came from.
        assertEquals("root", form.getQueryParameter("collection_id"));

        // Sending the form is played through follow; the page loaded next carries the outcome in
        // its "do" parameter.
        follow(web, standIn.server.url + "entitlements?do=signin&username=alice&password=wrong");
        assertNotNull(waitFor(() -> pageDoing(web, "signin_error"), 100));
        assertEquals("Wrong username or password", pageDoing(web, "signin_error").getQueryParameter("error"));
        // A failed sign-in stores no token.
        assertFalse(storedProject().hasEntitlementToken());

        follow(web, standIn.server.url + "entitlements?do=signin&username=alice&password=secret");
        Uri succeeded = waitFor(() -> pageDoing(web, "signin_succeeded"), 100);
        assertNotNull(succeeded);
        String token = storedProject().getEntitlementToken();
        assertEquals(36, token.length());
        // The stored token is the one the server returned.
        assertEquals(token, succeeded.getQueryParameter("token"));
        // The page's close link finishes the dialog with message 1.
        follow(web, "tp-close://");
        assertMessage(1, 7, dialog);
        handBack(pdf, dialog);
        TWXDownloadingActivity reload = open(TWXDownloadingActivity.class, nextStarted(pdf, 50));
        // The reload screen finishes once the project is fetched; waitFor gets null until then.
        assertNotNull(waitFor(() -> reload.isFinishing() ? reload : null, 300));
        handBack(pdf, reload);
        // With the token the issue opens in the PDF reader, not in the paywall.
        assertEquals(TWXPdfViewActivity.class.getName(), nextStarted(pdf, 150).getComponent().getClassName());

        TWXBrowseCollectionActivity root = openRoot("Paid issue");
        root.actionLauncher("tp-paywall://");
        // Parcelled as on a device, so the paywall works on copies of the root's extras rather
        // than sharing its objects.
        TWXDialogActivity paywall = open(TWXDialogActivity.class, parcelled(nextStarted(root, 50)));
        // The root is paused while the paywall covers it and resumed after, as on a device.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(root);
        click(paywall, "Sign out");
        assertNotNull(waitFor(() -> button(paywall, "Sign in"), 50));
        assertFalse(storedProject().hasEntitlementToken());
        back(paywall);
        handBack(root, paywall);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(root);
        // Waits until the resumed root's project no longer holds the token.
        waitFor(() -> root.getProject().hasEntitlementToken() ? null : root, 50);
        // The reload fetches the project without the token.
        shadowOf(root).clickMenuItem(TWXBaseCollectionActivity.MENU_RELOAD);
        TWXDownloadingActivity relock = open(TWXDownloadingActivity.class, nextStarted(root, 50));
        assertNotNull(waitFor(() -> relock.isFinishing() ? relock : null, 300));
        handBack(root, relock);
        waitFor(() -> cellWithText(root, "Paid issue"), 100).performClick();
        Intent progress = nextStarted(root, 50);
        assertEquals(TWXPDFDownloadProgressActivity.class.getName(), progress.getComponent().getClassName());
        TWXPDFDownloadProgressActivity locked = open(TWXPDFDownloadProgressActivity.class, progress);
        // The paid issue is locked again: its PDF screen goes straight to the paywall.
        assertEquals(TWXDialogActivity.class.getName(), nextStarted(locked, 50).getComponent().getClassName());
    }

    /**
     * Report a problem from the settings: an empty or bad e-mail is refused on the form and nothing
     * is sent; a good report reaches the platform with each field in its place and the log, and
     * closing the thanks goes back to the settings, where the next report starts with its address.
     */
    @Test
    public void reportAProblemRefusesABadEmailAndSendsAGoodReport() throws Exception {
        TWXDialogActivity dialog = settings();
        String report = dialog.getString(R.string.report_a_problem_report_button_title);
        click(dialog, report);
        EditText email = field(dialog, R.string.report_a_problem_email);
        EditText description = field(dialog, R.string.report_a_problem_description);
        String invalid = dialog.getString(R.string.report_a_problem_error_email_address_invalid);

        // The empty form is refused on both fields at once: an empty address counts as invalid, an
        // empty description has its own error.
        click(dialog, report);
        assertEquals(invalid, String.valueOf(email.getError()));
        assertEquals(dialog.getString(R.string.report_a_problem_error_description_empty), String.valueOf(description.getError()));
        email.setText("reader@");
        description.setText("The reader stops on page 2");
        click(dialog, report);
        assertEquals(invalid, String.valueOf(email.getError()));
        // Leaves time for a post to arrive if one had been sent.
        Thread.sleep(500);
        // "" means nothing was posted on that path.
        assertEquals("", received("reader_3_report-a-problem"));

        email.setText("reader@example.com");
        click(dialog, report);
        assertNull(email.getError());
        Dialog thanks = waitFor(() -> alert(dialog.getString(R.string.report_a_problem_thanks)), 100);
        assertNotNull(thanks);
        String sent = received("reader_3_report-a-problem");
        // Each field is a line of its own in the post; the title is sent empty.
        for (String field : new String[] {"reporter_email=reader@example.com", "to=support@example.com", "title=", "description=The reader stops on page 2"}) {
            assertTrue(sent, List.of(sent.split("\n")).contains(field));
        }
        // The log goes along, opening with the reporter's address.
        assertTrue(sent, sent.contains("Reporting a problem: reader@example.com"));
        // button1 is the alert's positive button.
        thanks.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(fragment(dialog) instanceof TWXSettingsFragment);
        click(dialog, report);
        // The address is kept for the next report.
        assertEquals("reader@example.com", field(dialog, R.string.report_a_problem_email).getText().toString());
    }

    /** A report that can't reach the server shows why, and its progress ends, so it can be sent again. */
    @Test
    public void reportThatFailsEndsItsProgress() throws Exception {
        TWXDialogActivity dialog = settings();
        String report = dialog.getString(R.string.report_a_problem_report_button_title);
        click(dialog, report);
        field(dialog, R.string.report_a_problem_email).setText("reader@example.com");
        field(dialog, R.string.report_a_problem_description).setText("The reader stops on page 2");
        // The server stops after the form is filled, so only the sending fails.
        standIn.server.stop();
        click(dialog, report);
        View view = fragment(dialog).getView();
        // The error is a plain TextView with text; the exact class test leaves out subclasses such
        // as EditText and Button.
        assertNotNull(waitFor(() -> find(view, TextView.class, text -> text.getClass() == TextView.class && text.length() > 0), 100));
        idle();
        // No progress bar may still be showing.
        assertNull(find(view, ProgressBar.class, ProgressBar::isShown));
    }

    // --- helpers

    /** The settings, as the root's toolbar button opens them. */
    private static TWXDialogActivity settings() throws Exception {
        TWXBrowseCollectionActivity root = openRoot("Sample article");
        // The toolbar's settings item, selected as a tap selects it.
        root.onOptionsItemSelected(shadowOf(root).getOptionsMenu().findItem(TWXBaseCollectionActivity.MENU_SETTINGS));
        return open(TWXDialogActivity.class, nextStarted(root, 10));
    }

    /** The PDF screen of the paid issue tapped on the root, which opens the paywall. */
    private static TWXPDFDownloadProgressActivity paidIssue() throws Exception {
        TWXBrowseCollectionActivity root = openRoot("Paid issue");
        cellWithText(root, "Paid issue").performClick();
        return open(TWXPDFDownloadProgressActivity.class, nextStarted(root, 50));
    }

    /** The dialog finished with the message, and the request code the navigator gave it. */
    private static void assertMessage(int message, int requestCode, TWXDialogActivity dialog) {
        assertTrue("the dialog did not finish", dialog.isFinishing());
        ShadowActivity shadow = shadowOf(dialog);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The message travels as an extra of the result intent; 0 means none was set.
        assertEquals(message, shadow.getResultIntent().getIntExtra("com.allalin.twixlreader.MESSAGE", 0));
        assertEquals(requestCode, shadow.getResultIntent().getIntExtra("REQUEST_CODE", 0));
    }

    /** Hands the screen's result to the screen that opened it, as Android does once it finished. */
    private static void handBack(Activity caller, Activity answered) {
        // The caller gets the answered screen's own intent back, with its result code and data.
        shadowOf(caller).receiveResult(answered.getIntent(), shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
        idle();
    }

    /** The intent as a screen gets it on a device, parcelled: its extras are copies of the caller's. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static androidx.fragment.app.Fragment fragment(TWXDialogActivity dialog) {
        return dialog.getSupportFragmentManager().findFragmentById(R.id.dialog_container);
    }

    private static void back(TWXDialogActivity dialog) {
        dialog.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private static Button button(Activity activity, String text) {
        // Only buttons on screen count, so those of hidden fragments never match.
        return find(activity.getWindow().getDecorView(), Button.class, button -> button.isShown() && text.contentEquals(button.getText()));
    }

    private static void click(Activity activity, String text) {
        Button button = button(activity, text);
        assertNotNull("no button " + text, button);
        button.performClick();
        idle();
    }

    private static EditText field(Activity activity, int hint) {
        // A field is found by its hint, the string given.
        return find(activity.getWindow().getDecorView(), EditText.class, edit -> activity.getString(hint).contentEquals(edit.getHint()));
    }

    /** The alert on screen if it says the message, else null. */
    private static Dialog alert(String message) {
        Dialog alert = ShadowDialog.getLatestDialog();
        // Only a showing alert counts, so one dismissed earlier never matches.
        TextView text = alert == null || !alert.isShowing() ? null : alert.findViewById(android.R.id.message);
        return text != null && message.contentEquals(text.getText()) ? alert : null;
    }

    /** What the app posted to the stand-in on that path. */
    private String received(String path) throws Exception {
        Path folder = standIn.server.folder.resolve("received").resolve(path);
        // No folder means nothing was posted yet, read as "".
        if (!Files.isDirectory(folder)) {
            return "";
        }
        try (Stream<Path> files = Files.list(folder)) {
            // Each file is one post; the posts are joined by newlines.
            return files.map(file -> {
                try {
                    return Files.readString(file);
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
            }).collect(Collectors.joining("\n"));
        }
    }

    /** Room refuses the main thread, which runs the tests. */
    private static TWXProject storedProject() throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> TWXDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .projectsDao().getProjectById("YOUR_PROJECT_ID")).get();
    }

    /** The page's address when it is the entitlement page of that action, else null. */
    private static Uri pageDoing(WebView web, String action) {
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        return action.equals(page.getQueryParameter("do")) ? page : null;
    }

    /** The page asks the web view to go to the address, as a tapped link or a sent form does. */
    private static void follow(WebView web, String url) {
        Uri uri = Uri.parse(url);
        // The app's WebViewClient is called as the web view calls it for a tapped main-frame link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        idle();
    }
}
