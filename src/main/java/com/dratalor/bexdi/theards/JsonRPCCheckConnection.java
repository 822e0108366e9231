/*
 * Calls checkConnectionService at the given URL with an empty parameter object and routes the
 * reply to the controller. Replies flagged by DratalorKeys.isRefusal and failed calls go to
 * resultJsonRPCError; others go to resultJsonRPC, each with id -1. Unlike the other tasks, it
 * starts without a delay and does not check whether a Fragment controller is still attached.
 */
package com.dratalor.bexdi.theards;

import android.os.AsyncTask;
import android.util.Log;

import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCException;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;

import org.json.JSONObject;

/**
 * Check Connection Service
 */
public class JsonRPCCheckConnection extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller   = null;
    private String token                = "";
    private Exception exception         = null;
    private String url                  = "";


    public JsonRPCCheckConnection(IJsonRPCResult aController, final String aToken, String aUrl) {

        this.controller  = aController;
        this.token       = aToken;
        this.url         = aUrl;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        // Logs the full service URL at error level before each check.
        Log.e("url connection", this.url);

        JSONObject object = null;
        final JSONRPCClient client = JSONRPCClient.create(this.url, JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(50000);
        client.setSoTimeout(50000);

        try {
            Log.e("check ", "checkConnectionService");
            // Only JSONRPCException is caught; a failed call leaves object null.
            object = client.callJSONObject("checkConnectionService", new JSONObject());

        } catch (JSONRPCException rpcEx) {
            exception = rpcEx;
        }
        return object;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // A null reply falls to the else branch, which reports the stored exception's text.
        if (result != null && controller != null && controller instanceof IJsonRPCResult) {

            if(DratalorKeys.isRefusal(result)) {
                controller.resultJsonRPCError(result.toString(), -1);
            } else {
                controller.resultJsonRPC(result.toString(), -1);
            }
        } else {

            controller.resultJsonRPCError(exception.toString(), -1);
        }
    }
}
