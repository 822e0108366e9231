/*
 * Runs a search through the "DescubridorService" JSON-RPC 2.0 method at the "descubridor" path
 * below the given base url. The short constructor sets up a simple search by phrase and page; the
 * long one also stores field, operator and value lists, a date range and a showOnly flag, which
 * are only sent when compuesto is true. doInBackground builds and sends the request and keeps any
 * RPC or JSON error, and onPostExecute gives a non-null reply to resultJsonRPC with id -1 or the
 * error text to resultJsonRPCError, with no refusal or attachment check.
 */
package com.dratalor.bexdi.theards;

import android.os.AsyncTask;
import android.util.Log;

import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCException;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.IJsonRPCResult;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRPCDiscoverer extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller = null;
    private String token = "";
    private Exception exception = null;
    private String url = "";
    private String phrase = "";
    private String page = "1";

    /**
     * Comma-separated lists read only in a compound search; each is split on its own, so nothing
     * checks that the three have the same number of entries.
     */
    private String searchField = "";
    private String searchBoolean = "";
    private String searchValues = "";
    private String dateFrom = "";
    private String dateTo = "";
    /**
     * Sent only in a compound search; defaults to "0".
     */
    private String showOnly = "0";
    private boolean compuesto = false;


    public JsonRPCDiscoverer(IJsonRPCResult aController, String aToken, String aUrl, String aPhrase, String aPages) {
        controller = aController;
        token = aToken;
        url = aUrl;
        phrase = aPhrase;
        page = aPages;
        compuesto = false;
    }

    public JsonRPCDiscoverer(IJsonRPCResult aController, String aToken, String aUrl, String aPhrase, String aPages,
                             String aSearchField, String aSearchBoolean, String aSearchValues,
                             String aDateFrom, String aDateTo, String aShowOnly, boolean aCompuesto) {
        controller = aController;
        token = aToken;
        url = aUrl;
        phrase = aPhrase;
        page = aPages;

        searchField = aSearchField;
        searchBoolean = aSearchBoolean;
        searchValues = aSearchValues;
        dateFrom = aDateFrom;
        dateTo = aDateTo;
        showOnly = aShowOnly;

        compuesto = aCompuesto;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject object = null;

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // On Android File.separator is "/", so a base url "X" gives the endpoint "X/descubridor".
        JSONRPCClient client = JSONRPCClient.create(url + File.separator + "descubridor", JSONRPCParams.Versions.VERSION_2);

        client.setConnectionTimeout(50000);
        client.setSoTimeout(50000);

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            jsonObj.put("hash", "YOUR_API_HASH");
            jsonObj.put("phrase", phrase);
            jsonObj.put("page", page);

            // Logged for every request, so a compound search logs both "simple" and "compuesta".
            Log.e("serach", "simple");

            if (compuesto == true) {
                jsonObj.put("phrase", phrase);
                jsonObj.put("page", page);
                // The date range goes out under the keys "f3" and "f4", as strings exactly as
                // passed in.
                jsonObj.put("f3", dateFrom);
                jsonObj.put("f4", dateTo);
                jsonObj.put("showOnly", showOnly);

                // Comma-separated criteria are sent as JSON arrays
                String[] parts = searchField.split(",");
                // String.split drops trailing empty strings, so "title,author," gives
                // ["title","author"], while an empty field gives one empty element [""] and never
                // an empty array.
                JSONArray array = new JSONArray();
                for (int i = 0; i < parts.length; i++) {
                    array.put(parts[i]);
                }
                jsonObj.put("searchField", array);

                // The variables are reused; each split builds a fresh JSONArray, so the arrays
                // already put are not changed.
                parts = searchBoolean.split(",");
                array = new JSONArray();
                for (int i = 0; i < parts.length; i++) {
                    array.put(parts[i]);
                }
                jsonObj.put("searchBoolean", array);

                parts = searchValues.split(",");
                array = new JSONArray();
                for (int i = 0; i < parts.length; i++) {
                    array.put(parts[i]);
                }
                // The values array goes out under "searchValue", singular, not under the field's
                // own name.
                jsonObj.put("searchValue", array);

                Log.e("serach", "compuesta");
            }

            JSONObject pjson = new JSONObject();
            // Simple and compound searches are both wrapped the same way, as one string under key
            // "0".
            pjson.put("0", jsonObj.toString());

            object = client.callJSONObject("DescubridorService", pjson);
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

        // A non-null reply always counts as success here, with no refusal check and no fragment
        // check.
        if (result != null && controller != null && controller instanceof IJsonRPCResult) {
            controller.resultJsonRPC(result.toString(), -1);
        } else {
            controller.resultJsonRPCError(exception.toString(), -1);
        }
    }
}
