/*
 * Shows a button element, or a full-screen movie, as an ImageView. A touch listener switches
 * between the normal and click images, and a click listener runs the element's behaviour. onBind
 * stores the element and adapter, sets the depth from the adapter's media holder, then clears and
 * reloads the normal image. Image urls and action handling come from the page adapter's listener,
 * so a holder must be bound before any touch or click is handled. For a button, each tap passes
 * every action to the listener in list order. For a movie, a tap asks for full-screen playback,
 * and each of these sends a "view-button" analytics event.
 */
package com.allalin.pageslibrary.viewholders.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.TWXAction;
import com.allalin.pageslibrary.models.TWXButton;
import com.allalin.pageslibrary.models.TWXMovie;
import com.allalin.pageslibrary.models.TWXTwixlElement;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * A button: its normal image, the click image while pressed, and its actions on a tap. A movie that
 * plays full screen is shown as a button that opens it.
 */
@SuppressLint("ClickableViewAccessibility")
public final class TWXButtonViewHolder extends TWXBaseArticleViewHolder<ImageView, TWXTwixlElement> {
    /**
     * Called once per action, or once per movie tap, and never checked for null.
     */
    private final TWXCallbackAnalyticEvent onAnalyticEventListener;

    public TWXButtonViewHolder(Context context, TWXCallbackAnalyticEvent onAnalyticEventListener) {
        super(context, new ImageView(context));
        this.onAnalyticEventListener = onAnalyticEventListener;
        // Stretches the image to fill the button's frame whatever its aspect ratio.
        getBaseView().setScaleType(ImageView.ScaleType.FIT_XY);
        getBaseView().setOnClickListener(v -> onClick());
        // On ACTION_DOWN the click image is shown; on ACTION_UP or ACTION_CANCEL the normal image
        // returns.
        getBaseView().setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                showImage(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                showImage(false);
            }
            // Returning false leaves the event to the view, so the click listener still fires
            // after ACTION_UP.
            return false;
        });
    }

    @Override
    public void onBind(TWXTwixlElement item, TWXArticleRecyclerPageAdapter adapter, boolean isScrolling) {
        super.onBind(item, adapter, isScrolling);
        // The depth depends on the holder kind, for example 15 for a button on a page or 20 inside
        // a state.
        getBaseView().setElevation(item.getElevation(adapter.getMediaHolder()));
        // Clears whatever image a previous binding left, so a button with no normal image shows
        // nothing.
        getBaseView().setImageDrawable(null);
        showImage(false);
    }

    /** Buttons of links and overlays have no images. */
    private void showImage(boolean pressed) {
        // Movie elements bound to this holder have no images, so they return here.
        if (!(element instanceof TWXButton)) {
            return;
        }
        TWXButton button = (TWXButton) element;
        String image = pressed ? button.getClick() : button.getNormal();
        // A missing normal or click image leaves the view as it is.
        if (image != null) {
            Listener listener = pageAdapter.getListener();
            String url = pressed ? listener.getButtonClickUrl(button) : listener.getButtonNormalUrl(button);
            // A PDF page comes with the query that TWXPicassoHandler renders; an image is a file.
            Picasso.get().load(url.contains("?") ? Uri.parse(url) : Uri.fromFile(new File(url)))
                    .noPlaceholder().into(getBaseView());
        }
    }

    private void onClick() {
        TWXArticleRecyclerPageAdapter.AdapterListener listener = pageAdapter.getListener();
        // A movie has no inline player here, so the listener receives null in place of a player.
        if (element instanceof TWXMovie) {
            listener.onFullscreenClicked(null, element);
            onAnalyticEventListener.callback("view-button", ((TWXMovie) element).getAnalyticsName());
        } else if (element instanceof TWXButton) {
            // Actions run in list order, and each one also sends its own analytics event. An empty
            // list does nothing.
            for (TWXAction action : ((TWXButton) element).getActions()) {
                listener.onButtonClicked(action);
                onAnalyticEventListener.callback("view-button", action.getAnalyticsName());
            }
        }
    }

    /**
     * Supplies the normal and pressed image urls and carries out one action per call.
     */
    public interface Listener {
        String getButtonNormalUrl(TWXButton button);

        String getButtonClickUrl(TWXButton button);

        void onButtonClicked(TWXAction action);
    }
}
