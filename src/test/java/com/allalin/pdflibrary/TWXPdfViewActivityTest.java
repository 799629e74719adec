/*
 * Robolectric tests that build a small PDF in memory with Apache PDFBox, write it to a temporary
 * file and start TWXPdfViewActivity on it through an Intent carrying TWXPdfReaderOptions. Each
 * test goes pdf(), then write(), then open(), and then drives the reader through its views, its
 * fragment and its menu. The page label read by label() is the main thing checked. After each step
 * the test idles the main looper, or polls with waitFor where the result arrives later. The page
 * position stored by TWXPdfPagesHandler is read back by the file's path, so a second open of the
 * same file in one test sees it.
 */
package com.allalin.pdflibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import com.allalin.pdflibrary.handler.TWXPdfIHandler;
import com.allalin.pdflibrary.handler.TWXPdfPagesHandler;
import com.allalin.pdflibrary.list.TWXPdfSearchItemRecyclerViewAdapter;
import com.allalin.pdflibrary.list.TWXTocRecyclerViewAdapter;
import com.allalin.pdflibrary.models.TWXPdfReaderOptions;

import com.squareup.picasso.Picasso;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The PDF reader opened on a small PDF made here, as TWXNavigator opens it. */
@RunWith(RobolectricTestRunner.class)
public class TWXPdfViewActivityTest {
    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These texts are both drawn on the pages and compared against the reader's content
     * description and spoken text.
     */
    private static final String[] PAGES = {"The first page", "The second page", "The third page"};

    /** Three pages of text, with an outline entry for each. */
    private byte[] pdf() throws Exception {
        return pdf(PAGES);
    }

    /**
     * Builds one page per string, in order, and gives each page an outline entry that points at
     * it.
     */
    private byte[] pdf(String... pages) throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (String text : pages) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    // The text starts 72 points from the left and 700 up from the bottom of
                    // PDPage's default letter-size page.
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
                PDOutlineItem item = new PDOutlineItem();
                // The page was just added, so the count is its 1-based number: the third string
                // gives "Chapter 3".
                item.setTitle("Chapter " + document.getNumberOfPages());
                // A fit destination names the page object itself, which is what lets a
                // table-of-contents tap resolve to a page.
                PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(page);
                item.setDestination(destination);
                outline.addLast(item);
            }
            document.getDocumentCatalog().setDocumentOutline(outline);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bytes are taken before try-with-resources closes the document.
            document.save(out);
            return out.toByteArray();
        }
    }

    private File write(byte[] bytes) throws Exception {
        // newFile fails when the name already exists, so write() can be called only once per test;
        // a second file needs another name.
        File file = folder.newFile("document.pdf");
        Files.write(file.toPath(), bytes);
        return file;
    }

    private ActivityController<TWXPdfViewActivity> open(File file, boolean savePosition) {
        // A running caller activity is set up first, because the options are built from one.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TWXPdfReaderOptions options = new TWXPdfReaderOptions(caller, file.getPath(), "A document", "");
        // The handler overrides describeContents and writeToParcel, so it can travel with the
        // options inside the Intent's extras.
        options.setHandler(new Handler());
        // secureWhenInBackground is what the first test checks through FLAG_SECURE;
        // savePdfReadPosition decides whether the page gone to is stored.
        Intent intent = new Intent(caller, TWXPdfViewActivity.class)
                .putExtra(TWXPdfViewActivity.EXTRA_PDF_OPTIONS, options)
                .putExtra("secureWhenInBackground", true)
                .putExtra("savePdfReadPosition", savePosition);
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<TWXPdfViewActivity> controller = Robolectric.buildActivity(TWXPdfViewActivity.class, intent).setup();
        // Runs the work posted during start-up, so the first page and its label are in place when
        // the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about 10 s, idling the main looper each time so
     * results posted from other threads are delivered; the final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static TWXViewFragment fragment(Activity activity) {
        return (TWXViewFragment) ((TWXPdfViewActivity) activity).getSupportFragmentManager().findFragmentById(R.id.pdf_fragment);
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.page_numbering)).getText().toString();
    }

    @Test
    public void showsThePageAndCountAndStoresThePageGoneTo() throws Exception {
        File file = write(pdf());
        ActivityController<TWXPdfViewActivity> controller = open(file, true);
        TWXPdfViewActivity activity = controller.get();
        assertEquals("1 of 3", label(activity));
        // The fragment's view exposes the current page's text as its content description.
        assertEquals(PAGES[0], fragment(activity).getView().getContentDescription());

        // goToPage takes a zero-based index: 2 is the third page, labelled "3 of 3", and 2 is also
        // what gets stored.
        fragment(activity).goToPage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 of 3", label(activity));
        // -1 is the default given back when nothing is stored, so getting 2 shows the position was
        // saved.
        assertEquals(2, TWXPdfPagesHandler.INSTANCE.getPageStatus(file.getPath(), activity, -1));
        // opened again, the reader starts where it was left
        assertEquals("3 of 3", label(open(file, true).get()));

        // Because secureWhenInBackground was set, pausing adds FLAG_SECURE and resuming clears it
        // again.
        controller.pause();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        controller.resume();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * A swipe to the left turns to the next page, one to the right back, and none past the first;
     * four portrait pages show in two-page view, (1), (2, 3), (4), where a swipe turns the spread.
     */
    @Test
    public void swipeTurnsThePage() throws Exception {
        TWXPdfViewActivity activity = open(write(pdf()), false).get();
        // Direction -1 moves the finger to the left, which turns to the next page.
        swipe(activity, -1);
        assertEquals("2 of 3", label(activity));
        swipe(activity, 1);
        // The second swipe to the right starts on the first page, so the label stays at "1 of 3".
        swipe(activity, 1);
        assertEquals("1 of 3", label(activity));

        // A separate name, because document.pdf already exists in this test's folder.
        File spreads = folder.newFile("spreads.pdf");
        Files.write(spreads.toPath(), pdf("1", "2", "3", "4"));
        activity = open(spreads, false).get();
        swipe(activity, -1);
        swipe(activity, -1);
        // Two left swipes go from spread (1) to (2, 3) to (4).
        assertEquals("4 of 4", label(activity));
        swipe(activity, 1);
        // One swipe back lands on spread (2, 3), and the label names its first page.
        assertEquals("2 of 4", label(activity));
    }

    /** A finger's swipe across the page view, direction -1 to the left, 1 to the right. */
    private static void swipe(Activity activity, int direction) {
        View page = activity.findViewById(R.id.pdfviewer);
        long start = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Three events 20 ms apart: for direction -1 the x values are 300, 200, 100, a
            // 200-pixel move in 40 ms at a fixed y of 400.
            page.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, actions[i], 300 + direction * i * 100, 400, 0));
        }
        // Lets the page turn run before the caller reads the label.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchAndTableOfContentsShowTheirResults() throws Exception {
        TWXPdfViewActivity activity = open(write(pdf()), false).get();
        // One RecyclerView serves both search results and the table of contents, and its adapter
        // is swapped between them.
        RecyclerView list = activity.findViewById(R.id.list);

        // The upper-case query still matches "The second page" once, so the search ignores case;
        // waitFor is used because the results come later.
        activity.search("SECOND");
        waitFor(() -> list.getAdapter() instanceof TWXPdfSearchItemRecyclerViewAdapter && list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        activity.search("absent");
        waitFor(() -> activity.findViewById(R.id.nothing_found_text).getVisibility() == View.VISIBLE);

        // Showing the table of contents replaces the search adapter with the contents adapter.
        fragment(activity).setVisibilityToc(true);
        assertTrue(list.getAdapter() instanceof TWXTocRecyclerViewAdapter);
        // The list is measured and laid out by hand so that it creates its child rows; 800 pixels
        // leave room for all three.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        assertEquals(3, list.getChildCount());
        // Row 1 is the second outline entry.
        assertEquals("Chapter 2", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping "Chapter 2" follows its destination to the second page.
        assertEquals("2 of 3", label(activity));
    }

    /** The page overview: a numbered cell a page, the current one highlighted; a tap goes there. */
    @Test
    public void pageOverviewShowsEachPageAndGoesToTheOneTapped() throws Exception {
        TWXPdfViewActivity activity = open(write(pdf()), false).get();
        // the image loader that the app's start-up sets up (its PDF handler is refused by the licence check)
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(activity).build());
        } catch (IllegalStateException alreadySetUp) {
            // another test of this run set it up
        }
        // Calls the menu handler directly with a fake item, without opening a menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_overview));
        RecyclerView overview = activity.findViewById(R.id.pdf_overview);
        // A hand-made layout pass, as in the contents test, so the cells exist as children.
        overview.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        overview.layout(0, 0, 600, 800);

        assertEquals(3, overview.getChildCount());
        // Cells are numbered from 1, so the third cell shows "3".
        assertEquals("3", ((TextView) overview.getChildAt(2).findViewById(R.id.page_number)).getText().toString());
        // The reader is on the first page, so the first cell carries the dark_gray highlight.
        assertEquals(activity.getColor(R.color.dark_gray), ((ColorDrawable) overview.getChildAt(0).getBackground()).getColor());
        overview.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 of 3", label(activity));
        // Choosing a page also hides the overview.
        assertEquals(View.GONE, overview.getVisibility());
    }

    @Test
    public void readsThePageAloudInItsLanguage() throws Exception {
        TWXPdfViewActivity activity = open(write(pdf()), false).get();
        // UK English is made available to Robolectric's speech engine, and the check below is that
        // the engine was set to it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        fragment(activity).playPdfTextToSpeech(activity);
        // Speaking starts later, so the test waits until the engine's last spoken text is the
        // first page's text.
        waitFor(() -> PAGES[0].equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Locale.UK, shadowOf(engine).getCurrentLanguage());
    }

    /** A document protected by Microsoft's rights management: the rights service refuses it. */
    @Test
    public void rightsProtectedDocumentIsRefused() throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so the binary PDF survives the round
        // trip and string indices equal byte offsets.
        String plain = new String(pdf(), StandardCharsets.ISO_8859_1);
        // Reads the number after the last "startxref": the offset of the current cross-reference,
        // which the new trailer chains to through /Prev.
        int previous = Integer.parseInt(plain.substring(plain.lastIndexOf("startxref") + 9).trim().split("\\s")[0]);
        // A new object 90 whose /Filter names the rights-management service; the trailer below
        // makes it the document's encryption dictionary.
        String object = "90 0 obj\n<< /Filter /MicrosoftIRMServices /MicrosoftIRMVersion 2 /PublishingLicense (license) >>\nendobj\n";
        // An incremental update: object 90 sits right after the old bytes, so its xref offset is
        // plain.length(), padded to ten digits, and the new xref starts at plain.length() +
        // object.length(); /Size 91 is the highest object number plus one.
        String update = object + "xref\n90 1\n" + String.format("%010d 00000 n \n", plain.length())
                + "trailer\n<< /Size 91 /Root 1 0 R /Prev " + previous + " /Encrypt 90 0 R /ID [<01> <01>] >>\nstartxref\n"
                + (plain.length() + object.length()) + "\n%%EOF\n";
        TWXPdfViewActivity activity = open(write((plain + update).getBytes(StandardCharsets.ISO_8859_1)), false).get();

        // Instead of pages, the reader shows this toast.
        assertEquals("The rights service refused access to this document", ShadowToast.getTextOfLatestToast());
        // No page was shown, so the page label stays empty.
        assertEquals("", label(activity));
    }

    /**
     * Does nothing on link or share, and writes nothing when parcelled.
     */
    private static class Handler implements TWXPdfIHandler {
        @Override
        public void onLinkClicked(Activity activity, ActivityResultLauncher<Intent> launcher, String url) {
        }

        @Override
        public void onShare(Activity activity) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
