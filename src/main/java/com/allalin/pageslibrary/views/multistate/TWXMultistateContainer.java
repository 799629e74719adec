/*
 * Hosts a multistate outside a page by wrapping one TWXMultistateView that fills the whole frame.
 * The methods pass calls straight to that view. Set the recycled view pool before setMultistate,
 * because setMultistate builds the state pages and reads the pool at that moment; a pool set later
 * reaches only pages built by a later setMultistate.
 */
package com.allalin.pageslibrary.views.multistate;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.TWXMultistate;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;

/**
 * A multistate shown on its own (full screen in an overlay), outside any page.
 */
public final class TWXMultistateContainer extends FrameLayout {
    private final TWXMultistateView multistateView;

    public TWXMultistateContainer(Context context, ActivityResultLauncher<Intent> launcher, TWXCallbackAnalyticEvent onAnalyticEventListener,
                                  TWXWebViewListener twxWebViewListener, TWXViewPager.OnViewPager2Listener viewPager2Listener,
                                  String fileContentRepositoryName, String fileFontRepositoryName, boolean audioPlaysInBackground) {
        super(context);
        multistateView = new TWXMultistateView(context, launcher, onAnalyticEventListener, twxWebViewListener, viewPager2Listener,
                fileContentRepositoryName, fileFontRepositoryName, audioPlaysInBackground);
        // MATCH_PARENT on both axes, so the slideshow gets the container's full size.
        addView(multistateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        multistateView.setRecycledViewPool(pool);
    }

    public void setMultistate(TWXMultistate multistate, TWXArticleRecyclerPageAdapter.AdapterListener listener, int pageNumber, double scale) {
        multistateView.setMultistate(multistate, listener, pageNumber, scale);
    }

    /**
     * Gives callers direct access to the inner view for playback, navigation and the gesture
     * listeners, which this container does not wrap.
     */
    public TWXMultistateView getMultistateView() {
        return multistateView;
    }
}
