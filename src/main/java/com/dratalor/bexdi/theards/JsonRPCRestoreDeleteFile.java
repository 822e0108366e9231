/*
 * Restores a deleted document on the server with one JSON-RPC 2.0 call, run off the UI thread as
 * an AsyncTask. The constructor only stores the controller, token, document id and endpoint.
 * doInBackground waits 200 ms, sends the request and keeps either the reply or the caught
 * exception in a field. onPostExecute then runs on the UI thread, reads that reply or field, and
 * reports to the controller, which must be a support Fragment because it is cast to one.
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

public class JsonRPCRestoreDeleteFile extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller;
    private String token;
    private String document_id;
    private Exception exception;
    private String url;

    public JsonRPCRestoreDeleteFile(IJsonRPCResult aController, String aToken, String aDocumentId, String aUrl)
    {

        // These defaults never survive, because the assignments below overwrite every field; a
        // null argument ends up stored as null.
        this.controller = null;
        this.token = "";
        this.document_id = "";
        this.exception = null;
        this.url = "";

        controller = aController;
        token = aToken;
        document_id = aDocumentId;
        url = aUrl;
    }

    @Override
    protected JSONObject doInBackground(Void... params)
    {
        JSONObject result = null;

        try {
            // Delays each request by 200 ms. An interrupt is only printed, and the call still goes
            // ahead.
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
            mainObj.put("document_id", document_id);

            JSONObject param = new JSONObject();
            // The payload travels as a string, not as a nested object, under key "0". For example,
            // token "t" and id "9" give {"0":"{\"token\":\"t\",...,\"document_id\":\"9\"}"}.
            param.put("0", mainObj.toString());

            result = client.callJSONObject("restoreDeletedFileService", param);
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
                // A refusal, a reply with a "code" key, goes to the error callback.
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
