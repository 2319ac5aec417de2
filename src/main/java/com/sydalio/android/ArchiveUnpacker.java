package com.sydalio.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the settings archive (a ZIP file holding app.sydalio and the app's folder) into the
 * cache directory.
 */
final class ArchiveUnpacker {

    enum UnpackStatus {
        OK,
        ARCHIVE_ERROR,
        OUT_OF_MEMORY
    }

    static UnpackStatus lastStatus = UnpackStatus.OK;

    /**
     * With remote false the directory is cleared first, so nothing of an older settings file or
     * of earlier syncs stays; otherwise the files already there are kept unless the archive holds
     * them.
     */
    static boolean unpack(String destDir, InputStream src, boolean remote) {
        if (!remote)
            clearDirectory(destDir, true);
        try (ZipInputStream zip = new ZipInputStream(src)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int length = zip.read(buffer); length > 0; length = zip.read(buffer))
                        out.write(buffer, 0, length);
                }
            }
            lastStatus = UnpackStatus.OK;
        } catch (IOException e) {
            SydalioLog.error("Error 102 - Could not unpack the settings file. %s", e.getLocalizedMessage(), e);
            lastStatus = UnpackStatus.ARCHIVE_ERROR;
        } catch (OutOfMemoryError e) {
            lastStatus = UnpackStatus.OUT_OF_MEMORY;
        }
        return lastStatus == UnpackStatus.OK;
    }

    /**
     * Deletes the files in the directory, and with recursive also its folders and their contents.
     */
    static void clearDirectory(String path, boolean recursive) {
        File[] files = new File(path).listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                if (!recursive)
                    continue;
                clearDirectory(file.getPath(), true);
            }
            file.delete();
        }
    }
}
