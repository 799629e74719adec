/*
 * Feeds a RecyclerView of page thumbnails for the PDF held in the reader options, either as one
 * column of single pages or in a two-up layout. In two-up mode a blank spacer takes position 0, so
 * each adapter position maps to page position - 1, and pages alternate between right- and
 * left-aligned layouts. Binding reads the current page from the options to highlight it and its
 * spread partner, sizes the image to the page's aspect ratio, and loads the thumbnail
 * asynchronously with Picasso. Errors while counting pages, and taps on a cell, go to the
 * listener.
 */
package com.allalin.pdflibrary.list;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;
import com.allalin.pdflibrary.R;
import com.allalin.pdflibrary.models.TWXPdfReaderOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class TWXPageViewAdapter extends RecyclerView.Adapter<TWXPageViewAdapter.ViewHolder> {
    /**
     * Serves as the height of every cell, the square size thumbnails are resized to, and the
     * fallback page width and height.
     */
    private final int viewRadius;
    private final TWXPageViewListener listener;
    private final TWXPdfReaderOptions options;

    public TWXPageViewAdapter(TWXPageViewListener listener, TWXPdfReaderOptions options, int viewRadius) {
        this.listener = listener;
        this.options = options;
        this.viewRadius = viewRadius;
    }

    @Override
    public int getItemCount() {
        // With no document loaded the list is empty; when counting pages throws, the list is also
        // empty and the error is passed to the listener.
        if (this.options.getDoc() != null) {
            try {
                if (this.options.isTwoUp()) {
                    PDFDoc doc = this.options.getDoc();
                    // An extra leading cell is shown in two-up mode
                    return doc.getPageCount() + 1;
                }
                PDFDoc doc2 = this.options.getDoc();
                return doc2.getPageCount();
            } catch (PDFException e) {
                this.listener.onPDFError(e);
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 3 selects the centered layout. In two-up mode, 0 is the spacer, even positions get
        // type 1 (left layout) and odd positions get type 2 (right layout), so position 1 is page
        // 0 on the right and positions 2 and 3 are pages 1 and 2 as a left/right pair.
        if (!this.options.isTwoUp()) {
            return 3;
        }
        if (position == 0) {
            return 0;
        }
        return position % 2 == 0 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int page = this.options.getPage();
        // In two-up mode the spacer shifts pages by one, so position 0 gives pageIndex -1.
        int pageIndex = this.options.isTwoUp() ? position - 1 : position;
        if (pageIndex == page) {
            holder.getView().setBackground(new ColorDrawable(this.options.getFocusBackground()));
        } else if (page == 0 && position == 0 && this.options.isTwoUp()) {
            holder.getView().setBackground(new ColorDrawable(this.options.getFocusBackground()));
        } else if (pageIndex == page + 1 && pageIndex % 2 == 0 && this.options.isTwoUp()) {
            holder.getView().setBackground(new ColorDrawable(this.options.getFocusBackground()));
        } else if (pageIndex == page - 1 && pageIndex % 2 == 1 && this.options.isTwoUp()) {
            holder.getView().setBackground(new ColorDrawable(this.options.getFocusBackground()));
        } else {
            holder.getView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        holder.getView().setOnClickListener(view -> this.listener.onPagePressed(pageIndex));
        // The spacer view has no child views, so its holder's lookups are null and the text and
        // image steps are skipped for it.
        if (holder.getNumberText() != null) {
            holder.getNumberText().setText(String.valueOf(pageIndex + 1));
        }
        if (holder.getImageView() != null) {
            // The page index and password travel as query parameters of a URI built on the
            // document path, and Picasso loads that URI.
            Uri.Builder builder = new Uri.Builder();
            builder.path(this.options.getPath());
            builder.appendQueryParameter("page", String.valueOf(pageIndex));
            builder.appendQueryParameter("password", this.options.getPassword());
            Uri uri = builder.build();
            // Clears a thumbnail left over from a recycled holder so it is not shown while the new
            // load is pending.
            holder.getImageView().setImageBitmap(null);
            // Fall back to the view radius when the page size cannot be read
            double width = this.viewRadius;
            double height = this.viewRadius;
            try {
                PDFPage pdfPage = this.options.getDoc().getPage(pageIndex);
                width = pdfPage.getWidth();
                height = pdfPage.getHeight();
            } catch (PDFException e) {
                e.printStackTrace();
            }
            ConstraintSet constraintSet = new ConstraintSet();
            // Starts from the constraints of the layout this holder was inflated from, so that
            // only the image's ratio changes.
            constraintSet.clone(holder.getView().getContext(), holder.getConstraintSet());
            // Width stays a double and height becomes an int, so a 612 by 792 page gives
            // "612.0:792".
            constraintSet.setDimensionRatio(holder.getImageView().getId(), width + ":" + (int) height);
            RequestCreator request = Picasso.get().load(uri);
            // RGB_565 stores two bytes per pixel, half of ARGB_8888, and gives up transparency.
            request.config(Bitmap.Config.RGB_565);
            int size = this.viewRadius;
            request.resize(size, size);
            request.centerCrop();
            request.into(holder.getImageView(), null);
            // The cast requires the root of each inflated item layout to be a ConstraintLayout.
            ConstraintLayout view = (ConstraintLayout) holder.getView();
            view.setConstraintSet(constraintSet);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from;
        int layoutId;
        View view;
        // Type 0 builds an empty spacer with no layout resource, marked by layoutId -1.
        if (viewType == 0) {
            layoutId = -1;
            view = new LinearLayout(parent.getContext());
        } else if (viewType != 1) {
            if (viewType != 2) {
                from = LayoutInflater.from(parent.getContext());
                layoutId = R.layout.fragment_page_item_center;
            } else {
                from = LayoutInflater.from(parent.getContext());
                layoutId = R.layout.fragment_page_item_right;
            }
            view = from.inflate(layoutId, parent, false);
        } else {
            from = LayoutInflater.from(parent.getContext());
            layoutId = R.layout.fragment_page_item_left;
            view = from.inflate(layoutId, parent, false);
        }
        // -1 is MATCH_PARENT, so cells span the list width and are viewRadius pixels tall.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, this.viewRadius);
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view, layoutId);
    }

    /**
     * Looks up its child views once, at creation; any id the view lacks leaves that field null, as
     * happens for the spacer.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final ImageView imageView;
        private final ProgressBar progressBar;
        private final TextView numberText;
        /**
         * Holds the id of the layout resource the view was inflated from, not a ConstraintSet;
         * onBindViewHolder clones constraints from it.
         */
        private final int constraintSet;

        public ViewHolder(View view, int constraintSet) {
            super(view);
            this.view = view;
            this.imageView = (ImageView) view.findViewById(R.id.imageView);
            this.numberText = (TextView) view.findViewById(R.id.page_number);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            this.constraintSet = constraintSet;
        }

        public final View getView() {
            return this.view;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public final TextView getNumberText() {
            return this.numberText;
        }

        public final int getConstraintSet() {
            return this.constraintSet;
        }
    }

    /**
     * onPagePressed receives the page index, not the adapter position.
     */
    public interface TWXPageViewListener {
        void onPDFError(PDFException pDFException);

        void onPagePressed(int page);
    }
}
