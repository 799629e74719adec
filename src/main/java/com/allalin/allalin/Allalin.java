package com.allalin.allalin;

import java.util.Locale;

/**
 * Small helpers for file names and sizes.
 */
public final class Allalin {

    private Allalin() {
    }

    /**
     * A size in bytes for people, for example 1536 gives "1.5 kB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        // Sizes here are at least 1024, so exponent is at least 1 and indexes "kMGTPE" from "k".
        // For 1536, log base 1024 is about 1.06, giving exponent 1 and 1536 / 1024 = "1.5 kB".
        int exponent = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.ENGLISH, "%.1f %sB", size / Math.pow(1024, exponent), "kMGTPE".charAt(exponent - 1));
    }

    /**
     * The extension of the file a path or URL names, without the dot; "" when it has none.
     */
    public static String fileExt(String path) {
        String name = fileBaseName(path);
        // The last dot counts, so "b.tar.gz" gives "gz"; a name without a dot gives "".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The name of the file a path or URL names, without folders, query or fragment.
     */
    public static String fileBaseName(String path) {
        if (path == null) {
            return "";
        }
        // Query and fragment go first, so a slash inside them can't be taken as a folder:
        // "a/b.zip?x=1" gives "b.zip".
        String name = path.replaceAll("[?#].*$", "");
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
