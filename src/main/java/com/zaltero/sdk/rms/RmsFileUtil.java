package com.zaltero.sdk.rms;

import com.microsoft.rightsmanagement.UserPolicy;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** File and permission helpers of the rights-protected documents. */
final class RmsFileUtil {
    private RmsFileUtil() {
    }

    /** RmsSecurityHandler's permission bits: 0x1 all (owner), 0x2 view only, 0x4 print, 0x8 edit, 0x10 extract. */
    static int getPermissions(UserPolicy policy) {
        // An owner gets 0x1 alone, without the other bits.
        if (policy.accessCheck("OWNER")) {
            return 0x1;
        }
        int permissions = 0;
        if (policy.accessCheck("PRINT")) {
            permissions |= 0x4;
        }
        if (policy.accessCheck("EDIT")) {
            permissions |= 0x8;
        }
        if (policy.accessCheck("EXTRACT")) {
            permissions |= 0x10;
        }
        // With no print, edit or extract right the result is view only, 0x2. Print and edit
        // together give 0x4 | 0x8 = 0xC.
        return permissions == 0 ? 0x2 : permissions;
    }

    /** A file name made from the SHA-1 of the path, with the path's extension. */
    static String getHashedName(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(path.getBytes(StandardCharsets.UTF_8));
            String extension = getExtension(path);
            // %040x keeps leading zeros, so the name is always 40 hex digits, followed by ".pdf"
            // for a path ending in ".pdf".
            return String.format("%040x", new BigInteger(1, digest)) + (extension.isEmpty() ? "" : "." + extension);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Failed deletes are ignored. With deleteSelf false the directory is only emptied.
     */
    static void deleteDirectory(File directory, boolean deleteSelf) {
        // listFiles gives null for a non-directory or an unreadable one, and then there are no
        // children to delete.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child, true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            directory.delete();
        }
    }

    /** Without the dot; "" when the name has none. */
    static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so "dir.v2/file" gives "". A
        // trailing dot also gives "".
        return dot <= path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    static void deleteFile(String path) {
        new File(path).delete();
    }

    static boolean copyFile(File from, File to) {
        try {
            // An existing target is overwritten. Any I/O failure gives false.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The path itself when it is free, else "name (n).ext" with the first free n. */
    static String getUniquePath(String path) {
        String extension = getExtension(path);
        String base = extension.isEmpty() ? path : path.substring(0, path.length() - extension.length() - 1);
        String unique = path;
        // Example: when "a.pdf" is taken this tries "a (1).pdf", then "a (2).pdf", and so on.
        for (int n = 1; new File(unique).exists(); n++) {
            unique = base + " (" + n + ")" + (extension.isEmpty() ? "" : "." + extension);
        }
        return unique;
    }

    /** extension with its dot, as ".ppdf" */
    static String changeExtension(String path, String extension) {
        String old = getExtension(path);
        // "a.pdf" with ".ppdf" gives "a.ppdf". A name with no extension gets the new one appended.
        return (old.isEmpty() ? path : path.substring(0, path.length() - old.length() - 1)) + extension;
    }
}
