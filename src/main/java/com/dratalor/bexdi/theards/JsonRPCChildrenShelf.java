/*
 * Runs one "getChildrenShelfService" JSON-RPC 2.0 call off the UI thread and hands the reply to an
 * IJsonRPCResult controller, which has to be a Fragment. doInBackground builds the request from
 * the token, shelf id, page and query given to the constructor, and keeps any RPC or JSON failure
 * in the exception field instead of throwing it. onPostExecute then runs on the UI thread and
 * calls either resultJsonRPC or resultJsonRPCError, each with id -1.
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

public class JsonRPCChildrenShelf extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller = null;
    private String token = "";
    private Exception exception = null;
    private String url = "";
    /**
     * Shelf id (sent as "resource"), page and search query are sent exactly as given, so an empty
     * query goes out as an empty string.
     */
    String mIdEstante = "";
    String mPage = "1";
    String mQuery = "";

    public JsonRPCChildrenShelf(IJsonRPCResult aController, String aToken, String aIdEstante, String aPage, String aQuery, String aUrl) {
        controller = aController;
        token = aToken;
        url = aUrl;
        mIdEstante = aIdEstante;
        mPage = aPage;
        mQuery = aQuery;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject object = null;

        try {
            // Every call waits at least 200 ms before the client is created; an interrupt is only
            // printed and the request still goes ahead.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONRPCClient client = JSONRPCClient.create(url, JSONRPCParams.Versions.VERSION_2);

        client.setConnectionTimeout(50000);
        client.setSoTimeout(50000);

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            jsonObj.put("hash", "YOUR_API_HASH");
            jsonObj.put("resource", mIdEstante);
            jsonObj.put("page",mPage);
            jsonObj.put("query",mQuery);

            JSONObject pjson = new JSONObject();
            // The whole parameter object is serialized and placed under key "0", so the server
            // gets one string argument rather than nested JSON.
            pjson.put("0", jsonObj.toString());

            object = client.callJSONObject("getChildrenShelfService", pjson);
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

        // A reply that arrives after the fragment has left its activity is dropped and reaches no
        // callback.
        if (((Fragment) controller).getActivity() != null) {

            if (result != null && controller != null && controller instanceof IJsonRPCResult) {
                // A refusal, a reply with a "code" key, goes to the error callback.
                if (DratalorKeys.isRefusal(result)) {
                    controller.resultJsonRPCError(result.toString(), -1);
                } else {
                    controller.resultJsonRPC(result.toString(), -1);
                }
            } else {
                controller.resultJsonRPCError(exception.toString(), -1);
            }
        }
    }
}
