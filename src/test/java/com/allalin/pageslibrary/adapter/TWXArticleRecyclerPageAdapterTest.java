/*
 * Builds a real page adapter for the first parsed landscape page inside a host activity, then
 * checks which holder each position gets and how holders are found by id and driven. host(),
 * launcher(), webViewListener() and listener() are public and static so that other tests build
 * adapters the same way. listener() is a dynamic proxy over AdapterListener. It returns fixed
 * files, players and handlers, and records the arguments of onButtonClicked and
 * onArticlePageException in a list. That lets a test assert both that clicks arrive and that no
 * page error was reported.
 */
package com.allalin.pageslibrary.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.allalin.articlelibrary.ui.detail.handler.TWXPublicationXmlHandlerTest;
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager;
import com.allalin.pageslibrary.models.TWXAction;
import com.allalin.pageslibrary.models.TWXMultistate;
import com.allalin.pageslibrary.models.TWXPage;
import com.allalin.pageslibrary.models.interfaces.IVideoViewHolder;
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener;
import com.allalin.pageslibrary.viewholders.background.TWXBackgroundViewHolder;
import com.allalin.pageslibrary.viewholders.background.TWXTumbnailHolder;
import com.allalin.pageslibrary.viewholders.button.TWXButtonViewHolder;
import com.allalin.pageslibrary.viewholders.error.TWXErrorViewHolder;
import com.allalin.pageslibrary.viewholders.imageSequence.TWXImageSequenceViewHolder;
import com.allalin.pageslibrary.viewholders.movie.TWXMovieViewHolder;
import com.allalin.pageslibrary.viewholders.multistate.TWXMultistateViewHolder;
import com.allalin.pageslibrary.viewholders.pdf.TWXPdfViewHolder;
import com.allalin.pageslibrary.viewholders.scrollable.TWXScrollableHolder;
import com.allalin.pageslibrary.viewholders.webview.TWXWebViewHolder;
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView;
import com.allalin.pageslibrary.views.webview.TWXWebView;
import com.allalin.pdflibrary.handler.TWXPdfIHandler;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TWXArticleRecyclerPageAdapterTest {

    /** A host screen: web content needs one that answers location prompts. */
    public static class Host extends Activity implements TWXWebView.TWXGeoPermissionListener {
        /**
         * Location prompts are left unanswered in tests.
         */
        @Override
        public void geoPermissionListener(String origin, GeolocationPermissions.Callback callback) {
        }
    }

    public static Activity host() {
        // setup() takes the activity through create, start and resume, so it can host views at
        // once.
        Activity activity = Robolectric.buildActivity(Host.class).setup().get();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(activity).build());
        } catch (IllegalStateException alreadySet) {
            // one Picasso for every test of this run
        }
        return activity;
    }

    /**
     * Collects the arguments the holders pass to the recording listener.
     */
    private final List<Object> calls = new ArrayList<>();
    private Activity activity;
    private TWXPage page;
    private TWXPageCollectionView view;
    private TWXArticleRecyclerPageAdapter adapter;

    @Before
    public void showFirstPage() throws Exception {
        activity = host();
        page = TWXPublicationXmlHandlerTest.parse().getLandscapePages().get(0);
        // a multistate without states, which no holder shows
        page.getMultistates().add(new TWXMultistate("empty", 300, 320, 0, 20));

        // The disable callback is ignored.
        view = new TWXPageCollectionView(activity, null, disable -> { });
        // The 0.3 scale shrinks page coordinates; the scrollable check below relies on it (100 ×
        // 0.3 = 30).
        view.setScale(0.3);
        adapter = new TWXArticleRecyclerPageAdapter(activity, launcher(), page, listener(activity, calls), (type, value) -> { },
                webViewListener(), disable -> { }, "content", "fonts", false);
        view.setAdapter(adapter);
        activity.setContentView(view);
        // Idling the main looper lets RecyclerView lay out and bind, so
        // findViewHolderForAdapterPosition returns holders.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static TWXWebViewListener webViewListener() {
        return new TWXWebViewListener() {
            public void onGetCustomVars(String url, WebView currentWebview, Context context) {
            }

            public void onSetCustomVars(String url, Context context) {
            }
        };
    }

    public static ActivityResultLauncher<Intent> launcher() {
        return new ActivityResultLauncher<Intent>() {
            public void launch(Intent input, ActivityOptionsCompat options) {
            }

            public void unregister() {
            }

            public ActivityResultContract<Intent, ?> getContract() {
                return null;
            }
        };
    }

    /** Records the calls the holders make to the page's listener (the article's controller). */
    public static TWXArticleRecyclerPageAdapter.AdapterListener listener(Activity activity, List<Object> calls) {
        return listener(activity, calls, false);
    }

    /** A visible page loads its background tiles from the file tile.png. */
    public static TWXArticleRecyclerPageAdapter.AdapterListener listener(Activity activity, List<Object> calls, boolean visible) {
        // Calls are told apart by method name alone, so overloads share a case.
        return (TWXArticleRecyclerPageAdapter.AdapterListener) Proxy.newProxyInstance(TWXArticleRecyclerPageAdapterTest.class.getClassLoader(),
                new Class<?>[]{TWXArticleRecyclerPageAdapter.AdapterListener.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getMovieHolderPlayer":
                            // Each movie holder that asks gets its own new player.
                            return new ExoPlayer.Builder(activity).build();
                        case "getPdfHandler":
                            return Proxy.newProxyInstance(TWXArticleRecyclerPageAdapterTest.class.getClassLoader(),
                                    new Class<?>[]{TWXPdfIHandler.class}, (handler, call, values) -> null);
                        case "getImageSequenceUrl":
                        case "getPdfFile":
                            // A file the tests never create, so holders must bind without it
                            // existing.
                            return new File(activity.getFilesDir(), "missing.png");
                        case "onButtonClicked":
                        case "onArticlePageException":
                            calls.add(args[0]);
                            return null;
                        // A proxy that returns null for a primitive return type throws
                        // NullPointerException, so hashCode answers 0.
                        case "hashCode":
                            return 0;
                        case "isPageVisible":
                            return visible;
                        case "getBackgroundUrl":
                            // Points at tile.png in the files dir, which only
                            // TWXBackgroundViewHolderTest writes.
                            return Uri.fromFile(new File(activity.getFilesDir(), "tile.png")).toString();
                        default:
                            Class<?> type = method.getReturnType();
                            // Other String getters get "file.png" and booleans get false; anything
                            // else gets null.
                            return type == boolean.class ? Boolean.FALSE : type == String.class ? "file.png" : null;
                    }
                });
    }

    @Test
    public void everyElementGetsAHolderOfItsKind() {
        List<Class<?>> kinds = new ArrayList<>();
        // An unbound position records null, so every index stays in place and a missing holder
        // shows in the assertion.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(i);
            kinds.add(holder == null ? null : holder.getClass());
        }
        // 13 positions: the parsed elements plus the added empty multistate.
        assertEquals(List.of(TWXTumbnailHolder.class, TWXBackgroundViewHolder.class, TWXMovieViewHolder.class,
                TWXButtonViewHolder.class, TWXMovieViewHolder.class, TWXWebViewHolder.class, TWXMovieViewHolder.class,
                TWXPdfViewHolder.class, TWXImageSequenceViewHolder.class, TWXScrollableHolder.class,
                TWXMultistateViewHolder.class, TWXErrorViewHolder.class, TWXButtonViewHolder.class), kinds);
        // Binding alone must not report a click or a page exception.
        assertEquals(List.of(), calls);

        // Button actions find live holders by element id, inside scrollables too.
        assertSame(view.findViewHolderForAdapterPosition(2), adapter.getItemViewHolder("m1"));
        assertEquals("m3", ((TWXMovieViewHolder) adapter.getItemViewHolder("m3")).getId());

        // The wider content of the scrollable scrolls sideways, shown from contentX (100 at scale 0.3).
        TWXScrollableHolder scrollable = (TWXScrollableHolder) view.findViewHolderForAdapterPosition(9);
        TWXFreeFlowLayoutManager manager = (TWXFreeFlowLayoutManager) scrollable.getBaseView().getLayoutManager();
        assertEquals(TWXFreeFlowLayoutManager.SCROLL_HORIZONTAL, manager.getScrollDirection());
        // contentX is 100 in page units, which is 30 pixels at scale 0.3, so the first item starts
        // 30 to the left.
        assertEquals(-30, manager.getFirstWidthItemLeft());
    }

    @Test
    public void buttonActionReachesTheListenerAndMovesTheSlideshow() {
        // The last position holds the button.
        RecyclerView.ViewHolder button = view.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        button.itemView.performClick();
        TWXAction action = page.getButtons().get(0).getActions().get(0);
        // The click passes the button's first action to onButtonClicked.
        assertEquals(List.of(action), calls);

        // what the article's controller does with a slideshow action
        TWXMultistateViewHolder slideshow = (TWXMultistateViewHolder) adapter.getItemViewHolder(action.getSlideshow());
        // The action names multistate ms1, and going to it shows slide index 1, the state named
        // "two".
        slideshow.goTo(action);
        assertEquals(1, slideshow.getBaseView().getCurrentSlide());

        // and a movie action
        IVideoViewHolder movie = (IVideoViewHolder) adapter.getItemViewHolder("m1");
        // The movie plays through the player given by getMovieHolderPlayer.
        movie.play();
        assertTrue(movie.isPlaying());
        movie.pause();
        assertFalse(movie.isPlaying());
    }
}
