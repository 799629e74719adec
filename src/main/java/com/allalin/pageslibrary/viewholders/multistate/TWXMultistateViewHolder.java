/*
 * Shows a slideshow element on a page through a TWXMultistateView that this holder builds once and
 * fills again on every bind. onBind hands the element to the view, copies its swipe and tap flags,
 * gives each per-state adapter the stored background listener and starts autoplay when the element
 * asks for it. goTo, next and back are driven by page actions, and each one stops autoplay before
 * moving. Pause, resume and reset are passed on to every state's adapter, so the nested pages
 * follow the host's lifecycle.
 */
package com.allalin.pageslibrary.viewholders.multistate;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.TWXAction;
import com.allalin.pageslibrary.models.TWXMultistate;
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;
import com.allalin.pageslibrary.views.multistate.TWXMultistateView;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;

import java.util.List;

/**
 * A multistate (slideshow) on a page. Slideshow actions move it; a double tap asks the listener to
 * show it full screen.
 */
public final class TWXMultistateViewHolder extends TWXBaseArticleViewHolder<TWXMultistateView, TWXMultistate> {
    /**
     * Kept here and applied to the state adapters on each bind, because setMultistate creates new
     * adapters every time.
     */
    private OnBackgroundedLoadedListener backgroundedLoadedListener;

    public TWXMultistateViewHolder(Context context, ActivityResultLauncher<Intent> launcher, TWXCallbackAnalyticEvent onAnalyticEventListener,
                                   TWXWebViewListener twxWebViewListener, TWXViewPager.OnViewPager2Listener viewPager2Listener,
                                   String fileContentRepositoryName, String fileFontRepositoryName, boolean audioPlaysInBackground) {
        super(context, new TWXMultistateView(context, launcher, onAnalyticEventListener, twxWebViewListener, viewPager2Listener,
                fileContentRepositoryName, fileFontRepositoryName, audioPlaysInBackground));
        // pageAdapter is read when the tap happens, not when the holder is built, so the tap
        // reaches the listener of the most recent bind.
        getBaseView().setDoubleTapListener((multistate, slideIndex) -> pageAdapter.getListener().onMultistateDoubleTap(getBaseView(), multistate));
    }

    @Override
    public void onBind(TWXMultistate item, TWXArticleRecyclerPageAdapter adapter, boolean isScrolling) {
        super.onBind(item, adapter, isScrolling);
        TWXMultistateView view = getBaseView();
        // Cancels any autoplay step still pending from the element this holder showed before, so
        // it cannot advance the new states.
        view.stopPlaying();
        view.setElevation(item.getElevation(adapter.getMediaHolder()));
        view.setMultistate(item, adapter.getListener(), adapter.getPageNumber(), adapter.getScale());
        view.setSwipeAllowed(item.isUserInteractionAllowed());
        view.setTapToPlay(item.isTapPlayPause());
        // This has to run after setMultistate, which clears the adapter list and rebuilds it.
        for (TWXArticleRecyclerPageAdapter stateAdapter : view.getAdapters()) {
            stateAdapter.setBackgroundedLoadedListener(backgroundedLoadedListener);
        }
        if (item.isAutoPlay()) {
            view.startPlaying();
        }
    }

    public List<TWXArticleRecyclerPageAdapter> getAdapters() {
        return getBaseView().getAdapters();
    }

    public void setBackgroundedLoadedListener(OnBackgroundedLoadedListener backgroundedLoadedListener) {
        this.backgroundedLoadedListener = backgroundedLoadedListener;
    }

    /**
     * element is null until the first bind, so nothing plays before then. Only elements marked
     * autoplay restart, which keeps onResume from starting a slideshow that was only ever moved by
     * hand.
     */
    public void startPlaying() {
        if (element != null && element.isAutoPlay()) {
            getBaseView().startPlaying();
        }
    }

    public void goTo(TWXAction action) {
        getBaseView().stopPlaying();
        // An unknown slide gives -1, and the view's goTo ignores it. The slideshow stays where it
        // is, but autoplay is still stopped.
        getBaseView().goTo(getBaseView().indexOf(action.getSlide()));
    }

    public void next(TWXAction action) {
        getBaseView().stopPlaying();
        getBaseView().next();
    }

    public void back(TWXAction action) {
        getBaseView().stopPlaying();
        getBaseView().back();
    }

    @Override
    public void onPause() {
        getBaseView().stopPlaying();
        for (TWXArticleRecyclerPageAdapter adapter : getAdapters()) {
            adapter.onPause();
        }
    }

    @Override
    public void onResume() {
        // The state pages resume first, then the autoplay timer starts again with its full delay
        // plus interval.
        for (TWXArticleRecyclerPageAdapter adapter : getAdapters()) {
            adapter.onResume();
        }
        startPlaying();
    }

    @Override
    public void onReset(boolean force, Object argument) {
        // Autoplay is not restarted here; it starts again only through onResume or the next bind.
        getBaseView().stopPlaying();
        for (TWXArticleRecyclerPageAdapter adapter : getAdapters()) {
            adapter.onReset(force, argument);
        }
    }

    public interface Listener {
        void onMultistateDoubleTap(TWXMultistateView view, TWXMultistate multistate);
    }
}
