/*
 * Fetches the country list with a single "getCountryService" JSON-RPC 2.0 call that carries only
 * the token and hash, then passes the reply to the controller with id -1. Unlike the other tasks
 * here it starts the request with no delay, and it sends every non-null reply to resultJsonRPC
 * without a refusal check or an attachment check.
 */
package com.dratalor.bexdi.theards;

import android.os.AsyncTask;

import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCException;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.IJsonRPCResult;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRPCCountrys extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller = null;
    private String token = "";
    private Exception exception = null;
    private String url = "";

    public JsonRPCCountrys(IJsonRPCResult aController, String aToken, String aUrl) {
        controller = aController;
        token = aToken;
        url = aUrl;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject object = null;
        JSONRPCClient client = JSONRPCClient.create(url, JSONRPCParams.Versions.VERSION_2);

        client.setConnectionTimeout(50000);
        client.setSoTimeout(50000);

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            jsonObj.put("hash", "YOUR_API_HASH");

            JSONObject pjson = new JSONObject();
            // The payload is turned into a string and sent as the single argument under key "0".
            pjson.put("0", jsonObj.toString());

            object = client.callJSONObject("getCountryService", pjson);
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

        // controller is typed IJsonRPCResult, so the instanceof test only rules out null; a null
        // result goes to the error callback with the stored exception text.
        if (result != null && controller != null && controller instanceof IJsonRPCResult) {
            controller.resultJsonRPC(result.toString(), -1);
        } else {
            controller.resultJsonRPCError(exception.toString(), -1);
        }
    }
}
