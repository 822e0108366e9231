/*
 * Sends a base64 string with the token to the JSON-RPC 2.0 method uploadImageProfileService from
 * an AsyncTask. The worker thread makes the call at once and keeps the reply or the exception.
 * onPostExecute passes the outcome to the controller on the UI thread without checking any
 * fragment or activity.
 */
package com.dratalor.bexdi.theards;

import android.os.AsyncTask;

import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCException;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRPCUploadImageProfile extends AsyncTask<Void, Void, JSONObject>{

    private IJsonRPCResult controller;
    private String token;
    private Exception exception;

    private String url;

    /**
     * This is sent as given under the key "base64". It is neither encoded nor checked here, so the
     * caller must pass ready base64 text.
     */
    private  String base64;

    public JsonRPCUploadImageProfile(IJsonRPCResult aController, String aToken, String aBase64,
                                     String aUrl)
    {

        this.controller = null;
        this.token = "";
        this.exception = null;
        this.url = "";

        this.base64 = "";

        controller = aController;
        token = aToken;
        url = aUrl;

        base64 = aBase64;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;

        // Base64 text is about four thirds the size of the raw bytes, so 300 KB of data becomes
        // about 400 KB, and all of it must be sent within the 50 s limits set here.
        JSONRPCClient client = JSONRPCClient.create(url,
                JSONRPCParams.Versions.VERSION_2);
        //Set Connection timeout to 50 seconds
        client.setConnectionTimeout(50000);
        //Set socket timeout to 50 seconds
        client.setSoTimeout(50000);

        try {
            JSONObject mainObj = new JSONObject();
            mainObj.put("token", token);
            mainObj.put("hash", "YOUR_API_HASH");

            mainObj.put("base64", base64);

            JSONObject param = new JSONObject();
            param.put("0", mainObj.toString());

            result = client.callJSONObject("uploadImageProfileService", param);
        } catch (JSONRPCException e) {
            exception = e;
        } catch (JSONException e) {
            exception = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // The controller must be non-null, as the error branch calls it too; a "code" key in the
        // reply marks an error.
        if (json != null && controller != null && controller instanceof IJsonRPCResult) {
            if (DratalorKeys.isRefusal(json))
                controller.resultJsonRPCError(json.toString(), -1);
            else
                controller.resultJsonRPC(json.toString(), -1);
        } else {
            // Runs for a null reply and reads the exception that doInBackground stored on failure.
            controller.resultJsonRPCError(exception.toString(), -1);
        }
    }
}
