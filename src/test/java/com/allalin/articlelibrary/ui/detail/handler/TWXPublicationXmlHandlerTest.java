/*
 * Parses the packaged publication.xml through the same task an article page uses, then checks the
 * pages and elements it yields. parse() copies the resource into a content item's local folder and
 * runs task.call() on a worker thread. After the worker is joined, loadArticleAndPublication()
 * runs on the test thread and hands the result to the listener, which writes into a shared list.
 * Other tests call parse() to get real pages. The test checks the first landscape page's element
 * order and several attributes, and how a long page's background is split.
 */
package com.allalin.articlelibrary.ui.detail.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication;
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask;
import com.allalin.pageslibrary.models.TWXArticle;
import com.allalin.pageslibrary.models.TWXButton;
import com.allalin.pageslibrary.models.TWXImageSequence;
import com.allalin.pageslibrary.models.TWXMovie;
import com.allalin.pageslibrary.models.TWXMultistate;
import com.allalin.pageslibrary.models.TWXPage;
import com.allalin.pageslibrary.models.TWXScrollable;
import com.allalin.pageslibrary.models.TWXSound;
import com.allalin.pageslibrary.models.TWXTwixlElement;
import com.allalin.pageslibrary.models.TWXWebviewer;
import com.allalin.pageslibrary.models.background.TWXBackgroundImage;
import com.allalin.pageslibrary.models.background.TWXTumb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TWXPublicationXmlHandlerTest {

    /** Parses the test publication, put in a content item's folder, as an article page does. */
    public static TWXArticle parse() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TWXContentItem item = new TWXContentItem("article1");
        // Filled by the listener and the worker: on success index 0 holds the article and index 1
        // the publication's validity; an error adds an exception instead, so the checks at the end
        // of parse() fail rather than return an article.
        List<Object> loaded = new ArrayList<>();
        TWXArticleXmlProcessTask task = new TWXArticleXmlProcessTask(activity, new TWXArticleXmlProcessTask.TWXArticleXmlProcessTaskListener() {
            // Page dimensions are not needed here, so they are ignored.
            public void setDimensions(int width, int height) {
            }

            public void onArticleAndPublicationLoaded(TWXArticle article, TWXPublication publication, File file) {
                loaded.add(article);
                loaded.add(publication.isValidPublication());
            }

            public void onArticleAndPublicationError(Exception error) {
                loaded.add(error);
            }
        }, item);
        // the folder is looked up, and the file parsed, off the main thread
        Thread worker = new Thread(() -> {
            try {
                File folder = new File(item.localFolder(activity));
                folder.mkdirs();
                // REPLACE_EXISTING lets a second parse() in the same run overwrite the copy left
                // by an earlier one.
                Files.copy(TWXPublicationXmlHandlerTest.class.getResourceAsStream("/com/allalin/pageslibrary/publication.xml"),
                        new File(folder, "publication.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
                task.call();
            } catch (Exception e) {
                loaded.add(e);
            }
        });
        worker.start();
        // Joining ensures parsing has finished, and makes the worker's writes to loaded visible,
        // before the result is delivered below.
        worker.join();
        // The listener's callbacks must have run by the time this returns, because loaded is read
        // right after.
        task.loadArticleAndPublication();
        assertEquals(true, loaded.get(1));
        return (TWXArticle) loaded.get(0);
    }

    /**
     * Maps elements to their runtime classes, so that the kinds and their order can be compared in
     * a single assertEquals.
     */
    private static List<Class<?>> kinds(List<TWXTwixlElement> elements) {
        List<Class<?>> kinds = new ArrayList<>();
        for (TWXTwixlElement element : elements) {
            kinds.add(element.getClass());
        }
        return kinds;
    }

    @Test
    public void publicationGivesPagesWithTheirElements() throws Exception {
        TWXArticle article = parse();
        assertEquals("demo", article.getName());
        TWXPage page = article.getLandscapePages().get(0);
        // The order matters: the page lists its thumbnail and background first, then the remaining
        // elements in the order the handler produced them.
        assertEquals(List.of(TWXTumb.class, TWXBackgroundImage.class, TWXMovie.class, TWXMovie.class, TWXSound.class,
                TWXWebviewer.class, TWXWebviewer.class, TWXWebviewer.class, TWXImageSequence.class, TWXScrollable.class,
                TWXMultistate.class, TWXButton.class), kinds(page.getElements()));
        assertTrue(page.getMovies().get(0).isAutoplay());
        assertTrue(page.getMovies().get(1).isPlayFullscreen());
        assertEquals("m3", page.getScrollables().get(0).getMovies().get(0).getId());
        // At scale 1.0 the scrollable's content width is 400, wider than the scrollable itself.
        assertEquals(400, page.getScrollables().get(0).getContentW(1.0));
        assertEquals("two", page.getMultistates().get(0).getStates().get(1).getName());
        TWXButton button = page.getButtons().get(0);
        assertEquals("ms1", button.getActions().get(0).getSlideshow());
        // A delta of 0 requires the float to be exactly 650.
        assertEquals(650, button.getRight(), 0);

        // A page higher than the screen is long; its background is cut in rows as high as the
        // page is wide, the last one taking the rest, as TWXPicassoHandler renders them.
        TWXPage longPage = article.getLandscapePages().get(1);
        // Worked case: the page is 1024 wide and 1600 high, so its background rows are 1024 high.
        // That gives two rows, 0 to 1024 and 1024 to 1600, and the asserts below check the second
        // one.
        assertTrue(longPage.isLongPage());
        assertEquals(1, longPage.getNumber());
        TWXBackgroundImage last = longPage.getBackgroundImages().get(1);
        assertEquals(2, longPage.getBackgroundImages().size());
        assertEquals(1024, last.getTop(), 0);
        assertEquals(1600, last.getBottom(), 0);
        // y is the row index, so the second row is 1, and verticalTimes is the total number of
        // rows.
        assertEquals(1, last.getY());
        assertEquals(1024, last.getSplitHeight());
        assertEquals(2, last.getVerticalTimes());
    }
}
