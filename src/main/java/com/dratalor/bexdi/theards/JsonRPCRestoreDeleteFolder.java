/*
 * Asks the server to restore a deleted folder through the JSON-RPC 2.0 method
 * restoreDeletedFolderService, as an AsyncTask. doInBackground runs on a worker thread and leaves
 * behind either the reply or the caught exception. onPostExecute then runs on the UI thread and
 * hands the reply text, or the exception text, to the controller with -1 as the second argument.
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
 * Class to perform JSON RPC request.
 * Need to pass RPC result controller, which implements IJsonRPCResult, and caught result returned in that callback.
 *
 */

public class JsonRPCRestoreDeleteFolder extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller;
    private String token;
    private String folder_id;
    private Exception exception;
    private String url;

    public JsonRPCRestoreDeleteFolder(IJsonRPCResult aController, String aToken, String aFolderId, String aUrl)
    {

        this.controller = null;
        this.token = "";
        this.folder_id = "";
        this.exception = null;
        this.url = "";

        controller = aController;
        token = aToken;
        folder_id = aFolderId;
        url = aUrl;
    }

    @Override
    protected JSONObject doInBackground(Void... params)
    {
        JSONObject result = null;

        try {
            Thread.sleep(200);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A fresh client is made for each task, with 50 s limits on both connecting and reading,
        // so a stalled server can hold the worker thread for that long before the call fails.
        JSONRPCClient client = JSONRPCClient.create(url,
                JSONRPCParams.Versions.VERSION_2);
        //Set Connection timeout to 50 seconds
        client.setConnectionTimeout(50000);
        //Set socket timeout to 50 seconds
        client.setSoTimeout(50000);

        try
        {
            JSONObject mainObj = new JSONObject();
            mainObj.put("token", token);
            mainObj.put("hash", "YOUR_API_HASH");
            mainObj.put("folder_id", folder_id);

            JSONObject param = new JSONObject();
            param.put("0", mainObj.toString());

            result = client.callJSONObject("restoreDeletedFolderService", param);
        }
        catch (JSONRPCException e)
        {
            // Either failure leaves result null, which is what sends onPostExecute to its error
            // branch.
            exception = e;
        }
        catch (JSONException e)
        {
            exception = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        // Skips every callback once the fragment has no activity, so results that arrive after the
        // screen is gone are dropped. A controller that is not a Fragment makes this cast throw
        // before any callback.
        if (((Fragment)controller).getActivity() != null) {
            if (json != null && controller != null && controller instanceof IJsonRPCResult) {
                if (DratalorKeys.isRefusal(json))
                    controller.resultJsonRPCError(json.toString(), -1);
                else
                    controller.resultJsonRPC(json.toString(), -1);
            } else {
                controller.resultJsonRPCError(exception.toString(), -1);
            }
        }
    }

}
