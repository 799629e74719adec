package com.allalin.articlelibrary.ui.activities.pdf;

import static com.allalin.articlelibrary.ReaderScreens.firstPage;
import static com.allalin.articlelibrary.ReaderScreens.idle;
import static com.allalin.articlelibrary.ReaderScreens.next;
import static com.allalin.articlelibrary.ReaderScreens.rootCollection;
import static com.allalin.articlelibrary.ReaderScreens.start;
import static com.allalin.articlelibrary.ReaderScreens.tap;
import static com.allalin.articlelibrary.ReaderScreens.tapAt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity;
import com.allalin.pdflibrary.TWXPdfViewActivity;
import com.allalin.pdflibrary.models.TWXPdfReaderOptions;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A fixed size and density keep the screens laid out the same on every run, which the taps rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXPDFDownloadProgressActivityTest {
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /** A tapped PDF shows the progress screen, which downloads it and hands the file over to the PDF reader; once there, a tap opens the reader at once. */
    @Test
    public void downloadsThePdfAndHandsItToTheReader() throws Exception {
        Activity root = rootCollection();
        Intent progress = tap(root, "Sample PDF");
        assertEquals(TWXPDFDownloadProgressActivity.class.getName(), progress.getComponent().getClassName());
        // An unprotected PDF is handed over with an empty password, not null.
        assertEquals("", assertReaderOpens(start(progress), "pdf-1.pdf").getPassword());
        assertEquals(TWXPdfViewActivity.class.getName(), tap(root, "Sample PDF").getComponent().getClassName());
    }

    /** A PDF the server lacks closes the progress screen without opening the reader. */
    @Test
    public void failedDownloadClosesTheScreen() throws Exception {
        // Removing the file from the served folder makes the download fail.
        Files.delete(standIn.server.folder.resolve("YOUR_PROJECT_ID/items/pdf-1.pdf"));
        Activity screen = start(tap(rootCollection(), "Sample PDF"));
        // Idles up to 100 steps, stopping as soon as the screen finishes, instead of waiting a
        // fixed time.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) idle(1);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A paid PDF opens the paywall instead; a purchase told back by the paywall downloads and opens it. */
    @Test
    public void paidPdfOpensThePaywallAndAfterThePurchaseTheReader() throws Exception {
        Activity screen = start(tap(rootCollection(), "Paid issue"));
        Intent paywall = next(screen, 50);
        assertEquals(TWXDialogActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals(1, paywall.getIntExtra("paywall_type", 0));

        // The screen reads REQUEST_CODE and the message from the returned intent, so these values
        // pick its branch; 11 leads on to the download.
        Intent bought = new Intent().putExtra("REQUEST_CODE", 7).putExtra("com.allalin.twixlreader.MESSAGE", 11);
        shadowOf(screen).receiveResult(paywall, Activity.RESULT_OK, bought);
        assertReaderOpens(screen, "paid-1.pdf");
    }

    /** An article's web link to a PDF opens the external-PDF screen, which downloads it and hands it to the PDF reader. */
    @Test
    public void linkToAPdfIsDownloadedAndOpened() throws Exception {
        Path xml = standIn.server.folder.resolve("YOUR_PROJECT_ID/items/article-1/publication.xml");
        // The device-browser link is pointed at the served PDF, so tapping it yields a URL ending
        // in .pdf.
        Files.writeString(xml, Files.readString(xml).replace("https://www.example.com/?tp-open-in-device-browser=1",
                standIn.server.url + "reader/3/files/YOUR_PROJECT_ID/items/pdf-1.pdf"));
        Activity article = start(tap(rootCollection(), "Sample article"));
        tapAt(firstPage(article), 140, 120);
        Intent download = next(article, 50);
        assertEquals(TWXExternalPDFDownloadProgressActivity.class.getName(), download.getComponent().getClassName());
        assertReaderOpens(start(download), "pdf-1.pdf");
    }

    /** A PDF with a password is handed over with the project's password (a plain one with none). */
    @Test
    public void protectedPdfIsHandedOverWithThePassword() throws Exception {
        // The served file is encrypted in place with an owner password and an empty user password.
        try (PDDocument pdf = PDDocument.load(standIn.server.folder.resolve("YOUR_PROJECT_ID/items/pdf-1.pdf").toFile())) {
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "", new AccessPermission());
            pdf.protect(policy);
            pdf.save(standIn.server.folder.resolve("YOUR_PROJECT_ID/items/pdf-1.pdf").toFile());
        }
        TWXPdfReaderOptions options = assertReaderOpens(start(tap(rootCollection(), "Sample PDF")), "pdf-1.pdf");
        // The handed-over password is 40 characters whatever the owner password set above, so only
        // its length is checked.
        assertEquals(40, options.getPassword().length());
    }

    /** A paywall closed without a purchase closes the screen, passing its message on. */
    @Test
    public void closedPaywallClosesTheScreen() throws Exception {
        Activity screen = start(tap(rootCollection(), "Paid issue"));
        Intent paywall = next(screen, 50);
        Intent closed = new Intent().putExtra("REQUEST_CODE", 7).putExtra("com.allalin.twixlreader.MESSAGE", 3);
        shadowOf(screen).receiveResult(paywall, Activity.RESULT_OK, closed);
        assertTrue(screen.isFinishing());
        // The paywall's message, here 3, is passed on unchanged.
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("com.allalin.twixlreader.MESSAGE", 0));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The screen opens the reader on the downloaded copy of the served file. */
    private TWXPdfReaderOptions assertReaderOpens(Activity screen, String served) throws Exception {
        // 150 bounds the wait for both the download and the start of the reader.
        Intent reader = next(screen, 150);
        assertEquals(TWXPdfViewActivity.class.getName(), reader.getComponent().getClassName());
        TWXPdfReaderOptions options = reader.getParcelableExtra("com.allalin.EXTRA_PDF_OPTIONS", TWXPdfReaderOptions.class);
        assertEquals(1f, options.getTitleSize(), 0f); // the title at the platform's size
        // Comparing bytes shows the reader gets a full copy of the served file, not a partial or a
        // different one.
        assertArrayEquals(Files.readAllBytes(standIn.server.folder.resolve("YOUR_PROJECT_ID/items/" + served)),
                Files.readAllBytes(new File(options.getPath()).toPath()));
        return options;
    }
}
