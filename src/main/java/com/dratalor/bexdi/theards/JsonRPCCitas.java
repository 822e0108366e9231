/*
 * Sends one JSON-RPC 2.0 call whose method name and extra parameters come from the caller, then
 * reports the reply to an IJsonRPCResult controller tagged with the caller's id. doInBackground
 * merges the token, hash and every map entry into one object, sends it as a string under key "0",
 * and stores any RPC or JSON error in the exception field. onPostExecute delivers on the UI thread
 * only when the controller is a Fragment still attached to an activity, or a Dialog; any other
 * controller gets no call.
 */
package com.dratalor.bexdi.theards;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCException;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRPCCitas extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller = null;
    private String token = "";
    private Exception exception = null;
    private String url = "";

    HashMap<String, String>mParameters = null;
    /**
     * Passed back in every callback so one controller can tell several requests apart; defaults to
     * -1.
     */
    Integer mId   = -1;
    String mMethod;

    public JsonRPCCitas(IJsonRPCResult aController, String aToken, String aMethod,HashMap<String, String>parameters, String aUrl,Integer aId) {
        controller = aController;
        token = aToken;
        mParameters = parameters;
        mMethod = aMethod;
        url = aUrl;
        mId =aId;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject object = null;

        try {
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

            // Entries are put after token and hash, so a map key named "token" or "hash" replaces
            // those values; keys and values go out in their toString form, e.g. {"limit":"10"}
            // adds "limit":"10" to the payload.
            Iterator it = mParameters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                jsonObj.put(pair.getKey().toString(),pair.getValue().toString());
            }

            JSONObject pjson = new JSONObject();
            pjson.put("0", jsonObj.toString());

            object = client.callJSONObject(mMethod,pjson);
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

        // The instanceof test runs before the cast, so only real fragments are cast; a detached
        // fragment falls through to the Dialog test, which a Fragment never passes, and gets no
        // callback.
        if (controller instanceof Fragment && ((Fragment) controller).getActivity() != null) {

            if (result != null && controller != null && controller instanceof IJsonRPCResult) {
                // A refusal, a reply with a "code" key, is reported as an error.
                if (DratalorKeys.isRefusal(result)) {
                    controller.resultJsonRPCError(result.toString(), mId);
                } else {
                    controller.resultJsonRPC(result.toString(), mId);
                }
            } else {
                controller.resultJsonRPCError(exception.toString(), mId);
            }
        }else if(controller instanceof Dialog && controller != null){
            // A Dialog controller has no attachment check and always gets the same refusal,
            // success or error split.
            if (result != null && controller != null && controller instanceof IJsonRPCResult) {
                if (DratalorKeys.isRefusal(result)) {
                    controller.resultJsonRPCError(result.toString(), mId);
                } else {
                    controller.resultJsonRPC(result.toString(), mId);
                }
            } else {
                controller.resultJsonRPCError(exception.toString(), mId);
            }

        }
    }
}
