/*
 * Runs each group of the app's platform calls against one PlatformStandIn that the whole class
 * shares. Its URL is published in allalin.environment before any test runs. Asynchronous calls go
 * through await, which passes in a TWXRetroCallback and runs the main looper until it answers with
 * a status code or a failure message. Synchronous calls return a Retrofit Response that is checked
 * directly. Results are read back from Room through offMain, or from the files the server saved
 * under received/ through received.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.allalin.articlelibrary.PlatformStandIn;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** Each family of platform calls against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class PlatformCallsTest {
    private static final String PROJECT = "YOUR_PROJECT_ID";
    /**
     * Static, so it is started once in startServer and shared by every test in the class.
     */
    private static PlatformStandIn server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        server = PlatformStandIn.start();
        System.setProperty("allalin.environment", server.url);
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared before the server stops, so later test classes in the same JVM
        // do not inherit this address.
        System.clearProperty("allalin.environment");
        server.stop();
    }

    @After
    public void closeDatabase() {
        // Closed after every test so the next test opens the database again.
        TWXDatabaseHelper.INSTANCE.closeDatabase();
    }

    @Test
    public void applicationStoresTheProjectThenAnswersUnchanged() throws Exception {
        // A full download answers 200 and fills Room with the sample project, its root collection
        // and six items. A second request without a full download answers 304. For an unknown
        // project the call fails, and await returns the failure's message.
        assertEquals("200", application(PROJECT, true));
        TWXDatabase database = TWXDatabaseHelper.INSTANCE.getDatabase(context);
        assertEquals("Sample publications", offMain(() -> database.projectsDao().getProjectById(PROJECT).getTitle()));
        assertEquals("root", offMain(() -> database.collectionsDao().getRoot(PROJECT).getId()));
        assertEquals(6, (int) offMain(() -> database.itemDao().getAllByProjectId(PROJECT).size()));
        assertEquals("304", application(PROJECT, false));
        assertTrue(application("OTHER", true).contains("Unknown project OTHER"));
    }

    @Test
    public void downloadAddressAndResources() throws Exception {
        // These are the base request values each call is given.
        Map<String, String> values = TWXRetrofitBase.Companion.getBaseValues(context);
        Response<ResponseBody> address = ApplicationCalls.INSTANCE.uriForDownload(context, PROJECT, "article-1", values);
        // The body is JSON whose url field holds the archive's address. Fetching that URL directly
        // must give a zip that contains publication.xml.
        String url = new JSONObject(address.body().string()).getString("url");
        assertTrue(zipEntries(new URL(url).openStream().readAllBytes()).contains("publication.xml"));

        Response<ResponseBody> resources = ApplicationCalls.INSTANCE.resources(context, PROJECT, TWXRetrofitBase.Companion.getBaseValues(context));
        assertTrue(zipEntries(resources.body().bytes()).contains("images/background.png"));
        // A second identical request must get 304 from the server. The check reads the network
        // response, which is the server's own answer, and closes the unread body.
        Response<ResponseBody> unchanged = ApplicationCalls.INSTANCE.resources(context, PROJECT, TWXRetrofitBase.Companion.getBaseValues(context));
        unchanged.body().close();
        assertEquals(304, unchanged.raw().networkResponse().code());
    }

    @Test
    public void searchDatabaseAndSearch() throws Exception {
        Map<String, String> values = TWXRetrofitBase.Companion.getBaseValues(context);
        byte[] database = SearchCalls.INSTANCE.downloadSearchDb(context, PROJECT, values).body().bytes();
        // The downloaded file must match the server's search.sqlite byte for byte. searchSync must
        // then return web-1 as the only id for the query.
        assertArrayEquals(Files.readAllBytes(server.folder.resolve(PROJECT).resolve("search.sqlite")), database);
        assertEquals(Collections.singletonList("web-1"),
                SearchCalls.INSTANCE.searchSync(context, "projects/" + PROJECT + "/search", "web viewer", "all").getContentItemIds());
    }

    @Test
    public void signInGivesATokenOnlyForTheRightPassword() throws Exception {
        assertEquals("200", application(PROJECT, true));
        // This reads the project row that the application call above stored, since signIn is given
        // that stored row.
        TWXProject project = offMain(() -> TWXDatabaseHelper.INSTANCE.getDatabase(context).projectsDao().getProjectById(PROJECT));
        // The credentials travel as query parameters of the URI. A wrong password fails with the
        // server's message. The right one answers 200 and stores an entitlement token of 36
        // characters on the project row.
        assertEquals("Wrong username or password", await(callback -> LoginCalls.INSTANCE.signIn(context, project, null,
                Uri.parse("tp://x?do=signin&username=alice&password=wrong"), callback)));
        assertEquals("200", await(callback -> LoginCalls.INSTANCE.signIn(context, project, null,
                Uri.parse("tp://x?do=signin&username=alice&password=secret"), callback)));
        String token = offMain(() -> TWXDatabaseHelper.INSTANCE.getDatabase(context).projectsDao().getProjectById(PROJECT).getEntitlementToken());
        assertEquals(36, token.length());
    }

    @Test
    public void registrationsReachThePlatform() throws Exception {
        TWXProject project = new TWXProject(PROJECT);
        // The type witness fixes T for the callback, because the lambda alone gives the compiler
        // nothing to infer it from.
        assertEquals("200", this.<RegisterModel>await(callback -> RegisterCalls.registerTestDevice(context, project, callback)));
        assertEquals("200", this.<RegisterModel>await(callback -> RegisterCalls.INSTANCE.register(context, PROJECT, "push-token-1", callback)));
        assertTrue(received("reader_3_projects_" + PROJECT + "_test-device").contains("udid="));
        assertTrue(received("reader_3_push-token").contains("token=push-token-1"));
    }

    @Test
    public void purchasesAndProblemReportsReachThePlatform() throws Exception {
        // The purchase is built from raw store JSON. purchaseHistory must post it so that the body
        // the server saved shows its product identifier.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"com.example.reader.paid1\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"t1\"}", "signature");
        assertEquals("200", this.<Void>await(callback -> PurchaseCalls.INSTANCE.purchaseHistory(context, new TWXProject(PROJECT),
                Collections.singletonList(purchase), "inapp", callback)));
        assertTrue(received("reader_3_projects_" + PROJECT + "_purchases").contains("\"product_identifier\": \"com.example.reader.paid1\""));

        assertEquals("200", this.<Void>await(callback -> ReportProblemCalls.INSTANCE.reportAProblem(context, new TWXProject(PROJECT),
                "It stops", "The reader stops on page 2", "reader@example.com", callback)));
        assertTrue(received("reader_3_report-a-problem").contains("description=The reader stops on page 2"));
    }

    @Test
    public void analyticsInBothForms() throws Exception {
        JSONObject hit = new JSONObject().put("event", "open");
        // The plain form sends the JSON hit. The second form sends gzip bytes, and the server's
        // saved file must equal the uncompressed text.
        assertEquals("200", this.<Object>await(callback -> AnalyticsCalls.INSTANCE.analyticsCall(context, "cdn", hit, callback)));
        assertTrue(received("reader_3_analytics-submit").contains("\"event\": \"open\""));
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer, which must happen before toByteArray is
        // read.
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write("{\"events\":[\"close\"]}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("200", this.<Object>await(callback -> AnalyticsCalls.INSTANCE.newAnalyticsCall(context, gzip.toByteArray(), callback)));
        assertEquals("{\"events\":[\"close\"]}", received("analytics_submit"));
    }

    private String application(String projectId, boolean fullDownload) throws InterruptedException {
        return this.<Void>await(callback -> ApplicationCalls.INSTANCE.application(context, projectId, "", fullDownload, callback));
    }

    /** Starts a call and runs the main looper until it reports: the status, or the failure's message. */
    private <T> String await(java.util.function.Consumer<TWXRetroCallback<T>> call) throws InterruptedException {
        // result stays null until one of the callbacks runs. String.valueOf turns a null failure
        // message into "null", so even that ends the wait.
        AtomicReference<String> result = new AtomicReference<>();
        call.accept(new TWXRetroCallback<T>() {
            @Override
            public void onResponse(int responseCode, T body) {
                result.set(String.valueOf(responseCode));
            }

            @Override
            public void onFailure(Throwable t) {
                result.set(String.valueOf(t.getMessage()));
            }
        });
        // Gives up after 1000 rounds of at least 10 ms each. It then returns null, which fails the
        // caller's assertEquals.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** Room refuses the main thread, which runs the tests. */
    private static <T> T offMain(Callable<T> query) throws Exception {
        // get blocks until the query finishes and rethrows its failure wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    private String received(String path) throws IOException {
        // The contents of every file in the folder are joined with newlines in listing order. A
        // folder that does not exist makes Files.list throw.
        try (Stream<Path> files = Files.list(server.folder.resolve("received").resolve(path))) {
            return files.map(file -> {
                try {
                    return Files.readString(file);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).collect(Collectors.joining("\n"));
        }
    }

    /**
     * Entry names are returned in the order they appear in the archive.
     */
    private static java.util.List<String> zipEntries(byte[] zip) throws IOException {
        java.util.List<String> names = new java.util.ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        return names;
    }
}
