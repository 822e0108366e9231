/*
 * Deletes a file or directory tree on a background thread, depth first, so each directory is
 * emptied before its own delete is tried. When _all is false the starting path itself is kept and
 * only its contents go.
 */
package com.lanvitro.core.thread;

import com.lanvitro.log.KMLog;

import java.io.File;

public class KMClearDirectoryRun extends Thread {

    private String _path = "";
    private boolean _all = false;

    public KMClearDirectoryRun(String aPath, boolean aAll) {
        _path = aPath;
        _all = aAll;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        KMLog.e("CLEAR TEMP", "INIT PROCESS");
        File file = new File(_path);
        deleteRecursive(file);
    }

    void deleteRecursive(File fileOrDirectory) {

        // Children are deleted before their parent because a directory must be empty before it can
        // be deleted.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        if (!_all) {

            // Keeps the root directory itself when only its contents are to be cleared
            if (_path.equals(fileOrDirectory.getPath())) {
                return;
            }

            fileOrDirectory.delete();

        } else {

            fileOrDirectory.delete();
        }
    }
}
