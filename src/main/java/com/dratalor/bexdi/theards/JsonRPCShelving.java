/*
 * Fetches shelving data with the JSON-RPC 2.0 method getShelvingService, in an AsyncTask. Only the
 * token and a hash go in the payload. The worker thread leaves either the reply or the caught
 * exception for onPostExecute, which forwards it on the UI thread as long as the controller
 * fragment still has an activity.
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

public class JsonRPCShelving extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller;
    private String token;
    private Exception exception;
    private String url;

    public JsonRPCShelving(IJsonRPCResult aController, String aToken, String aUrl)
    {

        // The assignments below replace these defaults. A null token passed in therefore leaves
        // the "token" key out of the payload, since JSONObject.put with a null value removes the
        // key.
        this.controller = null;
        this.token = "";
        this.exception = null;
        this.url = "";

        controller = aController;
        token = aToken;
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

        // The client is built fresh for each task, so no connection state is kept between calls.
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

            JSONObject param = new JSONObject();
            param.put("0", mainObj.toString());

            // Either caught exception leaves result null, which is the sign onPostExecute uses to
            // pick its error branch.
            result = client.callJSONObject("getShelvingService", param);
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
                // A refusal, a reply with a "code" key, is routed to the error callback.
                if (DratalorKeys.isRefusal(json))
                    controller.resultJsonRPCError(json.toString(), -1);
                else
                    controller.resultJsonRPC(json.toString(), -1);
            } else {
                // Reached when the reply is null; it relies on one of the two catches having
                // stored the exception.
                controller.resultJsonRPCError(exception.toString(), -1);
            }
        }
    }

}
