/*
 * Decompresses gzip bytes in memory and extracts a zip archive into a folder; both stream through
 * one copy loop with an 8 KB buffer.
 */
package yourpet.client.android.corelibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static byte[] unGZip(byte[] data) throws IOException {
        // Data without a gzip header makes this constructor throw an IOException.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            // Closing the gzip stream also closes the byte-array source; the output buffer needs
            // no closing.
            in.close();
        }
        return out.toByteArray();
    }

    /** Extracts every entry of the zip file into outDir, keeping the entries' folders. */
    public static void unZipFolder(String zipFile, String outDir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                // Canonicalised, with a trailing separator, so a sibling such as out2 does not
                // pass as inside out.
                String outPath = new File(outDir).getCanonicalPath() + File.separator;
                // Entries whose resolved path lands outside outDir, e.g. through .. segments, are
                // skipped and not written.
                if (!file.getCanonicalPath().startsWith(outPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here for files whose directory entries come later or are
                // absent.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // copy stops at the end of the current entry, because ZipInputStream reports
                    // end of stream at each entry's end.
                    copy(in, out);
                } finally {
                    // Only the file stream is closed; the zip stream stays open for the next
                    // entry.
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
