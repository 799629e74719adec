/*
 * Plays a frame-by-frame image sequence in a single ImageView, picking frames either from
 * horizontal drags or from a timed autoplay on the main thread. onBind shows frame 0 through
 * Picasso, sets the start position (the last frame when reversed) and builds the autoplay
 * runnable. Drags pass through onTouch into GestureListener.onScroll, which turns the accumulated
 * scroll distance into a frame index, and renderImageSequence then decodes that frame's file into
 * a reused Bitmap. The frame index `image` is shared by scrolling and autoplay, and
 * `autoplayTriggered` keeps the runnable from being scheduled twice. onBind must run before touch
 * or lifecycle callbacks, because they read `sequence` and `adapter`.
 */
package com.allalin.pageslibrary.viewholders.imageSequence;

import com.squareup.picasso.Picasso;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.helper.TWXViewHelper;
import com.allalin.pageslibrary.models.TWXImageSequence;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

@SuppressLint("ClickableViewAccessibility")
public final class TWXImageSequenceViewHolder extends TWXBaseArticleViewHolder<ImageView, TWXImageSequence> implements View.OnTouchListener {

    private final GestureDetector mGestureDetector;
    /**
     * Finger position at ACTION_DOWN, used to decide whether the drag is horizontal.
     */
    private float startScrollX;
    private float startScrollY;
    private final TWXViewPager.OnViewPager2Listener onViewPager2Listener;
    /**
     * Set once the drag direction is decided, so parents are adjusted only on the first decisive
     * move of each gesture; cleared on up or cancel.
     */
    private boolean requestDissalow;

    private TWXImageSequence sequence;
    private TWXArticleRecyclerPageAdapter adapter;


    /**
     * Scroll position in pixels, kept between 0 and the sequence's total width; dividing it by the
     * per-frame width gives the frame index.
     */
    private double totalX;
    private int image;
    private boolean isAnalyticEventSent;
    /**
     * Created on the first decode; its inBitmap carries the previous frame's bitmap so later
     * frames reuse that memory.
     */
    private BitmapFactory.Options mBitmapOptions;
    private Bitmap bBitmap;


    /**
     * Index of the frame last rendered; renderImageSequence skips decoding while `image` equals
     * it.
     */
    private int previousImage;
    /**
     * Bound to the main looper, so autoplay ticks run on the UI thread and may set the ImageView
     * bitmap.
     */
    private final Handler refresh;
    private Runnable runnable;
    /**
     * True while autoplay is scheduled; onBind and onResume consult it to restart playback.
     */
    private boolean autoplayTriggered;
    private TWXCallbackAnalyticEvent onAnalyticEventListener;


    @Override
    public void onBind(final TWXImageSequence object, final TWXArticleRecyclerPageAdapter adapter, boolean stateRestored) {
        super.onBind(object, adapter, stateRestored);

        this.sequence = object;
        this.adapter = adapter;

        // Only the first frame goes through Picasso; every later frame is decoded by
        // loadImageFromSD.
        File file = adapter.getListener().getImageSequenceUrl(this.sequence,0);
        Picasso.get().load(Uri.fromFile(file)).into(getBaseView(), null);

        if ((object.isReverse())){
            // Starts a reversed sequence at its last frame: width 1000 and count 7 give sfWidth
            // 142 (integer division) and totalX 993, which onScroll maps to frame 6.
            int sfWidth = (int) object.getWidth() / object.getCount();
            totalX = (sfWidth * object.getCount()) - 1;
            image = object.getCount() - 1;
            previousImage = object.getCount() - 1;
        } else {
            totalX = 0;
            image = 0;
            previousImage = 0;
        }


        // Each tick moves one frame in the play direction and reschedules itself after interval
        // seconds; with looping, count 5 stepping forward from frame 4 wraps to 0, and stepping
        // backward from 0 wraps to 4.
        this.runnable = () ->{
            int maxImage = object.getCount() - 1;
            if (object.isReverse()) {
                this.image = this.image - 1;
            } else {
                this.image = this.image + 1;
            }

            if (object.isLoop()) {
                if (this.image > maxImage) {
                    this.image = 0;
                } else if (image < 0) {
                    this.image = maxImage;
                }
                renderImageSequence();
                this.refresh.postDelayed(this.runnable, (long) (object.getInterval() * 1000));
            } else {
                // Without looping, autoplay stops once the sequence runs out of frames
                if (this.image >= 0 && image <= maxImage) {
                    renderImageSequence();
                    this.refresh.postDelayed(this.runnable, (long) (object.getInterval() * 1000));
                }
            }
        };

        // runAutoPlay schedules nothing while autoplayTriggered is already set, so a pending
        // runnable is never queued twice.
        if (this.sequence.isAutoPlay() || this.autoplayTriggered) runAutoPlay();
    }

    public TWXImageSequenceViewHolder(Context context, TWXCallbackAnalyticEvent onAnalyticEventListener, TWXViewPager.OnViewPager2Listener onViewPager2Listener) {
        super(context, new ImageView(context));
        this.onViewPager2Listener = onViewPager2Listener;
        this.refresh = new Handler(Looper.getMainLooper());

        GestureDetector.SimpleOnGestureListener listener = new GestureListener();
        this.onAnalyticEventListener = onAnalyticEventListener;
        // Gesture callbacks go to GestureListener, which updates totalX and image during drags and
        // toggles autoplay on taps.
        mGestureDetector = new GestureDetector(context, listener,null,true);
        if (getBaseView() != null) getBaseView().setOnTouchListener(this);
    }

    /**
     * Passing true, or calling before any options exist, measures the file, allocates a new
     * ARGB_8888 bitmap of that size and decodes into it; otherwise the frame is decoded into the
     * previous bitmap through inBitmap.
     */
    private void loadImageFromSD(boolean inBitmap, File file) {
        try {
            if (mBitmapOptions != null && !inBitmap) {

                // A null bBitmap here, as after onUnBind, leaves inBitmap null, so BitmapFactory
                // allocates a fresh bitmap.
                mBitmapOptions.inBitmap = bBitmap;

                try {
                    FileInputStream fInputStream = new FileInputStream(file);
                    bBitmap = BitmapFactory.decodeStream(fInputStream, null, mBitmapOptions);
                    fInputStream.close();
                } catch (IllegalArgumentException e) {
                    // BitmapFactory rejects the reused bitmap with IllegalArgumentException, for
                    // example when frame sizes differ, so retry on the allocating path.
                    loadImageFromSD(true,file);
                } catch (FileNotFoundException e) {
                    adapter.getListener().onArticlePageException(e);
                }
            } else {
                mBitmapOptions = new BitmapFactory.Options();
                mBitmapOptions.inJustDecodeBounds = true;

                FileInputStream fInputStream = new FileInputStream(file);
                // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
                // decoded.
                BitmapFactory.decodeStream(fInputStream, null, mBitmapOptions);
                fInputStream.close();

                bBitmap = Bitmap.createBitmap(
                        mBitmapOptions.outWidth,
                        mBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);

                mBitmapOptions.inJustDecodeBounds = false;
                mBitmapOptions.inBitmap = bBitmap;
                // Full size and unscaled, so the decoded pixels match the allocated bitmap
                // exactly.
                mBitmapOptions.inSampleSize = 1;
                mBitmapOptions.inScaled = false;

                fInputStream = new FileInputStream(file);
                // The return value is ignored because the pixels are written into bBitmap through
                // inBitmap.
                BitmapFactory.decodeStream(fInputStream, null, mBitmapOptions);
                fInputStream.close();
            }
        } catch (Exception e) {
            // Any other failure, including I/O errors, goes to the adapter's listener instead of
            // propagating.
            adapter.getListener().onArticlePageException(e);
        }
    }


    @Override
    public void onUnBind() {
        bBitmap = null;
    }

    ///
    /// EVENTS
    ///

    @Override
    public void onDestroy() {
        // Cancels any pending autoplay tick before the view's bitmap is cleared.
        this.refresh.removeCallbacks(this.runnable);
        if (getBaseView() != null) getBaseView().setImageBitmap(null);
    }

    @Override
    public void onResume() {
        if (this.sequence.isAutoPlay() || this.autoplayTriggered) runAutoPlay();
    }

    @Override
    public void onPause() {
        stopAutoPlay();
    }

    @Override
    public void onReset(boolean simpleReset, Object argument) {
        // Any reset stops playback; it restarts only through a tap, onResume or a new bind.
        stopAutoPlay();
    }

    @Override
    public void onBackgroundIsLoaded() {}

    @Override
    public void onStartRescale() {}

    @Override
    public void onEndRescale() {}

    @Override
    public String getId() {return this.sequence.getId();}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector runs first, so onScroll has already updated `image` when ACTION_MOVE
        // renders below.
        boolean gestureResult = mGestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Keeps horizontally scrolling parents from stealing the drag from its first
                // event.
                TWXViewHelper.INSTANCE.requestDisallowHorizontalViews(getBaseView(),true);
                startScrollX = event.getX();
                startScrollY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A null result means the movement is still too small to decide, so the check
                // repeats on later moves.
                Boolean isScrollHorizontal = TWXViewHelper.INSTANCE.isScrollingHorizontally(adapter.getDensity(),startScrollY, startScrollX, event, 10);

                if (!requestDissalow && isScrollHorizontal != null) {
                    if (isScrollHorizontal) {
                        TWXViewHelper.INSTANCE.requestDissalowVerticalViews(getBaseView(),true);
                        onViewPager2Listener.onViewPager2Disable(true);
                    } else {
                        TWXViewHelper.INSTANCE.requestDissalowVerticalViews(getBaseView(),false);
                    }
                    requestDissalow = true;
                }
                // Draws whatever frame onScroll just selected; nothing is decoded when the index
                // is unchanged.
                renderImageSequence();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Re-enables the view pager that a horizontal drag disabled.
                onViewPager2Listener.onViewPager2Disable(false);
                requestDissalow = false;
                break;
        }
        return gestureResult;
    }


    public final class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distancex, float distancey) {

            // Autoplay sequences that do not allow swiping ignore drags completely.
            if (sequence.isAutoPlay() && !sequence.isAllowSwiping()) return super.onScroll(e1, e2, distancex, distancey);

            int a = (int) sequence.getWidth();
            int b = sequence.getCount();

            // Width 1000 and count 10 give sfWidth 100 and totalWidth 999; a looping totalX of 990
            // scrolled by 20 wraps to 0, and a totalX of 250 selects frame 2.
            int sfWidth = a / b;
            int totalWidth = (sfWidth * sequence.getCount()) - 1;

            // distanceX is positive when the finger moves left, so reversing the sign makes
            // rightward drags advance a reversed sequence.
            if (sequence.isReverse()) distancex = -distancex;

            if (sequence.isLoop()) {
                if (totalX + distancex > totalWidth) {
                    totalX = 0;
                } else if (totalX + distancex < 0) {
                    totalX = totalWidth;
                } else {
                    totalX +=distancex;
                }
            } else {
                if (totalX + distancex > totalWidth) {
                    totalX = totalWidth;
                } else if (totalX + distancex < 0) {
                    totalX = 0;
                } else {
                    totalX += distancex;
                }
            }

            image = (int) (totalX / sfWidth);

            // The analytics event is sent at most once per holder, because neither onBind nor
            // onUnBind clears this flag.
            if (!isAnalyticEventSent) {
                if (onAnalyticEventListener != null) {
                    onAnalyticEventListener.callback("view-image-sequence" ,sequence.getAnalyticsName());
                }
                isAnalyticEventSent = true;
            }
            return super.onScroll(e1, e2, distancex, distancey);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector keep delivering scroll and tap events for
            // the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A tap starts autoplay only on tap-to-play sequences that are not already playing;
            // every other tap stops playback.
            if (sequence.isTapPlayPause() && !autoplayTriggered) {

                runAutoPlay();

                if (!isAnalyticEventSent) {
                    if (onAnalyticEventListener != null) {
                        onAnalyticEventListener.callback("view-image-sequence", sequence.getAnalyticsName());
                    }
                    isAnalyticEventSent = true;
                }

            } else {
                stopAutoPlay();
            }
            return super.onSingleTapConfirmed(event);
        }
    }

    /**
     * Looks up the current frame's file through the adapter listener, decodes it and shows the
     * resulting bitmap, reporting any failure to that listener.
     */
    private void renderImageSequence() {

        if (image != previousImage) {
            previousImage = image;
            try {
                File file = adapter.getListener().getImageSequenceUrl(this.sequence,this.image);
                loadImageFromSD(false,file);

                if (getBaseView() != null) getBaseView().setImageBitmap(bBitmap);
            }catch (Exception e){
                adapter.getListener().onArticlePageException(e);
            }

        }
    }

    /**
     * Maps a frame index of a sequence to the file holding that frame.
     */
    public interface Listener{
        File getImageSequenceUrl(TWXImageSequence imageSequence, int image);
    }

    private void runAutoPlay() {
        if (!autoplayTriggered) {
            autoplayTriggered = true;
            // The first tick waits delay plus interval seconds; delay 1 and interval 0.5 give 1500
            // ms.
            this.refresh.postDelayed(this.runnable,(long) ((this.sequence.getDelay() + this.sequence.getInterval()) * 1000));
        }
    }

    private void stopAutoPlay() {
        autoplayTriggered = false;
        // Cancels only ticks still pending; the current frame stays on screen.
        this.refresh.removeCallbacks(this.runnable);
    }

}
