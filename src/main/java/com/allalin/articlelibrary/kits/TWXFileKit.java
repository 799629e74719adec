/*
 * Manages the app's on-disk folders and files. Path helpers place named folders under the internal
 * files directory. checkIfMovesToDataAreNeeded finds folders left in the older external files
 * location, and moveEverythingToData copies them across, deleting each source only after its copy
 * succeeds. The other static helpers copy, delete, size, list, hash, read and write files, mostly
 * answering false, zero, null or an empty string on failure; copy, readTextFile and
 * writeBytesToFile let IOException through instead.
 */
package com.allalin.articlelibrary.kits;

import android.content.Context;
import android.text.TextUtils;

import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.allalin.Allalin;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class TWXFileKit {
    /**
     * Folder names used under both the internal base and the older external base; cachePath and
     * the hidden variants prefix them with a dot.
     */
    public static final String TWIXL_MEDIA_CACHE = "AllalinCache";
    public static final String TWIXL_MEDIA_CONTENT_REPOSITORY = "AllalinContentRepository";
    public static final String TWIXL_MEDIA_CUSTOM_FONTS = "AllalinCustomFonts";
    private static final String TWIXL_MEDIA_BACKGROUND_IMAGES = "AllalinBackgroundImages";
    private static final String TWIXL_MEDIA_TEMPLATES = "AllalinTemplates";
    public static final TWXFileKit INSTANCE = new TWXFileKit();

    private TWXFileKit() {
    }

    /**
     * Base for every current path: the app's internal files directory.
     */
    private static String cachesPath(Context context) {
        String path = context.getFilesDir()
                .getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
        return path;
    }

    /**
     * Older base location, the app-specific external files directory; getExternalFilesDir returns
     * null when shared storage is unavailable, and that null is passed on so callers can tell
     * there is nothing to migrate.
     */
    private static String oldCachesPath(Context context) {
        if (context.getApplicationContext()
                .getExternalFilesDir(null) != null) {
            File externalFilesDir = context.getApplicationContext()
                    .getExternalFilesDir(null);
            Intrinsics.checkNotNull(externalFilesDir);
            return externalFilesDir.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static String checksum(String filepath) {
        // Throws NullPointerException for a null path; a missing file gives null through the File
        // overload.
        Intrinsics.checkNotNull(filepath);
        return checksum(new File(filepath));
    }

    public static void deleteRecursive(String attachmentPath) {
        if (attachmentPath != null) {
            deleteRecursive(new File(attachmentPath));
        }
    }

    public static ArrayList<String> listContentsOfPath(String path) {
        return listContentsOfPath(path, null);
    }

    /**
     * Returns the file's MD5 as 32 lowercase hex characters, or null when MD5 is unavailable or
     * the file cannot be opened. A read error after opening is rethrown as RuntimeException, and
     * the stream is closed in finally on both paths.
     */
    private static String checksum(File file) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            Intrinsics.checkNotNull(md);
        } catch (NoSuchAlgorithmException e) {
            TWXLogger.INSTANCE.error("Exception while getting Digest", e);
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            TWXLogger.INSTANCE.error("Exception while getting FileInputStream", e);
            return null;
        }
        byte[] buffer = new byte[8192];
        int read;
        String output;
        try {
            while ((read = is.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            // BigInteger drops leading zero digits, so a digest starting with byte 0x0f prints as
            // 31 hex digits; %32s left-pads it with a space, and the replace turns that into a
            // leading "0".
            String format = String.format(Locale.ENGLISH, "%32s", new BigInteger(1, md.digest()).toString(16));
            output = format.replace(' ', '0');
            Intrinsics.checkNotNullExpressionValue(output, "replace(...)");
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                TWXLogger.INSTANCE.error("Exception on closing MD5 input stream", e);
            }
        }
        return output;
    }

    public static String cachesPath(String subPath, Context context) {
        Intrinsics.checkNotNullParameter(subPath, "subPath");
        Intrinsics.checkNotNullParameter(context, "context");
        return cachesPath(context) + "/" + subPath;
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete only removes empty
     * directories. A failure in one child is caught and logged inside that child's own call. Its
     * siblings and the parent delete still run, and a parent that still holds a failed child
     * simply stays.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        Intrinsics.checkNotNullParameter(fileOrDirectory, "fileOrDirectory");
        try {
            if (fileOrDirectory.isDirectory()) {
                File[] listfile = fileOrDirectory.listFiles();
                if (listfile != null) {
                    Iterator<File> it = ArrayIteratorKt.iterator(listfile);
                    while (it.hasNext()) {
                        File child = it.next();
                        Intrinsics.checkNotNull(child);
                        deleteRecursive(child);
                    }
                }
            }
            fileOrDirectory.delete();
        } catch (Exception e) {
            TWXLogger.INSTANCE.error(e);
        }
    }

    /**
     * Returns bare names, not full paths, in the order listFiles gives them. A null or empty
     * filter keeps every entry; otherwise only names starting with the filter are kept, compared
     * case-sensitively. A missing path or a plain file yields an empty list.
     */
    public static ArrayList<String> listContentsOfPath(String path, String filter) {
        ArrayList contents = new ArrayList();
        Intrinsics.checkNotNull(path);
        File[] myDirs = new File(path).listFiles();
        if (myDirs != null) {
            Iterator<File> it = ArrayIteratorKt.iterator(myDirs);
            while (it.hasNext()) {
                File f = it.next();
                if (!TextUtils.isEmpty(filter)) {
                    String n = f.getName();
                    Intrinsics.checkNotNullExpressionValue(n, "getName(...)");
                    Intrinsics.checkNotNull(filter);
                    if (!StringsKt.startsWith(n, filter, false)) {
                        continue;
                    }
                }
                contents.add(f.getName());
            }
        }
        return contents;
    }

    /**
     * Yields an empty string instead of null when there is no external files directory, so callers
     * can pass the result straight to fileExists.
     */
    private static String oldCachesPath(String path, Context context) {
        String cachesPath = oldCachesPath(context);
        if (cachesPath == null) {
            return "";
        }
        return cachesPath + "/" + path;
    }

    /**
     * Recursively mirrors a file or tree into targetLocation, creating folders as needed and
     * overwriting files that already exist there. A folder that cannot be created aborts the copy
     * with IOException, and anything copied so far stays in place.
     */
    private static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            // Create the target directory if it doesn't exist
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException(Intrinsics.stringPlus("Cannot create dir ", targetLocation.getAbsolutePath()));
            }

            String[] children = sourceLocation.list();
            if (children != null) {
                Iterator<String> it = ArrayIteratorKt.iterator(children);
                while (it.hasNext()) {
                    String child = it.next();
                    // Each entry name is joined onto both the source and the target, so the tree's
                    // relative layout is kept.
                    copyDirectory(new File(sourceLocation, child),
                            new File(targetLocation, child));

                }
            }
        } else {
            // If it's a file, copy it
            File parentDir = targetLocation.getParentFile();
            if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                throw new IOException(Intrinsics.stringPlus("Cannot create dir ", parentDir.getAbsolutePath()));
            }
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        }
    }

    /**
     * Adds up file lengths through all subfolders; a null argument or a folder that cannot be
     * listed counts as 0. For example, a folder holding files of 100 and 250 bytes plus a
     * subfolder with one 50-byte file gives 400.
     */
    private static long getFolderSize(File folder) {
        long size = 0;
        if (folder != null) {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    Iterator<File> it = ArrayIteratorKt.iterator(files);
                    while (it.hasNext()) {
                        File oneFile = it.next();
                        size = (size + getFolderSize(oneFile));
                    }
                } else {
                    return size;
                }
            } else {
                size = folder.length();
            }
        }
        return size;
    }

    /**
     * Copies the old folder and its dot-prefixed variant into newPath, then deletes each old copy
     * only after a successful copy, and finally removes a dot-prefixed folder in the new location.
     */
    private static void moveFolderToData(String folderName, String newPath, Context context) {
        // Old paths come from the external base and the hidden new path from the internal base.
        // When no external folder exists, both old paths are empty strings and the two move steps
        // are skipped.
        String oldPath = oldCachesPath(folderName, context);
        String oldHiddenPath = oldCachesPath(Intrinsics.stringPlus(".", folderName), context);
        String newHiddenPath = cachesPath(Intrinsics.stringPlus(".", folderName), context);
        if (fileExists(oldPath)) {
            boolean copied = false;
            try {
                TWXLogger logger = TWXLogger.INSTANCE;
                logger.info(Intrinsics.stringPlus("Moving: ", oldPath));
                logger.info(Intrinsics.stringPlus("    To: ", newPath));
                copyDirectory(new File(oldPath), new File(newPath));
                copied = true;
            } catch (Exception e) {
                TWXLogger.INSTANCE.error(e);
            }
            // fileExists is checked again so deletion only happens when the source is still there
            // after a copy that raised no exception.
            if (copied && fileExists(oldPath)) {
                TWXLogger.INSTANCE.info(Intrinsics.stringPlus("Deleting: ", oldPath));
                deleteRecursive(oldPath);
            }
        }
        if (fileExists(oldHiddenPath)) {
            // A rename straight to newPath is tried first. If it succeeds the source is gone, so
            // the copy below fails and is logged, and the delete step is skipped.
            moveItemFromPath(oldHiddenPath, newPath);
            boolean copied = false;
            try {
                TWXLogger logger = TWXLogger.INSTANCE;
                logger.info(Intrinsics.stringPlus("Moving: ", oldHiddenPath));
                logger.info(Intrinsics.stringPlus("    To: ", newPath));
                copyDirectory(new File(oldHiddenPath), new File(newPath));
                copied = true;
            } catch (Exception e2) {
                TWXLogger.INSTANCE.error(e2);
            }
            if (copied && fileExists(oldHiddenPath)) {
                TWXLogger.INSTANCE.info(Intrinsics.stringPlus("Deleting: ", oldHiddenPath));
                deleteRecursive(oldHiddenPath);
            }
        }
        if (fileExists(newHiddenPath)) {
            TWXLogger.INSTANCE.info(Intrinsics.stringPlus("Deleting: ", newHiddenPath));
            deleteRecursive(newHiddenPath);
        }
    }

    public static String backgroundImagesPath(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return cachesPath(TWIXL_MEDIA_BACKGROUND_IMAGES, context);
    }

    /**
     * Unlike the other folders, the cache lives in a dot-prefixed folder, ".AllalinCache" under
     * the files directory.
     */
    public static String cachePath(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return cachesPath(Intrinsics.stringPlus(".", TWIXL_MEDIA_CACHE), context);
    }

    /**
     * Reports true when any of six old external folders exists: the fonts, content repository and
     * cache folders, each in plain and dot-prefixed form. Returns false at once when there is no
     * external files directory.
     */
    public static boolean checkIfMovesToDataAreNeeded(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (oldCachesPath(context) != null) {
            String oldFonts = oldCachesPath(TWIXL_MEDIA_CUSTOM_FONTS, context);
            String oldHiddenFonts = oldCachesPath(Intrinsics.stringPlus(".", TWIXL_MEDIA_CUSTOM_FONTS), context);
            String oldLocal = oldCachesPath(TWIXL_MEDIA_CONTENT_REPOSITORY, context);
            String oldHiddenLocal = oldCachesPath(Intrinsics.stringPlus(".", TWIXL_MEDIA_CONTENT_REPOSITORY), context);
            String oldCache = oldCachesPath(TWIXL_MEDIA_CACHE, context);
            String oldHiddenCache = oldCachesPath(Intrinsics.stringPlus(".", TWIXL_MEDIA_CACHE), context);
            return fileExists(oldFonts)
                    || fileExists(oldHiddenFonts)
                    || fileExists(oldLocal)
                    || fileExists(oldHiddenLocal)
                    || fileExists(oldCache)
                    || fileExists(oldHiddenCache);
        }
        return false;
    }

    /**
     * Copies one file byte for byte, overwriting dst. On any failure closeFinally closes the open
     * stream, keeping a close error as suppressed, before the original error is rethrown, so
     * neither stream is left open.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    if (len <= 0) {
                        break;
                    }
                    out.write(buf, 0, len);
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(out, th);
                throw th;
            }
            out.close();
        } catch (Throwable th) {
            CloseableKt.closeFinally(in, th);
            throw th;
        }
        in.close();
    }

    /**
     * Returns true unless mkdirs throws. A null path or one that already exists also gives true,
     * and a false result from mkdirs does not change the answer.
     */
    public static boolean createDirectory(String item) {
        boolean created = true;
        if (item != null && !fileExists(item)) {
            try {
                new File(item).mkdirs();
            } catch (Exception e) {
                created = false;
            }
        }
        return created;
    }

    public static String databasePath(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Ends with a slash, so callers can append a file name directly.
        return cachesPath(context) + "/db/";
    }

    /**
     * A missing item counts as deleted. A folder is removed through deleteRecursive and reported
     * true whatever it leaves behind, and only a plain file reports the result of File.delete.
     */
    public static boolean deleteItem(String item) {
        Intrinsics.checkNotNull(item);
        File file = new File(item);
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            deleteRecursive(file);
            return true;
        }
        return file.delete();
    }

    public static boolean fileExists(String filepath) {
        if (filepath == null) {
            return false;
        }
        return new File(filepath).exists();
    }

    /**
     * A missing path, or anything that is neither a file nor a folder, gives 0.
     */
    public static long fileSize(String path) {
        Intrinsics.checkNotNull(path);
        File file = new File(path);
        if (file.isFile()) {
            return file.length();
        }
        if (file.isDirectory()) {
            return getFolderSize(file);
        }
        return 0;
    }

    public static String fontsPath(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return cachesPath(TWIXL_MEDIA_CUSTOM_FONTS, context);
    }

    /**
     * Any exception from the library call is logged and turned into an empty string.
     */
    public static String formattedFileSize(long fileSize) {
        try {
            String formatFileSize = Allalin.formatFileSize(fileSize);
            Intrinsics.checkNotNull(formatFileSize);
            return formatFileSize;
        } catch (Exception e) {
            TWXLogger.INSTANCE.error("Failed to formattedFileSize", e);
            return "";
        }
    }

    public static String getExtension(String filepath) {
        String fileExt = Allalin.fileExt(filepath);
        Intrinsics.checkNotNullExpressionValue(fileExt, "fileExt(...)");
        return fileExt;
    }

    /**
     * True for an existing plain file or a folder with at least one entry, files or subfolders
     * alike. A missing path, an empty or unlistable folder, and any exception, including the one a
     * null path raises, give false.
     */
    public static boolean hasFiles(String path) {
        try {
            Intrinsics.checkNotNull(path);
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    return true;
                }
                File[] children = file.listFiles();
                if (children != null) {
                    return children.length != 0;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isDirectory(String path) {
        Intrinsics.checkNotNull(path);
        File file = new File(path);
        return file.isDirectory();
    }

    public static String localPath(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return cachesPath(TWIXL_MEDIA_CONTENT_REPOSITORY, context);
    }

    /**
     * Migration runs in a fixed order: fonts, background images, content repository, then cache.
     * Each step logs and continues on its own failure, so one folder failing does not stop the
     * others.
     */
    public static void moveEverythingToData(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        moveFolderToData(TWIXL_MEDIA_CUSTOM_FONTS, fontsPath(context), context);
        moveFolderToData(TWIXL_MEDIA_BACKGROUND_IMAGES, backgroundImagesPath(context), context);
        moveFolderToData(TWIXL_MEDIA_CONTENT_REPOSITORY, localPath(context), context);
        moveFolderToData(TWIXL_MEDIA_CACHE, cachePath(context), context);
    }

    /**
     * The result of renameTo is ignored, and a null source or destination leaves everything as it
     * is.
     */
    public static void moveItemFromPath(String source, String destination) {
        if (!(source == null || destination == null)) {
            new File(source).renameTo(new File(destination));
        }
    }

    public static JSONObject readJsonObjectFromFile(String filePath) throws IOException, JSONException {
        String text = readTextFile(filePath);
        return new JSONObject(text);
    }

    /**
     * Every line gets "\n" appended, the last one included, so a file holding "a\r\nb" reads back
     * as "a\nb\n"; a missing file throws FileNotFoundException.
     */
    public static String readTextFile(String jsonFilePath) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(jsonFilePath));
        StringBuilder jsonContent = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            jsonContent.append(line).append("\n");
        }
        reader.close();
        String content = jsonContent.toString();
        Intrinsics.checkNotNullExpressionValue(content, "toString(...)");
        return content;
    }

    public static void recreateDirectory(String folderPath) {
        // Creation is attempted only when deleteItem reports success; a plain file that cannot be
        // deleted leaves the path untouched.
        if (deleteItem(folderPath)) {
            createDirectory(folderPath);
        }
    }

    public static String templatesPath(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return cachesPath(TWIXL_MEDIA_TEMPLATES, context);
    }

    public static void writeBytesToFile(String filePath, byte[] bytes) throws IOException {
        Intrinsics.checkNotNull(filePath);
        // The parent folder is taken up to the last "/".
        int indexOf = filePath.lastIndexOf("/");
        // For "a/b/c.bin" the folder is "a/b". A path without "/" gives index -1, and substring
        // then throws StringIndexOutOfBoundsException.
        String embeddedTextcheckFolder = filePath.substring(0, indexOf);
        Intrinsics.checkNotNullExpressionValue(embeddedTextcheckFolder, "substring(...)");
        File file = new File(embeddedTextcheckFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        // An existing file at this path is overwritten.
        OutputStream os = new FileOutputStream(new File(filePath));
        os.write(bytes);
        os.flush();
        os.close();
    }
}
