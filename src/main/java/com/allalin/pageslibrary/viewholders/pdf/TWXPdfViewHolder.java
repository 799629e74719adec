/*
 * Shows a web viewer element whose content is a PDF file, inside the PDF library's page control.
 * On each bind the adapter's listener supplies the file and the handler, and the control is shut
 * down both before it is opened again and when the holder is destroyed.
 */
package com.allalin.pageslibrary.viewholders.pdf;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.TWXWebviewer;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;
import com.allalin.pdflibrary.handler.TWXPdfIHandler;
import com.allalin.pdflibrary.views.TWXPdfViewCtrl;

import java.io.File;

/**
 * A web viewer whose url is a PDF: the document shown in the PDF reader's page view, its links
 * handled by the listener's PDF handler.
 */
public final class TWXPdfViewHolder extends TWXBaseArticleViewHolder<TWXPdfViewCtrl, TWXWebviewer> {
    /**
     * Passed into every init call, so the PDF control can start activities for results.
     */
    private final ActivityResultLauncher<Intent> launcher;

    public TWXPdfViewHolder(Context context, ActivityResultLauncher<Intent> launcher) {
        super(context, new TWXPdfViewCtrl(context, null));
        this.launcher = launcher;
    }

    @Override
    public void onBind(TWXWebviewer item, TWXArticleRecyclerPageAdapter adapter, boolean isScrolling) {
        super.onBind(item, adapter, isScrolling);
        Listener listener = adapter.getListener();
        getBaseView().setElevation(item.getElevation(adapter.getMediaHolder()));
        // This is the same call onDestroy makes. Running it before init lets a holder bound again
        // close the earlier document before opening the next one.
        getBaseView().onDestroyFragment();
        // The file's path comes from the listener, so the listener decides which local copy of the
        // element is opened.
        getBaseView().init(listener.getPdfHandler(), launcher, false, listener.getPdfFile(item).getPath(), "");
    }

    @Override
    public void onDestroy() {
        getBaseView().onDestroyFragment();
    }

    /**
     * adapter.getListener() is assignable to this interface, so the page adapter's listener must
     * provide both members.
     */
    public interface Listener {
        File getPdfFile(TWXWebviewer webviewer);

        TWXPdfIHandler getPdfHandler();
    }
}
