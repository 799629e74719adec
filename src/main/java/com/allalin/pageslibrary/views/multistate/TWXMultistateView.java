/*
 * Builds a ViewFlipper with one TWXPageCollectionView child and one page adapter for each state of
 * a multistate, and shows one of them at a time. Every move goes through goTo, which checks the
 * range, changes the shown child and sends a slide analytics event. Autoplay is a main-thread
 * handler that calls playNext after a delay and then again after each interval. Touches pass
 * through a gesture detector and then on to the shown slide, and the view paints a row of dots
 * over the slides for the current position. setMultistate must run before navigation and playback
 * do anything, since those check or use the multistate.
 */
package com.allalin.pageslibrary.views.multistate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.TWXMultistate;
import com.allalin.pageslibrary.models.TWXState;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener;
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The states of a multistate, one page view each, of which one is shown. Slides change by swipes
 * (when allowed), autoplay, a tap (play/pause when allowed) and goTo; a double tap is reported.
 */
public class TWXMultistateView extends ViewFlipper {
    private final ActivityResultLauncher<Intent> launcher;
    private final TWXCallbackAnalyticEvent onAnalyticEventListener;
    private final TWXWebViewListener twxWebViewListener;
    private final TWXViewPager.OnViewPager2Listener viewPager2Listener;
    private final String fileContentRepositoryName;
    private final String fileFontRepositoryName;
    private final boolean audioPlaysInBackground;
    /**
     * Kept in the same order as the child views, so the adapter at index i belongs to slide i.
     */
    private final List<TWXArticleRecyclerPageAdapter> adapters = new ArrayList<>();
    /**
     * Bound to the main looper, so autoplay steps and view changes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable object, so removeCallbacks in stopPlaying cancels exactly the step that was
     * posted.
     */
    private final Runnable autoplay = this::playNext;
    private final GestureDetector gestureDetector;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView.RecycledViewPool pool;
    private TWXMultistate multistate;
    private DoubleTapListener doubleTapListener;
    private boolean isSwipeAllowed;
    private boolean isTapToPlay;
    private boolean isPlaying;

    public TWXMultistateView(Context context, ActivityResultLauncher<Intent> launcher, TWXCallbackAnalyticEvent onAnalyticEventListener,
                             TWXWebViewListener twxWebViewListener, TWXViewPager.OnViewPager2Listener viewPager2Listener,
                             String fileContentRepositoryName, String fileFontRepositoryName, boolean audioPlaysInBackground) {
        super(context);
        this.launcher = launcher;
        this.onAnalyticEventListener = onAnalyticEventListener;
        this.twxWebViewListener = twxWebViewListener;
        this.viewPager2Listener = viewPager2Listener;
        this.fileContentRepositoryName = fileContentRepositoryName;
        this.fileFontRepositoryName = fileFontRepositoryName;
        this.audioPlaysInBackground = audioPlaysInBackground;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only horizontal flings count, meaning horizontal speed above vertical speed. e1
                // can be null when the gesture's down event was not seen.
                if (!isSwipeAllowed || e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                stopPlaying();
                // A negative velocity is a leftward fling and goes to the next slide. The return
                // is false at either end without loop, so the fling is not consumed there.
                return velocityX < 0 ? next() : back();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isTapToPlay) {
                    if (isPlaying) {
                        stopPlaying();
                    } else {
                        startPlaying();
                    }
                }
                // Consumes the tap only when tap-to-play is on.
                return isTapToPlay;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    doubleTapListener.onMultistateDoubleTap(multistate, getDisplayedChild());
                }
                return doubleTapListener != null;
            }
        });
    }

    /** One page view per state, at the multistate's scale; shows the initial slide. */
    public void setMultistate(TWXMultistate multistate, TWXArticleRecyclerPageAdapter.AdapterListener listener, int pageNumber, double scale) {
        this.multistate = multistate;
        // Old slides and adapters are dropped together, so the two lists stay in step.
        removeAllViews();
        adapters.clear();
        for (TWXState state : multistate.getStates()) {
            TWXPageCollectionView view = new TWXPageCollectionView(getContext(), null, viewPager2Listener);
            // Read at this moment, so setRecycledViewPool has to be called before setMultistate to
            // have an effect.
            if (pool != null) {
                view.setRecycledViewPool(pool);
            }
            view.setScale(scale);
            TWXArticleRecyclerPageAdapter adapter = new TWXArticleRecyclerPageAdapter(getContext(), launcher, state, listener, pageNumber,
                    onAnalyticEventListener, twxWebViewListener, viewPager2Listener, fileContentRepositoryName, fileFontRepositoryName,
                    audioPlaysInBackground);
            adapters.add(adapter);
            view.setAdapter(adapter);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setAnimations(multistate.getTransitionStyle(), (long) multistate.getTransitionDuration());
        int initial = indexOf(multistate.getInitialSlide());
        // An initial slide that is missing or unknown gives -1, which falls back to the first
        // slide.
        setDisplayedChild(Math.max(initial, 0));
    }

    /** "fade" cross-fades, "none" (or no style) cuts, any other style slides. */
    private void setAnimations(String style, long duration) {
        Animation in = null;
        Animation out = null;
        if ("fade".equalsIgnoreCase(style)) {
            in = new AlphaAnimation(0f, 1f);
            out = new AlphaAnimation(1f, 0f);
        } else if (style != null && !style.isEmpty() && !"none".equalsIgnoreCase(style)) {
            in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, 0, 0f, 0, 0f);
            out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f, 0, 0f, 0, 0f);
        }
        if (in != null) {
            in.setDuration(duration);
            out.setDuration(duration);
        }
        // With no style or "none", both are null, which clears any animation left from an earlier
        // multistate.
        setInAnimation(in);
        setOutAnimation(out);
    }

    /** The index of the state named slide, else of the slide's 1-based number; -1 if none. */
    public int indexOf(String slide) {
        if (multistate == null || slide == null) {
            return -1;
        }
        // A name match is checked first, so a state named "2" wins over the slide whose 1-based
        // number is 2.
        for (int i = 0; i < multistate.getStates().size(); i++) {
            if (slide.equals(multistate.getStates().get(i).getName())) {
                return i;
            }
        }
        try {
            // "3" gives index 2. Only the upper bound is checked here; "0" gives -1, and goTo
            // ignores any negative result.
            int index = Integer.parseInt(slide.trim()) - 1;
            return index < getChildCount() ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void goTo(int slide) {
        // Out-of-range indexes and the slide already shown are ignored, and no analytics event is
        // sent for them.
        if (slide >= 0 && slide < getChildCount() && slide != getDisplayedChild()) {
            setDisplayedChild(slide);
            if (onAnalyticEventListener != null) {
                // Sent for every change, whether it came from a swipe, autoplay or an action.
                onAnalyticEventListener.callback("view-slideshow-slide", multistate.getAnalyticsName());
            }
        }
    }

    /** Steps forward; past the last slide only with loop. Returns whether the slide changed. */
    public boolean next() {
        int slide = getDisplayedChild() + 1;
        if (slide >= getChildCount()) {
            // A null multistate means there are no slides yet, so the step is declined in the same
            // way as the end of a slideshow without loop.
            if (multistate == null || !multistate.isLoop()) {
                return false;
            }
            slide = 0;
        }
        goTo(slide);
        return true;
    }

    public boolean back() {
        int slide = getDisplayedChild() - 1;
        if (slide < 0) {
            if (multistate == null || !multistate.isLoop()) {
                return false;
            }
            // With loop, going back from the first slide wraps around to the last one.
            slide = getChildCount() - 1;
        }
        goTo(slide);
        return true;
    }

    public int getCurrentSlide() {
        return getDisplayedChild();
    }

    public List<TWXArticleRecyclerPageAdapter> getAdapters() {
        // This is the live list, which setMultistate clears and refills.
        return adapters;
    }

    /** The first step comes after delay + interval seconds, the others after interval. */
    public void startPlaying() {
        // The isPlaying guard stops a second call from posting a second timer. Example: delay 1.5
        // and interval 3 give a first step after 4500 ms, then a step every 3000 ms.
        if (!isPlaying && multistate != null) {
            isPlaying = true;
            handler.postDelayed(autoplay, (long) ((multistate.getDelay() + multistate.getInterval()) * 1000));
        }
    }

    public void stopPlaying() {
        isPlaying = false;
        handler.removeCallbacks(autoplay);
    }

    private void playNext() {
        // When next declines at the end of a slideshow without loop, playing stops instead of
        // posting again.
        if (isPlaying && next()) {
            handler.postDelayed(autoplay, (long) (multistate.getInterval() * 1000));
        } else {
            isPlaying = false;
        }
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        this.pool = pool;
    }

    public void setSwipeAllowed(boolean isSwipeAllowed) {
        this.isSwipeAllowed = isSwipeAllowed;
    }

    public void setTapToPlay(boolean isTapToPlay) {
        this.isTapToPlay = isTapToPlay;
    }

    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    /** The scroll view indicator: a dot per slide, the shown one in the active colour, on a bar. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn for a single slide or when the indicator is turned off.
        if (multistate == null || !multistate.isShowScrollViewIndicator() || getChildCount() < 2) {
            return;
        }
        // Example at density 2 with 5 slides in a width of 300: radius 6, step 24, left (300 - 96)
        // / 2 = 102, dots at 102 to 198. The bar then spans 90 to 210, centred on y = height - 6.
        float radius = 3 * getResources().getDisplayMetrics().density;
        float step = 4 * radius;
        float left = (getWidth() - step * (getChildCount() - 1)) / 2;
        float y = getHeight() - 3 * radius;
        indicatorPaint.setColor(color(multistate.getScrollViewIndicatorBackgroundColor(), Color.TRANSPARENT));
        // The opacity is applied after setColor, so it replaces the bar colour's alpha. The dots
        // use their colours' own alpha, because each setColor resets it.
        indicatorPaint.setAlpha((int) (255 * multistate.getScrollViewIndicatorOpacity()));
        canvas.drawRoundRect(left - step / 2, y - step / 2, left + step * (getChildCount() - 0.5f), y + step / 2, step / 2, step / 2, indicatorPaint);
        for (int i = 0; i < getChildCount(); i++) {
            indicatorPaint.setColor(i == getDisplayedChild() ? color(multistate.getScrollViewIndicatorActiveColor(), Color.WHITE)
                    : color(multistate.getScrollViewIndicatorInactiveColor(), Color.GRAY));
            canvas.drawCircle(left + step * i, y, radius, indicatorPaint);
        }
    }

    private static int color(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The slides see every touch too; a swipe on a slideshow does not turn the page. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the slides do, and its result does not stop the
        // event from reaching them.
        gestureDetector.onTouchEvent(ev);
        if (isSwipeAllowed && viewPager2Listener != null) {
            int action = ev.getActionMasked();
            // The page pager is disabled for the whole gesture and turned on again at UP or
            // CANCEL.
            viewPager2Listener.onViewPager2Disable(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        // Returning true when any gesture is turned on claims the DOWN event even if no slide
        // takes it. Without that, the rest of the gesture would not come back here, and flings and
        // taps would not be recognised.
        return super.dispatchTouchEvent(ev) || isSwipeAllowed || isTapToPlay || doubleTapListener != null;
    }

    public interface DoubleTapListener {
        void onMultistateDoubleTap(TWXMultistate multistate, int slideIndex);
    }
}
