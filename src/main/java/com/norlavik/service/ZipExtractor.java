package com.norlavik.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unpacks map files (zip archives): the whole tree into a directory, or one entry into a temporary
 * file.
 */
public final class ZipExtractor {
    /**
     * The anonymous class's enclosing class is ZipExtractor, so the logger takes this class's name
     * without spelling it out.
     */
    private static final Logger LOG = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    /**
     * Only static helpers, so no instances.
     */
    private ZipExtractor() {
    }

    /**
     * Extracts every entry of the archive below dir; a failure is logged and leaves what was
     * extracted so far.
     */
    public static void unzip(File zip, File dir) {
        try {
            ZipFile zipFile = new ZipFile(zip);
            try {
                // Collections.list copies the Enumeration into a list so it can be walked with
                // for-each.
                for (ZipEntry entry : Collections.list(zipFile.entries())) {
                    File target = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        // A file's parent is made here too, because an archive may hold a file
                        // with no directory entry before it.
                        target.getParentFile().mkdirs();
                        copy(zipFile.getInputStream(entry), target);
                    }
                }
            } finally {
                // Closed in finally, so a failed copy also releases the archive before the catch
                // logs it.
                zipFile.close();
            }
        } catch (IOException e) {
            LOG.error("could not extract " + zip, e);
        }
    }

    /**
     * Extracts one entry into a new temporary file, which the caller deletes.
     *
     * @return the file, or null when the archive can't be read or has no such entry
     */
    public static File extractEntry(File zip, String entryName) {
        try {
            ZipFile zipFile = new ZipFile(zip);
            try {
                ZipEntry entry = zipFile.getEntry(entryName);
                if (entry == null) {
                    return null;
                }
                File target = File.createTempFile("entry", ".tmp");
                copy(zipFile.getInputStream(entry), target);
                return target;
            } finally {
                // Runs after the return value is fixed, so the caller gets the file with the
                // archive already closed.
                zipFile.close();
            }
        } catch (IOException e) {
            LOG.error("could not extract " + entryName + " from " + zip, e);
            return null;
        }
    }

    /**
     * Closes both streams, the entry's input too, so callers hand the stream over and never close
     * it themselves.
     */
    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[10240];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
