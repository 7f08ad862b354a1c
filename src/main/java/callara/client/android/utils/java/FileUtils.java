/*
 * File helpers for testing existence, replacing one file by renaming another onto it, deleting a
 * directory tree, and naming an image type from a file's leading bytes. getFileHeader produces the
 * hex string that getImageFileType matches prefixes against. deleteDirectory and deleteQuietly
 * call each other to walk a tree depth first, so each directory is emptied before its own delete.
 */
package callara.client.android.utils.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static boolean checkFile(File file) {
        return file != null && file.exists();
    }

    /** Moves source onto target, replacing what target held. */
    public static boolean fileRename(File target, File source) {
        // A null or missing source fails at once, before the target is touched.
        if (!checkFile(source)) {
            return false;
        }
        // target must be non-null. The delete's result is not checked, so a failed delete shows up
        // only as renameTo returning false.
        if (target.exists()) {
            target.delete();
        }
        return source.renameTo(target);
    }

    public static void deleteDirectory(File dir) {
        // A null dir, a plain file or an unlistable directory gives null children, so only the
        // final delete runs.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child goes through deleteQuietly, so subdirectories are emptied first;
                // failures are ignored.
                deleteQuietly(child);
            }
        }
        if (dir != null) {
            // File.delete removes a directory only when it is empty, so this succeeds only if
            // every child went.
            dir.delete();
        }
    }

    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            deleteDirectory(file);
            // Success is judged by the directory no longer existing, since deleteDirectory returns
            // nothing.
            return !file.exists();
        }
        return file.delete();
    }

    /** The first four bytes of a file as upper-case hex, or null when it can't be read. */
    public static String getFileHeader(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[4];
            // read gives the number of bytes that came, up to four. An empty file gives -1, so the
            // loop does not run and the result is "".
            int read = in.read(head);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < read; i++) {
                // Masking to 0..255 with %02X gives two digits per byte, e.g. byte -1 becomes FF
                // and 10 becomes 0A.
                builder.append(String.format("%02X", head[i] & 0xff));
            }
            return builder.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The image type a file header names: jpg, png, gif, bmp, webp, or "" when unknown. */
    public static String getImageFileType(String header) {
        // Null, as getFileHeader returns for an unreadable file, gives the empty string. A header
        // shorter than a prefix never matches it.
        if (header == null) {
            return "";
        } else if (header.startsWith("FFD8FF")) {
            return "jpg";
        } else if (header.startsWith("89504E47")) {
            return "png";
        } else if (header.startsWith("47494638")) {
            return "gif";
        } else if (header.startsWith("424D")) {
            return "bmp";
        } else if (header.startsWith("52494646")) {
            return "webp";
        }
        return "";
    }
}
