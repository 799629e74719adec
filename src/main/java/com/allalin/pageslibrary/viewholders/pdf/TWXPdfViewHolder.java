package com.allalin.pageslibrary.viewholders.pdf;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.TWXWebviewer;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;
import com.allalin.pdflibrary.handler.TWXPdfIHandler;

import java.io.File;

/**
 * A web viewer whose url is a PDF, shown in the PDF viewer.
 */
public final class TWXPdfViewHolder extends TWXBaseArticleViewHolder<FrameLayout, TWXWebviewer> {
    private final ActivityResultLauncher<Intent> launcher;

    public TWXPdfViewHolder(Context context, ActivityResultLauncher<Intent> launcher) {
        super(context, new FrameLayout(context));
        this.launcher = launcher;
    }

    @Override
    public void onBind(TWXWebviewer item, TWXArticleRecyclerPageAdapter adapter, boolean isScrolling) {
        super.onBind(item, adapter, isScrolling);
        getBaseView().setElevation(item.getElevation(adapter.getMediaHolder()));
    }

    public interface Listener {
        File getPdfFile(TWXWebviewer webviewer);

        TWXPdfIHandler getPdfHandler();
    }
}
