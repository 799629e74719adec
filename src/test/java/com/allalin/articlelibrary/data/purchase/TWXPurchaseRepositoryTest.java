/*
 * Drives TWXPurchaseRepository, TWXRestorePurchaseRepo and TWXGetSubscriptionsInfo with no store
 * present. Each test first inserts items through onDatabase, which runs on a worker thread. It
 * then calls the code under test and runs the main looper until the callbacks have appended to the
 * answers list, which the asserts compare whole. The owned-content test also starts
 * PlatformStandIn and polls the files it saved to confirm the purchase report left the app. The
 * database is closed after each test, so the next test opens it again.
 */
package com.allalin.articlelibrary.data.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.allalin.articlelibrary.PlatformStandIn;
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Stream;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Buying, the owned check and restoring, with the real Play Billing library and no store on the
 * machine: it answers BILLING_UNAVAILABLE.
 */
@RunWith(RobolectricTestRunner.class)
public class TWXPurchaseRepositoryTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own activity and an empty
     * answers list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TWXProject project = new TWXProject("YOUR_PROJECT_ID");
    /**
     * Every callback below appends a tagged string here in arrival order. Because asserts compare
     * the whole list, a missing, extra or repeated callback fails the test.
     */
    private final List<String> answers = new ArrayList<>();

    @After
    public void close() {
        TWXDatabaseHelper.INSTANCE.closeDatabase();
    }

    /**
     * The row is inserted before the item is returned, so isPurchased and storedFree read it from
     * the database.
     */
    private TWXContentItem item(String id, boolean free, String productIdentifier) {
        TWXContentItem item = new TWXContentItem();
        item.setId(id);
        item.setProjectId("YOUR_PROJECT_ID");
        item.setFree(free);
        item.setProductIdentifier(productIdentifier);
        onDatabase(database -> {
            database.itemDao().insert(item);
            return null;
        });
        return item;
    }

    /** Room refuses the main thread: the test's own database work runs on another. */
    private <T> T onDatabase(Function<TWXDatabase, T> work) {
        try {
            // get blocks the test thread until the work finishes. It rethrows any failure, which
            // is wrapped here as a RuntimeException.
            return Executors.newSingleThreadExecutor().submit(() -> work.apply(TWXDatabase.getInstance(activity))).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean storedFree(String id) {
        return onDatabase(database -> database.itemDao().getById(id).isFree());
    }

    /** Runs the main looper until n answers came in (the database works on another thread). */
    private void await(int n) {
        // This waits at most ten seconds of wall time. On timeout it returns without error, and
        // the assert that follows reports the shortfall.
        long end = System.currentTimeMillis() + 10_000;
        while (answers.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * This is the completion handed to itemWasBought, and each call of it records "done".
     */
    private final Function0<Unit> done = () -> {
        answers.add("done");
        return Unit.INSTANCE;
    };

    /**
     * Each method records which path the repository took, with its response code: "error N",
     * "updated N" or "options N" followed by the option count.
     */
    private final TWXIPurchaseRepository.PurchaseCallback callback = new TWXIPurchaseRepository.PurchaseCallback() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases, TWXNewPurchaseOption option, Function0<Unit> onHandled) {
            answers.add("updated " + responseCode);
        }

        @Override
        public void onBillingError(int responseCode) {
            answers.add("error " + responseCode);
        }

        @Override
        public void onBillingSucces(ArrayList<TWXNewPurchaseOption> options, boolean refresh) {
            answers.add("options " + options.size());
        }
    };

    @Test
    public void freeContentIsOwnedAndPaidContentOnlyOnceTheStoreSoldIt() throws Exception {
        PlatformStandIn platform = PlatformStandIn.start();
        // Set before itemWasBought, so the purchase report it sends goes to this server.
        System.setProperty("allalin.environment", platform.url);
        TWXContentItem free = item("free", true, null);
        TWXContentItem paid = item("paid", false, "issue.paid");
        TWXContentItem bought = item("bought", false, "issue.bought");
        // Before anything is bought, only the free item counts as purchased.
        assertTrue(free.isPurchased(activity));
        assertFalse(paid.isPurchased(activity));
        assertFalse(bought.isPurchased(activity));

        // What the paywall does when the store answers ITEM_ALREADY_OWNED for the option.
        TWXNewPurchaseOption option = new TWXNewPurchaseOption(1, "issue.bought", "Buy", "bought");
        // The purchase list is null here, so only the option names what was bought. The asserts
        // expect the item with that option's product to be unlocked and reported, and done to be
        // called once.
        new TWXPurchaseRepository().itemWasBought(activity, null, option, project, done);
        await(1);

        assertEquals(Collections.singletonList("done"), answers);
        assertTrue(bought.isPurchased(activity));
        // Owned content is stored as free, so it reads as purchased later without asking the
        // store. The paid item is untouched.
        assertTrue(storedFree("bought"));
        assertFalse(paid.isPurchased(activity));
        assertFalse(storedFree("paid"));
        Path received = platform.folder.resolve("received").resolve("reader_3_projects_YOUR_PROJECT_ID_purchases");
        String sent = "";
        // The report is sent in the background, so this rereads every file in the folder up to 500
        // times, 10 ms apart (about five seconds). It stops once the text holds the bought product
        // identifier. The final assert prints everything that was read.
        for (int i = 0; i < 500 && !sent.contains("\"product_identifier\": \"issue.bought\""); i++) {
            Thread.sleep(10);
            if (Files.isDirectory(received)) {
                try (Stream<Path> posts = Files.list(received)) {
                    for (Path post : (Iterable<Path>) posts::iterator) {
                        sent += Files.readString(post);
                    }
                }
            }
        }
        assertTrue(sent, sent.contains("\"product_identifier\": \"issue.bought\""));
        System.clearProperty("allalin.environment");
        platform.stop();
    }

    @Test
    public void aPendingPurchaseUnlocksNothing() throws Exception {
        TWXContentItem paid = item("paid", false, "issue.pending");
        // The purchase is built from raw store JSON in the state this test treats as pending. The
        // asserts expect done to be called while the item stays locked and is not stored as free.
        Purchase pending = new Purchase("{\"productId\":\"issue.pending\",\"purchaseState\":4,\"purchaseToken\":\"t\",\"acknowledged\":true}", "");
        TWXNewPurchaseOption option = new TWXNewPurchaseOption(1, "issue.pending", "Buy", "paid");

        new TWXPurchaseRepository().itemWasBought(activity, Collections.singletonList(pending), option, project, done);
        await(1);

        assertEquals(Collections.singletonList("done"), answers);
        assertFalse(paid.isPurchased(activity));
        assertFalse(storedFree("paid"));
    }

    @Test
    public void withNoStoreBuyingAndPricesFailWithTheStoresCodeAndUnlockNothing() {
        TWXContentItem paid = item("paid", false, "issue.paid");
        TWXNewPurchaseOption option = new TWXNewPurchaseOption(1, "issue.paid", "Buy", "paid");
        TWXPurchaseRepository repository = new TWXPurchaseRepository();

        // All three calls need a billing connection. checkItemsInStore and buyItem report their
        // failures through callback, and getPrices reports through its own consumer.
        repository.checkItemsInStore(activity, callback, new ArrayList<>(Collections.singletonList(option)), true);
        repository.buyItem(activity, callback, option);
        List<List<ProductDetails>> prices = new ArrayList<>();
        repository.getPrices(activity, Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("issue.paid").setProductType(BillingClient.ProductType.INAPP).build()), prices::add);
        // A single idle is expected to deliver every failure callback the three calls posted.
        shadowOf(Looper.getMainLooper()).idle();

        String unavailable = "error " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        // There are exactly two errors, both BILLING_UNAVAILABLE. getPrices gets one null list,
        // and the option's price stays empty.
        assertEquals(List.of(unavailable, unavailable), answers);
        assertEquals(Collections.singletonList(null), prices);
        assertEquals("", option.getPrice());
        assertFalse(paid.isPurchased(activity));
    }

    @Test
    public void withNoStoreRestoringAndSubscriptionsReportTheSetupFailureAndUnlockNothing() {
        TWXContentItem paid = item("paid", false, "issue.paid");
        List<TWXRestorePurchaseRepo.MessageType> messages = new ArrayList<>();
        List<String> subscriptions = new ArrayList<>();

        // The casts choose between the two completion forms the class accepts. The completion form
        // receives the response code as text, and the Callback form receives one FAILED message
        // whose shouldReload is false.
        new TWXRestorePurchaseRepo((TWXCallbackCompletion) answers::add, project, activity).start();
        new TWXRestorePurchaseRepo((TWXRestorePurchaseRepo.Callback) messages::add, project, activity).start();
        // With no store, the subscriptions consumer receives a single null.
        new TWXGetSubscriptionsInfo(subscriptions::add, activity).start();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("" + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), answers);
        assertEquals(Collections.singletonList(TWXRestorePurchaseRepo.MessageType.FAILED), messages);
        assertFalse(messages.get(0).shouldReload);
        assertEquals(Collections.singletonList(null), subscriptions);
        assertFalse(paid.isPurchased(activity));
    }
}
