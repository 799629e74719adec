/*
 * Packages one deferred action, picked by kind, with its operands held in final fields, and
 * performs it in run(). Kind 0 hands a file and download id to the PDF download progress activity,
 * kind 1 walks a set of j_2 holders, and any other kind passes value and extra on through an o_2
 * target.
 */
package com.allalin.articlelibrary.ui.activities.pdf;

import F0.o_2;

import java.util.concurrent.CopyOnWriteArraySet;

import p0.h;
import p0.j_2;

import z1.b_2;

public final class PdfDispatchTask implements Runnable {
    // selects which deferred action run() performs
    public final int kind;
    public final Object target;
    public final int value;
    public final Object extra;

    /**
     * Takes value before kind, unlike the field order; run() casts target and extra to the types
     * its kind expects, without checking them first.
     */
    public PdfDispatchTask(int value, int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    public PdfDispatchTask(TWXExternalPDFDownloadProgressActivity twxExternalPDFDownloadProgressActivity, String file, int downloadId) {
        kind = 0;
        this.target = twxExternalPDFDownloadProgressActivity;
        this.extra = file;
        this.value = downloadId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                // The copy-on-write set is iterated over a snapshot, so holders added or removed
                // during the loop never break it.
                CopyOnWriteArraySet<j_2> copyOnWriteArraySet = (CopyOnWriteArraySet<j_2>) this.target;
                int i = this.value;
                h event = (h) this.extra;
                for (j_2 holder : copyOnWriteArraySet) {
                    if (!holder.d) {
                        // A value of -1 skips only the b call; the holder is still marked and
                        // passed to event.
                        if (i != -1) {
                            holder.b.b(i);
                        }
                        holder.c = true;
                        event.a(holder.a);
                    }
                }
                return;
            case 0:
                TWXExternalPDFDownloadProgressActivity.handleDownloadResult((TWXExternalPDFDownloadProgressActivity) this.target, (String) this.extra, this.value);
                return;
            default:
                b_2 handler = (b_2) ((o_2) this.target).c;
                handler.d(this.value, this.extra);
                return;
        }
    }
}
