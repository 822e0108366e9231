/*
 * Creates a folder on the server in the background by calling createFolderService with the token,
 * a fixed hash, the parent folder id and the new folder name, then passes the reply to the
 * controller. doInBackground stores any failure in exception and returns null. onPostExecute runs
 * the callbacks only while the controller Fragment is attached. Replies that
 * DratalorKeys.isRefusal flags, and missing replies, go to resultJsonRPCError; other replies go to
 * resultJsonRPC, always with id -1.
 */
package com.dratalor.bexdi.theards;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCException;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create Folder
 */
public class JsonRPCAddNewFolder extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller   = null;
    private String token                = "";
    private String folder_id            = "";
    private String folderName           = "";

    /**
     * Holds the failure from doInBackground so onPostExecute can report its text when no reply
     * came back.
     */
    private Exception exception         = null;
    private String url                  = "";

    public JsonRPCAddNewFolder(IJsonRPCResult aController, final String aToken, final String aFolderId, final String aFolderName, String aUrl) {

        this.controller = aController;
        this.token       = aToken;
        this.folder_id   = aFolderId;
        this.folderName  = aFolderName;
        this.url         = aUrl;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject object = null;
        // Waits 200 ms before connecting; an interrupt only prints its stack trace, and the call
        // still goes ahead.
        try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }

        final JSONRPCClient client = JSONRPCClient.create(url, JSONRPCParams.Versions.VERSION_2);

        client.setConnectionTimeout(50000);
        client.setSoTimeout(50000);

        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", this.token);
            jsonObj.put("hash", "YOUR_SERVICE_HASH");
            jsonObj.put("folder_id", this.folder_id);
            jsonObj.put("folder", this.folderName);

            JSONObject pjson = new JSONObject();
            // The fields travel as one JSON string under parameter key "0".
            pjson.put("0", jsonObj.toString());

            object = client.callJSONObject("createFolderService", pjson);

        } catch (JSONRPCException rpcEx) {
            exception = rpcEx;
        } catch (JSONException jsEx) {
            exception = jsEx;
        }

        return object;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);


        // The controller is cast to Fragment, so it must be one; once the fragment is detached, no
        // callback is made.
        if (((Fragment) this.controller).getActivity() != null) {
            if (result != null && this.controller != null && this.controller instanceof IJsonRPCResult) {

                if(DratalorKeys.isRefusal(result)) {
                    controller.resultJsonRPCError(result.toString(), -1);
                } else {
                    controller.resultJsonRPC(result.toString(), -1);
                }
            } else {

                // Reached when no reply came back; the stored exception's text is passed on.
                controller.resultJsonRPCError(exception.toString(), -1);
            }
        }

    }
}
