/*
 * Files a document into a folder on the server with one JSON-RPC 2.0 call to
 * addDocumentToFolderService, run as an AsyncTask. The constructor stores the controller, the
 * token, both ids and the endpoint. The worker thread sends them and keeps either the reply or the
 * exception. The UI-thread step then routes the outcome to the controller's success or error
 * callback, unless the controller fragment has lost its activity.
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

public class JsonRPCSAddDocumentToFolder extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller;
    private String token;
    private Exception exception;
    /**
     * These two fields are package-private, unlike the others, and get their defaults here rather
     * than in the constructor; the constructor still overwrites both.
     */
    String documentId = "";
    String folderid = "";

    private String url;

    public JsonRPCSAddDocumentToFolder(IJsonRPCResult aController, String aToken, String aDocumentId, String aFolderId,
                                       String aUrl)
    {

        this.controller = null;
        this.token = "";
        this.exception = null;
        this.url = "";

        controller = aController;
        token = aToken;
        documentId = aDocumentId;
        folderid = aFolderId;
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

        JSONRPCClient client = JSONRPCClient.create(url,
                JSONRPCParams.Versions.VERSION_2);
        //Set Connection timeout to 50 seconds
        client.setConnectionTimeout(50000);
        //Set socket timeout to 50 seconds
        client.setSoTimeout(50000);

        try
        {
            // Both ids are sent as the strings given, so an empty id reaches the server as ""
            // rather than being rejected here.
            JSONObject mainObj = new JSONObject();
            mainObj.put("token", token);
            mainObj.put("hash", "YOUR_API_HASH");
            mainObj.put("document_id", documentId);
            mainObj.put("folder_id", folderid);

            JSONObject param = new JSONObject();
            // The whole payload is stored under key "0" as one JSON-encoded string, so it arrives
            // as text inside the params object, not as nested JSON.
            param.put("0", mainObj.toString());

            result = client.callJSONObject("addDocumentToFolderService", param);
        }
        catch (JSONRPCException e)
        {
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

        if (((Fragment)controller).getActivity() != null) {
            if (json != null && controller != null && controller instanceof IJsonRPCResult) {
                // A refusal, a reply with a "code" key, marks it as an error.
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
