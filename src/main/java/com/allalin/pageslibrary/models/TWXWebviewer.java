/*
 * Models an embedded web view: display and interaction flags, a load-complete flag and a URL.
 * getUrl passes the stored URL through Companion.replacer and then URLDecoder. If decoding fails
 * it returns the stored text unchanged. The elevation for each kind of container is one higher
 * than TWXSound's for the same container.
 */
package com.allalin.pageslibrary.models;

import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public final class TWXWebviewer extends TWXTwixlElement implements Serializable {
    public static final TWXWebviewer.Companion Companion = new TWXWebviewer.Companion((DefaultConstructorMarker)null);
    private boolean isTransparent;
    private boolean isShowLoadingIndicator;
    private boolean isOpenLinksInline;
    private boolean isUserInteractionAllowed;
    private boolean isScaleToFit;
    private boolean isShowScrollbars;
    private boolean isFirsttimeloadedcomplete;
    private String url;

    public final boolean isTransparent() {
        return this.isTransparent;
    }

    public final void setTransparent(boolean isTransparent) {
        this.isTransparent = isTransparent;
    }

    public final boolean isShowLoadingIndicator() {
        return this.isShowLoadingIndicator;
    }

    public final void setShowLoadingIndicator(boolean isShowLoadingIndicator) {
        this.isShowLoadingIndicator = isShowLoadingIndicator;
    }

    public final boolean isOpenLinksInline() {
        return this.isOpenLinksInline;
    }

    public final void setOpenLinksInline(boolean isOpenLinksInline) {
        this.isOpenLinksInline = isOpenLinksInline;
    }

    public final boolean isUserInteractionAllowed() {
        return this.isUserInteractionAllowed;
    }

    public final void setUserInteractionAllowed(boolean isUserInteractionAllowed) {
        this.isUserInteractionAllowed = isUserInteractionAllowed;
    }

    public final boolean isScaleToFit() {
        return this.isScaleToFit;
    }

    public final void setScaleToFit(boolean isScaleToFit) {
        this.isScaleToFit = isScaleToFit;
    }

    public final boolean isShowScrollbars() {
        return this.isShowScrollbars;
    }

    public final void setShowScrollbars(boolean isShowScrollbars) {
        this.isShowScrollbars = isShowScrollbars;
    }

    public final boolean isFirsttimeloadedcomplete() {
        return this.isFirsttimeloadedcomplete;
    }

    public final void setFirsttimeloadedcomplete(boolean isFirsttimeloadedcomplete) {
        this.isFirsttimeloadedcomplete = isFirsttimeloadedcomplete;
    }

    public final String getUrl() {
        try {
            // Example: "a%20b+c" leaves replacer unchanged, and the decode then gives "a b c". A
            // bad escape such as "%zz" makes decode throw IllegalArgumentException, and the raw
            // URL is returned instead.
            String s = Companion.replacer(new StringBuffer(this.url));
            String s1 = URLDecoder.decode(s, "utf-8");
            return s1;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return this.url;
        }
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getElevation(TWXMediaHolder parent) {
        // Gives 4 on a page, 18 in a state and 10 in a scrollable, which is below the scrollable's
        // own 13. Any other parent, null included, gives 0.
        if (parent instanceof TWXPage) {
            return 4;
        } else if (parent instanceof TWXState) {
            return 18;
        } else {
            return parent instanceof TWXScrollable ? 10 : 0;
        }
    }

    public TWXWebviewer(String id, double x, double y, double width, double height) {
        super(id, x, y, width, height, true);
    }

    public final boolean isValid() {
        return this.isValidWidthHeight();
    }

    public static final class Companion {
        // Masks '%' and '+' so that decoding keeps them literal, then restores them.
        private final String replacer(StringBuffer originalurl) {
            String s = originalurl.toString();
            String s1 = s;

            try {
                StringBuffer stringBuffer = new StringBuffer();
                String val = s.toString();

                for(int i = 0; i < val.length(); ++i) {
                    char val_work = val.charAt(i);
                    switch(val_work) {
                        case '%':
                            stringBuffer.append("<percentage>");
                            break;
                        case '+':
                            stringBuffer.append("<plus>");
                            break;
                        default:
                            stringBuffer.append(val_work);
                    }
                }

                s1 = stringBuffer.toString();

                // After masking, the text holds no '%' or '+', so this decode leaves it as it is.
                s = URLDecoder.decode(s1, "utf-8");

            } catch (Exception e) {
                Log.e(TWXWebviewer.class.getName(), e.getMessage());
                // Any failure here is logged and returns s1, which by then may already hold the
                // masked placeholders.
                return s1;
            }

            try {
                // Every "<percentage>" or "<plus>" in the text is turned back, including any that
                // were in the input before masking.
                s = Pattern.compile("<percentage>").matcher(s).replaceAll("%");
                s1 = Pattern.compile("<plus>").matcher(s).replaceAll("+");
            } catch (Exception e) {
                Log.e(TWXWebviewer.class.getName(), e.getMessage());
                // If restoring fails, the decoded text is returned with its placeholders still in
                // it.
                return s;
            }

            return s1;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
