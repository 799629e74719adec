/*
 * Holds the views of the fragment_pdf_reader layout, looked up once by id in the constructor.
 * inflate builds the layout without a parent, so the caller must add getRoot() to a container
 * itself.
 */
package com.allalin.pdflibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allalin.pdflibrary.R;
import com.allalin.pdflibrary.views.TWXPdfViewCtrl;

/** Holds the views of fragment_pdf_reader. */
public final class FragmentPdfReaderBinding {
  private final FrameLayout rootView;

  public final TWXPdfViewCtrl pdfviewer;

  public final FrameLayout tocView;

  public final RecyclerView list;

  public final TextView nothingFoundText;

  public final ProgressBar progressBar;

  public final TextView pageNumbering;

  private FragmentPdfReaderBinding(FrameLayout rootView) {
    this.rootView = rootView;
    // findViewById gives null for an id the layout lacks; the fields are not checked.
    this.pdfviewer = rootView.findViewById(R.id.pdfviewer);
    this.tocView = rootView.findViewById(R.id.toc_view);
    this.list = rootView.findViewById(R.id.list);
    this.nothingFoundText = rootView.findViewById(R.id.nothing_found_text);
    this.progressBar = rootView.findViewById(R.id.progress_bar);
    this.pageNumbering = rootView.findViewById(R.id.page_numbering);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentPdfReaderBinding inflate(LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params.
    return new FragmentPdfReaderBinding((FrameLayout) inflater.inflate(R.layout.fragment_pdf_reader, null, false));
  }
}
