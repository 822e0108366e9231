/*
 * Lists one page of a folder's trashed items through getDirectoryService, with the "trash" flag
 * set to the string "true", as an AsyncTask. The constructor stores the controller, token, folder
 * id, page and endpoint. doInBackground waits 200 ms, sends them and keeps the reply or the
 * exception. onPostExecute forwards the outcome on the UI thread while the controller fragment
 * still has an activity.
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
public class JsonRPCTrash extends AsyncTask<Void, Void, JSONObject> {


    private IJsonRPCResult controller;
    private String token;
    private String folder_id;
    private String pagina;
    private String trash;
    private Exception exception;
    private String url;

    public JsonRPCTrash(IJsonRPCResult aController, String aToken, String aFolderId,
                        String aPage, String aUrl)
    {

        // Unlike the other fields, url gets no default here; it is set only from the argument
        // below.
        this.controller = null;
        this.token = "";
        this.folder_id = "";
        this.pagina = "";
        this.trash = "";
        this.exception = null;

        controller = aController;
        token = aToken;
        folder_id = aFolderId;
        pagina = aPage;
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
            JSONObject mainObj = new JSONObject();
            mainObj.put("token", token);
            mainObj.put("hash", "YOUR_API_HASH");
             mainObj.put("folder_id", folder_id);
            // The page is sent under the key "pagina" as the string given, with no parsing or
            // range check here.
            mainObj.put("pagina", pagina);
            // The flag is the literal string "true", not a JSON boolean, and every call from this
            // class sends it unchanged.
            mainObj.put("trash", "true");

            JSONObject param = new JSONObject();
            param.put("0", mainObj.toString());

            result = client.callJSONObject("getDirectoryService", param);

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

        // A controller that is not a support Fragment makes this cast throw ClassCastException
        // before any callback, and a fragment with no activity gets no callback at all.
        if (((Fragment)controller).getActivity() != null) {
            if (json != null && controller != null && controller instanceof IJsonRPCResult) {
                // A refusal, a reply with a "code" key, goes to the error callback.
                if (DratalorKeys.isRefusal(json)) {
                    controller.resultJsonRPCError(json.toString(), -1);
                } else
                    controller.resultJsonRPC(json.toString(), -1);
            } else {
                controller.resultJsonRPCError(exception.toString(), -1);
            }
        }
    }

}
