package com.lanvitro.core.util;

import java.io.File;

/**
 * File system helpers.
 */
public class KMFileHelper {

    /**
     * Deletes every file under the directory, subfolders included, and keeps the directory.
     */
    public static void deleteFilesDirectory(File aDirectory) {
        File[] files = aDirectory.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesDirectory(file);
            }
            file.delete();
        }
    }
}
