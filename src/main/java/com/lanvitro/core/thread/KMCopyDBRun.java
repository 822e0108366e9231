/*
 * Copies every asset under the "sql" asset folder into the directory _path on a background thread,
 * giving each copy the asset's own name. run lists the assets and opens a pair of streams for each
 * one. It hands each pair to copyFile, which moves the bytes and closes both streams.
 */
package com.lanvitro.core.thread;

import android.content.res.AssetManager;

import com.lanvitro.core.activity.KMBase;
import com.lanvitro.core.util.KMMainBoard;
import com.lanvitro.log.KMLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class KMCopyDBRun extends Thread {
    private WeakReference<KMBase> _obj = null;
    private String _path = "";
    private AssetManager _assetManager = null;

    /**
     * <p>Constructor de la clase KMCopyDBRun.</p>
     */
    public KMCopyDBRun(KMBase aObj, AssetManager aAssetManager, String aPath) {
        _obj = new WeakReference<KMBase>(aObj);
        _path = aPath;
        _assetManager = aAssetManager;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        KMLog.e("COPY SQL ", "Entro");
        try {
            // The asset list holds names relative to "sql", so the open call below adds the "sql/"
            // prefix back.
            String[] lista = _assetManager.list("sql");

            for (int i = 0; i < lista.length; i++) {
                // FileOutputStream truncates any file already there, so each run overwrites
                // earlier copies. It opens first, so a failure leaves no asset stream open.
                OutputStream out = new FileOutputStream(_path + File.separator + lista[i]);
                InputStream in = _assetManager.open("sql/" + lista[i]);
                copyFile(in, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Permite copiar un archivo que esta en un Stream.</p>
     */
    private void copyFile(InputStream aIn, OutputStream aOut) {
        try {
            byte[] buffer = new byte[1024];
            int r = 0;
            // The loop writes only r bytes per pass, because the last read may fill part of the
            // buffer. For example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes.
            while ((r = aIn.read(buffer)) != -1) {
                aOut.write(buffer, 0, r);
            }
            aIn.close();
            aOut.flush();
            aOut.close();
        } catch (FileNotFoundException fnfe1) {
            // Copy errors are logged and not rethrown, so run goes on to the next asset.
            KMLog.e(KMMainBoard.class.getName(), fnfe1.getMessage());
        } catch (Exception e) {
            KMLog.e(KMMainBoard.class.getName(), e.getMessage());
        } finally {
            try {
                aIn.close();
                aOut.close();
            } catch (IOException e) {
                KMLog.e(KMMainBoard.class.getName(), e.getMessage());
            }
        }
    }


}
