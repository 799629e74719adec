package com.allalin.articlelibrary.ui.activities.dialog;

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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.allalin.articlelibrary.PlatformStandIn;
import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.articlelibrary.kits.TWXFileKit;
import com.allalin.articlelibrary.ui.TWXNavigator;
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXEntitlementsFragment;
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXReportAProblemFragment;
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXWebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The dialog screen's fragments as the navigator opens them over a calling screen, against the
 * stand-in platform server, and what each returns to that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TWXDialogActivityTest {
    private PlatformStandIn server;
    private TWXProject project;
    private TWXCollection root;
    private ComponentActivity caller;
    private final List<ActivityResult> results = new ArrayList<>();
    private ActivityResultLauncher<Intent> launcher;

    @Before
    public void loadProject() throws Exception {
        server = PlatformStandIn.start();
        System.setProperty("allalin.environment", server.url);
        caller = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        launcher = caller.getActivityResultRegistry().register("dialog", new ActivityResultContracts.StartActivityForResult(), results::add);
        AtomicBoolean loaded = new AtomicBoolean();
        ApplicationCalls.INSTANCE.application(caller, "YOUR_PROJECT_ID", "", true, new TWXRetroCallback<Void>() {
            @Override
            public void onResponse(int responseCode, Void body) {
                loaded.set(true);
            }
        });
        await(loaded::get);
        project = onDatabase(database -> database.projectsDao().getProjectById("YOUR_PROJECT_ID"));
        root = onDatabase(database -> database.collectionsDao().getRoot("YOUR_PROJECT_ID"));
    }

    @After
    public void stopServer() {
        TWXDatabaseHelper.INSTANCE.closeDatabase();
        System.clearProperty("allalin.environment");
        server.stop();
    }

    /** Settings: the app's version and state, and what its buttons do; back returns message 2. */
    @Test
    public void settingsShowsTheAppAndEachControlWorks() throws Exception {
        TWXDialogActivity dialog = open(activity -> TWXNavigator.INSTANCE.navigateToSettingsForProject(project, root, null, activity, launcher));
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Reader 1.0"));
        assertTrue(texts.toString(), texts.contains(dialog.getString(R.string.settings_push_notification_not_enabled)));

        File cached = new File(TWXFileKit.cachePath(dialog), "page.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);
        click(dialog, dialog.getString(R.string.settings_disk_usage));
        await(() -> alertText().equals("AllalinCache: 4.0 kB"));
        click(dialog, dialog.getString(R.string.settings_clear_cache));
        await(() -> !cached.exists());

        List<CheckBox> usageData = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), CheckBox.class, usageData);
        boolean sending = TWXPreferences.INSTANCE.sendAnalyticsData(dialog);
        assertEquals(sending, usageData.get(0).isChecked());
        usageData.get(0).performClick();
        assertEquals(!sending, TWXPreferences.INSTANCE.sendAnalyticsData(dialog));

        click(dialog, dialog.getString(R.string.settings_register_test_device_title));
        await(() -> alertText().contains(dialog.getString(R.string.settings_register_test_device_success)));
        assertTrue(received("reader_3_projects_YOUR_PROJECT_ID_test-device").contains("udid="));

        click(dialog, dialog.getString(R.string.report_a_problem_report_button_title));
        assertTrue(fragment(dialog) instanceof TWXReportAProblemFragment);
        dialog.getOnBackPressedDispatcher().onBackPressed();
        idle();
        click(dialog, dialog.getString(R.string.settings_support_site));
        assertTrue(fragment(dialog) instanceof TWXWebViewFragment);
        assertEquals("https://api.publisher.example/redirect/help", shadowOf((WebView) fragment(dialog).getView()).getLastLoadedUrl());
        dialog.getOnBackPressedDispatcher().onBackPressed();
        idle();

        dialog.getOnBackPressedDispatcher().onBackPressed();
        assertMessage(2, 9, resultOf(dialog));
    }

    /**
     * Paywall of the paid issue: with no store on the machine it shows the store's error and no
     * option, restoring asks for the account and then shows the store's error too, sign-in opens
     * the entitlement form; the issue stays locked and back returns message 3.
     */
    @Test
    public void paywallWithoutAStoreSellsNothingAndLeadsToSignIn() throws Exception {
        TWXContentItem paid = onDatabase(database -> database.itemDao().getById("paid-1"));
        TWXDialogActivity dialog = open(activity -> TWXNavigator.INSTANCE.navigateToPayWall(1, project, root, paid, false, activity, launcher));
        String storeError = dialog.getString(R.string.purchase_error, dialog.getString(R.string.purchase_error_billing_unavailable));
        await(() -> texts(dialog.getWindow().getDecorView()).contains(storeError));
        assertNull(dialog.findViewById(R.id.paywall_item_title));

        click(dialog, dialog.getString(R.string.restore_previous_purchases));
        Intent picker = shadowOf(dialog).getNextStartedActivityForResult().intent;
        shadowOf(dialog).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.com"));
        await(() -> alertText().equals(storeError));
        ShadowDialog.getLatestDialog().dismiss();

        click(dialog, "Sign in");
        assertTrue(fragment(dialog) instanceof TWXEntitlementsFragment);
        dialog.getOnBackPressedDispatcher().onBackPressed();
        idle();
        dialog.getOnBackPressedDispatcher().onBackPressed();
        assertMessage(3, 7, resultOf(dialog));
        assertFalse(paid.isPurchased(caller));
    }

    /**
     * Sign-in with the stand-in's users file: a wrong password shows the server's error, the right
     * one stores the token and the page's close link returns message 1; the paywall's sign-out
     * clears the token.
     */
    @Test
    public void signInStoresTheTokenAndSignOutClearsIt() throws Exception {
        TWXDialogActivity dialog = open(activity -> TWXNavigator.INSTANCE.navigateToEntitlementsForProject(project, root, null, true, activity, launcher));
        WebView web = dialog.findViewById(R.id.wv_entitlements_signup);
        Uri form = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("signin_form", form.getQueryParameter("do"));
        assertEquals("root", form.getQueryParameter("collection_id"));

        follow(web, server.url + "entitlements?do=signin&username=alice&password=wrong");
        await(() -> "signin_error".equals(Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("do")));
        assertEquals("Wrong username or password", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("error"));
        assertFalse(storedProject().hasEntitlementToken());

        follow(web, server.url + "entitlements?do=signin&username=alice&password=secret");
        await(() -> "signin_succeeded".equals(Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("do")));
        String token = storedProject().getEntitlementToken();
        assertEquals(36, token.length());
        assertEquals(token, Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("token"));
        follow(web, "tp-close://");
        assertMessage(1, 8, resultOf(dialog));

        TWXDialogActivity paywall = open(activity -> TWXNavigator.INSTANCE.navigateToPayWall(1, storedProject(), root, null, true, activity, launcher));
        click(paywall, "Sign out");
        await(() -> find(paywall.getWindow().getDecorView(), "Sign in") != null);
        assertFalse(storedProject().hasEntitlementToken());
    }

    /**
     * Report a problem: an empty or bad e-mail is refused on the form and nothing is sent; a good
     * report reaches the platform with each field in its place and the log, and closing the thanks
     * returns message 2.
     */
    @Test
    public void reportAProblemRefusesABadEmailAndSendsAGoodReport() throws Exception {
        TWXDialogActivity dialog = open(activity -> TWXNavigator.INSTANCE.navigateToReportAProblemForProject(project, root, null, activity, launcher));
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        EditText email = fields.get(0);
        EditText description = fields.get(1);
        String report = dialog.getString(R.string.report_a_problem_report_button_title);
        String invalid = dialog.getString(R.string.report_a_problem_error_email_address_invalid);

        click(dialog, report);
        assertEquals(invalid, String.valueOf(email.getError()));
        assertEquals(dialog.getString(R.string.report_a_problem_error_description_empty), String.valueOf(description.getError()));
        email.setText("reader@");
        description.setText("The reader stops on page 2");
        click(dialog, report);
        assertEquals(invalid, String.valueOf(email.getError()));
        Thread.sleep(500);
        assertEquals("", received("reader_3_report-a-problem"));

        email.setText("reader@example.com");
        click(dialog, report);
        assertNull(email.getError());
        await(() -> alertText().equals(dialog.getString(R.string.report_a_problem_thanks)));
        List<String> sent = List.of(received("reader_3_report-a-problem").split("\n"));
        assertTrue(sent.toString(), sent.contains("reporter_email=reader@example.com"));
        assertTrue(sent.toString(), sent.contains("to=support@example.com"));
        assertTrue(sent.toString(), sent.contains("title="));
        assertTrue(sent.toString(), sent.contains("description=The reader stops on page 2"));
        assertTrue(sent.toString(), sent.stream().anyMatch(line -> line.contains("Reporting a problem: reader@example.com")));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertMessage(2, 13, resultOf(dialog));
    }

    // --- helpers

    /** Has the navigator open the dialog screen over the caller, and starts it as Android would. */
    private TWXDialogActivity open(Consumer<Activity> navigate) {
        navigate.accept(caller);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(TWXDialogActivity.class.getName(), intent.getComponent().getClassName());
        TWXDialogActivity dialog = Robolectric.buildActivity(TWXDialogActivity.class, intent).setup().get();
        idle();
        return dialog;
    }

    /** Hands the dialog's result to the caller, as Android does once it finished. */
    private ActivityResult resultOf(TWXDialogActivity dialog) {
        assertTrue("the dialog did not finish", dialog.isFinishing());
        ShadowActivity shadow = shadowOf(dialog);
        shadowOf(caller).receiveResult(dialog.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        return results.get(results.size() - 1);
    }

    private static void assertMessage(int message, int requestCode, ActivityResult result) {
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(message, result.getData().getIntExtra("com.allalin.twixlreader.MESSAGE", 0));
        assertEquals(requestCode, result.getData().getIntExtra("REQUEST_CODE", 0));
    }

    private static androidx.fragment.app.Fragment fragment(TWXDialogActivity dialog) {
        idle();
        dialog.getSupportFragmentManager().executePendingTransactions();
        return dialog.getSupportFragmentManager().findFragmentById(R.id.dialog_container);
    }

    private static void click(Activity activity, String text) {
        View button = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        idle();
    }

    private static View find(View root, String text) {
        List<Button> buttons = new ArrayList<>();
        collect(root, Button.class, buttons);
        return buttons.stream().filter(button -> text.contentEquals(button.getText())).findFirst().orElse(null);
    }

    /** The message of the alert on screen, "" without one. */
    private static String alertText() {
        Dialog alert = ShadowDialog.getLatestDialog();
        if (alert == null || !alert.isShowing()) {
            return "";
        }
        TextView message = alert.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** What the app posted to the stand-in on that path. */
    private String received(String path) throws Exception {
        Path folder = server.folder.resolve("received").resolve(path);
        if (!Files.isDirectory(folder)) {
            return "";
        }
        try (Stream<Path> files = Files.list(folder)) {
            List<String> posts = new ArrayList<>();
            for (Path file : (Iterable<Path>) files::iterator) {
                posts.add(Files.readString(file));
            }
            return String.join("\n", posts);
        }
    }

    private TWXProject storedProject() {
        return onDatabase(database -> database.projectsDao().getProjectById("YOUR_PROJECT_ID"));
    }

    /** The page asks the web view to go to the address, as a tapped link or a sent form does. */
    private static void follow(WebView web, String url) {
        Uri uri = Uri.parse(url);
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

    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Room refuses the main thread, which runs the tests. */
    private <T> T onDatabase(java.util.function.Function<TWXDatabase, T> query) {
        try {
            return Executors.newSingleThreadExecutor().submit(() -> query.apply(TWXDatabase.getInstance(caller))).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        return views.stream().map(view -> view.getText().toString()).collect(Collectors.toList());
    }
}
