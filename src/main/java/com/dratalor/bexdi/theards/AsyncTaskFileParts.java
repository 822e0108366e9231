/*
 * Uploads one file to the server in 4 MiB parts. Each part is sent as a separate uploadFileService
 * JSON-RPC call carrying the part's Base64 text, its 1-based number and the part count.
 * doInBackground computes the count, then reads and sends the parts in order, and stops at the
 * first part that fails or is refused. onPostExecute reports success or failure to the controller,
 * which must be a Fragment, through the IJsonRPCResult callbacks with id -1.
 */
package com.dratalor.bexdi.theards;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;

import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCException;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.IJsonRPCResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * Upload File in parts
 */
public class AsyncTaskFileParts extends AsyncTask<Void, Void, Boolean> {

    private IJsonRPCResult controller   = null;
    private String document             = "";
    private String filepath             = "";
    private String url                  = "";

    private String token                = "";
    private String folder_id            = "";
    private JSONRPCException exception  = null;

    /**
     * Part count and current 1-based part number; the constructor sets both to 1, and
     * doInBackground resets them before it reads.
     */
    private int total;
    private int realf;

    public AsyncTaskFileParts(IJsonRPCResult aController, final String aToken, final String aFileName, final String aFilePath, final String aFolderId, final String aUrl) {
        this.controller = aController;
        this.document   = aFileName;
        this.filepath   = aFilePath;
        this.url        = aUrl;

        this.token          = aToken;
        this.folder_id      = aFolderId;

        this.total = 1;
        this.realf = 1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
        boolean status = false;

        try {

            File file = new File(filepath);
            FileInputStream fis = new FileInputStream(file);

            // 4194304 is 4 × 1024 × 1024 bytes, both the largest part and the read buffer size.
            int packet = 4194304;

            // Averigua acantidad de partes para este documento.
            total = 1;
            int re = (int) (file.length() % packet);
            Log.e("re", "" + re + " " + (int) file.length());
            if(file.length() > 0) {
                // Whole parts plus one for any remainder. For example, a 10485760-byte file gives
                // 2 whole parts and a remainder of 2097152, so total is 3. An empty file keeps
                // total at 1, but the loop then sends nothing, status stays false and the error
                // callback runs.
                total   = (int)(file.length() / packet) + (re != 0 ? 1 : 0);
            }
            Log.e("Total", String.valueOf(total));


            byte[] buf = new byte[packet];
            // Leo del trago 4MB hasta que queden cargados millones de butes en un vector.
            realf = 1;
            // Each pass reads up to one buffer until read returns -1; only readNum bytes are
            // copied, so a shorter last part carries no stale bytes.
            for (int readNum; (readNum = fis.read(buf)) != -1;) {
                // Variable que almacena en memoria la creacion de un buffer para guardar el vector de bytes...
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(buf, 0, readNum);
                //Writes len bytes from the specified byte array starting at offset off to
                //this byte array output stream.
                Log.e("Part", "Part_" + String.valueOf(realf) + " - " + String.valueOf(total));

                // A new client is built for every part, with 50-second connect and read timeouts.
                final JSONRPCClient client = JSONRPCClient.create(url, JSONRPCParams.Versions.VERSION_2);

                client.setConnectionTimeout(50000);
                client.setSoTimeout(50000);

                try {

                    //"token", "hash", "document", "folder_id", "base64", "real","total"
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("token", this.token);
                    jsonObj.put("hash", "YOUR_SERVICE_HASH");
                    jsonObj.put("document", this.document);
                    jsonObj.put("folder_id", this.folder_id);
                    jsonObj.put("base64", Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
                    jsonObj.put("real", String.valueOf(realf));
                    jsonObj.put("total", String.valueOf(total));

                    JSONObject pjson = new JSONObject();
                    // The server takes a single parameter: the whole field object serialized to a
                    // string under key "0".
                    pjson.put("0", jsonObj.toString());

                    // status holds only the latest part's answer, so the method returns true only
                    // when every part up to the last is accepted.
                    status = client.callBoolean("uploadFileService", pjson);

                } catch (JSONRPCException rpcEx) {
                    exception = rpcEx;
                    status = false;
                    Log.e("exception 1", exception.toString());
                    // A JSON-RPC error stops the upload without sending the remaining parts.
                    break;
                }

                realf++;
                // A part the server refuses ends the upload as failed.
                if (!status) break;
            }
            fis.close();

        } catch (Exception e) {
            // Any other failure, such as a missing file or a read error, also ends the run as
            // failed.
            Log.e("exception 2", e.toString());
            status = false;
        }
        try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }

        return status;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Callbacks run only while the fragment is still attached to an activity.
        if (((Fragment) this.controller).getActivity() != null) {
            if (result != null && result && this.controller != null && this.controller instanceof IJsonRPCResult) {
                // Success is reported with this fixed JSON text, not with the server's reply.
                controller.resultJsonRPC("{\"jsonrpc\":\"2.0\",\"result\":\"{\"jsonrpc\":\"2.0\",\"result\":true,\"id\":\"1\"}\",\"id\":1112824078}", -1);
            } else {
                controller.resultJsonRPCError("{\"jsonrpc\":\"2.0\",\"result\":{\"status\":false}}", -1);
            }
        }
    }
}
